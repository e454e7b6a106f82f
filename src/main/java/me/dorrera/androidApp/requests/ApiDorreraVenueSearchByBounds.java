/*
 * Searches for venues inside a geographic rectangle and returns them in an ApiResult together with
 * a success flag. parseResponse builds a GET request with sw and ne corner parameters and one
 * header pair, sends it through the Request builder, and streams the JSON reply into a list of
 * DorreraVenue objects. The base path and the header name and value are rebuilt at run time by
 * decodeString from the private byte table. compare matches two requests by their bounds, and
 * read/write persist only the bounds through Kryo. parseResponse dereferences bounds, so bounds
 * must already be set, for example by read.
 */
package me.dorrera.androidApp.requests;

import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.requests.data.DorreraVenue;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * api for searching for dorrera venues given geographical bounds
 */
public class ApiDorreraVenueSearchByBounds extends Request implements Cacheable
{
    @Override
    public final ComparisonResult compare(Object another)
    {
        // The cast assumes every compared request is also an ApiDorreraVenueSearchByBounds; any
        // other object throws ClassCastException.
        ApiDorreraVenueSearchByBounds that = (ApiDorreraVenueSearchByBounds) another;
        // Delegates entirely to Geobounds.compareBounds, so whether two searches count as the same
        // depends only on that comparison.
        return bounds.compareBounds(that.bounds);
    }

    /**
     * The search rectangle and the only state that identifies this request: compare uses it,
     * read/write persist it, and parseResponse formats it into the sw/ne parameters.
     */
    private Geobounds bounds;

    /**
     * obtains all dorrera venues in input bounds and returns them
     *
     * @return result holding the found dorrera venues
     */
    @Override
    public final ApiResult parseResponse()
    {
        byte b = encodedBytes[44];
        // The decodeString arguments are themselves read from the byte table; the decoded base is
        // interned and the fixed endpoint suffix is appended by the format.
        String path = String.format(Locale.US, "%s/venue/searchByBounds/", decodeString(-encodedBytes[15], b, b | 0x1e).intern());

        Bundle getParams = new Bundle(2);
        // Locale.US keeps the decimal separator a dot on every device, and %f prints six decimals,
        // so a latitude of 52.5 is sent as "52.500000".
        getParams.putString("sw", String.format(Locale.US, "%f,%f", bounds.southwest.latitude, bounds.southwest.longitude));
        getParams.putString("ne", String.format(Locale.US, "%f,%f", bounds.northeast.latitude, bounds.northeast.longitude));

        Bundle authParams = new Bundle(1);
        // Both the header name and its value come from decodeString, with every argument read from
        // the table.
        authParams.putString(decodeString(encodedBytes[37] - 1, -encodedBytes[9], encodedBytes[14]).intern(), decodeString(encodedBytes[44], encodedBytes[38], -encodedBytes[38]).intern());

        // Starts true and is cleared by any failure along the way; the returned ApiResult carries
        // it next to the venue list.
        boolean requestOK = true;
        JsonReader inputStream = null;
        try
        {
            // assemble headers
            Request.Builder headers = get();
            headers.headers = authParams;
            headers.setParams(getParams);

            // If execute throws, inputStream stays null and the parsing branch below is skipped.
            inputStream = headers.execute(path).asJsonReader();
        } catch (IOException e)
        {
            Logger.error(e, "exception during dorrera venue api processing");
            requestOK = false;
        }

        // Stays null when the request failed; once a stream exists it becomes an empty list, so a
        // parse error midway returns the venues added so far together with requestOK false.
        List<DorreraVenue> venues = null;
        if (requestOK && inputStream != null)
        {
            venues = new ArrayList<>();

            try
            {
                new JsonParser();
                // The reply is read strictly in order: each nextName is handed to
                // JsonUtils.expectName with the key required at that point (meta, then response
                // with count followed by items).
                inputStream.beginObject();

                // meta object
                JsonUtils.expectName(inputStream.nextName(), "meta");
                // The meta value is read as a whole tree so that its code and type fields can be
                // looked up by name.
                JsonObject metaObject = JsonParser.parseReader(inputStream).getAsJsonObject();
                int metaCode = metaObject.get("code").getAsInt();

                if (metaCode == 200)
                {
                    JsonUtils.expectName(inputStream.nextName(), "response");
                    inputStream.beginObject();

                    // read object count
                    JsonUtils.expectName(inputStream.nextName(), "count");
                    // The loop below trusts count rather than hasNext, so the items array is
                    // expected to hold exactly count objects before endArray.
                    int count = inputStream.nextInt();

                    // read venues
                    JsonUtils.expectName(inputStream.nextName(), "items");
                    inputStream.beginArray();
                    for (int t = 0; t < count; ++t)
                    {
                        venues.add(DorreraVenue.fromJson(JsonParser.parseReader(inputStream).getAsJsonObject()));
                    }
                    inputStream.endArray();

                    // Closes the response object first and then the outer object.
                    inputStream.endObject();
                    inputStream.endObject();
                } else
                {
                    // For a non-200 meta code, the type field goes into the log and no venues are
                    // added, so an empty list is returned with requestOK false.
                    String message = "api returned with code " + metaCode + " \"" + metaObject.get("type").getAsString() + "\"";
                    Logger.error(message);
                    requestOK = false;
                }
            } catch (JsonParseException e)
            {
                Logger.error(e, "parse error while reading dorrera venues response");
                requestOK = false;
            } catch (IOException e)
            {
                Logger.error(e, "exception reading stream");
                requestOK = false;
            } finally
            {
                // Runs after every parsing outcome, so a stream that was obtained is always
                // closed.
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
            Logger.error("error fetching dorrera venues");
            requestOK = false;
        }

        return new ApiResult(venues, requestOK);
    }

    @Override
    public final void read(Kryo serializer, Input input)
    {
        // Only bounds is persisted; read and write must read and write the same fields.
        bounds = serializer.readObject(input, Geobounds.class);
    }

    @Override
    public final void write(Kryo serializer, Output output)
    {
        // writeObject stores no class tag, which is why read names Geobounds.class explicitly;
        // both methods must handle the same fields in the same order.
        serializer.writeObject(output, bounds);
    }



    // decodes a string from the byte table
    private static String decodeString(int seed, int lengthOffset, int offset){
        // The result has 33 - lengthOffset characters, so lengthOffset must stay below 33, because
        // the first byte is written before the length is checked.
        byte[] output = new byte[33 - lengthOffset];
        int pos = 0;
        // The first character is 116 - 4 * seed. Each later one is the previous value minus the
        // next table byte plus 4; for example, 100 followed by a table byte of 7 gives 97.
        int c = 116 - (seed * 4);
        byte[] bytes = encodedBytes;
        // The cursor is advanced before each read, so the first table byte used is at index offset
        // + 5.
        int cursor = offset + 4;
        while (true) {
            output[pos] = (byte) c;
            pos++;
            if (pos == output.length) {
                // This String(byte[], int hibyte) constructor maps each byte to a char with a zero
                // high byte, so no charset is involved.
                return new String(output, 0);
            }
            cursor++;
            c = (c - bytes[cursor]) + 4;
        }
    }



    /**
     * The table feeds decodeString and also supplies the decodeString arguments in parseResponse,
     * so changing any entry changes the derived path and header.
     */
    private static final byte[] encodedBytes = new byte[]{(byte)15, (byte)-41, (byte)-85, (byte)-74, (byte)51, (byte)-29, (byte)5, (byte)33, (byte)-28, (byte)-10, (byte)2, (byte)13, (byte)35, (byte)-24, (byte)62, (byte)-3, (byte)-8, (byte)20, (byte)-28, (byte)-27, (byte)37, (byte)13, (byte)-11, (byte)-15, (byte)40, (byte)26, (byte)-53, (byte)39, (byte)6, (byte)-43, (byte)54, (byte)-26, (byte)48, (byte)-11, (byte)-2, (byte)-8, (byte)4, (byte)8, (byte)1, (byte)61, (byte)15, (byte)4, (byte)-68, (byte)18, (byte)0, (byte)16, (byte)-9, (byte)69, (byte)-70, (byte)18, (byte)0, (byte)16, (byte)-9, (byte)68, (byte)-62, (byte)70, (byte)-59, (byte)16, (byte)-14, (byte)15, (byte)11, (byte)-11, (byte)15, (byte)59, (byte)-49, (byte)-8, (byte)6, (byte)47, (byte)-28, (byte)-16, (byte)-14, (byte)15, (byte)11, (byte)-11, (byte)15, (byte)60, (byte)-16, (byte)-48, (byte)5, (byte)16, (byte)-3, (byte)1, (byte)13, (byte)-13, (byte)29, (byte)-15, (byte)15, (byte)-2, (byte)5};
}
