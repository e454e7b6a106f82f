/*
 * Records usage metrics for the Wi-Fi network the device is joined to, one session at a time, and
 * reports them to a server on background threads. beginConnection marks a network as being
 * collected and stores baseline byte counters and a session record; endConnection later computes
 * the byte and time deltas, updates the per-BSSID totals and hands the finished record to
 * sendSession. The collecting BSSID and SSID live in static fields mirrored in shared preferences,
 * so the state outlives the process. uploadThread, disconnectThread and restoreThread are non-null
 * only while their work runs, and sendSession only contacts the server while at least one of them
 * is set. startRestore retries records left from earlier sessions.
 */
package me.dorrera.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.dorrera.api.AdConsentRequest;
import me.dorrera.api.ApiInit;
import me.dorrera.api.ApiResponse;
import me.dorrera.api.ConnectionApi;
import me.dorrera.api.ConnectionStartRequest;
import me.dorrera.wifi.ConnectionStatus;
import me.dorrera.wifi.security.SecurityType;
import me.dorrera.database.CaptiveNetworkDao;
import me.dorrera.database.ConnectedNetworkDao;
import me.dorrera.database.ConnectedNetworkEntry;
import me.dorrera.database.MetricsDataDao;
import me.dorrera.database.NetworkDetails;
import me.dorrera.database.NoRemovedNetworkDb;
import me.dorrera.logging.Logger;
import me.dorrera.session.Session;
import me.dorrera.f.model.LocationTracker;
import me.dorrera.f.model.NetworkItem;
import me.dorrera.f.model.WifiConnectUtils;
import me.dorrera.wifi.security.ConnectionUtils;

import org.json.JSONException;

/**
 * Singleton created by getInstance or initialize; it keeps the first Context it receives, and its
 * synchronized methods all lock on the single instance.
 */
public final class MetricsAgent {
    /**
     * Static so only one restore pass runs in the process; restoreThreadClear resets it when the
     * pass ends.
     */
    static Thread restoreThread;
    private static MetricsAgent instance;
    private static final Object LOCK = new Object();
    /**
     * BSSID that beginConnection started collecting for; a newly reported network is compared
     * against it to decide whether the running session must be ended.
     */
    private String connectedBssid;
    /**
     * Set while a thread posts an ended session; sendSession clears it, and endConnection starts
     * no new send while it is set.
     */
    private Thread disconnectThread;
    /**
     * Set while the session-start upload runs; uploadSession and beginConnection skip starting
     * another while it is non-null, and the thread clears it when done.
     */
    Thread uploadThread;
    /**
     * Byte-count source, lazily loaded from the metrics preferences by readTraffic and rewritten
     * whenever a reading comes from a different source.
     */
    private TrafficStatsReader.ByteCountSource trafficMethod;
    static boolean enabled;
    /**
     * Extra pair: the network of the session most recently ended, kept until endConnection removes
     * that network's saved configuration.
     */
    private static String collectingBssidExtra;
    private static String collectingSsidExtra;
    /**
     * Pair read by isCollecting; both are null when no session is open.
     */
    private static String collectingBssid;
    private static String collectingSsid;
    Context context;
    /**
     * Per-day cache of the daily flag; only false entries are stored, once a day's flag has been
     * used.
     */
    private HashMap<String, Boolean> dateFlags = new HashMap<>();
    /**
     * Copies the counters of the stored entry for bssid into a Snapshot, or returns null when no
     * entry exists; endConnection calls it once before and once after updating the entry.
     */
    private Snapshot loadSnapshot(String bssid) {
        ConnectedNetworkEntry conn = ConnectedNetworkDao.findByBssid(this.context, bssid);
        Snapshot ns = null;
        if(conn != null) {
            ns = new Snapshot();
            ns.previousRxBytes = conn.previousRxBytes;
            ns.rxBytes = conn.rxBytes;
            ns.previousTxBytes = conn.previousTxBytes;
            ns.txBytes = conn.txBytes;
            ns.lastUpdateTime = conn.lastUpdateTime;
            ns.previousTotalBytes = conn.previousTotalBytes;
            ns.totalBytes = conn.totalBytes;
            ns.previousUpdateTime = conn.previousUpdateTime;
            ns.firstConnectionTime = conn.firstConnectionTime;
        }

        return ns;
    }

    /**
     * Lazily creates the singleton under LOCK; a null context throws even when the instance
     * already exists, and contexts passed after the first are ignored.
     */
    public static MetricsAgent getInstance(Context context) {
        if(context == null) {
            throw new NullPointerException();
        } else {
            synchronized(LOCK) {
                if(instance == null) {
                    instance = new MetricsAgent(context);
                }
            }

            return instance;
        }
    }

    private MetricsAgent(Context context) {
        this.context = context;
    }

    /**
     * Shifts the current readings into the previous slots and adds the deltas to the running
     * totals. Example: bytesLast 3,000, bytesNow 5,000, timeLast 10,000 and timeNow 70,000 add
     * 2,000 to dataTotal and 60,000 to timeTotal. If no entry exists for bssid nothing is saved
     * and null is returned.
     */
    private static ConnectedNetworkEntry updateConnectedNetwork(Context context, String bssid, long bytesNow, long bytesLast, long timeNow, long timeLast, long rxLast, long rxNow, long txLast, long txNow) {
        Logger.debug("MetricsAgent.class", "connectedNetworkUpdate");
        long spaceDiff = bytesNow - bytesLast;
        long timeDiff = timeNow - timeLast;

        ConnectedNetworkEntry connectedNetworkEntry = ConnectedNetworkDao.findByBssid(context, bssid);
        if(connectedNetworkEntry != null) {
            connectedNetworkEntry.totalBytes = bytesNow;
            connectedNetworkEntry.previousTotalBytes = bytesLast;
            connectedNetworkEntry.dataTotal += spaceDiff;
            connectedNetworkEntry.lastUpdateTime = timeNow;
            connectedNetworkEntry.previousUpdateTime = timeLast;
            connectedNetworkEntry.timeTotal += timeDiff;
            connectedNetworkEntry.previousRxBytes = rxLast;
            connectedNetworkEntry.rxBytes = rxNow;
            connectedNetworkEntry.previousTxBytes = txLast;
            connectedNetworkEntry.txBytes = txNow;
            ConnectedNetworkDao.save(context, connectedNetworkEntry);
            Logger.debug("MetricsAgent.class", "connectedNetworkUpdate findAllNetworksConnected && findAllBlackListNetwork");
        }

        return connectedNetworkEntry;
    }

    /**
     * Ends the open session unless status still shows a connection to the same BSSID; does nothing
     * while no session is being collected.
     */
    public static void stopIfNeeded(Context context, me.dorrera.wifi.model.ConnectionStatus status) {
        String collectingBssid = getCollectingBssid();
        if(collectingBssid != null) {
            if(status != null && status.wifiDirectConnected && status.bssid != null && collectingBssid.equals(status.bssid)) {
                Logger.debug("MetricsAGent", "checkIfStopMetrics continue metrics");
            } else {
                Logger.debug("MetricsAGent", "checkIfStopMetrics metricsEnd");
                getInstance(context).endConnection();
            }
        }

    }

    /**
     * Starts a session only when the SSID stored under the pending-connect key matches the current
     * network, the SSID is not "0x" and the BSSID is not all zeros; otherwise the pending key is
     * dropped.
     */
    static void onNetworkConnected(Context context, NetworkItem current) {
        if(context != null && !isCollecting() && current != null && !isCollecting() && SdkSettings.supportsSecurity(current.security.type)) {
            String ssidId = context.getSharedPreferences(SdkSettings.getPrefsName(context), 0).getString("me.dorrera.sdk.connect.ssid", null);
            if(ssidId != null && current.ssid.equals(ssidId) && !current.ssid.equals("0x") && !current.bssid.equals("00:00:00:00:00:00")) {
                getInstance(context).beginConnection(current);
                // With an observer registered, also refreshes the last location and clears any
                // no-removed mark for this SSID.
                if(Session.observer != null) {
                    LocationTracker.getInstance(context).getLastLocation(context);
                    Context c = SdkSettings.getContext();
                    String ssid = current.ssid;
                    if(NoRemovedNetworkDb.getNoRemoved(c, ssid) != null) {
                        NoRemovedNetworkDb.removeNoRemoved(c, ssid);
                    }
                }
            } else {
                context.getSharedPreferences(SdkSettings.getPrefsName(context), 0).edit().remove("me.dorrera.sdk.connect.ssid").apply();
            }
        }

    }

    /**
     * Sets the extra pair in memory and in preferences; the preference write is skipped when no
     * SDK context is set, leaving only the fields.
     */
    public static void saveCollecting(String bssid, String ssid) {
        collectingBssidExtra = bssid;
        collectingSsidExtra = ssid;
        Context context = SdkSettings.getContext();
        if(context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(SdkSettings.getPrefsName(context), 0).edit();
            editor.putString("me.dorrera.sdk.bssid.collecting.extra", bssid);
            editor.putString("me.dorrera.sdk.ssid.collecting.extra", ssid);
            editor.apply();
        }

    }

    /**
     * If a session is already open, a different BSSID ends it without opening a new one, and the
     * same BSSID is a no-op. Otherwise it opens a session: marks the network as collecting,
     * records time, location and traffic as the baseline, and stores a session record keyed by
     * bssid plus start time.
     */
    private synchronized void beginConnection(NetworkItem current) {
        if(isCollecting()) {
            if(this.connectedBssid == null || !this.connectedBssid.equals(current.bssid)) {
                this.endConnection();
            }
        } else {
            if(this.context == null) {
                this.context = SdkSettings.getContext();
            }

            // Restore starts first, so records from earlier sessions are retried before this one
            // is added.
            this.startRestore();
            String ssid = current.ssid;
            this.connectedBssid = current.bssid;
            // Marking the network as collecting comes before any storage work, so isCollecting
            // callers see the session as open at once.
            saveCollectingPrivate(this.connectedBssid, ssid);
            WifiConnectUtils.removeNotConfirmedNetwork(this.context);
            WifiConnectUtils.removeMetricsNeverClosed(this.context);
            long timestamp = System.currentTimeMillis();
            Location location = LocationTracker.getInstance(this.context).getLastLocation(this.context);
            long[] traffic = this.readTraffic();
            double latitude = 0.0D;
            if(location != null) {
                latitude = location.getLatitude();
            }

            double longitude = 0.0D;
            if(location != null) {
                longitude = location.getLongitude();
            }

            // Existing entries keep their totals and only increase connectionCount; new ones start
            // at zero with the location of the first connection.
            ConnectedNetworkEntry entry = ConnectedNetworkDao.findByBssid(this.context, this.connectedBssid);
            if(entry != null) {
                Logger.debug("MetricsAgent.class", "connectedNetworkBegin TimeTotal(): " + entry.timeTotal);
                ++entry.connectionCount;
            } else {
                entry = new ConnectedNetworkEntry();
                entry.bssid = current.bssid;
                entry.ssid = current.ssid;
                entry.connectionCount = 1;
                entry.dataTotal = 0L;
                entry.timeTotal = 0L;
                entry.latitude = latitude;
                entry.longitude = longitude;
                entry.savedNetwork = AutoConnectAgent.isSavedNetwork(SdkSettings.getContext(), current.ssid);
                entry.type = String.valueOf(current.getType());
            }

            // Signal statistics are per session and reset on every begin.
            entry.signalSum = 0L;
            entry.signalSamples = 0;
            entry.maxSignal = -100;
            Logger.debug("MetricsAgent.class", "connectedNetworkBegin setFirstConnectionTime(): " + timestamp);
            // All byte and time slots start equal, so the first delta in endConnection is measured
            // from this moment; for example, readings of 4,000 received and 1,000 sent put 5,000
            // in each total slot.
            long totalBytes = traffic[0] + traffic[1];
            entry.firstTotalBytes = totalBytes;
            entry.firstConnectionTime = timestamp;
            entry.previousUpdateTime = timestamp;
            entry.lastUpdateTime = timestamp;
            entry.previousTotalBytes = totalBytes;
            entry.totalBytes = totalBytes;
            Logger.debug("MetricsAgent.class", "connectedNetworkBegin bssid: " + entry.bssid);
            Logger.debug("MetricsAgent.class", "connectedNetworkBegin addNetworksConnected");
            ConnectedNetworkDao.save(this.context, entry);
            Logger.info("MetricsAgent.class", "Delete BlackList Network from DB (3): " + current.ssid + " - " + current.bssid);

            // A network being collected is removed from the captive-network table.
            CaptiveNetworkDao.deleteByBssid(this.context, current.bssid);

            String bssid = this.connectedBssid;
            // NetworkDetails fields follow the metricsData columns: name holds the bssid, category
            // the ssid, updatedTime and createdTime the start and end times, facebookId the
            // identifier, bssid the server id and connected the ended flag.
            NetworkDetails details = new NetworkDetails();
            details.name = bssid;
            details.category = ssid;
            details.updatedTime = timestamp;
            // endConnection rebuilds this key as bssid plus firstConnectionTime, which holds the
            // same timestamp, to find the record again.
            details.facebookId = bssid + timestamp;
            details.timestamps = traffic;
            details.latitude = location != null ? location.getLatitude() : 0.0D;
            details.longitude = location != null ? location.getLongitude() : 0.0D;
            SdkSettings.UserProfile profile = SdkSettings.getUserProfile(this.context);
            if(profile != null) {
                details.picture = profile.mail;
                if(profile.locale != null) {
                    details.venueName = profile.locale.getCountry();
                    details.venueCategory = profile.locale.getLanguage();
                }

                details.status = profile.age;
            }

            MetricsDataDao.save(this.context, details);
            Context context = this.context;
            WifiConnectUtils.removeMetricsNeverClosed(context);
            WifiConnectUtils.removeExpiredNetworks(context);
            // Only one start upload runs at a time; if one is in flight, this record waits for a
            // later restore pass.
            if(this.uploadThread == null) {
                this.uploadSession(details, timestamp, false);
            }
        }

    }

    /**
     * Posts a session-start request on a new thread when stats are enabled and a network is
     * reachable; no thread is created while one is running. Before the request it sends a pending
     * ad-consent answer if data permission is granted. On success the returned id is stored in the
     * record's bssid slot; a JSON failure, or a 422 or 403 reply, deletes the record. connectTime
     * is not read.
     */
    final synchronized void uploadSession(final NetworkDetails details, final long connectTime, final boolean end) {
        if(this.context != null && isNetworkAvailable(this.context) && this.uploadThread == null) {
            this.uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (SdkSettings.hasDataPermission(context) && !SdkSettings.isResponseSent()) {
                        if (SdkSettings.getPositiveResponse() != null) {
                            new AdConsentRequest(context, 0L, SdkIdentity.getAdsId()).accept();
                        } else if (SdkSettings.getNegativeResponse() != null) {
                            new AdConsentRequest(context, 0L, SdkIdentity.getAdsId()).revoke();
                        }
                    }
                    ApiResponse response = new ConnectionStartRequest(context, details).connect();
                    if (response != null && response.isSuccessful()) {
                        try {
                            int sessionId = Integer.parseInt(response.json.get("id").toString());
                            if (sessionId != 0) {
                                // Reloads the stored copy by identifier, so the server id is saved
                                // on the persisted record and not only on the passed object.
                                NetworkDetails restored = MetricsDataDao.findByIdentifier(context, details.facebookId);
                                if (restored != null) {
                                    restored.bssid = String.valueOf(sessionId);
                                    MetricsDataDao.save(context, restored);
                                }

                                // For a session that has already ended, the end is sent right
                                // away; this runs before uploadThread is cleared, so the thread
                                // check in sendSession passes.
                                if (end) {
                                    sendSession(restored);
                                }
                            }

                            // A configuration hash header, when present, is recorded through
                            // ApiInit.
                            if (response.headers() != null && response.headers().get("X-Dorrera-Configuration-Hash") != null) {
                                ApiInit.recordInit(context, response.headers().get("X-Dorrera-Configuration-Hash"));
                            }
                        } catch (JSONException ex) {
                            MetricsDataDao.deleteByIdentifier(context, details.facebookId);
                        } finally {
                            uploadThread = null;
                        }
                    } else if (response != null && (response.statusCode() == 422 || response.statusCode() == 403)) {
                        MetricsDataDao.deleteByIdentifier(context, details.facebookId);
                    }

                    uploadThread = null;
                }
            });
            if(this.uploadThread.getState() == Thread.State.NEW) {
                this.uploadThread.start();
            }
        }

    }

    /**
     * Sends an ended session and reports whether the record is settled. Success or a 422, 404 or
     * 403 reply deletes the record; any other reply keeps it for a later restore pass and returns
     * false. The send is skipped, returning true, unless the record is marked ended, has a nonzero
     * createdTime and one of the three worker threads is set, which holds when it is called from
     * those threads. disconnectThread is cleared on every call.
     */
    private synchronized boolean sendSession(NetworkDetails details) {
        boolean hasFinished = true;
        if(this.context != null && isNetworkAvailable(this.context) && details.connected && details.createdTime != 0L && (this.disconnectThread != null || restoreThread != null || this.uploadThread != null)) {
            ApiResponse response = (new ConnectionApi(this.context, details)).sendConnection();
            if(response != null && response.isSuccessful()) {
                MetricsDataDao.deleteByIdentifier(this.context, details.facebookId);
            } else if(response != null && (response.statusCode() == 422 || response.statusCode() == 404 || response.statusCode() == 403)) {
                MetricsDataDao.deleteByIdentifier(this.context, details.facebookId);
            } else {
                hasFinished = false;
            }
        }

        this.disconnectThread = null;
        return hasFinished;
    }

    /**
     * Same creation as getInstance, without returning the instance.
     */
    public static void initialize(Context context) {
        if(context == null) {
            throw new NullPointerException();
        } else {
            synchronized(LOCK) {
                if(instance == null) {
                    instance = new MetricsAgent(context);
                }

            }
        }
    }

    /**
     * Passes a newly reported connection to AutoConnectAgent only when no session is open, the
     * BSSID and SSID are real, and the security type is supported. EAP networks also need stored
     * PEAP identities, or the matching enterprise SSID with an identity and password, and the SSID
     * must have no no-removed mark.
     */
    public static void tryStartMetrics(Context context, me.dorrera.wifi.model.ConnectionStatus status) {
        if(!isCollecting() && status != null && status.wifiDirectConnected && status.bssid != null && !status.bssid.equals("00:00:00:00:00:00") && !status.ssid.equals("0x")) {
            if(SdkSettings.supportsSecurity(status.security.type) && (status.security.type != SecurityType.EAP || SdkSettings.getPeapMvcIdentity() != null && SdkSettings.getPeapMccIdentity() != null || SdkSettings.getEnterpriseSsid() != null && SdkSettings.getEnterpriseSsid().equals(status.ssid) && SdkSettings.getPeapIdentity() != null && SdkSettings.getPeapPassword() != null)) {
                String ssid = status.ssid;
                if(NoRemovedNetworkDb.getNoRemoved(context, ssid) == null) {
                    boolean isDorreraNetwork = true;
                    NetworkItem currentNetwork = NetworkItem.createNetwork(context, status);
                    // From API 23 on, only a configuration whose creatorName equals this app's
                    // name qualifies; below that, every network qualifies.
                    if(Build.VERSION.SDK_INT >= 23) {
                        isDorreraNetwork = false;
                        List<WifiConfiguration> networks = ConnectionStatus.getInstance(context).getWifiManager().getConfiguredNetworks();
                        if(networks != null) {
                            for(WifiConfiguration wc : networks) {
                                if(currentNetwork.networkId == wc.networkId) {
                                    String creatorName;
                                    try {
                                        // creatorName is not part of the public WifiConfiguration API
                                        creatorName = (String)WifiConfiguration.class.getField("creatorName").get(wc);
                                        String appName = SdkSettings.getAppName(context);
                                        if(creatorName != null && appName != null && creatorName.equals(appName)) {
                                            isDorreraNetwork = true;
                                        }
                                    } catch (IllegalAccessException accessException) {
                                        Logger.error("MetricsAgent", "checkIfStartMetrics IllegalAccessException: " + accessException);
                                    } catch (NoSuchFieldException fieldException) {
                                        Logger.error("MetricsAgent", "checkIfStartMetrics NoSuchFieldException: " + fieldException);
                                    }
                                }
                            }
                        }
                    }

                    if(isDorreraNetwork) {
                        AutoConnectAgent agent = AutoConnectAgent.getInstance(context);
                        // A connection starts only when AutoConnectAgent has no connection or
                        // connect thread in progress.
                        if(agent.wifiConnect == null && agent.connectThread == null) {
                            AutoConnectAgent.getInstance(context).connectToBestNetwork(currentNetwork);
                        }
                    }
                }
            }
        }

    }

    /**
     * Writes the collecting pair to memory and preferences; passing null clears both, since
     * putting a null string removes the key.
     */
    private static void saveCollectingPrivate(String bssid, String ssid) {
        collectingBssid = bssid;
        collectingSsid = ssid;
        Context context = SdkSettings.getContext();
        if(context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(SdkSettings.getPrefsName(context), 0).edit();
            editor.putString("me.dorrera.sdk.bssid.collecting", bssid);
            editor.putString("me.dorrera.sdk.ssid.collecting", ssid);
            editor.apply();
        }

    }

    /**
     * True only while both SSID and BSSID are known, from the fields or from preferences.
     */
    public static boolean isCollecting() {
        return getCollectingSsid() != null && getCollectingBssid() != null;
    }

    public static boolean isCollectingExtra() {
        return getCollectingSsidExtra() != null && getCollectingBssidExtra() != null;
    }

    /**
     * Falls back to preferences only when the field is null, so state saved before a process
     * restart is still seen; the value read is not cached back into the field, and the three
     * getters below work the same way.
     */
    public static String getCollectingBssid() {
        if(collectingBssid != null) {
            return collectingBssid;
        }
        Context context = SdkSettings.getContext();
        return context != null?context.getSharedPreferences(SdkSettings.getPrefsName(context), 0).getString("me.dorrera.sdk.bssid.collecting", null):collectingBssid;
    }

    public static String getCollectingSsid() {
        if(collectingSsid != null) {
            return collectingSsid;
        }
        Context context = SdkSettings.getContext();
        return context != null?context.getSharedPreferences(SdkSettings.getPrefsName(context), 0).getString("me.dorrera.sdk.ssid.collecting", null):collectingSsid;
    }

    public static String getCollectingBssidExtra() {
        if(collectingBssidExtra != null) {
            return collectingBssidExtra;
        }
        Context context = SdkSettings.getContext();
        return context != null?context.getSharedPreferences(SdkSettings.getPrefsName(context), 0).getString("me.dorrera.sdk.bssid.collecting.extra", null):collectingBssidExtra;
    }

    public static String getCollectingSsidExtra() {
        if(collectingSsidExtra != null) {
            return collectingSsidExtra;
        }
        Context context = SdkSettings.getContext();
        return context != null?context.getSharedPreferences(SdkSettings.getPrefsName(context), 0).getString("me.dorrera.sdk.ssid.collecting.extra", null):collectingSsidExtra;
    }

    /**
     * Returns the two byte counts, received then sent, from the remembered source. In DETECT mode
     * it tries total, per-UID and per-interface counters and keeps the first with a positive sum;
     * for example, {0,0} from totals and then {1200,300} per UID picks PROC. The chosen source is
     * saved, so later calls read it directly; if every source reports zero, UNSUPPORTED is saved
     * and later calls return {0,0}.
     */
    private long[] readTraffic() {
        if(this.trafficMethod == null) {
            this.trafficMethod = TrafficStatsReader.ByteCountSource.fromCode(this.context.getSharedPreferences("me.dorrera.sdk.pref.metrics", 0).getInt("me.dorrera.sdk.method", 0));
        }

        new TrafficStatsReader();
        TrafficStatsReader.ByteSample sample;
        long[] bytes;
        switch (this.trafficMethod) {
            case TRAFFIC_STATS:
                bytes = TrafficStatsReader.readTotalTraffic();
                sample = new TrafficStatsReader.ByteSample(bytes, TrafficStatsReader.ByteCountSource.TRAFFIC_STATS);
                break;
            case PROC:
                bytes = TrafficStatsReader.readUidTraffic();
                sample = new TrafficStatsReader.ByteSample(bytes, TrafficStatsReader.ByteCountSource.PROC);
                break;
            case SYS:
                bytes = TrafficStatsReader.readInterfaceTraffic();
                sample = new TrafficStatsReader.ByteSample(bytes, TrafficStatsReader.ByteCountSource.SYS);
                break;
            case DETECT:
                // try each source in turn and keep the first one that reports traffic
                bytes = TrafficStatsReader.readTotalTraffic();
                if(bytes[0] + bytes[1] > 0L) {
                    sample = new TrafficStatsReader.ByteSample(bytes, TrafficStatsReader.ByteCountSource.TRAFFIC_STATS);
                } else {
                    bytes = TrafficStatsReader.readUidTraffic();
                    if(bytes[0] + bytes[1] > 0L) {
                        sample = new TrafficStatsReader.ByteSample(bytes, TrafficStatsReader.ByteCountSource.PROC);
                    } else {
                        bytes = TrafficStatsReader.readInterfaceTraffic();
                        if(bytes[0] + bytes[1] > 0L) {
                            sample = new TrafficStatsReader.ByteSample(bytes, TrafficStatsReader.ByteCountSource.SYS);
                        } else {
                            bytes = new long[]{0L, 0L};
                            sample = new TrafficStatsReader.ByteSample(bytes, TrafficStatsReader.ByteCountSource.UNSUPPORTED);
                        }
                    }
                }
                break;
            default:
                bytes = new long[]{0L, 0L};
                sample = new TrafficStatsReader.ByteSample(bytes, TrafficStatsReader.ByteCountSource.UNSUPPORTED);
        }


        if(sample.source != this.trafficMethod) {
            this.trafficMethod = sample.source;
            this.context.getSharedPreferences("me.dorrera.sdk.pref.metrics", 0).edit().putInt("me.dorrera.sdk.method", this.trafficMethod.code).apply();
        }

        // Negative readings are clamped to zero per slot, e.g. {-5, 800} becomes {0, 800}.
        if(sample.bytes[0] < 0L) {
            String message = "counted negative bytes with method " + this.trafficMethod;
            // built but never thrown
            new Exception(message);
            sample.bytes[0] = 0L;
        }

        if(sample.bytes[1] < 0L) {
            String message = "counted negative bytes with method " + this.trafficMethod;
            new Exception(message);
            sample.bytes[1] = 0L;
        }

        return sample.bytes;
    }

    static void restoreThreadClear() {
        restoreThread = null;
    }

    /**
     * Closes the open session: cancels AutoConnectAgent's ping and captive timers, moves the
     * collecting pair to the extra pair, removes the network's saved configuration, computes this
     * session's deltas and queues the record for sending. Does nothing when no session is open.
     */
    final synchronized void endConnection() {
        if(isCollecting()) {
            if(AutoConnectAgent.pingHandler != null && AutoConnectAgent.pingTimeout != null) {
                AutoConnectAgent.pingHandler.removeCallbacks(AutoConnectAgent.pingTimeout);
            }

            if(AutoConnectAgent.captiveHandler != null && AutoConnectAgent.captiveTimeout != null) {
                AutoConnectAgent.captiveHandler.removeCallbacks(AutoConnectAgent.captiveTimeout);
            }

            String ssid = getCollectingSsid();
            String bssid = getCollectingBssid();
            if(this.context == null) {
                this.context = SdkSettings.getContext();
            }

            // Collecting is cleared before the rest runs, so the nested endConnection call below
            // sees no open session and returns at once.
            saveCollectingPrivate(null, null);
            saveCollecting(bssid, ssid);
            if(bssid != null && ssid != null && this.context != null) {
                Context currentContext = this.context;
                if(currentContext != null && Session.observer != null) {
                    currentContext.getSharedPreferences(SdkSettings.getPrefsName(currentContext), 0).edit().remove("me.dorrera.sdk.connect.ssid").apply();
                    getInstance(currentContext).endConnection();
                }

                // The cached connection status is refreshed before configured networks are read.
                ConnectionStatus.getInstance(this.context).updateConnectionStatus();

                WifiManager wm = ConnectionStatus.getInstance(this.context).getWifiManager();
                if(wm != null) {
                    List<WifiConfiguration> configuredNetworks = wm.getConfiguredNetworks();
                    if(configuredNetworks != null) {
                        for(WifiConfiguration wc : configuredNetworks) {
                            if(wc != null && wc.SSID != null) {
                                String ssidNoQuotes = ConnectionUtils.stripQuotes(wc.SSID);
                                // Configured SSIDs are compared without their quotes; when a
                                // matching configuration is removed, the extra pair is cleared
                                // too.
                                if(ssidNoQuotes != null && ssidNoQuotes.equals(ssid)) {
                                    AutoConnectAgent.lastBssid = bssid;
                                    if(AutoConnectAgent.removeNetwork(this.context, wc, bssid)) {
                                        saveCollecting(null, null);
                                    }
                                }
                            }
                        }
                    }
                }

                if(bssid != null) {
                    if(this.context == null) {
                        this.context = SdkSettings.getContext();
                    }

                    long connectTime = System.currentTimeMillis();
                    long[] traffic = this.readTraffic();
                    long totalBytes = traffic[0] + traffic[1];
                    if(this.context != null) {
                        // The first snapshot holds the values from begin or from the last update;
                        // with none stored, no entry exists and updateConnectedNetwork changes
                        // nothing.
                        Snapshot previous = this.loadSnapshot(bssid);
                        if(previous != null) {
                            updateConnectedNetwork(this.context, bssid, totalBytes, previous.totalBytes, connectTime, previous.lastUpdateTime, previous.rxBytes, traffic[0], previous.txBytes, traffic[1]);
                        } else {
                            updateConnectedNetwork(this.context, bssid, totalBytes, totalBytes, connectTime, connectTime, traffic[0], traffic[0], traffic[1], traffic[1]);
                        }
                    }

                    // Reloaded after the update, so the previous slots hold the earlier reading
                    // and the current slots this one; for example, a begin at 1,000 ms and an end
                    // at 601,000 ms yield a size of 600,000.
                    Snapshot snapshot = this.loadSnapshot(bssid);
                    if(snapshot != null) {
                        long startTime = snapshot.firstConnectionTime;
                        NetworkDetails metricsData = null;
                        if(bssid != null && startTime != 0L) {
                            String appendedIdentifier = bssid + startTime;
                            metricsData = MetricsDataDao.findByIdentifier(this.context, appendedIdentifier);
                        }

                        if(metricsData != null) {
                            long totalConnectionTime = snapshot.lastUpdateTime - snapshot.previousUpdateTime;

                            // The session's received-plus-sent bytes go in lastUpdate, clamped to
                            // zero if the counter went backwards; for example, 5,000 before and
                            // 12,000 now gives 7,000. endTime gets the sent-bytes delta.
                            metricsData.lastUpdate = snapshot.totalBytes >= snapshot.previousTotalBytes?snapshot.totalBytes - snapshot.previousTotalBytes:0L;
                            metricsData.endTime = snapshot.txBytes - snapshot.previousTxBytes;
                            metricsData.timestamps = traffic;
                            metricsData.size = totalConnectionTime;
                            metricsData.updatedTime = snapshot.previousUpdateTime;
                            metricsData.createdTime = snapshot.lastUpdateTime;
                            // The day key defaults to true in preferences and is written false on
                            // first use, so later qualifying sessions on that day read false and
                            // leave active unset.
                            if(metricsData.lastUpdate >= 50000L) {
                                // flag only the first session of each UTC day
                                long day = snapshot.lastUpdateTime;
                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY);
                                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                                String dayString = format.format(Long.valueOf(day));
                                boolean hasData;
                                if(this.dateFlags.containsKey(dayString)) {
                                    hasData = this.dateFlags.get(dayString).booleanValue();
                                } else {
                                    SharedPreferences prefs = this.context.getSharedPreferences(SdkSettings.getPrefsName(this.context), 0);
                                    hasData = prefs.getBoolean(dayString, true);
                                    if(hasData) {
                                        prefs.edit().putBoolean(dayString, false).apply();
                                        this.dateFlags.put(dayString, Boolean.valueOf(false));
                                    }
                                }

                                if(hasData) {
                                    metricsData.active = true;
                                }
                            }

                            // connected marks the record as ended, which sendSession and the
                            // restore pass both require.
                            metricsData.connected = true;
                            Logger.debug("MetricsAgent.class", "connectedNetworkEnd");
                            ConnectedNetworkEntry conn = ConnectedNetworkDao.findByBssid(this.context, bssid);
                            if(conn != null) {
                                // dataTotal and timeTotal already hold this session's deltas,
                                // added by updateConnectedNetwork above.
                                if(totalBytes > 0L && totalConnectionTime > 0L) {
                                    Logger.debug("MetricsAgent.class", "connectedNetworkEnd addNetworksConnected");
                                    ConnectedNetworkDao.save(this.context, conn);
                                }
                            }

                            // With stats level 0 the record is deleted instead of kept or sent.
                            if(SdkSettings.getStatsLevel(this.context) == 0 && metricsData.facebookId != null) {
                                MetricsDataDao.deleteByIdentifier(this.context, metricsData.facebookId);
                            } else {
                                MetricsDataDao.save(this.context, metricsData);
                                // Only a record that already has a server id is sent now; one
                                // without an id waits for the restore pass to upload it first.
                                if(metricsData.bssid != null && this.disconnectThread == null) {
                                    final NetworkDetails session = metricsData;
                                    this.disconnectThread = new Thread(new Runnable() {
                                        public void run() {
                                            MetricsAgent.this.sendSession(session);
                                        }
                                    });
                                    if(this.disconnectThread.getState() == Thread.State.NEW) {
                                        this.disconnectThread.start();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * With stats enabled and no pass running, reloads every stored record on a new thread: records
     * without a server id get a start upload if none is running, and ended records with one are
     * sent. restoreThread stays set during the pass, so the thread check in sendSession passes.
     */
    public final void startRestore() {
        if(SdkSettings.getStatsLevel(this.context) > 0 && restoreThread == null) {
            restoreThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    List<NetworkDetails> details = MetricsDataDao.loadAll(context);
                    if(details != null) {
                        for(NetworkDetails detail : details) {
                            if(detail != null) {
                                // While one upload runs, later records without an id are left for
                                // the next pass.
                                if(detail.bssid == null && uploadThread == null) {
                                    uploadSession(detail, detail.updatedTime, false);
                                } else if(detail.bssid != null && detail.connected) {
                                    sendSession(detail);
                                }
                            }
                        }
                    }

                    MetricsAgent.restoreThreadClear();
                }
            });
            if(restoreThread.getState() == Thread.State.NEW) {
                restoreThread.start();
            }
        }

    }

    /**
     * Stats must be enabled; with cellular allowed any active network counts, otherwise
     * ConnectionStatus decides through isOnline.
     */
    private static boolean isNetworkAvailable(Context context) {
        return SdkSettings.getStatsLevel(context) > 0 && (SdkSettings.isCellularAccessAllowed(context)?((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo() != null:ConnectionStatus.getInstance(context).isOnline());
    }

    /**
     * Plain copy of the counters stored for one BSSID, read by endConnection to compute deltas.
     */
    private final class Snapshot {
        long rxBytes;
        long previousRxBytes;
        long txBytes;
        long previousTxBytes;
        long previousTotalBytes;
        long lastUpdateTime;
        long previousUpdateTime;
        long totalBytes;
        long firstConnectionTime;

        private Snapshot() {
        }
    }
}
