package me.dorrera.androidApp.requests;

import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.requests.data.WimapNetwork;

import common.ApiRequest;
import common.ApiResult;
import common.AppLog;
import common.Combinable;
import common.EnumCodec;
import common.HttpMethod;
import common.JsonFormatException;
import common.JsonNames;
import common.JsonStreamReader;
import common.JsonTreeParser;
import common.RequestHeaders;
import common.StateInput;
import common.StateOutput;
import common.StateSerializer;

/**
 * Bounding-box request for mapped networks. Requests of this type can be merged through combine.
 */
public class ApiWimapFindMappings extends ApiRequest implements Combinable
{
    private Geobounds bounds;
    private MappingsVisibility visibility;
    private int limit;

    /**
     * Possible visibilities
     */
    public enum MappingsVisibility
    {
        PRIVATE(0),
        FREE(1),
        ALL(2);

        private final int level;
        MappingsVisibility(int level)
        { this.level = level; }
    }

    /**
     * The argument must be an ApiWimapFindMappings, or the cast throws. Different visibilities
     * never merge. When one box contains the other and both requests have a positive limit, they
     * stay independent. If either limit is zero or below, the containment relation is returned
     * unchanged.
     */
    @Override
    public final int combine(Combinable b)
    {
        ApiWimapFindMappings bRequest = (ApiWimapFindMappings) b;
        if (this.visibility != bRequest.visibility)
        {
            return Combinable.Relation.INDEPENDENT;
        }

        int relation = this.bounds.relationTo(bRequest.bounds);

        if (relation == Combinable.Relation.CONTAINS || relation == Combinable.Relation.CONTAINED)
        {
            return ((this.limit > 0 && bRequest.limit > 0) ? Combinable.Relation.INDEPENDENT : relation);
        }
        else
        {
            return relation;
        }
    }


    /**
     * The result holds the network list and a success flag. The list is null when the connection
     * could not be opened. If parsing stops partway, the list keeps whatever elements were added
     * before the failure.
     */
    @Override
    public final ApiResult execute()
    {
        boolean success = true;
        String path = String.format(Locale.US, "%s/find/mappings",
                decodeString((encodedBytes[7] - 1) * 3 + 28, -encodedBytes[7] + 4,
                        104 - (-encodedBytes[7] + 1) * 4).intern());
        Bundle params = new Bundle(3);
        // Only the two corners are sent, each as "latitude,longitude", for example "45.46,9.19".
        // The limit is kept only for combine and saved state.
        params.putString("sw", this.bounds.sw.latitude + "," + this.bounds.sw.longitude);
        params.putString("ne", this.bounds.ne.latitude + "," + this.bounds.ne.longitude);

        Bundle headers = RequestHeaders.create();
        JsonStreamReader response = null;
        try
        {
            ApiRequest.Builder builder = super.newRequest(HttpMethod.GET);
            builder.headers = headers;
            builder.payload = super.encodeParams(params);
            response = super.open(path).openReader();
        }
        catch (IOException e)
        {
            AppLog.instance.error(ApiWimapFindMappings.class, "exception during wimap find api processing", e);
            success = false;
        }

        List<WimapNetwork> result = null;
        if (success && response != null)
        {
            result = new ArrayList<>();
            try
            {
                new JsonTreeParser();
                // The keys are consumed strictly in the order status, message, count, data. The
                // reader never looks keys up by name.
                response.beginObject();
                JsonNames.expect(response.nextName(), "status");
                int status = response.nextInt();
                JsonNames.expect(response.nextName(), "message");
                if (status == 200)
                {
                    // On success the message is skipped. Otherwise it is read as the error text.
                    response.skipValue();
                    JsonNames.expect(response.nextName(), "count");
                    response.skipValue();
                    JsonNames.expect(response.nextName(), "data");
                    response.beginArray();
                    while (response.hasNext())
                    {
                        result.add(WimapNetwork.fromJson(JsonTreeParser.parse(response).asObject()));
                    }
                    response.endArray();
                    response.endObject();
                }
                else
                {
                    String error = "api returned with code " + status + " \"" + response.nextString() + "\"";
                    AppLog.instance.error(ApiWimapFindMappings.class, error);
                    success = false;
                }
            }
            catch (JsonFormatException e)
            {
                AppLog.instance.error(ApiWimapFindMappings.class, "parse error while reading wimap venues response", e);
                success = false;
            }
            catch (IOException e)
            {
                AppLog.instance.error(ApiWimapFindMappings.class, "exception reading stream", e);
                success = false;
            }
            catch (Exception e)
            {
                AppLog.instance.error(ApiWimapFindMappings.class, "generic exception reading stream", e);
                success = false;
            }
            finally
            {
                if (response != null)
                {
                    // A failure while closing is ignored, so success keeps the value set by
                    // parsing.
                    try { response.close(); } catch (IOException e) { }
                }
            }
        }
        else
        {
            success = false;
            AppLog.instance.error(ApiWimapFindMappings.class, "error fetching wimap service");
        }

        return new ApiResult(result, success);
    }


    private static final byte[] encodedBytes = {
            107,10,-29,-9,10,-2,-6,1,-59,-13,-2,48,13,-9,-61,71,-16,2,-14,11,7,-16,-5,1,-61,51,10,-4,-64,69,-71
    };

    // Rebuilds an encoded string from the byte table.
    private static String decodeString(int length, int start, int value) {
        // The first byte is value itself. Each following byte is the previous one plus the next
        // table byte plus 2. The extra pos step before the break changes no read. new
        // String(bytes, 0) maps each byte to a char from 0 to 255.
        byte[] chars = encodedBytes;
        byte[] gen = new byte[length];
        int pos = start;
        int p = -1;
        while (true) {
            p++;
            gen[p] = (byte) value;
            pos++;
            if (p == length - 1) break;
            value = chars[pos] + value + 2;
        }
        return new String(gen, 0);
    }

    /**
     * Fields must be read in exactly the order saveState writes them: bounds, visibility, limit.
     * The codec and the readInt flag must also match.
     */
    @Override
    public final void loadState(StateSerializer state, StateInput stream)
    {
        this.bounds = state.read(stream, Geobounds.class);
        this.visibility = state.read(stream, MappingsVisibility.class,
                new EnumCodec(MappingsVisibility.class));
        this.limit = stream.readInt(true);
    }

    @Override
    public final void saveState(StateSerializer state, StateOutput stream)
    {
        state.write(stream, this.bounds);
        state.write(stream, this.visibility, new EnumCodec(MappingsVisibility.class));
        stream.writeInt(this.limit, true);
    }
}
