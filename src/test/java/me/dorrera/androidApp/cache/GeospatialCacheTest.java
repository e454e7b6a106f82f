package me.dorrera.androidApp.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;

import java.io.File;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dorrera.androidApp.requests.data.WimapOfflineNetwork;

@RunWith(RobolectricTestRunner.class)
public class GeospatialCacheTest {

    /** A cipher that flips every byte, standing in for Conceal's (whose native library cannot load here). */
    private static final Crypto FLIPPING = new Crypto(null, null) {
        @Override
        public OutputStream getCipherOutputStream(OutputStream stream, Entity entity) {
            return new FilterOutputStream(stream) {
                @Override
                public void write(int b) throws IOException {
                    out.write(~b);
                }
            };
        }

        @Override
        public InputStream getCipherInputStream(InputStream stream, Entity entity) {
            return new FilterInputStream(stream) {
                @Override
                public int read() throws IOException {
                    int b = in.read();
                    return b < 0 ? b : ~b & 0xff;
                }

                @Override
                public int read(byte[] buffer, int offset, int length) throws IOException {
                    int count = in.read(buffer, offset, length);
                    for (int i = 0; i < count; i++) buffer[offset + i] = (byte) ~buffer[offset + i];
                    return count;
                }
            };
        }
    };

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void anEncryptedCacheKeepsItsIndexEncryptedAndQueriesThroughIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File directory = new File(app.getCacheDir(), "offline");
        GeospatialCache cache = new GeospatialCache(app, WimapOfflineNetwork.class, FLIPPING);
        cache.setIndexDirectory(directory, "lecco");
        cache.insertAll(new ArrayList<>(Arrays.asList(network("Cafe", 45.85, 9.39), network("Park", 45.86, 9.40))));
        Geobounds bounds = Geobounds.fromCoordinates(45.8, 9.3, 45.9, 9.5);

        // WimapOfflineNetwork is kept encrypted, so its index file holds the index only once deciphered.
        File indexFile = new File(directory, "lecco.index");
        byte[] bytes = Files.readAllBytes(indexFile.toPath());
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) ~bytes[i];
        List<Geocursor> cursors = new ArrayList<>();
        new Kryo().readObjectOrNull(new Input(bytes), Geoindex.class).collectIntersecting(bounds, cursors);
        assertEquals(2, cursors.size());

        // A fresh process reads the index back through the cipher.
        GeospatialCache.indexes.clear();
        assertEquals(2, cache.queryBounds(bounds).size());
        assertNotNull(GeospatialCache.indexes.get(indexFile.getPath()));
    }

    private static WimapOfflineNetwork network(String ssid, double lat, double lng) throws Exception {
        String separator = "#@\u00a7@#";
        return WimapOfflineNetwork.fromSerialized(String.join(separator, ssid, String.valueOf(lat), String.valueOf(lng), "", "0", "1", "1", "0", "", ""));
    }
}
