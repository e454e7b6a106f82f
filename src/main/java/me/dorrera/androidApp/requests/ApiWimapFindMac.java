/*
 * Looks up one network by its MAC address. The MAC is wrapped in a one-element JSON array and
 * posted to the "/find/mac" path with the "wimap" key. The streamed reply must list status,
 * message and data in that order. As a Cacheable, two requests are equal when their MACs match,
 * and Kryo writes and reads only the MAC.
 */
package me.dorrera.androidApp.requests;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.util.JsonUtils;
import me.dorrera.processing.Cacheable;

import logging.Logger;

public class ApiWimapFindMac extends Request implements Cacheable {

	private String mac;

	@SuppressWarnings("unused")
	protected ApiWimapFindMac() {
		// no-arg for Kryo
	}

	public ApiWimapFindMac(String mac) {
		this.mac = mac;
	}

	@Override
	public final ComparisonResult compare(Object that) {
		ApiWimapFindMac filter = (ApiWimapFindMac) that;

		// mac must be non-null here or this throws NullPointerException, and the other object must
		// be an ApiWimapFindMac or the cast throws.
		return (mac.equals(filter.mac) ? ComparisonResult.EQUAL
				: ComparisonResult.DIFFERENT);
	}

	@Override
	public final ApiResult parseResponse() {
		WimapNetwork network = null;
		boolean success = false;

		String endpoint = String.format(Locale.US, "%s%s", "https://api.hotspotmap.example/v1", "/find/mac");

		JsonArray macList = new JsonArray();
		macList.add(new JsonPrimitive(mac));

		Gson gson = new Gson();
		String entity = gson.toJson(macList);

		JsonReader jsonReader;
		boolean ok;
		try {
			Builder builder = post();
			builder.contentType = "application/json";
			builder.body = entity;
			jsonReader = builder.setApiKey("wimap").execute(endpoint).asJsonReader();
			ok = true;
		} catch (IOException ioe) {
			ok = false;
			jsonReader = null;
			Logger.e(ioe, "exception during wimap find api processing");
		}

		if (ok && jsonReader != null) {
			try {
				JsonParser parser = new JsonParser();

				jsonReader.beginObject();

				String key;

				key = jsonReader.nextName();
				JsonUtils.expectName(key, "status");
				int status = jsonReader.nextInt();

				key = jsonReader.nextName();
				JsonUtils.expectName(key, "message");

				if (status == 200) {
					jsonReader.skipValue();

					key = jsonReader.nextName();
					JsonUtils.expectName(key, "data");

					// An empty data array leaves network null while success is still true, so
					// callers need to check the value as well as the flag.
					jsonReader.beginArray();

					// the last network in the array wins
					while (jsonReader.hasNext()) {
						JsonObject element = parser.parse(jsonReader)
								.getAsJsonObject();
						network = WimapNetwork.fromJson(element);
					}

					jsonReader.endArray();
					jsonReader.endObject();

					success = ok;
				} else {
					String message = jsonReader.nextString();
					Logger.e("api returned with code %d \"%s\"", status,
							message);

					// success stays false on every non-200, parse or stream error path, and the
					// reader is closed in finally either way.
					success = false;
				}

			} catch (JsonParseException jpe) {
				success = false;
				Logger.e(jpe, "parse error while reading wimap mac response");
			} catch (IOException ioex) {
				success = false;
				Logger.e(ioex, "exception reading stream");
			} catch (Exception ex) {
				success = false;
				Logger.e(ex, "generic exception reading stream");
			} finally {
				JsonUtils.closeQuietly(jsonReader);

			}
		} else {
			Logger.e("error fetching wimap service");
		}

		return new ApiResult(network, success);
	}

	@Override
	public void write(Kryo kryo, Output output) {
		// Only mac is serialized. read restores it after Kryo has built the instance with the
		// no-arg constructor.
		output.writeString(mac);
	}

	@Override
	public void read(Kryo kryo, Input input) {
		mac = input.readString();
	}
}
