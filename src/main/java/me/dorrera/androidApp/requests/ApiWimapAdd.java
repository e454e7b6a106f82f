/*
 * Uploads a batch of observed Wi-Fi mappings to the hotspot map service and reports whether the
 * service accepted them. The constructor only stores the array, and parseResponse does all the
 * work. It turns each mapping into a JSON object, posts the whole array as one JSON body with the
 * "wimap" API key, then reads the numeric "status" field of the reply. The result carries the raw
 * response string, or null when the request threw, plus a success flag that is true only for
 * status 200.
 */
package me.dorrera.androidApp.requests;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Locale;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.WimapMapping;
import me.dorrera.connection.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiWimapAdd extends Request {

	/**
	 * Held as passed in and iterated directly by parseResponse, so it must be non-null; an empty
	 * array posts "[]".
	 */
	private WimapMapping[] mappings;

	public ApiWimapAdd(WimapMapping[] mappings) {
		this.mappings = mappings;
	}

	@Override
	public final ApiResult parseResponse() {
		boolean success = false;
		
		String endpoint = String.format(Locale.US, "%s%s",
				"https://api.hotspotmap.example/v1", "/add");
		
		WimapMapping[] fetchData = mappings;
		
		JsonArray mappingsArray = new JsonArray();
		for (WimapMapping dataItem : fetchData) {
			JsonObject mappingItem = new JsonObject();
			mappingItem.addProperty("mac", NetworkUtils.toDashedBssid(dataItem.bssid));
			mappingItem.addProperty("ssid", dataItem.ssid);
			mappingItem.addProperty("lat", dataItem.latitude);
			mappingItem.addProperty("lng", dataItem.longitude);
			mappingItem.addProperty("accuracy", dataItem.accuracy);
			mappingItem.addProperty("rssi", dataItem.frequency);
			mappingItem.addProperty("protection", dataItem.security);
			mappingItem.addProperty("pass", "");
			// The stored timestamp is divided by 1000 with long division, so 5123 becomes 5.
			mappingItem.addProperty("timestamp", dataItem.timestamp / 1000L);
			
			mappingsArray.add(mappingItem);
		}
		String queryJson = mappingsArray.toString();
		
		String response = null;
		
		boolean ok = false;
		try {
			Builder requestBuilder = post();
			requestBuilder.body = queryJson;
			requestBuilder.contentType = "application/json";
			Builder timedBuilder = requestBuilder.setTimeouts(50000, 45000);
			timedBuilder.retries = 1;
			// An IOException while building, sending or reading leaves response null and ok false,
			// so the method returns a failed result rather than throwing.
			response = timedBuilder.setApiKey("wimap").execute(endpoint).readString();
			ok = true;
		} catch (IOException ioe) {
			ok = false;
		}

		// A JSON error, a missing status or message field, or a non-200 status all leave success
		// false, but the raw response is still handed back.
		if (ok && response != null) {
			JSONObject responseJson;
			try {
				responseJson = new JSONObject(response);

				int statusCode = responseJson.getInt("status");

				if (statusCode != 200) {
					String statusMessage = responseJson.getString("message");
					Object[] args = new Object[2];
					args[0] = statusCode;
					args[1] = statusMessage;
				} else {
					success = ok;
				}

			} catch (JSONException je) {
			} catch (Exception ex) {
			}
		}
		return new ApiResult(response, success);
	}

}
