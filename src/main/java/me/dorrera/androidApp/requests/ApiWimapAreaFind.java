/*
 * Fetches the wimap networks inside given bounds and returns them in an ApiResult with a success
 * flag. The constructor stores the bounds. parseResponse sends a GET with sw, ne and cache
 * parameters and an empty header bundle, using 10000/10000 timeouts and one retry, then streams
 * status, message, count and data into a list of WimapNetwork objects. Unlike the venue search,
 * the data array is read until hasNext is false, so the count value is skipped. The base path is
 * decoded from the table by a single-argument decodeString.
 */
package me.dorrera.androidApp.requests;

import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.util.JsonUtils;

/**
 * fetches all wimap networks in an area given bounds
 */
public class ApiWimapAreaFind extends Request
{
    /**
     * Set only by the constructor and read before any try block in parseResponse, so it must not
     * be null.
     */
    private Geobounds bounds;

    public ApiWimapAreaFind(Geobounds bounds)
    {
        this.bounds = bounds;
    }

    /**
     * obtains the wimap networks of the area
     *
     * @return result holding the found wimap networks
     */
    public final ApiResult parseResponse()
    {
        // assemble request
        Locale locale = Locale.US;
        // This single value fixes the decoded path's length, its first character and the table
        // index it starts from.
        int seed = encodedBytes[7] - 1;
        String path = String.format(locale, "%s/find", decodeString(seed).intern());

        Bundle GETParams = new Bundle(4);
        // Plain concatenation uses each value's default string form, so precision is not fixed the
        // way the %f formatting in the venue search is.
        GETParams.putString("sw", this.bounds.southwest.latitude + "," + this.bounds.southwest.longitude);
        GETParams.putString("ne", this.bounds.northeast.latitude + "," + this.bounds.northeast.longitude);
        GETParams.putString("cache", "true");


        // Left empty, so this request adds no header of its own.
        Bundle authParams = new Bundle();

        boolean requestOK = true;
        JsonReader inputStream = null;
        try
        {
            // assemble headers
            Request.Builder headers = get();
            headers.headers = authParams;
            headers.setParams(GETParams);
            // These settings apply to this request's builder only.
            headers.setTimeouts(10000, 10000);
            headers.retries = 1;

            inputStream = headers.execute(path).asJsonReader();
        } catch (IOException e)
        {
            Logger.error(e, "exception during wimap area find api processing");
            requestOK = false;
        }

        List<WimapNetwork> networks = null;
        if (requestOK && inputStream != null)
        {
            networks = new ArrayList<>();

            try
            {
                new JsonParser();
                // Keys are expected strictly in the order status, message, count, data.
                inputStream.beginObject();

                // read status code and message
                JsonUtils.expectName(inputStream.nextName(), "status");
                int code = inputStream.nextInt();
                // The message value is not consumed yet: it is skipped on success and read as the
                // error text otherwise.
                JsonUtils.expectName(inputStream.nextName(), "message");

                if (code == 200)
                {
                    inputStream.skipValue();

                    JsonUtils.expectName(inputStream.nextName(), "count");
                    // The count is skipped because the loop below stops on hasNext, so the array
                    // itself decides how many networks are read.
                    inputStream.skipValue();

                    JsonUtils.expectName(inputStream.nextName(), "data");
                    inputStream.beginArray();

                    while (inputStream.hasNext())
                    {
                        networks.add(WimapNetwork.fromJson(JsonParser.parseReader(inputStream).getAsJsonObject()));
                    }

                    inputStream.endArray();
                    inputStream.endObject();
                } else
                {
                    // Only the message is read after a failing status; the rest of the body is
                    // left unread and closed in finally.
                    String message = "api returned with code " + code + " \"" + inputStream.nextString() + "\"";
                    Logger.error(message);
                    requestOK = false;
                }
            } catch (JsonParseException e)
            {
                String message = "parse error while reading wimap venues response: " + e.getMessage();
                Logger.error(e, message);
                requestOK = false;
            } catch (IOException e)
            {
                Logger.error(e, "exception reading stream");
                requestOK = false;
            } catch (Exception e)
            {
                Logger.error(e, "generic exception reading stream");
                requestOK = false;
            } finally
            {
                if (inputStream != null)
                    try
                    {
                        inputStream.close();
                    } catch (IOException e)
                    {
                        // failures while closing are ignored
                    }
            }
        } else
        {
            Logger.error("error fetching wimap service");
            requestOK = false;
        }

        // networks is null when the request failed; after a parse error it holds whatever was read
        // before the error.
        return new ApiResult(networks, requestOK);
    }


    // decodes a string from the byte table
    private static String decodeString(int seed){
        // Length is 28 - 2 * seed, the first character is 2 * seed + 104, and reading starts at 3
        // * seed + 4; a seed of 2 gives 24 characters starting at 108 and reads from index 10.
        byte[] output = new byte[28 - seed * 2];
        int pos = 0;
        int c = seed * 2 + 104;
        byte[] bytes = encodedBytes;
        int cursor = seed * 3 + 4;
        // The loop stops after writing the final index, so it reads length - 1 table bytes.
        int last = output.length - 1;
        while (true) {
            output[pos] = (byte) c;
            if (pos == last) {
                // The hibyte constructor maps each byte to a char with a zero high byte.
                return new String(output, 0);
            }
            pos++;
            // Each character is the previous one plus the table byte plus 2; for example, 108
            // followed by a table byte of -5 gives 105.
            c = bytes[cursor] + c + 2;
            cursor++;
        }
    }


    /**
     * The table is the only source of the decoded path and of its seed, so editing it changes the
     * request URL.
     */
    private static final byte[] encodedBytes = new byte[]{(byte)61, (byte)10, (byte)-68, (byte)97, (byte)10, (byte)-2, (byte)-6, (byte)1, (byte)-59, (byte)-13, (byte)-2, (byte)48, (byte)13, (byte)-9, (byte)-61, (byte)71, (byte)-16, (byte)2, (byte)-14, (byte)11, (byte)7, (byte)-16, (byte)-5, (byte)1, (byte)-61, (byte)51, (byte)10, (byte)-4, (byte)-64, (byte)69, (byte)-71};
}
