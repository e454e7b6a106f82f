/*
 * Fetches cached Wimap networks for a bounding box and returns them as WimapNetwork objects. The
 * base address and two query parameter names are rebuilt at run time by decodeString from a shared
 * byte table, and the box corners, timeout value and limit are sent in a GET request. The response
 * is read as a stream in a fixed order, and only a status of 200 leads to the data array being
 * read. A connection failure, another status or a read error sets success to false.
 */
package me.dorrera.androidApp.requests;

import android.os.Bundle;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.util.JsonUtils;

public class ApiWimapFindCache extends Request {
    /**
     * decodeString walks this table, and parseResponse takes seed values from fixed indexes in it.
     * Changing any byte changes every decoded string.
     */
    private static final byte[] encodedBytes = new byte[]{(byte) 7, (byte) 104, (byte) 77, (byte) 13, (byte) -5, (byte) 2, (byte) -6, (byte) 9, (byte) -10, (byte) -4, (byte) 5, (byte) 10, (byte) -2, (byte) -6, (byte) 1, (byte) -59, (byte) -13, (byte) -2, (byte) 48, (byte) 13, (byte) -9, (byte) -61, (byte) 71, (byte) -16, (byte) 2, (byte) -14, (byte) 11, (byte) 7, (byte) -16, (byte) -5, (byte) 1, (byte) -61, (byte) 51, (byte) 10, (byte) -4, (byte) -64, (byte) 69, (byte) -71};
    private Geobounds bounds;
    private int timeout;
    private int limit;

    /**
     * Both corners of bounds must be set, since parseResponse reads them; venuesLimit is sent
     * unchanged as a query parameter.
     */
    public ApiWimapFindCache(Geobounds bounds, int venuesLimit) {
        this.bounds = bounds;
        // This value is sent as a query parameter. It is separate from the connect timeout below.
        this.timeout = 4999;
        this.limit = venuesLimit;
    }

    @Override
    public final ApiResult parseResponse() {
        List networks;
        // The decoded base is placed in front of "/find/cache"; intern returns the pooled copy of
        // each decoded string.
        String base = decodeString((byte) 24, (byte) (-encodedBytes[6]), (byte) encodedBytes[26]).intern();
        String url = String.format(Locale.US, "%s/find/cache", new Object[]{base});
        Bundle bundle = new Bundle(4);
        // Locale.US keeps a dot as decimal separator on any device locale, and each corner is sent
        // as latitude then longitude with six decimals, e.g. 52.5 and 13.4 become
        // "52.500000,13.400000".
        bundle.putString("sw", String.format(Locale.US, "%.6f,%.6f", new Object[]{Double.valueOf(this.bounds.southwest.latitude), Double.valueOf(this.bounds.southwest.longitude)}));
        bundle.putString("ne", String.format(Locale.US, "%.6f,%.6f", new Object[]{Double.valueOf(this.bounds.northeast.latitude), Double.valueOf(this.bounds.northeast.longitude)}));
        byte b = (byte) encodedBytes[14];
        // The parameter name is decoded with seeds read from fixed table entries, so it depends on
        // those entries as well as on the walked bytes.
        bundle.putInt(decodeString(b, (byte) (-b), (byte) encodedBytes[0]).intern(), this.timeout);
        byte b2 = (byte) (encodedBytes[14] - 1);
        byte b3 = (byte) (b2 + 3);
        bundle.putInt(decodeString(b2, b3, (byte) (b3 - 3)).intern(), this.limit);
        boolean success = true;
        JsonReader response = null;
        try {
            Builder params = get();
            params.setParams(bundle);
            // 10 s to connect; reading keeps the default 11 s.
            params.setTimeouts(10000, 11000);
            params.retries = 1;
            params.setApiKey("wimap");
            response = params.execute(url).asJsonReader();
        } catch (IOException e) {
            Logger.error(e, "exception during wimap area find api processing");
            success = false;
        }
        // On a connection failure the list is null. After a status or parse failure it may still
        // hold the entries read so far while success is false.
        if (!success || response == null) {
            Logger.error("error fetching wimap service");
            networks = null;
            success = false;
        } else {
            networks = new ArrayList();
            try {
                new JsonParser();
                // The response object holds status, message, count and the data array, in that order
                response.beginObject();
                JsonUtils.expectName(response.nextName(), "status");
                int status = response.nextInt();
                JsonUtils.expectName(response.nextName(), "message");
                if (status == 200) {
                    // On status 200 the message and count values are skipped; entries are counted
                    // only by reading the array itself.
                    response.skipValue();
                    JsonUtils.expectName(response.nextName(), "count");
                    response.skipValue();
                    JsonUtils.expectName(response.nextName(), "data");
                    response.beginArray();
                    while (response.hasNext()) {
                        // Each array element is parsed as a tree from the same reader and
                        // converted; a failure partway leaves the entries already read in the
                        // list.
                        networks.add(WimapNetwork.fromJson(JsonParser.parseReader(response).getAsJsonObject()));
                    }
                    response.endArray();
                    response.endObject();
                } else {
                    // For any other status the message is read as a string for the log and the
                    // data array is never read.
                    Logger.error("api returned with code " + status + " \"" + response.nextString() + "\"");
                    success = false;
                }
            } catch (JsonParseException e3) {
                Logger.error(e3, "parse error while reading wimap venues response: " + e3.getMessage());
                success = false;
            } catch (IOException e5) {
                Logger.error(e5, "exception reading stream");
                success = false;
            } catch (Exception e7) {
                Logger.error(e7, "generic exception reading stream");
                success = false;
            } finally {
                // The reader is closed after every outcome of the read; close errors are ignored.
                if (response != null) {
                    try {
                        response.close();
                    } catch (IOException e2) {
                    }
                }
            }
        }
        return new ApiResult(networks, success);
    }

    // Rebuilds a string from the packed byte table; each character follows from the previous one
    private static String decodeString(byte b, byte b2, short s) {
        // The output has the first argument plus four bytes, and its first byte is 115 minus the
        // third argument.
        int length = b + 4;
        int value = 115 - s;
        int index = -1;
        // Because position is incremented before each table read, reading starts at index b2 + 5
        // and the largest index read is b + b2 + 7, which must stay below the table's 38 entries.
        int position = b2 + 4;
        byte[] table = encodedBytes;
        byte[] out = new byte[length];
        int last = length - 1;
        while (true) {
            index++;
            out[index] = (byte) value;
            position++;
            if (index == last) {
                // The String constructor with a high byte of 0 maps each byte to the char with the
                // same low 8 bits, so negative bytes become chars from 128 to 255.
                return new String(out, 0);
            }
            // Each next byte is the table entry plus the previous value plus 2, truncated to a
            // byte when stored, so changing one entry changes every later character of that
            // string.
            value = table[position] + value + 2;
        }
    }
}
