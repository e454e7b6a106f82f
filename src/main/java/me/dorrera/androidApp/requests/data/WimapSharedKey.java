package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.processing.Cacheable;

/**
 * A key record that is filled only through read. This class has no setters or factory.
 */
public class WimapSharedKey implements Cacheable {
    private String keyId;
    private String secret;
    private String salt;
    private String hash;
    private int expiry;

    protected WimapSharedKey() {
    }

    @Override
    public final void read(Kryo context, Input input) {
        keyId = input.readString();
        secret = input.readString();
        salt = input.readString();
        hash = input.readString();
        expiry = input.readInt();
    }

    @Override
    public final void write(Kryo context, Output output) {
        output.writeString(keyId);
        output.writeString(secret);
        output.writeString(salt);
        output.writeString(hash);
        output.writeInt(expiry);
    }

    @Override
    public final Cacheable.ComparisonResult compare(Object other) {
        // keyId alone identifies the cached key.
        if (keyId.equals(((WimapSharedKey) other).keyId)) {
            return Cacheable.ComparisonResult.EQUAL;
        } else {
            return Cacheable.ComparisonResult.DIFFERENT;
        }
    }

}
