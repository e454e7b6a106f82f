package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

/**
 * A network entry built from a response or restored from the cache. The cache treats entries with
 * the same code as the same entry.
 */
public class SharedNetwork implements Cacheable {
    public String code;
    public int state;
    public String token;
    private String host;
    private String label;

    private static final byte[] keyBytes = {
      61, 91, -36, -119, -13, 1, -1, -11, -6, 1, -4, 4, -16, -3, 16, -12, 5, -2, -16, 17, -1
    };

    // Rebuilds a lookup key string from keyBytes
    private static String decodeKey(int base, int offset, int lengthDelta) {
        // The key length is 10 - lengthDelta, so a lengthDelta of 3 gives 7 characters. Each later
        // character is the previous one plus keyBytes[position] plus 1.
        int current = base * 3 + 'm';
        int position = offset + 4;
        int length = 10 - lengthDelta;
        byte[] result = new byte[length];
        int index = 0;
        while (true) {
            byte[] source = keyBytes;
            result[index] = (byte) current;
            index++;
            position++;
            // position is advanced before each read, so the reads start at keyBytes[offset + 5].
            if (index == length) {
                // With a high byte of 0, each byte becomes one char in the range 0 to 255.
                return new String(result, 0);
            } else {
                current = current + source[position] + 1;
            }
        }
    }

    protected SharedNetwork() {
    }

    public static SharedNetwork fromResponse(JsonObject r) {
        SharedNetwork network = new SharedNetwork();

        JsonElement item = r.get(SharedNetwork.decodeKey(keyBytes[5], -keyBytes[4], -keyBytes[8]).intern());
        // Gives null unless the entry is a scalar holding a String. Numbers and nested objects
        // also become null.
        network.token = (item != null && (item instanceof JsonPrimitive)) ? (((JsonPrimitive) item).isString() ? item.getAsString() : null) : null;
        network.token = network.token.trim();

        item = r.get(SharedNetwork.decodeKey(keyBytes[5] - 1, keyBytes[6], keyBytes[6] & 7).intern());
        network.code = (item != null && (item instanceof JsonPrimitive)) ? (((JsonPrimitive) item).isString() ? item.getAsString() : null) : null;

        // -1 is the fallback state.
        network.state = JsonUtils.getInt(r.get("state"), -1);

        item = r.get(SharedNetwork.decodeKey(keyBytes[5], keyBytes[11], keyBytes[11] - 4).intern());
        network.host = (item != null && (item instanceof JsonPrimitive)) ? (((JsonPrimitive) item).isString() ? item.getAsString() : null) : null;

        item = r.get(SharedNetwork.decodeKey(-keyBytes[17], keyBytes[5], -keyBytes[8]).intern());
        network.label = (item != null && (item instanceof JsonPrimitive)) ? (((JsonPrimitive) item).isString() ? item.getAsString() : null) : null;

        return network;
    }

    public SharedNetwork(String label, String code, String host, String token, int state) {
        this.label = label;
        this.code = code;
        this.host = host;
        this.token = token.trim();
        this.state = state;
    }

    @Override
    public final void read(Kryo context, Input input) {
        this.code = input.readString();
        this.host = input.readString();
        this.token = input.readString();
        this.token = this.token.trim();
        this.state = input.readInt();
        this.label = input.readString();
    }

    @Override
    public final void write(Kryo context, Output output) {
        output.writeString(this.code);
        output.writeString(this.host);
        output.writeString(this.token);
        output.writeInt(this.state);
        output.writeString(this.label);
    }

    @Override
    public final Cacheable.ComparisonResult compare(Object other) {
        if (this.code.equals(((SharedNetwork) other).code)) {
            return Cacheable.ComparisonResult.EQUAL;
        } else {
            return Cacheable.ComparisonResult.DIFFERENT;
        }
    }

}
