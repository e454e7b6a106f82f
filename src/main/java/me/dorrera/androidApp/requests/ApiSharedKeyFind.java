/*
 * Finds shared networks near a location for a user with a GET to /shared/get, passing the location
 * as ll and the user as id_user. The whole body is parsed as a tree, and a status of 200 turns
 * each "data" element into a SharedNetwork. As a Cacheable, two lookups match when they share a
 * user and lie within 500 of each other by GeoMath.distance; Kryo stores location and then userId.
 */
package me.dorrera.androidApp.requests;

import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.cache.GeoMath;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.requests.data.SharedNetwork;
import me.dorrera.processing.Cacheable;

/**
 * Api /shared/get<br>
 * Find all nearby shared networks
 */
public class ApiSharedKeyFind extends Request implements Cacheable {
	public Geolocation location;
	public String userId;

	private static final byte[] encodedData = new byte[] {12, 109, -16, -30, -10, 2, 6, -1, 59, 13, 2, -48, -13, 9, 61, -71, 16, -2, 14, -11, -7, 16, 5, -1, 61, -51, -10, 4, 64, -69, 71};

	@Override
	public final ApiResult parseResponse() {
		boolean success = true;
		// decode(104, 20, 0) yields 28 characters from entries 4 through 30, which is the last
		// entry of this 31-entry table.
		final String encodedDst = String.format(Locale.US, "%s/shared/get", decode(104, 20, 0).intern());
		final Bundle postParams = new Bundle(2);
		// location must be set before parseResponse(); a null location throws here, outside any catch.
		postParams.putString("ll", this.location.toString());
		postParams.putString("id_user", this.userId);

		List<SharedNetwork> result = null;
		final Bundle headers = new Bundle();
		JsonReader rd = null;
		try {
			final Request.Builder options = get();
			options.headers = headers;
			options.setParams(postParams);
			rd = options.execute(encodedDst).asJsonReader();
		} catch (IOException e) {
			// A transport failure is not logged here; it only leaves rd null and success false.
			success = false;
		}
		// rd stays null when execute() threw, so parsing runs only on a received body.
		if (success && rd != null) {
			try {
				final JsonParser parser = new JsonParser();
				final JsonObject tree = parser.parse(rd).getAsJsonObject();
				final int status = tree.get("status").getAsInt();
				if (status == 200) {
					final JsonElement responseArray = tree.get("data");
					// A missing "data" member gives null, which also fails instanceof. The
					// exception is caught by the generic catch below, so result stays null.
					if(!(responseArray instanceof JsonArray)) {
						throw new IllegalStateException("This is not a JSON Array.");
					}

					final JsonArray responseArrayComplete = (JsonArray) responseArray;
					// A later element that is not an object throws, leaving a partial list
					// returned with success false.
					result = new ArrayList<>(responseArrayComplete.size());

					for (final JsonElement element : responseArrayComplete) {
						result.add(SharedNetwork.fromResponse(element.getAsJsonObject()));
					}
				} else {
					// When the status is not 200, a missing or non-string "message" throws, which
					// the generic catch turns into success false.
					final String message = "error getting shared keys status=" + status + ", message=" + tree.get("message").getAsString();
					Logger.error(message);
					success = false;
				}
			} catch (JsonParseException e) {
				Logger.error(e, "exception while parsing response");
				success = false;
			} catch (Exception e) {
				Logger.error(e, "generic exception while parsing response");
				success = false;
			}
		} else {
			success = false;
		}

		return new ApiResult(result, success);
	}

	// Rebuilds a string from the packed byte table
	private static String decode(int pos, int size, int length) {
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
			// Each next character subtracts (entry - 2) from the previous one, so the first
			// character is pos itself.
			key = key - (r[length++] - 2);
		}
	}

	@Override
	public final ComparisonResult compare(final Object another) {
		// A match needs the same user and a GeoMath distance under 500, so nearby positions count
		// as EQUAL. userId must be non-null on this side.
		final ApiSharedKeyFind otherElement = (ApiSharedKeyFind) another;
		if(!this.userId.equals(otherElement.userId)) {
			return ComparisonResult.DIFFERENT;
		}

		if (GeoMath.distance(this.location, otherElement.location) < 500) {
			return ComparisonResult.EQUAL;
		}

		return ComparisonResult.DIFFERENT;
	}

	@Override
	public final void read(final Kryo converter, final Input reader) {
		// Kryo reads location as a Geolocation object and then userId, in the same order write
		// emits them.
		this.location = converter.readObject(reader, Geolocation.class);
		this.userId = reader.readString();
	}

	@Override
	public final void write(final Kryo converter, final Output writer) {
		converter.writeObject(writer, this.location);
		writer.writeString(this.userId);
	}
}
