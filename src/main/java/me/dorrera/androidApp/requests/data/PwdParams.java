/*
 * A plain holder of nine values, built by create from arguments given in field order, and stored
 * with Kryo. compare treats two instances as equal when createdAt matches, ignoring name, value
 * and the rest. read and write use fixed-width ints and longs, one per field, in declaration
 * order.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.processing.Cacheable;

public class PwdParams implements Cacheable {
    public String name;
    public long createdAt;
    public String value;
    public int kind;
    public String extra;
    public long updatedAt;
    public int version;
    public int flags;
    public long lastUsed;

    protected PwdParams() {}

    public static PwdParams create(String name, long createdAt, String value, int kind, String extra, long updatedAt, int version, int flags, long lastUsed) {
        PwdParams r = new PwdParams();
        r.name = name;
        r.createdAt = createdAt;
        r.value = value;
        r.kind = kind;
        r.extra = extra;
        r.updatedAt = updatedAt;
        r.version = version;
        r.flags = flags;
        r.lastUsed = lastUsed;
        return r;
    }

    @Override
    public final ComparisonResult compare(Object other) {
        // Two records with the same createdAt compare EQUAL even if every other field differs.
        return ((PwdParams) other).createdAt == createdAt
                ? ComparisonResult.EQUAL
                : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        name = input.readString();
        // createdAt, updatedAt and lastUsed are eight-byte longs, and kind, version and flags are
        // four-byte ints. Reordering either method makes records written in the old order read
        // back wrongly.
        createdAt = input.readLong();
        value = input.readString();
        kind = input.readInt();
        extra = input.readString();
        updatedAt = input.readLong();
        version = input.readInt();
        flags = input.readInt();
        lastUsed = input.readLong();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(name);
        output.writeLong(createdAt);
        output.writeString(value);
        output.writeInt(kind);
        output.writeString(extra);
        output.writeLong(updatedAt);
        output.writeInt(version);
        output.writeInt(flags);
        output.writeLong(lastUsed);
    }
}
