/*
 * Persisted record of an offline city download: its id, name, area, progress, outcome flags,
 * timestamp and optional images. OfflineCityManager builds records from download requests through
 * fromRequest and writes them into the CacheManager store for this class. Identity is the city id,
 * used by compare, equals and hashCode alike. write and read share one field order, and readEntry
 * handles the versioned layout that accepts allows. resetCities and markDeleted write new copies
 * of stored records back to the store.
 */
package me.dorrera.androidApp.data;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.List;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.EntryReader;
import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.offline.OfflineCityManager;
import me.dorrera.androidApp.requests.data.Image500px;
import me.dorrera.androidApp.requests.data.PanoramioImage;
import me.dorrera.processing.Cacheable;

public class WimapStoredCity implements Comparable, EntryReader, Cacheable {
    public String cityId;
    public String name;
    public Geobounds bounds;
    public Geolocation location;

    public int tilesDone;
    public long sizeBytes;
    public boolean waitForNetwork;

    public boolean completed;
    public boolean failed;
    public long timestamp;
    public PanoramioImage panoramioImage;
    public Image500px image;
    public boolean deleted;

    protected WimapStoredCity() {
    }

    /**
     * Takes a snapshot of a request's current state. A record cannot be both completed and failed,
     * and a missing location falls back to the centre of the bounds. The timestamp is set to now,
     * and OfflineCityManager.isFresh measures against it.
     */
    public static WimapStoredCity fromRequest(OfflineCityManager.DownloadRequest request, boolean completed,
                                              boolean failed) {
        if (completed && failed) {
            throw new IllegalArgumentException();
        }

        final WimapStoredCity stored = new WimapStoredCity();
        stored.cityId = request.cityId;
        stored.name = request.cityName;
        stored.bounds = request.bounds;
        stored.location = request.location == null ? request.bounds.center : request.location;

        stored.tilesDone = request.tilesDone;
        stored.sizeBytes = request.totalBytes();
        stored.waitForNetwork = request.waitForNetwork;

        stored.completed = completed;
        stored.failed = failed;
        stored.timestamp = System.currentTimeMillis();
        stored.image = request.image;
        return stored;
    }

    /**
     * Loads every stored record, marks each one completed with timestamp -1 and no images, then
     * inserts the list back. A timestamp of -1 makes OfflineCityManager.isFresh false for all of
     * them.
     */
    public static void resetCities(Context context) {
        final List<WimapStoredCity> list = CacheManager.getInstance(context).getStore(WimapStoredCity.class).takeFirst(Integer.MAX_VALUE);
        for (WimapStoredCity city : list) {
            city.completed = true;
            city.timestamp = -1;
            city.panoramioImage = null;
            city.image = null;
        }

        CacheManager.getInstance(context).getStore(WimapStoredCity.class).insertAll(list);
    }

    /**
     * Returns false for a null or already-deleted city. Otherwise it inserts a field-by-field copy
     * with deleted set and leaves the passed object unchanged. OfflineCityManager later picks
     * deleted records up into deletedKeys.
     */
    public static boolean markDeleted(Context context, WimapStoredCity city) {
        if (city == null || city.deleted) {
            return false;
        }

        final WimapStoredCity deleted = new WimapStoredCity();
        deleted.cityId = city.cityId;
        deleted.name = city.name;
        deleted.bounds = city.bounds;
        deleted.location = city.location;
        deleted.tilesDone = city.tilesDone;
        deleted.sizeBytes = city.sizeBytes;
        deleted.waitForNetwork = city.waitForNetwork;
        deleted.completed = city.completed;
        deleted.failed = city.failed;
        deleted.timestamp = city.timestamp;
        deleted.panoramioImage = city.panoramioImage;
        deleted.image = city.image;
        deleted.deleted = true;

        CacheManager.getInstance(context).getStore(WimapStoredCity.class).insert(deleted);
        return true;
    }

    /**
     * Store identity: two records match when their city ids are equal, and a null cityId on this
     * object throws.
     */
    @Override
    public final Cacheable.ComparisonResult compare(Object item) {
        final WimapStoredCity other = (WimapStoredCity) item;
        return this.cityId.equals(other.cityId) ? Cacheable.ComparisonResult.EQUAL : Cacheable.ComparisonResult.DIFFERENT;
    }

    @Override
    public final void readEntry(Kryo kryo, Input i, int serialVersion) {
        switch (serialVersion) {
            case 5:
                cityId = i.readString();
                name = i.readString();
                bounds = kryo.readObject(i, Geobounds.class);
                location = kryo.readObject(i, Geolocation.class);

                tilesDone = i.readInt();
                sizeBytes = i.readLong();
                waitForNetwork = i.readBoolean();

                completed = i.readBoolean();
                failed = i.readBoolean();
                timestamp = i.readLong();
                panoramioImage = kryo.readObjectOrNull(i, PanoramioImage.class);
                deleted = i.readBoolean();
                break;

            default:
                break;
        }
    }

    @Override
    public final boolean accepts(int version) {
        return version == 5;
    }

    /**
     * Orders records newest first: a larger timestamp sorts earlier, so 2000 comes before 1000,
     * and records reset to -1 sink to the end.
     */
    @Override
    public int compareTo(Object another) {
        final WimapStoredCity that = (WimapStoredCity) another;
        if (this.timestamp < that.timestamp) {
            return 1;
        }
        if (this.timestamp > that.timestamp) {
            return -1;
        }

        return 0;
    }

    @Override
    public boolean equals(Object another) {
        return another instanceof WimapStoredCity && this.cityId.equals(((WimapStoredCity) another).cityId);
    }

    @Override
    public int hashCode() {
        return cityId.hashCode();
    }

    /**
     * Reads fields in exactly the order write emits them, so the two methods must change together
     * or stored data will be misread.
     */
    @Override
    public void read(Kryo kryo, Input input) {
        cityId = input.readString();
        name = input.readString();
        bounds = kryo.readObject(input, Geobounds.class);
        location = kryo.readObject(input, Geolocation.class);
        tilesDone = input.readInt();
        sizeBytes = input.readLong();
        waitForNetwork = input.readBoolean();
        completed = input.readBoolean();
        failed = input.readBoolean();
        timestamp = input.readLong();
        panoramioImage = kryo.readObjectOrNull(input, PanoramioImage.class);
        image = kryo.readObjectOrNull(input, Image500px.class);
        deleted = input.readBoolean();
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * The nullable images use writeObjectOrNull so that read can restore null. bounds and location
     * go through writeObject, which expects them to be set.
     */
    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(cityId);
        output.writeString(name);
        kryo.writeObject(output, bounds);
        kryo.writeObject(output, location);
        output.writeInt(tilesDone);
        output.writeLong(sizeBytes);
        output.writeBoolean(waitForNetwork);
        output.writeBoolean(completed);
        output.writeBoolean(failed);
        output.writeLong(timestamp);
        kryo.writeObjectOrNull(output, panoramioImage, PanoramioImage.class);
        kryo.writeObjectOrNull(output, image, Image500px.class);
        output.writeBoolean(deleted);
    }
}
