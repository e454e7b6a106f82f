/*
 * Tells the hotspot map service whether each listed network is a captive portal. Each WimapCaptive
 * becomes an object with its status under "captive" and a dashed form of its ssid field under
 * "mac". The array is posted as JSON with the "wimap" key, and only a reply whose "status" is 200
 * marks the result successful. The raw response string is returned either way, and it is null when
 * the request threw.
 */
package me.dorrera.androidApp.requests;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Locale;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.WimapCaptive;
import me.dorrera.connection.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiWimapCheck extends Request {

	private WimapCaptive[] captives;

	public ApiWimapCheck(WimapCaptive[] captives) {
		this.captives = captives;
	}

	@Override
	public final ApiResult parseResponse() {
		boolean success = false;

		String endpoint = String.format(Locale.US, "%s%s",
				"https://api.hotspotmap.example/v1", "/add/check");

		WimapCaptive[] fetchData = captives;

		JsonArray mappingsArray = new JsonArray();
		// captives must be non-null; an empty array posts an empty JSON array.
		for (WimapCaptive dataItem : fetchData) {
			JsonObject mappingItem = new JsonObject();
			mappingItem.addProperty("captive", dataItem.status);
			mappingItem.addProperty("mac", NetworkUtils.toDashedBssid(dataItem.ssid));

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
			response = timedBuilder.setApiKey("wimap").execute(endpoint).readString();
			ok = true;
		} catch (IOException ioe) {
			ok = false;
		}

		// Malformed JSON, a missing field or a non-200 status is swallowed here, which leaves
		// success false.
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
