/*
 * Fetches today's statistics for one venue and returns them as a DorreraVenueTodayStats in an
 * ApiResult with a success flag. parseResponse sends a GET with the venue id as a query value,
 * parses the whole reply as one JSON tree and builds the stats from the first element of its
 * response array. The path, the query key and the header pair are produced at run time by
 * decodeString from the private table and keySeed. compare treats requests as equal when their
 * venue ids match, and read/write persist only venueId as a Kryo string.
 */
package me.dorrera.androidApp.requests;

import android.os.Bundle;

import java.io.IOException;
import java.util.Locale;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.requests.data.DorreraVenueTodayStats;
import me.dorrera.processing.Cacheable;

/**
 * request today statistics of a single venue
 */
public class ApiDorreraVenueTodayStats extends Request implements Cacheable
{
    @Override
    public final ComparisonResult compare(Object another)
    {
        ApiDorreraVenueTodayStats that = (ApiDorreraVenueTodayStats) another;
        // This returns only EQUAL or DIFFERENT by venue id; a null venueId throws
        // NullPointerException.
        return (venueId.equals(that.venueId)) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    /**
     * Identifies the request: it is sent as the query value, passed to fromJson, compared, and
     * serialized.
     */
    private String venueId;

    /**
     * fetches today stats for the given venue id
     *
     * @return result holding the today stats object
     */
    @Override
    public final ApiResult parseResponse()
    {
        Locale locale = Locale.US;
        byte b0 = encodedBytes[52];
        byte b1 = encodedBytes[51];
        // b0 and b1 are table entries; b1 | 32 sets bit 5 of the offset argument.
        String path = String.format(locale, "%s/venue/today_stats/", decodeString(b0, b1, b1 | 32).intern());

        Bundle getParams = new Bundle(1);
        // keySeed is 113, so this is 113 & 31 = 17 and the length argument is 17 | 8 = 25, which
        // gives a query key of 33 - 25 = 8 characters.
        int creatTestStats = keySeed & 31;
        getParams.putString(decodeString(creatTestStats, creatTestStats | 8, encodedBytes[27]).intern(), venueId);

        Bundle authParams = new Bundle(1);
        // Header name and value are both decoded, with their arguments taken from the table.
        authParams.putString(decodeString(encodedBytes[51], encodedBytes[0], encodedBytes[51]).intern(), decodeString(-encodedBytes[8], encodedBytes[45], encodedBytes[62]).intern());

        boolean requestOK = true;
        JsonReader inputStream = null;
        try
        {
            // assemble headers
            Request.Builder headers = get();
            headers.headers = authParams;
            headers.setParams(getParams);

            // If execute throws, inputStream stays null and parsing is skipped.
            inputStream = headers.execute(path).asJsonReader();
        } catch (IOException e)
        {
            Logger.error(e, "exception during dorrera venue today stats api processing");
            requestOK = false;
        }

        DorreraVenueTodayStats todayStats = null;
        if (requestOK && inputStream != null)
        {
            try
            {
                new JsonParser();

                // stat data object
                JsonObject statObject = JsonParser.parseReader(inputStream).getAsJsonObject();

                // meta object
                JsonObject metaObject = statObject.get("meta").getAsJsonObject();
                int metaCode = metaObject.get("code").getAsInt();

                if (metaCode == 200)
                {
                    // The local copy of the id is what fromJson attaches to the stats.
                    String venueId = this.venueId;
                    JsonElement responseArray = statObject.get("response");
                    // response must be a non-empty JSON array; anything else gives a failed result.
                    if (!(responseArray instanceof JsonArray) || ((JsonArray) responseArray).size() == 0)
                    {
                        Logger.error("venue today stats api response is not a non-empty JSON array");
                        requestOK = false;
                    } else
                    {
                        // Only the first element is used.
                        JsonObject response = ((JsonArray) responseArray).get(0).getAsJsonObject();
                        todayStats = DorreraVenueTodayStats.fromJson(venueId, response);
                    }
                } else
                {
                    // The type field is logged with the code, and todayStats remains null.
                    String message = "error given in venue today stats api. code = " + metaCode + ", type = " + metaObject.get("type").getAsString();
                    Logger.error(message);
                    requestOK = false;
                }
            } catch (JsonParseException e)
            {
                // No IOException catch is needed here, because parseReader reports stream failures
                // as JsonIOException, which is a subclass of JsonParseException.
                Logger.error(e, "parse error while reading dorrera venue today stats response");
                requestOK = false;
            } finally
            {
                // Closes the stream in every outcome once it was obtained.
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
            Logger.error("error fetching dorrera venue today stats");
            requestOK = false;
        }

        // todayStats is non-null only when a 200 reply carried a non-empty response array.
        return new ApiResult(todayStats, requestOK);
    }

    @Override
    public final void read(Kryo serializer, Input input)
    {
        // Kryo's writeString/readString carry null through, so a request written without an id
        // reads back null.
        venueId = input.readString();
    }

    @Override
    public final void write(Kryo serializer, Output output)
    {
        output.writeString(venueId);
    }



    // decodes a string from the byte table
    private static String decodeString(int seed, int lengthOffset, int offset){
        // The output length is 33 - lengthOffset; for example, a lengthOffset of 25 gives 8
        // characters.
        byte[] output = new byte[33 - lengthOffset];
        int pos = 0;
        // Starts at 88 + seed. Each later character is the previous one minus the table byte at
        // cursor plus 4.
        int c = 88 + seed;
        byte[] bytes = encodedBytes;
        // The byte is read before the cursor advances, so reading starts at index 74 - offset; an
        // offset of 20 starts at index 54.
        int cursor = 74 - offset;
        while (true) {
            output[pos] = (byte) c;
            pos++;
            if (pos == output.length) {
                // The hibyte constructor maps each byte straight to a char with a zero high byte.
                return new String(output, 0);
            }
            c = (c - bytes[cursor]) + 4;
            cursor++;
        }
    }

    /**
     * Not final; only its low five bits affect parseResponse.
     */
    private static int keySeed = 113;
    /**
     * The table is used both as decodeString input and as the source of its arguments in
     * parseResponse.
     */
    private static final byte[] encodedBytes = new byte[]{(byte)10, (byte)-94, (byte)102, (byte)-26, (byte)51, (byte)-29, (byte)5, (byte)33, (byte)-28, (byte)-10, (byte)2, (byte)13, (byte)35, (byte)-24, (byte)62, (byte)-3, (byte)-8, (byte)20, (byte)-28, (byte)-27, (byte)37, (byte)13, (byte)-11, (byte)-15, (byte)40, (byte)26, (byte)-53, (byte)39, (byte)6, (byte)-43, (byte)54, (byte)-26, (byte)48, (byte)-11, (byte)-2, (byte)9, (byte)9, (byte)-19, (byte)21, (byte)-5, (byte)-3, (byte)20, (byte)-8, (byte)4, (byte)8, (byte)1, (byte)61, (byte)15, (byte)4, (byte)-68, (byte)18, (byte)0, (byte)16, (byte)-9, (byte)69, (byte)-70, (byte)18, (byte)0, (byte)16, (byte)-9, (byte)68, (byte)-62, (byte)70, (byte)-59, (byte)16, (byte)-14, (byte)15, (byte)11, (byte)-11, (byte)15, (byte)59, (byte)-49, (byte)-8, (byte)6, (byte)47, (byte)-28, (byte)-16, (byte)-14, (byte)15, (byte)11, (byte)-11, (byte)15, (byte)60, (byte)-16, (byte)-48, (byte)5, (byte)16, (byte)-3, (byte)1, (byte)13, (byte)-13, (byte)29, (byte)-15, (byte)15, (byte)-2, (byte)5};
}
