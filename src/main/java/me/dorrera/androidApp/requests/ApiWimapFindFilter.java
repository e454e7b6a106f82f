/*
 * Fetches the hotspot networks inside a map rectangle, optionally narrowed by a filter kind, and
 * returns them as a list of WimapNetwork. The filter picks both the API version and the path: NONE
 * uses v1 "/find", while FSQ and TESTED use v2 "/find/filter/fsq" or "/find/filter/tested". The
 * corner coordinates and an optional limit go as GET parameters. The reply is streamed in the
 * fixed order status, message, count, data, and each data element is parsed into a tree and handed
 * to WimapNetwork.fromJson.
 */
package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.util.JsonUtils;

import logging.Logger;

public class ApiWimapFindFilter extends Request {

	private Geobounds bounds;
	private FilterKind filterKind;
	
	private int limit;
	
	public static enum FilterKind {
		NONE,
		FSQ,
		TESTED
	}

	public ApiWimapFindFilter(Geobounds bounds, FilterKind filterKind,
			int limit) {
		// A null kind becomes NONE, so the switch in parseResponse never receives null.
		if(filterKind==null)
		filterKind = FilterKind.NONE;

		this.bounds = bounds;
		this.filterKind = filterKind;
	
		this.limit = limit;
	}

	@Override
	public final ApiResult parseResponse() {
		new StringBuilder("run find filter ").append(filterKind);
		
		long start = System.currentTimeMillis();

		List<WimapNetwork> networkSet = null;

		String subDomain;
		switch (filterKind) {
			case NONE:
				subDomain = ""; 
				break;
				
			case FSQ:
				subDomain = "/filter/fsq";
				break;
				
			case TESTED:
				subDomain = "/filter/tested";
				break;

			default:
				subDomain = null;
				break;
		}
		
		// For NONE the empty subDomain leaves the path as plain "/find".
		String endpoint = String.format(Locale.US, "%s%s", (filterKind != FilterKind.NONE) ? "https://api.hotspotmap.example/v2" : "https://api.hotspotmap.example/v1", "/find" + subDomain);
		{
			Object[] args = new Object[1];
			args[0] = endpoint;
		}

		Bundle query = new Bundle(3);
		query.putString("sw", String.format(Locale.US, "%.6f,%.6f",
				bounds.southwest.latitude, bounds.southwest.longitude));
		query.putString("ne", String.format(Locale.US, "%.6f,%.6f",
				bounds.northeast.latitude, bounds.northeast.longitude));
		
		// A zero or negative limit leaves the limit parameter out entirely.
		if (limit > 0) {
			query.putInt("limit", limit);
		}

		JsonReader jsonReader;

		boolean ok;
		
		try {
			jsonReader = get().setParams(query).setApiKey("wimap").execute(endpoint).asJsonReader();
			ok = true;
		} catch (IOException ioe) {
			ok = false;
			jsonReader = null;
			Logger.e(ioe, "exception during wimap find api processing");
		}

		{
			Object[] args = new Object[1];
			args[0] = System.currentTimeMillis() - start;
		}

		if (ok && jsonReader != null) {
			// The list is created before parsing starts. A failure partway through therefore
			// returns a possibly partly filled list with ok false, and only a failed request
			// returns null.
			networkSet = new ArrayList<WimapNetwork>();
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
					JsonUtils.expectName(key, "count");
					// The reply's count value is skipped; the list size is what callers get.
					jsonReader.skipValue();
					
					key = jsonReader.nextName();
					JsonUtils.expectName(key, "data");
					
					jsonReader.beginArray();
					
					while (jsonReader.hasNext()) {
						// JsonParser consumes exactly one element from the stream and leaves the
						// reader at the next array item. A non-object element throws
						// IllegalStateException, which the generic catch turns into ok false.
						JsonObject element = parser.parse(jsonReader).getAsJsonObject();
						WimapNetwork network = WimapNetwork.fromJson(element);
						
						networkSet.add(network);
					}
					
					jsonReader.endArray();

					jsonReader.endObject();
					
					ok = true;
				} else {
					String message = jsonReader.nextString();
					Logger.e("api returned with code %d \"%s\"", status, message);
					
					ok = false;
				}

			} catch (JsonParseException jpe) {
				ok = false;
				Logger.e(jpe, "parse error while reading wimap venues response");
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

		return new ApiResult(networkSet, ok);
	}
}
