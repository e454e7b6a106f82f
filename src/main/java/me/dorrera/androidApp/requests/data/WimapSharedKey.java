package me.dorrera.androidApp.requests.data;

import lib.ByteInput;
import lib.ByteOutput;
import lib.Cacheable;
import lib.SerializationContext;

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
    public final void read(SerializationContext context, ByteInput input) {
        keyId = input.readString();
        secret = input.readString();
        salt = input.readString();
        hash = input.readString();
        expiry = input.readInt();
    }

    @Override // lib.Cacheable
    public final void write(SerializationContext context, ByteOutput output) {
        output.writeString(keyId);
        output.writeString(secret);
        output.writeString(salt);
        output.writeString(hash);
        output.writeInt(expiry);
    }

    @Override // lib.Cacheable
    public final int match(Cacheable other) {
        // keyId alone identifies the cached key.
        if (keyId.equals(((WimapSharedKey) other).keyId)) {
            return Cacheable.Match.SAME;
        } else {
            return Cacheable.Match.DIFFERENT;
        }
    }

}
