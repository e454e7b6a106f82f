/*
 * Caches a count and a density for a geographic rectangle. create checks its inputs, and compare
 * matches entries whose bounds compareBounds reports equal. read/write persist bounds, then count,
 * then density.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.processing.Cacheable;

public class WimapCount implements Cacheable {

    private Geobounds bounds;
    public int count;
    public double density;

    protected WimapCount() {
    }

    /**
     * Null bounds throw NullPointerException, and a negative count or density throws
     * IllegalArgumentException; zero is allowed. A NaN density passes, since NaN < 0 is false.
     */
    public static WimapCount create(Geobounds bounds, int count, double density) {
        if (bounds == null) throw new NullPointerException();
        if (count < 0) throw new IllegalArgumentException();
        if (density < 0) throw new IllegalArgumentException();

        WimapCount result = new WimapCount();

        result.bounds = bounds;
        result.count = count;
        result.density = density;

        return result;
    }

    @Override
    public final ComparisonResult compare(Object what) {
        WimapCount other = (WimapCount) what;
        // Any answer other than EQUAL from compareBounds collapses to DIFFERENT.
        return (this.bounds.compareBounds(other.bounds) == ComparisonResult.EQUAL) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        bounds = kryo.readObject(input, Geobounds.class);
        // Count uses variable-length positive encoding, which suits the non-negative values create
        // allows.
        count = input.readInt(true);
        density = input.readDouble();
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        // Density is not included in the text.
        buf.append(bounds.toLatLngBounds().toString()).append(" count ").append(count);
        return buf.toString();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        kryo.writeObject(output, bounds);
        output.writeInt(count, true);
        output.writeDouble(density);
    }
}
