/*
 * Fetches router information for routerId with a GET to /venue/routerinfo/. It streams a JSON
 * object whose "meta" member is parsed whole for its code; only when that code is 200 is the
 * "response" array converted into DorreraRouterInfo objects. As a Cacheable, requests match by
 * routerId, and Kryo stores only routerId.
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.DorreraRouterInfo;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * Api /venue/routerinfo<br>
 * Get router information
 */
public class ApiDorreraRouterInfo extends Request implements Cacheable {
	private String routerId;

	private static final byte[] encodedData = new byte[] {46, -127, -128, -61, -51, 29, -5, -33, 28, 10, -2, -13, -35, 24, -62, 3, 8, -20, 28, 27, -37, -13, 11, 15, -40, -26, 53, -39, -6, 43, -54, 26, -48, 11, 2, 8, -4, -8, -1, -61, -15, -4, 68, -18, 0, -16, 9, -69, 70, -18, 0, -16, 9, -68, 62, -70, 59, -16, 14, -15, -11, 11, -15, -59, 49, 8, -6, -6, 7, -4, -11, -5, -47, 28, 16, 14, -15, -11, 11, -15, -60, 16, 48, -5, -16, 3, -1, -13, 13, -29, 15, -15, 2, -5};

	@Override
	public final ApiResult parseResponse() {
		boolean success = true;
		// The host, the parameter name for routerId and the single header pair all come from
		// decode.
		final String url = String.format(Locale.US, "%s/venue/routerinfo/", decode(0, 12, 30).intern());
		final Bundle postParams = new Bundle(1);
		postParams.putString(decode(27, 17, 62).intern(), this.routerId);
		final Bundle headers = new Bundle(1);
		headers.putString(decode(10, 28, 67).intern(), decode(1, 0, -1).intern());
		List<DorreraRouterInfo> result = null;
		JsonReader stream = null;
		try {
			final Request.Builder options = get();
			options.headers = headers;
			options.setParams(postParams);
			final JsonReader responseBody = options.execute(url).asJsonReader();
			stream = responseBody;
		} catch (IOException e) {
			Logger.error(e, "exception during dorrera router info api processing");
			success = false;
		}
		// stream is null when execute() threw, and success is already false in that case, or when
		// the response had no body.
		if (success && stream != null) {
			result = new ArrayList<>();
			// Only parse and I/O exceptions are caught. Others, such as a missing code member,
			// propagate out of parseResponse() after finally closes the stream.
			try {
				final JsonParser parser = new JsonParser();
				stream.beginObject();
				// The reader consumes members in order and never seeks back, so "meta" must come
				// before "response" in the body.
				JsonUtils.expectName(stream.nextName(), "meta");
				final JsonObject trueRoot = parser.parse(stream).getAsJsonObject();
				final int code = trueRoot.get("code").getAsInt();
				if (code == 200) {
					JsonUtils.expectName(stream.nextName(), "response");
					stream.beginArray();
					while (stream.hasNext()) {
						result.add(DorreraRouterInfo.fromResponse(parser.parse(stream).getAsJsonObject()));
					}
					stream.endArray();
					stream.endObject();
				} else {
					// get("type") is a JsonElement, so concatenation writes its JSON text: a
					// string type shows with its own quotes, and a missing member shows as null.
					final String message = "api returned with code " + code + " \"" + trueRoot.get("type") + "\"";
					Logger.error(message);
					success = false;
				}
			} catch (JsonParseException e) {
				Logger.error(e, "parse error while reading dorrera router info response");
				success = false;
			} catch (IOException e) {
				Logger.error(e, "exception reading stream");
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
			// This branch also runs after the IOException above, so a transport failure is logged
			// twice.
			Logger.error("error fetching dorrera apis");
			success = false;
		}

		// result is null when nothing was parsed, and may be a partial list with success false
		// when parsing failed midway.
		return new ApiResult(result, success);
	}

	// Rebuilds a string from the packed byte table
	private static String decode(int sizeOffset, int keyOffset, int length) {
		// There are 33 - sizeOffset characters, starting from 116 - keyOffset, and each next one
		// adds (entry + 4). Because length is raised by 4 and then by 1 before the first read,
		// entries are taken from index length + 5. For example, decode(1, 0, -1) yields 32
		// characters from entries 4 onward.
		int size = 33 - sizeOffset;
		int kk = 0;
		int key = 116 - keyOffset;
		byte[] r = encodedData;
		byte[] data = new byte[size];
		int m = data.length - 1;
		length += 4;
		while (true) {
			data[kk] = (byte) key;
			length++;
			if (kk++ == m) {
				return new String(data, 0);
			}
			byte value = r[length];
			key += value + 4;
		}
	}

	@Override
	public final ComparisonResult compare(final Object another) {
		// A non-ApiDorreraRouterInfo argument throws ClassCastException, and a null routerId on
		// this side throws NullPointerException.
		final ApiDorreraRouterInfo otherElement = (ApiDorreraRouterInfo) another;
		return this.routerId.equals(otherElement.routerId) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
	}

	@Override
	public final void read(final Kryo converter, final Input reader) {
		// Only routerId is persisted, so the order must match write, which is a single string.
		this.routerId = reader.readString();
	}

	@Override
	public final void write(final Kryo converter, final Output writer) {
		writer.writeString(this.routerId);
	}
}
