package me.dorrera.androidApp.requests.data;

import lib.ByteInput;
import lib.ByteOutput;
import lib.Cacheable;
import lib.JsonMap;
import lib.SerializationContext;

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



    public static DorreraRouterInfo fromResponse(JsonMap r) {
        DorreraRouterInfo routerInfo = new DorreraRouterInfo();

        // Both fields are read without the scalar/String check used for optional fields.
        routerInfo.name = r.entries.get(decodeKey(keyBytes[4], keyBytes[4], keyBytes[4]).intern()).asString();

        routerInfo.address = r.entries.get(decodeKey(keyBytes[11], keyBytes[11], keyBytes[11]).intern()).asString();

        return routerInfo;
    }

    @Override
    public final void read(SerializationContext context, ByteInput input) {
        name = input.readString();
        address = input.readString();
    }

    @Override // lib.Cacheable
    public final void write(SerializationContext context, ByteOutput output) {
        output.writeString(this.name);
        output.writeString(this.address);
    }

    @Override // lib.Cacheable
    public final int match(Cacheable other) {
        // Only name identifies a cached router entry.
        if (this.name.equals(((DorreraRouterInfo) other).name)) {
            return Cacheable.Match.SAME;
        } else {
            return Cacheable.Match.DIFFERENT;
        }
    }

}
