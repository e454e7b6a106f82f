package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;

import me.dorrera.processing.Cacheable;

public class DorreraRouterInfo implements Cacheable {
    private String name;
    private String address;

    private static final byte[] keyBytes = {
      9, 121, -48, 101, 0, 10, 5, 2, -11, 0,
      7, 1
    };

    // Rebuilds a lookup key string from keyBytes
    private static String decodeKey(int base, int offset, int lengthDelta) {
        // The key length is 6 - 2 * lengthDelta, so 0 gives 6 characters. The first character
        // comes from (base << 4) + 99. Each later character subtracts keyBytes[position].
        int position = 6 - (offset * 3);
        int current = (base << 4) + 99;
        byte[] result = new byte[6 - (lengthDelta * 2)];
        int index = 0;
        while (true) {
            byte[] source = keyBytes;
            byte b = (byte) current;
            boolean last = index == result.length - 1;
            result[index] = b;
            if (last) {
                return new String(result, 0);
            }
            index++;
            position++;
            current -= source[position];
        }
    }

    protected DorreraRouterInfo() {
    }



    public static DorreraRouterInfo fromResponse(JsonObject r) {
        DorreraRouterInfo routerInfo = new DorreraRouterInfo();

        // Both fields are read without the scalar/String check used for optional fields.
        routerInfo.name = r.get(decodeKey(keyBytes[4], keyBytes[4], keyBytes[4]).intern()).getAsString();

        routerInfo.address = r.get(decodeKey(keyBytes[11], keyBytes[11], keyBytes[11]).intern()).getAsString();

        return routerInfo;
    }

    @Override
    public final void read(Kryo context, Input input) {
        name = input.readString();
        address = input.readString();
    }

    @Override
    public final void write(Kryo context, Output output) {
        output.writeString(this.name);
        output.writeString(this.address);
    }

    @Override
    public final Cacheable.ComparisonResult compare(Object other) {
        // Only name identifies a cached router entry.
        if (this.name.equals(((DorreraRouterInfo) other).name)) {
            return Cacheable.ComparisonResult.EQUAL;
        } else {
            return Cacheable.ComparisonResult.DIFFERENT;
        }
    }

}
