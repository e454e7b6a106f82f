/*
 * Fetches offline network records for a rectangular area and returns them as a list of
 * WimapOfflineNetwork. It sends the area's corner coordinates, and optionally a place id with a
 * version suffix, as GET parameters. It then reads the response body line by line, turning each
 * line into a record through fromSerialized. parseResponse runs the whole exchange synchronously.
 * The list in the returned ApiResult is null when the fetch fails before any reading starts, and
 * the flag is false on any failure.
 */
package me.dorrera.androidApp.requests;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.requests.data.WimapOfflineNetwork;
import me.dorrera.processing.meta.Metadata;

public class ApiWimapFindOffline extends Request {

    /**
     * Area to search; both corners must be non-null, since all four of their coordinates are read
     * unconditionally.
     */
    private Geobounds bounds;
    private String placeId;

    public ApiWimapFindOffline(Geobounds bounds, String placeId) {
        this.bounds = bounds;
        this.placeId = placeId;
    }

    @Override
    public final ApiResult parseResponse() {
        String requestUrl = String.format(Locale.US, "%s/find/offline", "https://api.hotspots.example/v2");

        List<WimapOfflineNetwork> networks = null;
        boolean success = true;
        InputStream stream = null;

        // Sized for the four corner values; a non-empty place id adds a fifth entry.
        Bundle params = new Bundle(4);
        // Locale.US forces a dot as the decimal separator whatever the device locale, so a
        // latitude of 52.5 is sent as "52.500000".
        params.putString("ne_lat", String.format(Locale.US, "%.6f", bounds.northeast.latitude));
        params.putString("ne_lng", String.format(Locale.US, "%.6f", bounds.northeast.longitude));
        params.putString("sw_lat", String.format(Locale.US, "%.6f", bounds.southwest.latitude));
        params.putString("sw_lng", String.format(Locale.US, "%.6f", bounds.southwest.longitude));
        // A null or empty place id sends no place_id at all. Otherwise the id is concatenated with
        // the config version of WimapOfflineNetwork, so a version of 3 turns "abc" into "abc3".
        if(!TextUtils.isEmpty(placeId))
            params.putString("place_id", placeId + Metadata.getConfig((Class) WimapOfflineNetwork.class).version);

        try {
            // Waits up to ten seconds and ten minutes for the two timeouts, and allows one retry.
            stream = get().setParams(params)
                .setTimeouts(10 * 1000, 10 * 60 * 1000)
                .setRetries(1)
                .setApiKey("wimap")
                .execute(requestUrl)
                .stream;
        } catch (IOException e) {
            Logger.e(e, "exception during wimap area find api processing");
            success = false;
        }

        // A null stream is treated the same as a thrown exception: nothing is parsed and the
        // result is flagged as failed.
        if(success && stream != null) {
            BufferedReader reader = null;
            String line = null;
            try {
                // The list is created only on this path, so networks stays null whenever the fetch
                // itself failed.
                networks = new ArrayList<>();
                reader = new BufferedReader(new InputStreamReader(stream));
                // One record per line. If fromSerialized throws, reading stops and the result is
                // flagged as failed, but records added before that stay in the returned list.
                while((line = reader.readLine()) != null) {
                    WimapOfflineNetwork wimapOfflineNetwork = WimapOfflineNetwork.fromSerialized(line);
                    networks.add(wimapOfflineNetwork);
                }
            } catch (IOException e) {
                Logger.e(e, "exception reading stream");
                success = false;
            } catch (Exception e) {
                Logger.e(e, "generic exception reading stream");
                success = false;
            } finally {
                // The reader is closed first. stream.close still runs, which covers the case where
                // the reader was never built.
                try {
                    if(reader != null) reader.close();
                    stream.close();
                } catch (IOException e) {
                    Logger.e(e, "exception closing stream");
                }
            }
        } else {
            Logger.e("error fetching wimap service");
            success = false;
        }

        return new ApiResult(networks, success);
    }

}
