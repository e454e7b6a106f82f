/*
 * Looks up several networks by MAC in one call. Each given MAC becomes a string in a JSON array
 * posted to the "/find/mac" path with the "wimap" key. Each object in the reply's data array is
 * turned into a WimapNetwork and kept in the server's order. The result list stays null unless the
 * reply's status is 200.
 */
package me.dorrera.androidApp.requests;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.util.JsonUtils;

import logging.Logger;

public class ApiWimapFindMacBatch extends Request {

	/**
	 * Must be non-null when parseResponse runs. An empty array posts an empty list, and duplicate
	 * MACs are sent as given.
	 */
	private String[] macs;

	@SuppressWarnings("unused")
	protected ApiWimapFindMacBatch() {
	}

	public ApiWimapFindMacBatch(String... macs) {
		this.macs = macs;
	}

	@Override
	public final ApiResult parseResponse() {
		List<WimapNetwork> networkList = null;

		String endpoint = String.format(Locale.US, "%s%s", "https://api.hotspotmap.example/v1", "/find/mac");

		JsonArray macList = new JsonArray();
		
		for (String mac : macs) {
			macList.add(new JsonPrimitive(mac));
		}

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
					// The list is made only once the status is 200, so it stays null on error
					// replies and on request failure. A parse error partway through returns the
					// partly filled list with ok false.
					networkList = new ArrayList<WimapNetwork>();
					
					jsonReader.skipValue();

					key = jsonReader.nextName();
					JsonUtils.expectName(key, "data");

					jsonReader.beginArray();

					// Each element is parsed from the stream as one tree. A non-object element
					// throws IllegalStateException, which ends the loop through the generic catch.
					while (jsonReader.hasNext()) {
						JsonObject element = parser.parse(jsonReader)
								.getAsJsonObject();
						WimapNetwork network = WimapNetwork.fromJson(element);
						
						networkList.add(network);
					}

					jsonReader.endArray();
					jsonReader.endObject();
				} else {
					String message = jsonReader.nextString();
					Logger.e("api returned with code %d \"%s\"", status,
							message);

					ok = false;
				}

			} catch (JsonParseException jpe) {
				ok = false;
				Logger.e(jpe, "parse error while reading wimap mac response");
			} catch (IOException ioex) {
				ok = false;
				Logger.e(ioex, "exception reading stream");
			} catch (Exception ex) {
				ok = false;
				Logger.e(ex, "generic exception reading stream");
			} finally {
				JsonUtils.closeQuietly(jsonReader);

			}
		} else {
			Logger.e("error fetching wimap service");
		}

		// On the success path ok keeps the true set after the request, so it is the flag returned
		// alongside the list.
		return new ApiResult(networkList, ok);
	}
}
