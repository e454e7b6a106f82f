/*
 * Builds WiFi mappings from scan results and uploads them through a single shared instance that
 * start() registers as a scan listener. A scan is used only when the scan and the device location
 * are both fresh, the location is real and accurate, and the scan holds a BSSID missing from the
 * last accepted one. Mappings built from location, signal level and a weight are saved by a
 * MappingSaver thread. When connected to WiFi and at least five minutes have passed since the last
 * upload started, it launches a MappingUploader. That uploader shares appContext, paused and
 * uploadThread with this class and calls uploadCaptives and uploadCaptiveList when done.
 */
package me.dorrera.androidApp.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import logging.Logger;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.PairMerger;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.requests.ApiCaptiveListAdd;
import me.dorrera.androidApp.requests.ApiWimapCheck;
import me.dorrera.androidApp.requests.data.WimapCaptive;
import me.dorrera.androidApp.requests.data.WimapCaptiveListToSend;
import me.dorrera.androidApp.requests.data.WimapMapping;
import me.dorrera.androidApp.util.AppInfo;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.ScanListener;
import me.dorrera.connection.model.AccessPoint;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.AppContexts;

public final class WifiMappingSync implements ScanListener {

    /** Minimum delay between two mapping uploads - 5 minutes. */
    private static final long addIntervalMillis;

    /**
     * Maximum age of the stored location when the current speed is 30 or below.
     */
    private static final long maxScanAgeMillis;

    /**
     * Tighter location age limit used when the current speed is above 30.
     */
    private static final long recentScanAgeMillis;

    /** Mappings older than 1 hour get uploaded. */
    static final long mappingMaxAgeMillis;

    /**
     * Guards creation of the shared instance in start().
     */
    private static final Object lock;

    private static WifiMappingSync instance;

    static {
        maxScanAgeMillis = TimeUnit.SECONDS.toMillis(60);
        recentScanAgeMillis = TimeUnit.SECONDS.toMillis(30);
        addIntervalMillis = TimeUnit.MINUTES.toMillis(5);
        mappingMaxAgeMillis = TimeUnit.HOURS.toMillis(1);
        lock = new Object();
    }

    /**
     * A value of -1 means the value has not been read from preferences yet, and 0 means no upload
     * was ever recorded.
     */
    private long lastAddTime = -1;

    /**
     * Application context, read by MappingSaver and MappingUploader as well.
     */
    Context appContext;

    /** Set while uploading; new mappings are skipped meanwhile. */
    boolean paused = false;

    /**
     * Despite its name, this is compared with the connection manager's last scan time: scans older
     * than 20 seconds are ignored.
     */
    private static final long staleLocationMillis;

    /**
     * Raw BSSIDs of the last accepted scan. It starts empty, so the first scan with results always
     * passes the containsAll check.
     */
    private Set<String> lastBssids = Collections.emptySet();

    static {
        staleLocationMillis = TimeUnit.SECONDS.toMillis(20);
    }

    /**
     * Non-null while an upload pass runs; MappingUploader sets it back to null at its end.
     */
    Thread uploadThread;

    @Override
    public final void onScanResults(final ConnectionManager connMan, final List<AccessPoint> scanResults) {
        // This list only gates the work; the mappings are built from the WifiManager's own scan
        // results further down.
        if (scanResults != null && !scanResults.isEmpty()) {
            final long t = System.currentTimeMillis();
            // Example: a last scan 25,000 ms ago exceeds 20,000 ms, so nothing is recorded.
            if (t > connMan.getLastScanTime() + staleLocationMillis) {
                final Object[] args = { t - connMan.getLastScanTime(), staleLocationMillis };
            } else {
                final boolean mockLocationEnabled = Settings.Secure.getInt(
                        appContext.getContentResolver(),
                        Settings.Secure.ALLOW_MOCK_LOCATION, 0) > 0;

                // With mock locations allowed, no location is used, so no mapping is built.
                final StoredLocation storedLocation = mockLocationEnabled ? null : LocationTracker.getStoredLocation();
                // An accuracy of 0 is treated as no fix, and anything above 100 is rejected.
                if (storedLocation != null && storedLocation.accuracy != 0) {
                    if (storedLocation.accuracy > 100) {
                        final Object[] args = { storedLocation.accuracy, 100.0f };
                    } else {
                        final double currentSpeed = LocationTracker.getCurrentSpeed();
                        final Object[] args2 = { currentSpeed };
                        // Example: a location 45 s old passes at speed 10 (60 s window) but is
                        // skipped at speed 40 (30 s window).
                        final long maxAge = (currentSpeed > 30.0d
                                ? recentScanAgeMillis : maxScanAgeMillis);
                        if (t > storedLocation.time + maxAge) {
                            final Object[] args3 = { t - storedLocation.time, maxAge };
                        } else {
                            final List<ScanResult> androidScans
                                    = ConnectionManager.getInstance(appContext).getWifiManager().getScanResults();
                            if (androidScans != null && !androidScans.isEmpty()) {
                                final Set<String> bssids = new HashSet<String>(androidScans.size());
                                for (final ScanResult scanResult : androidScans) {
                                    bssids.add(scanResult.BSSID);
                                }
                                // Only a scan with at least one BSSID outside the last set is
                                // used. Example: last {A,B,C}, new {A,B} is skipped; new {A,D} is
                                // accepted and becomes the last set.
                                if (!lastBssids.containsAll(bssids)) {
                                    lastBssids = bssids;
                                    final MappingSaver saver
                                            = new MappingSaver(this, buildMappings(androidScans, storedLocation));
                                    new Thread(saver).start();
                                    boolean startUploadThread = false;
                                    if (uploadThread == null && ConnectionManager.getInstance(appContext).isConnectedToWifi()) {
                                        // Read once lazily; after that the field holds the time in
                                        // memory.
                                        if (lastAddTime < 0) {
                                            lastAddTime = PreferenceManager.getDefaultSharedPreferences(appContext).getLong("LAST_ADD", 0);
                                        }
                                        final long now = System.currentTimeMillis();
                                        // The time is stored before the upload runs, so the
                                        // five-minute wait counts from the start of the last
                                        // upload whether or not it succeeded.
                                        if (lastAddTime == 0 || now > lastAddTime + addIntervalMillis) {
                                            final SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
                                            lastAddTime = now;
                                            prefEdit.putLong("LAST_ADD", now).apply();
                                            startUploadThread = true;
                                        }
                                    }
                                    if (startUploadThread) {
                                        this.startUploadThread();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private List<WimapMapping> buildMappings(final List<ScanResult> androidScans,
            final StoredLocation storedLocation) {
        final double lat = storedLocation.geolocation.latitude;

        final double lon = storedLocation.geolocation.longitude;
        final float accuracy = storedLocation.accuracy;
        final long t = System.currentTimeMillis();
        final List<WimapMapping> mappings = new ArrayList<WimapMapping>(androidScans.size());
        for (final ScanResult scanResult : androidScans) {
            final String ssid = scanResult.SSID;
            final String bssid = NetworkUtils.toDashedBssid(scanResult.BSSID);
            final String caps = scanResult.capabilities;
            final int level = scanResult.level;
            // The accuracy is clamped to 0..100 only for the weight; the mapping keeps the
            // unclamped value.
            final float accuracy100 = (accuracy > 100.0f ? 100.0f : accuracy < 0.0f ? 0.0f : accuracy) - 0.0f;
            // Weight is (accuracy/100)^2 plus ((level+100)/100)^2 with the level clamped to
            // -100..0. Example: accuracy 50 and level -60 give 0.25 + 0.16 = 0.41.
            final float weight = (float) (Math.pow(accuracy100 / 100.0f, 2.0)
                    + Math.pow(((level < -100 ? -100 : level > 0 ? 0 : level) - -100.0f) / 100.0f, 2.0));
            // Rejects a null SSID, one starting with "0x", or the "<unknown ssid>" placeholder.
            // All mappings in one call share the timestamp t.
            if (ssid == null || ssid.startsWith("0x") || "<unknown ssid>".equals(ssid)) {
                Logger.w("empty ssid rejected", new Object[0]);
            } else if (!paused) {
                mappings.add(WimapMapping.create(ssid, bssid, caps, level, lat, lon, accuracy, t, weight));
            }
        }
        return mappings;
    }

    public static void start(final Context context) {
        // Fails fast on a null context before the lock is taken.
        if (context == null) {
            throw new NullPointerException();
        }

        // The lock makes concurrent first calls create only one instance. Each call re-adds the
        // listener when the app is enabled.
        synchronized (WifiMappingSync.lock) {
            if (instance == null) {
                instance = new WifiMappingSync(context);
            }

            final WifiMappingSync sync = instance;
            if (AppInfo.isEnabled(false)) {
                ConnectionManager.getInstance(sync.appContext).addScanListener(sync);
            }
        }
    }

    private WifiMappingSync(final Context context) {
        appContext = AppContexts.getApplication(context);
    }

    /**
     * Compares only the bssid of the list element at i with that of b.
     */
    static final boolean isSameMapping(final List list, final int i, final WimapMapping b) {
        return b.bssid.equals(((WimapMapping) list.get(i)).bssid);
    }

    /**
     * Synchronized so that two calls cannot interleave the assignment and start of the thread.
     */
    private synchronized void startUploadThread() {
        uploadThread = new Thread(new MappingUploader(this));
        uploadThread.start();
    }

    final void uploadCaptives() {
        // Sends up to 50 batches of 20, so at most 1000 captives per call. It stops early on an
        // empty store, a failed request, or a mismatched removal.
        for (int loopCount = 0; loopCount < 50; ++loopCount) {
            final List<WimapCaptive> captives =
                    CacheManager.getInstance(appContext).getStore(WimapCaptive.class).takeFirst(20);
            final int toUpload = captives.size();
            if (toUpload == 0) {
                break;
            }
            final WimapCaptive[] toUploadArr = captives.toArray(new WimapCaptive[toUpload]);

            if (RequestManager.getInstance().enqueue(new ApiWimapCheck(toUploadArr)).success) {
                // Removes as many items as were sent. A different count means the store did not
                // shrink as expected, so the whole store is dropped to avoid resending the same
                // batch.
                final int removed = CacheManager.getInstance(appContext).getStore(WimapCaptive.class).removeUpTo(toUpload);
                if (removed != toUpload) {
                    // Loop? dump all captives.
                    CacheManager.getInstance(appContext).getStore(WimapCaptive.class).delete();
                    final String message = "loop detected on captive for ip "
                            + currentIp() + ": sent=" + toUpload + " removed=" + removed + '.';
                    Logger.w(new RuntimeException(message), message);
                    break;
                }
            } else {
                break;
            }

        }
    }

    /**
     * Registered as the replace listener when sent captive lists are reinserted. It flags each
     * replacing item as sent and counts the replacements, and uploadCaptiveList compares that
     * count with the number sent.
     */
    private final class SentMarker implements PairMerger {
        int count = 0;

        @Override
        public final void combine(final Cacheable oldItem, final Cacheable newItem) {
            ((WimapCaptiveListToSend) newItem).sent = true;
            ++count;
            final Object[] args = { ((WimapCaptiveListToSend) newItem).url };
        }
    }

    final void uploadCaptiveList() {
        // All stored lists are read, and those already flagged as sent are filtered out, so only
        // unsent ones go into the request.
        final List<WimapCaptiveListToSend> captiveList =
                CacheManager.getInstance(appContext).getStore(WimapCaptiveListToSend.class).takeFirst(Integer.MAX_VALUE);
        final Iterator<WimapCaptiveListToSend> it = captiveList.iterator();
        while (it.hasNext()) {
            if (it.next().sent) {
                it.remove();
            }
        }
        final int toUpload = captiveList.size();
        if (toUpload != 0) {
            final WimapCaptiveListToSend[] toSend = captiveList.toArray(new WimapCaptiveListToSend[toUpload]);
            if (RequestManager.getInstance().enqueue(new ApiCaptiveListAdd(toSend)).success) {
                final SentMarker sentMarker = new SentMarker();
                // Reinserting the sent items replaces the stored copies and runs SentMarker, which
                // stores them with sent set. If fewer or more replacements occur than items sent,
                // the whole store is deleted.
                CacheManager.getInstance(appContext).getStore(WimapCaptiveListToSend.class)
                        .setReplaceListener(sentMarker).insertAll(captiveList);
                if (sentMarker.count != toUpload) {
                    CacheManager.getInstance(appContext).getStore(WimapCaptiveListToSend.class).delete();
                    final String message = "loop detected on captive list for ip "
                            + currentIp() + ": sent=" + toUpload + " removed=" + sentMarker.count + '.';
                    Logger.w(new RuntimeException(message), message);
                }
            }
        }
    }

    final String currentIp() {
        final WifiInfo wifiInfo = ConnectionManager.getInstance(appContext).getWifiManager().getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        // WifiInfo gives the address as a little-endian int. Reversing the bytes and writing
        // big-endian yields network order. Example: 0x0501A8C0 becomes the bytes C0 A8 01 05, that
        // is 192.168.1.5.
        final byte[] ipArr = ByteBuffer.allocate(4).putInt(Integer.reverseBytes(wifiInfo.getIpAddress())).array();
        InetAddress inetAddress = null;
        try {
            inetAddress = InetAddress.getByAddress(ipArr);
        } catch (UnknownHostException e) {
        }
        // Returns null when there is no connection info or the address cannot be built; it is only
        // used in log messages.
        return inetAddress == null ? null : inetAddress.getHostAddress();
    }

    @Override
    public final boolean equals(final Object obj) {
        // Any two instances compare equal and share a hash code, so an equality-based check treats
        // every WifiMappingSync as the same listener.
        return obj != null && this.getClass().equals(obj.getClass());
    }

    @Override
    public final int hashCode() {
        return this.getClass().hashCode();
    }

}
