/*
 * Sends one connection record to the service's connections endpoint. The constructor copies what
 * it needs out of a MetricsData block, dashing the event value as the MAC. parseResponse builds a
 * JSON object from those fields, adds an optional location and an optional per-app byte list, and
 * posts it with the "wimap" key. It then parses the reply with ApiResponse. Success requires a
 * parsed status of 200, and the parsed ApiResponse, or null, goes into the result.
 */
package me.dorrera.androidApp.requests;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.data.ApiResponse;
import me.dorrera.androidApp.data.MetricsData;
import me.dorrera.androidApp.requests.data.DorreraGeocode;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.util.JsonUtils;

import logging.Logger;

public class ApiWimapConnectionsAdd extends Request {
	
	private String userId;
	private DorreraGeocode location;
	
	private String mac;
	private long bytes;
	
	private long start;
	private long duration;
	
	private String[] topApps;
	/**
	 * Parallel to topApps: entry i holds the bytes for topApps[i]. It must be at least as long as
	 * topApps, or the loop below throws ArrayIndexOutOfBoundsException before any request is made.
	 */
	private long[] appBytes;
	
	private double latitude;
	private double longitude;

	public ApiWimapConnectionsAdd(MetricsData block, DorreraGeocode location) {
		this.userId = block.userId;
		this.location = location;
		
		mac = NetworkUtils.toDashedBssid(block.event);
		bytes = block.sequence;
		
		duration = block.elapsedSeconds;
		start = block.endTime;
		
		topApps = block.tags;
		appBytes = block.values;
		
		latitude = block.latitude;
		longitude = block.longitude;
	}

	@Override
	public final ApiResult parseResponse() {
		boolean success = false;

		String endpoint = String.format(Locale.US, "%s%s",
				"https://api.hotspotmap.example/v1", "/connections/add");

		JsonObject json = new JsonObject();

		json.addProperty("id_user", userId);
		json.addProperty("mac", mac);
		json.addProperty("bytes", bytes);
		json.addProperty("start", start);
		json.addProperty("duration", duration);

		if (location != null) {
			JsonObject locationJson = new JsonObject();
			locationJson.addProperty("city", location.city);
			locationJson.addProperty("county", location.county);
			locationJson.addProperty("country", location.country);
			// Coordinates are left out when either one is exactly 0, so a point at latitude 0 is
			// sent without lat and lng; city, county and country are still sent.
			if (latitude != 0 && longitude != 0) {
				locationJson.addProperty("lat", latitude);
				locationJson.addProperty("lng", longitude);
			}
			json.add("location", locationJson);
		}

		// Null tags mean no top_apps key at all, while an empty array sends an empty list.
		if (topApps != null) {
			JsonArray appsJson = new JsonArray();
			for (int i = 0; i < topApps.length; i++) {
				JsonObject obj = new JsonObject();
				obj.addProperty("package", topApps[i]);
				obj.addProperty("exchanged", appBytes[i]);
				appsJson.add(obj);
			}
			json.add("top_apps", appsJson);
		}

		Gson gson = new Gson();

		String stringJson = gson.toJson(json);
		{
			Object[] args = new Object[1];
			args[0] = stringJson;
		}

		boolean ok;

		if (stringJson == null) {
			Logger.e("error getting device id on this device");
			ok = false;
		}else{
			ok = true;
		}

		JsonReader jsonReader = null;

		try {
			Request.Builder requestBuilder = post();
			requestBuilder.body = stringJson;
			requestBuilder.contentType = "application/json";
			Request.Builder timedBuilder = requestBuilder.setTimeouts(50000, 45000);
			timedBuilder.retries = 1;
			jsonReader = timedBuilder.setApiKey("wimap").execute(endpoint).asJsonReader();
		} catch (IOException ioe) {
			ok = false;
		}

		ApiResponse apiResponse = null;

		// The reader is closed in finally whether parsing succeeds or fails. A non-200 status is
		// logged and still returns the parsed ApiResponse with success false, so callers can
		// inspect it; a parse failure returns null.
		if (ok && jsonReader != null) {
			try {
				apiResponse = ApiResponse.parse(jsonReader);
				if (apiResponse.status != 200) {
					Logger.e("error in connection add api. %s", apiResponse);
				} else {
					success = ok;
				}
			} catch (JsonParseException jpe) {
			} catch (Exception ex) {
			} finally {
				JsonUtils.closeQuietly(jsonReader);
			}
		}
		return new ApiResult(apiResponse, success);
	}

}
