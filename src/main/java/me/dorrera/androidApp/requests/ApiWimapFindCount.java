/*
 * Asks the service how many free hotspots lie inside a map rectangle and returns the answer as a
 * WimapCount. The request is a GET carrying the southwest and northeast corners as "lat,lng"
 * strings, free=1 and an optional key. The reply is read as a stream whose fields must arrive in
 * the fixed order status, message, data, size, cached. Because the class is Cacheable, instances
 * are compared by key and serialized with Kryo through write and read, which must keep the same
 * field order.
 */
package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Locale;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.requests.data.WimapCount;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

import logging.Logger;

public class ApiWimapFindCount extends Request implements Cacheable {
	
	private Geobounds bounds;
	private String key;

	@SuppressWarnings("unused")
	protected ApiWimapFindCount() {
		// no-arg for Kryo
	}

	public ApiWimapFindCount(Geobounds bounds, String key) {
		this.bounds = bounds;
		this.key = key;
	}

	@Override
	public final ComparisonResult compare(Object that) {
		// Requests count as equal only when this key is non-null and matches the other request's
		// key. Bounds are not compared, so a null key never matches anything. An object of another
		// class throws ClassCastException.
		ApiWimapFindCount filter = (ApiWimapFindCount) that;

		return ((key != null && key.equals(filter.key)) ? ComparisonResult.EQUAL
				: ComparisonResult.DIFFERENT);
	}

	@Override
	public final ApiResult parseResponse() {
		Object[] boundsArgs = new Object[4];
		boundsArgs[0] = bounds.southwest.latitude;
		boundsArgs[1] = bounds.southwest.longitude;
		boundsArgs[2] = bounds.northeast.latitude;
		boundsArgs[3] = bounds.northeast.longitude;

		WimapCount count = null;
		long start = System.currentTimeMillis();
		
		String endpoint = String.format(Locale.US, "%s%s", "https://api.hotspotmap.example/v1", "/find/count");
		
		// The capacity hint matches the three or four parameters put below.
		Bundle query = new Bundle((key != null) ? 4 : 3);
		// Six decimals with Locale.US, so the separator is always a dot: latitude 45.1 is sent as
		// 45.100000.
		query.putString("sw", String.format(Locale.US, "%.6f,%.6f", bounds.southwest.latitude, bounds.southwest.longitude));
		query.putString("ne", String.format(Locale.US, "%.6f,%.6f", bounds.northeast.latitude, bounds.northeast.longitude));
		query.putInt("free", 1);
		if (key != null) {
			query.putString("key", key);
		}

		JsonReader jsonReader = null;
		
		boolean ok;
		try {
			jsonReader = get().setParams(query).setApiKey("wimap").execute(endpoint).asJsonReader();
			ok = true;
		} catch (IOException ioe) {
			Logger.e(ioe, "exception during wimap find count api processing");
			ok = false;
		}

		{
			Object[] args = new Object[1];
			args[0] = System.currentTimeMillis() - start;
		}

		if (ok && jsonReader != null) {
			try {
				jsonReader.beginObject();

				// This local shadows the key field for the rest of the parsing, and holds each
				// field name as it is read.
				String key;
				
				key = jsonReader.nextName();
				JsonUtils.expectName(key, "status");
				int status = jsonReader.nextInt();

				key = jsonReader.nextName();
				JsonUtils.expectName(key, "message");

				// On 200 the message value is skipped; otherwise it is read as the error text and
				// logged. An extra field after "cached" makes endObject throw, and the catch
				// blocks turn that into a failed result.
				if (status == 200) {
					jsonReader.skipValue();
					
					key = jsonReader.nextName();
					JsonUtils.expectName(key, "data");
					int containedInSquare = jsonReader.nextInt();

					key = jsonReader.nextName();
					JsonUtils.expectName(key, "size");
					double squareKm = jsonReader.nextDouble();

					// count is created before "cached" is read, so a failure after this point
					// returns a non-null count with ok false.
					count = WimapCount.create(bounds, containedInSquare, squareKm);
					
					key = jsonReader.nextName();
					JsonUtils.expectName(key, "cached");
					jsonReader.skipValue();
					
					jsonReader.endObject();
					
					ok = true;
				} else {
					String message = jsonReader.nextString();
					Logger.e("api returned with code %d \"%s\"", status, message);
					
					ok = false;
				}

			} catch (JsonParseException jpe) {
				ok = false;
				Logger.e(jpe, "parse error while reading wimap count response");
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
			ok = false;
		}

		return new ApiResult(count, ok);
	}

	@Override
	public void write(Kryo kryo, Output output) {
		kryo.writeObject(output, bounds);
		output.writeString(key);
	}

	@Override
	public void read(Kryo kryo, Input input) {
		bounds = kryo.readObject(input, Geobounds.class);
		key = input.readString();
	}
}
