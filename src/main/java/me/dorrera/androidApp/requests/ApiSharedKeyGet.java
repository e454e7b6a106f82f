/*
 * Fetches the shared networks for a shared key with a GET to /shared, adding id_user only when
 * userId is set. The body is read whole as a string and then streamed as JSON whose members must
 * come in order: status, message, response. On status 200, each element of the response array
 * becomes a SharedNetwork; otherwise the status and message are logged. As a Cacheable, requests
 * match by key alone; Kryo stores key and then userId.
 */
package me.dorrera.androidApp.requests;

import android.os.Bundle;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.SharedNetwork;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * Api /shared<br>
 * Get shared network based on shared key
 */
public class ApiSharedKeyGet extends Request implements Cacheable {
	private String key;
	private String userId;

	private static final byte[] encodedData = new byte[] {63, -38, -17, -94, 14, 0, -10, 2, 6, -1, 59, 13, 2, -48, -13, 9, 61, -71, 16, -2, 14, -11, -7, 16, 5, -1, 61, -51, -10, 4, 64, -69, 71};

	@Override
	public final ApiResult parseResponse() {
		boolean success = true;
		final String dstUrl = String.format(Locale.US, "%s/shared", decode(1, 0, 1).intern());
		final Bundle postParams = new Bundle(2);
		if (this.userId != null) {
			postParams.putString("id_user", this.userId);
		}
		// The key parameter name comes from decode(0, 1, 0), which yields 3 characters from
		// entries 4 and 5.
		postParams.putString(decode(0, 1, 0).intern(), this.key);
		final Bundle headers = new Bundle();
		List<SharedNetwork> networks = null;
		JsonReader stream = null;
		try {
			final Request.Builder options = get();
			options.headers = headers;
			options.setParams(postParams);
			final String contents = options.execute(dstUrl).readString();
			// A null body becomes an empty string, so stream is never null on success. An empty
			// body then fails in beginObject and lands in the catches below.
			stream = new JsonReader(new StringReader(contents != null ? contents : ""));
		} catch (IOException e) {
			Logger.error(e, "exception during wimap area find api processing");
			success = false;
		}
		if (success) {
			// networks is allocated only after a successful execute, so a transport failure returns
			// null. A parse failure can return a partial list with success false.
			networks = new ArrayList<>();
			try {
				final JsonParser parser = new JsonParser();
				stream.beginObject();
				JsonUtils.expectName(stream.nextName(), "status");
				final int status = stream.nextInt();
				JsonUtils.expectName(stream.nextName(), "message");
				if (status == 200) {
					// On success the message value is skipped so the reader can reach "response";
					// the else branch instead reads it with nextString, which needs a string
					// value.
					stream.skipValue();
					JsonUtils.expectName(stream.nextName(), "response");
					stream.beginArray();
					while (stream.hasNext()) {
						networks.add(SharedNetwork.fromResponse(parser.parse(stream).getAsJsonObject()));
					}
					stream.endArray();
					stream.endObject();
				} else {
					final String errorMessage = "api returned with code " + status + " \"" + stream.nextString() + "\"";
					Logger.error(errorMessage);
					success = false;
				}
			} catch (JsonParseException e) {
				final String errorMessage = "parse error while reading api share key get: " + e.getMessage();
				Logger.error(e, errorMessage);
				success = false;
			} catch (IOException e) {
				Logger.error(e, "exception reading stream");
				success = false;
			} catch (Exception e) {
				Logger.error(e, "generic exception reading stream");
				success = false;
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException ignored) {
					}
				}
			}
		} else {
			// networks stays null here, and the IOException has already been logged once above.
			Logger.error("error fetching wimap service");
		}

		return new ApiResult(networks, success);
	}

	// Rebuilds a string from the packed byte table
	private static String decode(int pos, int size, int length) {
		byte[] r = encodedData;
		// Only size 0 or 1 gives a valid array: 28 and 3 characters. Entries are read from index
		// pos * 2 + 4, so decode(1, 0, 1) reads entries 6 through 32, the end of the 33-entry
		// table.
		byte[] data = new byte[28 - size * 25];
		int kk = -1;
		int key = 109 - length * 5;
		int m = data.length - 1;
		int index = pos * 2 + 4;
		while (true) {
			data[++kk] = (byte) key;
			if (kk == m) {
				return new String(data, 0);
			}
			byte value = r[index++];
			// Each next character is the previous one minus the entry plus 2.
			key = key - value + 2;
		}
	}

	@Override
	public final ComparisonResult compare(final Object another) {
		final ApiSharedKeyGet otherElement = (ApiSharedKeyGet) another;
		// userId is ignored here, so requests for the same key by different users count as EQUAL.
		return this.key.equals(otherElement.key) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
	}

	@Override
	public final void read(final Kryo converter, final Input reader) {
		// key is read before userId, matching write; either may come back null if written as null.
		this.key = reader.readString();
		this.userId = reader.readString();
	}

	@Override
	public final void write(final Kryo converter, final Output writer) {
		writer.writeString(this.key);
		writer.writeString(this.userId);
	}
}
