/*
 * Sends one WimapScan to the remote service as a JSON POST and reports whether the server accepted
 * it. parseResponse reads the public scan field, copies its counts, location names and completion
 * flag into a JSON object, posts it with fixed timeouts and one retry, and parses the reply into
 * an ApiResponse. The base path and two property names come from decodeString over the byte table.
 */
package me.dorrera.androidApp.requests;

import android.os.Bundle;

import java.io.IOException;
import java.util.Locale;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.data.ApiResponse;
import me.dorrera.androidApp.requests.data.WimapScan;

public class ApiWimapScansAdd extends Request
{
    /**
     * Must be set, with a non-null geocode, before parseResponse runs; otherwise the first access
     * throws NullPointerException.
     */
    public WimapScan scan;

    @Override
    public final ApiResult parseResponse()
    {
        boolean success = true;
        String path = String.format(Locale.US, "%s/scans",
                decodeString(21, encodedBytes[12] + 1, -encodedBytes[12]).intern());
        JsonObject postMap = new JsonObject();

        // id_user is left out entirely when the scan has no user key.
        if (scan.userKey != null)
            postMap.addProperty("id_user", scan.userKey);
        // The counts go under these keys as written: wifiCount as duration, bleCount as free,
        // cellCount as private.
        postMap.addProperty("duration", scan.wifiCount);
        postMap.addProperty("free", scan.bleCount);
        postMap.addProperty("private", scan.cellCount);
        postMap.addProperty(decodeString(encodedBytes[12] + 1, -encodedBytes[34], encodedBytes[12] + 1).intern(),
                scan.bluetoothCount);

        JsonObject location = new JsonObject();
        location.addProperty("city", scan.geocode.city);
        location.addProperty("county", scan.geocode.county);
        location.addProperty("country", scan.geocode.country);
        // The nested map is added as a JSON object.
        postMap.add("location", location);

        byte k = encodedBytes[19];
        byte l = encodedBytes[4];
        // The completion flag is sent as the number 1 or 0, under a key decoded with arguments
        // taken from two table entries.
        postMap.addProperty(decodeString(k, l, l - 4).intern(), (scan.complete ? 1 : 0));

        String postBody = new Gson().toJson(postMap);

        Bundle headers = new Bundle();
        JsonReader response = null;
        try
        {
            Request.Builder builder = post();
            builder.headers = headers;
            builder.body = postBody;
            builder.contentType = "application/json";
            // These timeout and retry values are fixed for every upload; Request decides how the
            // builder applies them.
            builder.setTimeouts(45000, 50000);
            builder.retries = 1;
            response = builder.execute(path).asJsonReader();
        }
        catch (IOException e)
        {
            // The failure is not logged here; success is cleared and result stays null.
            success = false;
        }

        ApiResponse result = null;
        if (success && response != null)
        {
            try
            {
                result = ApiResponse.parse(response);
                // A reply that parses but has any status other than 200 gives success false, while
                // result still holds the parsed ApiResponse.
                if (result.status != 200)
                {
                    Logger.error("error in scan add api. status = " + result);
                    success = false;
                }
            }
            catch (JsonParseException e)
            {
                success = false;
            }
            catch (Exception e)
            {
                success = false;
            }
            finally
            {
                if (response != null)
                {
                    try { response.close(); } catch (IOException e) { }
                }
            }
        }
        else
        {
            success = false;
        }


        return new ApiResult(result, success);
    }

    private static final byte[] encodedBytes = {
            80,42,38,-93,4,-13,-2,13,-11,19,-10,4,-1,6,9,-13,17,3,-10,2,6,-1,59,13,2,-48,-13,9,61,-71,16,-2,14,-11,-7,16,5,-1,61,-51,-10,4,64,-69,71
    };

    // Rebuilds an encoded string from the byte table.
    private static String decodeString(int size, int offset, int seed) {
        // The output holds size plus 7 bytes: the first is seed times 5 plus 99, and each later
        // one is the previous value minus the next table entry plus 2, reading from index 18 minus
        // twice offset; offset 3 starts at entry 12.
        int p = 0;
        byte[] chars = encodedBytes;
        int length = size + 7;
        int val = seed * 5 + 99;
        int pos = 17 - offset * 2;
        byte[] gen = new byte[length];
        int last = length - 1;
        while (true) {
            pos++;
            gen[p] = (byte) val;
            if (p == last) {
                return new String(gen, 0);
            }
            p++;
            val = val - chars[pos] + 2;
        }
    }

}
