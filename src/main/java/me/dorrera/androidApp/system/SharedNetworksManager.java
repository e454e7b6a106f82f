package me.dorrera.androidApp.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.GeoMath;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.requests.ApiSharedKeyRemove;
import me.dorrera.androidApp.requests.ApiWimapReportAdd;
import me.dorrera.androidApp.requests.ApiWimapReportGreylist;
import me.dorrera.androidApp.requests.data.PwdParams;
import me.dorrera.androidApp.requests.data.ReportPwd;
import me.dorrera.androidApp.requests.data.SharedNetwork;
import me.dorrera.androidApp.requests.data.SharedNetworkSimple;
import me.dorrera.androidApp.util.AppInfo;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.model.AccessPoint;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.util.AppContexts;

/**
 * Process-wide singleton for the networks whose keys are shared near the device. A lookup
 * (LocationSyncTask, ApiSharedPwdFind) lists them around the stored location: verified ones are
 * greenlisted, the others greylisted. The list is kept in the SharedNetworkSimple store and in the
 * result cache, bssid to verified. Keys the user proved right are kept encrypted on the device,
 * one SharedNetwork record per bssid, under a key derived from the device id and the salt and
 * stretch factor of the last lookup, which the record keeps.
 */
public final class SharedNetworksManager implements ApiResultCallback {
    static final long THIRTY_SECONDS = TimeUnit.SECONDS.toMillis(30);
    static final long FIVE_MINUTES = TimeUnit.MINUTES.toMillis(5);
    static final long TEN_MINUTES = TimeUnit.MINUTES.toMillis(10);
    static final long TWENTY_MINUTES = TimeUnit.MINUTES.toMillis(20);
    static final long ONE_HOUR = TimeUnit.HOURS.toMillis(1);
    static final long SIX_HOURS = TimeUnit.HOURS.toMillis(6);
    /** A fix within this many metres counts as good. */
    private static final float GOOD_ACCURACY_METERS = 100.0f;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Object LOCK = new Object();
    private static SharedNetworksManager instance;
    private static volatile HashMap<String, Boolean> resultCache;

    final Context context;
    volatile boolean refreshPending;
    long lastReportTime;
    long lastDownload;
    volatile List<SharedNetworkSimple> sharedNetworks = Collections.emptyList();
    RequestToken agent;
    public volatile boolean loading;
    /** Counted down once the stored list is loaded; guarded by itself. */
    public final List<CountDownLatch> loadWaiters = new ArrayList<>();

    private SharedNetworksManager(Context context) {
        this.context = AppContexts.getApplication(context);
    }

    public static SharedNetworksManager getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException();
        }
        synchronized (LOCK) {
            if (instance == null) {
                instance = new SharedNetworksManager(context);
            }
            return instance;
        }
    }

    /**
     * Colon-form bssid to verified, for the networks of the last lookup. Null before the first
     * load.
     */
    public static HashMap<String, Boolean> getResultCache() {
        return resultCache;
    }

    /**
     * Loads the stored list on a worker thread, then looks up the networks around the device.
     */
    public void init() {
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                setSharedNetworks(CacheManager.getInstance(context).getStore(SharedNetworkSimple.class).takeFirst(Integer.MAX_VALUE));
                synchronized (loadWaiters) {
                    loading = false;
                    for (CountDownLatch latch : loadWaiters) {
                        latch.countDown();
                    }
                    loadWaiters.clear();
                }
                refreshInBackground(false);
            }
        }).start();
    }

    /**
     * forced skips the backoff of the saved lookup parameters.
     */
    public void refreshInBackground(boolean forced) {
        new Thread(new LocationSyncTask(this, forced)).start();
    }

    /**
     * Drops the shared list, the stored keys and the lookup parameters, e.g. on logout.
     */
    public void clearCache() {
        CacheManager.getInstance(context).getStore(SharedNetworkSimple.class).delete();
        CacheManager.getInstance(context).getStore(SharedNetwork.class).delete();
        CacheManager.getInstance(context).getStore(PwdParams.class).delete();
        setSharedNetworks(Collections.<SharedNetworkSimple>emptyList());
    }

    /**
     * Lookup result, delivered on the main thread.
     */
    @Override
    public void onResult(ApiResult result) {
        if (!RequestManager.matches(agent, result)) {
            return;
        }
        refreshPending = false;
        agent = null;
        if (result.success && result.getData() != null) {
            List<SharedNetworkSimple> networks = (List<SharedNetworkSimple>) result.getData();
            lastDownload = System.currentTimeMillis();
            setSharedNetworks(networks);
            CacheManager.getInstance(context).getStore(SharedNetworkSimple.class).delete();
            CacheManager.getInstance(context).getStore(SharedNetworkSimple.class).insertAll(new ArrayList<>(networks));
        }
    }

    /**
     * No lookup was due; the list kept so far stays in the result cache.
     */
    void onLookupSkipped() {
        setSharedNetworks(sharedNetworks);
    }

    private void setSharedNetworks(List<SharedNetworkSimple> networks) {
        HashMap<String, Boolean> results = new HashMap<>();
        for (SharedNetworkSimple network : networks) {
            results.put(NetworkUtils.toColonBssid(network.mac), network.verified);
        }
        sharedNetworks = networks;
        resultCache = results;
    }

    boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isGreenlisted(String bssid) {
        Boolean verified = resultCache == null ? null : resultCache.get(NetworkUtils.toColonBssid(bssid));
        return verified != null && verified;
    }

    public boolean isGreylisted(String bssid) {
        Boolean verified = resultCache == null ? null : resultCache.get(NetworkUtils.toColonBssid(bssid));
        return verified != null && !verified;
    }

    public SharedParams loadParams() {
        return new SharedParams((PwdParams) CacheManager.getInstance(context).getStore(PwdParams.class).removeFirst());
    }

    public boolean hasStoredKey(String bssid) {
        return findKey(bssid) != null;
    }

    /**
     * Null without a stored key for the bssid. password is the encrypted key, encrypted and
     * stretchFactor the salt and stretch factor it was encrypted with; a salt-less result cannot be
     * decrypted. A token from before they were kept holds the encrypted key alone and takes the
     * saved lookup parameters.
     */
    public LookupResult buildLookupResult(String bssid, String ssid) {
        SharedNetwork stored = findKey(bssid);
        if (stored == null) {
            return null;
        }
        LookupResult result = new LookupResult();
        result.bssid = bssid;
        result.ssid = ssid;
        SharedParams params = loadParams();
        String[] token = stored.token.split(";", 3);
        result.password = stored.token.isEmpty() ? null : token[token.length == 3 ? 1 : 0];
        result.encrypted = token.length == 3 ? token[2] : params.salt;
        result.stretchFactor = token.length == 3 ? Integer.parseInt(token[0]) : params.stretchFactor;
        result.valid = isGreenlisted(bssid);
        return result;
    }

    /**
     * Keeps the key encrypted on the device, as stretch factor;encrypted key;salt. False when there
     * are no lookup parameters to derive the encryption key from, or encryption fails.
     */
    public boolean addSharedKey(String bssid, String ssid, String key) {
        SharedParams params = loadParams();
        if (params.salt == null || key == null) {
            return false;
        }
        try {
            byte[] cipherText = AesCipher.encrypt(deriveKey(params.salt, params.stretchFactor), new byte[16], key.getBytes(UTF_8));
            String token = params.stretchFactor + ";" + Base64.encodeToString(cipherText, Base64.NO_WRAP) + ";" + params.salt;
            CacheManager.getInstance(context).getStore(SharedNetwork.class)
                    .insert(new SharedNetwork(ssid, NetworkUtils.toColonBssid(bssid), null, token, isGreenlisted(bssid) ? 1 : 0));
            return true;
        } catch (Exception e) {
            Logger.e(e, "error encrypting shared key");
            return false;
        }
    }

    /**
     * Drops the stored key and, for a logged-in user, the key shared on the server. Blocks on the
     * request; true when nothing failed.
     */
    public boolean removeSharedKey(final String bssid) {
        final String colonBssid = NetworkUtils.toColonBssid(bssid);
        CacheManager.getInstance(context).getStore(SharedNetwork.class)
                .setItemFilter(network -> colonBssid.equals(((SharedNetwork) network).code))
                .removeUpTo(Integer.MAX_VALUE);
        if (!DorreraUser.isLoggedIn(context)) {
            return true;
        }
        String userId = DorreraUser.getCached(context).cacheKey();
        return RequestManager.getInstance().enqueue(new ApiSharedKeyRemove(NetworkUtils.toDashedBssid(bssid), userId)).success;
    }

    private SharedNetwork findKey(String bssid) {
        if (bssid == null) {
            return null;
        }
        final String colonBssid = NetworkUtils.toColonBssid(bssid);
        final SharedNetwork[] found = new SharedNetwork[1];
        CacheManager.getInstance(context).getStore(SharedNetwork.class).setIndexFilter((index, network) -> {
            if (colonBssid.equals(((SharedNetwork) network).code)) {
                found[0] = (SharedNetwork) network;
                return true;
            }
            return false;
        }).removeLast();
        return found[0];
    }

    /**
     * The device id keeps a key readable on this install only.
     */
    static SecretKeySpec deriveKey(String salt, int stretchFactor) throws Exception {
        String secret = AppInfo.deviceId == null ? "" : AppInfo.deviceId;
        PBEKeySpec spec = new PBEKeySpec(secret.toCharArray(), salt.getBytes(UTF_8), Math.max(1, stretchFactor), 128);
        byte[] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new SecretKeySpec(keyBytes, "AES");
    }

    // region location checks against the saved lookup point

    static boolean isAccuracyGood() {
        StoredLocation location = LocationTracker.getStoredLocation();
        return location != null && location.accuracy > 0 && location.accuracy <= GOOD_ACCURACY_METERS;
    }

    /**
     * Metres from the saved lookup point, 0 without one.
     */
    static double computeDistance(StoredLocation location, SharedParams params) {
        if (location == null || params.hash == null) {
            return 0;
        }
        String[] point = params.hash.split(";");
        return GeoMath.distance(location.geolocation, Geolocation.of(Double.parseDouble(point[0]), Double.parseDouble(point[1])));
    }

    /**
     * Within the radius (the stretch factor, in metres) the saved lookup covered.
     */
    static boolean isNearStored(StoredLocation location, SharedParams params) {
        return params.hash != null && computeDistance(location, params) <= params.stretchFactor;
    }

    static boolean isFarFromStored(StoredLocation location, SharedParams params) {
        return params.hash != null && computeDistance(location, params) > params.stretchFactor;
    }

    /**
     * Wider areas are looked up less often: one minute per 100 m of stretch, at least ten.
     */
    static long backoffMillis(int stretchFactor) {
        return Math.max(TEN_MINUTES, TimeUnit.MINUTES.toMillis(stretchFactor / 100));
    }

    /**
     * After failed lookups: once far from the saved point with a good fix, or once the wait, 30
     * seconds doubled per failed attempt up to six hours, has passed.
     */
    static boolean shouldRefreshKey(SharedParams params, StoredLocation location) {
        if (isFarFromStored(location, params) && isAccuracyGood()) {
            return true;
        }
        long wait = Math.min(SIX_HOURS, THIRTY_SECONDS << Math.min(Math.max(params.attempts - 1, 0), 20));
        return System.currentTimeMillis() > params.lastUsed + wait;
    }

    // endregion

    // region password reports

    /**
     * Reports are sent while connected, when there are any.
     */
    public static boolean canSendReport(Context context) {
        return ConnectionManager.getInstance(context).isConnected()
                && CacheManager.getInstance(context).getStore(ReportPwd.class).removeFirst() != null;
    }

    /**
     * Sends the stored password reports on a worker thread; each one is removed once the server
     * took it. CaptivePortalCheck fills the slots as: password the user key, ssid the verdict,
     * capabilities the ssid, encryption the password and comment the list the key came from.
     */
    public static void sendPendingReports(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StoredLocation location = LocationTracker.getStoredLocation();
                double latitude = location == null ? 0 : location.geolocation.latitude;
                double longitude = location == null ? 0 : location.geolocation.longitude;
                List<ReportPwd> reports = CacheManager.getInstance(context).getStore(ReportPwd.class).takeFirst(Integer.MAX_VALUE);
                for (final ReportPwd report : reports) {
                    ApiResult result;
                    if ("greylist".equals(report.comment)) {
                        result = RequestManager.getInstance().enqueue(new ApiWimapReportGreylist(report.bssid, report.ssid,
                                report.capabilities, report.encryption, latitude, longitude));
                    } else {
                        result = RequestManager.getInstance().enqueue(new ApiWimapReportAdd(report.password, report.bssid,
                                report.ssid, report.capabilities, report.encryption, report.comment, longitude, latitude));
                    }
                    if (result.success) {
                        CacheManager.getInstance(context).getStore(ReportPwd.class)
                                .setItemFilter(stored -> report.bssid.equals(((ReportPwd) stored).bssid))
                                .removeUpTo(1);
                    }
                }
            }
        }).start();
    }

    // endregion

    // region login notification for shared networks in range

    private static SharedPreferences loginPreferences(Context context) {
        return context.getSharedPreferences("prefs_notifications_login_shared", Context.MODE_PRIVATE);
    }

    /**
     * True when the scan holds the network with this bssid.
     */
    public static boolean hasScanResult(Context context, String mac) {
        List<AccessPoint> scans = ConnectionManager.getInstance(context).getScanResults();
        if (scans == null || mac == null) {
            return false;
        }
        String colonMac = NetworkUtils.toColonBssid(mac);
        for (AccessPoint accessPoint : scans) {
            if (colonMac.equals(NetworkUtils.toColonBssid(accessPoint.bssid))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A logged-out user in range of a shared network is asked to log in, once per network.
     */
    public static void refreshLoginNotifications(Context context, List<? extends AccessPoint> scanResults) {
        if (scanResults == null || DorreraUser.isLoggedIn(context)) {
            return;
        }
        SharedNetworksManager manager = getInstance(context);
        String shown = loginPreferences(context).getString("notifications_login_shared_mac", null);
        for (AccessPoint accessPoint : scanResults) {
            if (manager.isGreenlisted(accessPoint.bssid) || manager.isGreylisted(accessPoint.bssid)) {
                if (!NetworkUtils.toColonBssid(accessPoint.bssid).equals(shown)) {
                    notifySharedNetworkConnected(context, accessPoint.bssid);
                }
                return;
            }
        }
    }

    /**
     * Shows the login notification for the shared network with this bssid. Null forgets the
     * network shown last, so the next one in range is announced again.
     */
    public static void notifySharedNetworkConnected(Context context, String mac) {
        SharedPreferences.Editor editor = loginPreferences(context).edit();
        if (mac == null) {
            editor.remove("notifications_login_shared_mac").apply();
        } else {
            editor.putString("notifications_login_shared_mac", NetworkUtils.toColonBssid(mac)).apply();
            NotificationHelper.getInstance(context).showLoginNotification();
        }
    }

    // endregion

    /**
     * The saved lookup parameters (PwdParams), named for their use.
     */
    public static final class SharedParams {
        public final String hash;
        public final long fileId;
        public final String salt;
        public final int stretchFactor;
        public final String mac;
        public final long timestamp;
        public final int cacheId;
        public final int attempts;
        public final long lastUsed;

        SharedParams(PwdParams params) {
            this.hash = params == null ? null : params.name;
            this.fileId = params == null ? 0L : params.createdAt;
            this.salt = params == null ? null : params.value;
            this.stretchFactor = params == null ? 0 : params.kind;
            this.mac = params == null ? null : params.extra;
            this.timestamp = params == null ? 0L : params.updatedAt;
            this.cacheId = params == null ? 0 : params.version;
            this.attempts = params == null ? 0 : params.flags;
            this.lastUsed = params == null ? 0L : params.lastUsed;
        }
    }

    public static final class LookupResult {
        public String bssid;
        public String ssid;
        public String password;
        public String encrypted;
        public int stretchFactor;
        public boolean valid;
    }

    public interface PasswordCallback {
        void onPasswordDecrypted(String plain);
    }

    /**
     * Decrypts a stored key off the main thread; the callback hears of it only when it worked.
     */
    public final class PasswordDecryptTask extends AsyncTask<LookupResult, Void, String> {
        private final PasswordCallback callback;

        public PasswordDecryptTask(PasswordCallback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(LookupResult... results) {
            try {
                byte[] padded = AesCipher.decrypt(deriveKey(results[0].encrypted, results[0].stretchFactor), new byte[16],
                        Base64.decode(results[0].password, Base64.NO_WRAP));
                // PKCS#7: the last byte tells how many padding bytes to drop.
                int length = padded.length - padded[padded.length - 1];
                return new String(padded, 0, length, UTF_8);
            } catch (Exception e) {
                Logger.e(e, "error decrypting shared key");
                return null;
            }
        }

        @Override
        protected void onPostExecute(String plain) {
            if (plain != null) {
                callback.onPasswordDecrypted(plain);
            }
        }
    }

    /**
     * Answers, for the given networks, which have a shared key (the bssids in the result) and
     * whether it is verified.
     */
    public final class NetworksCheckTask extends AsyncTask<List<? extends AccessPoint>, Void, HashMap<String, Boolean>> {
        @Override
        protected HashMap<String, Boolean> doInBackground(List<? extends AccessPoint>... lists) {
            HashMap<String, Boolean> found = new HashMap<>();
            HashMap<String, Boolean> results = resultCache;
            if (results != null) {
                for (AccessPoint accessPoint : lists[0]) {
                    Boolean verified = results.get(NetworkUtils.toColonBssid(accessPoint.bssid));
                    if (verified != null) {
                        found.put(accessPoint.bssid, verified);
                    }
                }
            }
            return found;
        }
    }
}
