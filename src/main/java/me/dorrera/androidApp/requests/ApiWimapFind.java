/*
 * Fetches the networks inside a geographic box from the remote service and turns the JSON reply
 * into WimapNetwork objects. parseResponse builds the path and the corner and limit parameters,
 * runs a GET through the inherited builder, then reads the reply as a stream and returns an
 * ApiResult holding the list and a success flag. compare lets a caller decide whether one request
 * covers another, using the visibility, the bounds and whether both carry a limit. read and write
 * store the three fields with Kryo in the same order.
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
import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * Bounding-box request for networks, with an optional result limit. Requests of this type can be
 * merged through compare.
 */
public class ApiWimapFind extends Request implements Cacheable
{
    /**
     * Its southwest and northeast corners become the sw and ne parameters, and compare checks it
     * against the other request's box.
     */
    private Geobounds bounds;
    private Visibility visibility;
    /**
     * Only a value above zero is sent and counts as a cap, so zero or a negative value means no
     * limit.
     */
    private int limit;

    /**
     * Possible visibilities
     */
    public enum Visibility
    {
        PRIVATE(0),
        FREE(1),
        ALL(2);

        final int level;
        Visibility(int level)
        { this.level = level; }
    }

    @Override
    public final ComparisonResult compare(Object b)
    {
        // The argument must be an ApiWimapFind; any other type fails here with a
        // ClassCastException.
        ApiWimapFind bRequest = (ApiWimapFind) b;
        if (this.visibility != bRequest.visibility)
        {
            return ComparisonResult.DIFFERENT;
        }

        ComparisonResult relation = this.bounds.compareBounds(bRequest.bounds);

        // Containment is passed on only if at most one request has a positive limit: limits 50 and
        // 0 keep SMALLER or BIGGER, while 50 and 20 give DIFFERENT.
        if (relation == ComparisonResult.SMALLER || relation == ComparisonResult.BIGGER)
        {
            return ((this.limit > 0 && bRequest.limit > 0) ? ComparisonResult.DIFFERENT : relation);
        }
        else
        {
            return relation;
        }
    }


    @Override
    public final ApiResult parseResponse()
    {
        boolean success = true;
        // decodeString gives the base segment from arguments derived from table entries, and
        // "/find" is appended to it.
        String path = String.format(Locale.US, "%s/find",
                decodeString(28 - encodedBytes[2] * 3, -encodedBytes[7] + 4, 104 - encodedBytes[2] * 3).intern());
        Bundle params = new Bundle(3);
        params.putString("sw", this.bounds.southwest.latitude + "," + this.bounds.southwest.longitude);
        params.putString("ne", this.bounds.northeast.latitude + "," + this.bounds.northeast.longitude);
        if (this.limit > 0)
            params.putInt("limit", this.limit);


        Bundle headers = new Bundle();
        JsonReader response = null;
        try
        {
            Request.Builder builder = get();
            builder.headers = headers;
            builder.setParams(params);
            // An IOException here leaves response null and success false, so the parsing branch
            // below is skipped.
            response = builder.execute(path).asJsonReader();
        }
        catch (IOException e)
        {
            Logger.error(e, "exception during wimap find api processing");
            success = false;
        }

        List<WimapNetwork> result = null;
        if (success && response != null)
        {
            // The list exists before parsing starts, so if an exception stops the loop partway,
            // the ApiResult still carries the networks read so far, with success false.
            result = new ArrayList<>();
            try
            {
                new JsonParser();
                // The reply must be one object whose keys come in this exact order: status,
                // message, then count and data; expectName checks each key as it is read.
                response.beginObject();
                JsonUtils.expectName(response.nextName(), "status");
                int status = response.nextInt();
                JsonUtils.expectName(response.nextName(), "message");
                if (status == 200)
                {
                    // On status 200 the message and count values are skipped, and each element of
                    // the data array is parsed as a tree and turned into a WimapNetwork.
                    response.skipValue();
                    JsonUtils.expectName(response.nextName(), "count");
                    response.skipValue();
                    JsonUtils.expectName(response.nextName(), "data");
                    response.beginArray();
                    while (response.hasNext())
                    {
                        result.add(WimapNetwork.fromJson(JsonParser.parseReader(response).getAsJsonObject()));
                    }
                    response.endArray();
                    response.endObject();
                }
                else
                {
                    String error = "api returned with code " + status + " \"" + response.nextString() + "\"";
                    Logger.error(error);
                    success = false;
                }
            }
            catch (JsonParseException e)
            {
                Logger.error(e, "parse error while reading wimap venues response");
                success = false;
            }
            catch (IOException e)
            {
                Logger.error(e, "exception reading stream");
                success = false;
            }
            catch (Exception e)
            {
                Logger.error(e, "generic exception reading stream");
                success = false;
            }
            finally
            {
                // The stream is closed however parsing ended, and a failure while closing is
                // ignored.
                if (response != null)
                {
                    try { response.close(); } catch (IOException e) { }
                }
            }
        }
        else
        {
            success = false;
            Logger.error("error fetching wimap service");
        }

        return new ApiResult(result, success);
    }

    private static final byte[] encodedBytes = {
            51,-126,0,106,10,-2,-6,1,-59,-13,-2,48,13,-9,-61,71,-16,2,-14,11,7,-16,-5,1,-61,51,10,-4,-64,69,-71
    };

    // Rebuilds an encoded string from the byte table.
    private static String decodeString(int length, int start, int value) {
        // value becomes the first byte, and each later byte is the next table entry plus the
        // previous value plus 2, starting from the entry after start; with length 3 it reads
        // entries start+1 and start+2.
        byte[] chars = encodedBytes;
        byte[] gen = new byte[length];
        int pos = start;
        int p = -1;
        while (true) {
            p++;
            gen[p] = (byte) value;
            if (p == length - 1) break;
            pos++;
            value = chars[pos] + value + 2;
        }
        // The cast keeps the low 8 bits of each value, and this String constructor with a high
        // byte of 0 maps each byte to a character from 0 to 255.
        return new String(gen, 0);
    }

    /**
     * Fields must be read in exactly the order write writes them: bounds, visibility, limit.
     * The codec and the readInt flag must also match.
     */
    @Override
    public final void read(Kryo state, Input stream)
    {
        this.bounds = state.readObject(stream, Geobounds.class);
        this.visibility = state.readObject(stream, Visibility.class, new DefaultSerializers.EnumSerializer(Visibility.class));
        this.limit = stream.readInt(true);
    }

    @Override
    public final void write(Kryo state, Output stream)
    {
        state.writeObject(stream, this.bounds);
        state.writeObject(stream, this.visibility, new DefaultSerializers.EnumSerializer(Visibility.class));
        // The true flag selects Kryo's variable-length encoding tuned for non-negative values, so
        // small limits take a single byte.
        stream.writeInt(this.limit, true);
    }
}
