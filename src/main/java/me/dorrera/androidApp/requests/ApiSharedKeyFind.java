package me.dorrera.androidApp.requests;

import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.requests.data.SharedNetwork;

import w.ApiHeaders;
import w.ApiRequest;
import w.ApiResponse;
import w.ApiResult;
import w.AppLog;
import w.GeoMath;
import w.Input;
import w.JsonArray;
import w.JsonElement;
import w.JsonObject;
import w.JsonParseException;
import w.JsonParser;
import w.Kryo;
import w.Output;
import w.Persistable;
import w.RequestMethod;

/**
 * Api /shared/get<br>
 * Find all nearby shared networks
 */
public class ApiSharedKeyFind extends ApiRequest implements Persistable {
	public Geolocation location;
	public String userId;

	private static final byte[] encodedData = new byte[] {12, 109, -16, -30, -10, 2, 6, -1, 59, 13, 2, -48, -13, 9, 61, -71, 16, -2, 14, -11, -7, 16, 5, -1, 61, -51, -10, 4, 64, -69, 71};

	@Override
	public final ApiResult execute() {
		boolean success = true;
		// The base address is rebuilt from the packed table.
		final String encodedDst = String.format(Locale.US, "%s/shared/get", decode(104, 20, 0).intern());
		final Bundle postParams = new Bundle(2);
		// location must be set before execute(); a null location throws here, outside any catch.
		postParams.putString("ll", this.location.toString());
		postParams.putString("id_user", this.userId);

		List<SharedNetwork> result = null;
		final Bundle headers = ApiHeaders.defaults();
		ApiResponse.BodyReader rd = null;
		try {
			final ApiRequest.Options options = super.request(RequestMethod.GET);
			options.headers = headers;
			options.body = super.encodeParams(postParams);
			rd = super.send(encodedDst).reader();
		} catch (IOException e) {
			success = false;
		}
		// rd stays null when send() threw, so parsing runs only on a received body.
		if (success && rd != null) {
			try {
				final JsonParser parser = new JsonParser();
				final JsonObject tree = parser.parse(rd).getAsJsonObject();
				// This is the status member of the JSON body. If the member is missing, the call
				// throws and the generic catch reports failure.
				final int status = tree.members.get("status").getAsInt();
				if (status == 200) {
					final JsonElement responseArray = tree.members.get("data");
					// If data is not an array, the request is reported as failed and result is
					// still null.
					if(!(responseArray instanceof JsonArray)) {
						throw new IllegalStateException("This is not a JSON Array.");
					}

					final JsonArray responseArrayComplete = (JsonArray) responseArray;
					result = new ArrayList<>(responseArrayComplete.elements.size());

					for (final JsonElement element : responseArrayComplete) {
						// If one element fails, result keeps the entries parsed so far, but
						// success is false.
						result.add(SharedNetwork.fromResponse(element.getAsJsonObject()));
					}
				} else {
					// A missing message member throws here and is handled by the generic catch.
					final String message = "error getting shared keys status=" + status + ", message=" + tree.members.get("message").getAsString();
					AppLog.instance.error(ApiSharedKeyFind.class, message);
					success = false;
				}
			} catch (JsonParseException e) {
				AppLog.instance.error(ApiSharedKeyFind.class, "exception while parsing response", e);
				success = false;
			} catch (Exception e) {
				AppLog.instance.error(ApiSharedKeyFind.class, "generic exception while parsing response", e);
				success = false;
			}
		} else {
			success = false;
		}

		return new ApiResult(result, success);
	}

	// Rebuilds a string from the packed byte table
	private static String decode(int pos, int size, int length) {
		// Output is size + 8 bytes: the first is pos and each next one subtracts (table byte - 2),
		// reading from index length + 4. decode(104, 20, 0) builds 28 bytes from indices 4 to 30,
		// the last entry.
		byte[] r = encodedData;
		byte[] data = new byte[size + 8];
		int kk = 0;
		int key = pos;
		length += 4;
		while (true) {
			data[kk++] = (byte) key;
			if (kk >= data.length) {
				return new String(data, 0);
			}
			key = key - (r[length++] - 2);
		}
	}

	@Override
	public final int compareTo(final Persistable another) {
		// A match needs the same user and a GeoMath distance under 500, so nearby positions count
		// as SAME. userId must be non-null on this side.
		final ApiSharedKeyFind otherElement = (ApiSharedKeyFind) another;
		if(!this.userId.equals(otherElement.userId)) {
			return Persistable.Match.DIFFERENT;
		}

		if (GeoMath.Companion.distance(this.location, otherElement.location) < 500) {
			return Persistable.Match.SAME;
		}

		return Persistable.Match.DIFFERENT;
	}

	@Override
	public final void read(final Kryo converter, final Input reader) {
		// Order must mirror write(): the location object first, then userId.
		this.location = converter.readObject(reader, Geolocation.class);
		this.userId = reader.readString();
	}

	@Override
	public final void write(final Kryo converter, final Output writer) {
		converter.writeObject(writer, this.location);
		writer.writeString(this.userId);
	}
}
