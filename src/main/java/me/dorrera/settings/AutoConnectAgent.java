/*
 * Filters, scores and connects to scanned Wi-Fi networks, and checks the current connection with
 * captive-portal and ping tests while metrics are being collected. One instance, created under
 * LOCK by start or getInstance, registers with NetworkUpdateAgent. Each onUpdate that has a
 * network list, while autoconnect is enabled, reaches connectToBestNetwork, which runs the filter
 * chain, scorer and selector on a background thread and gives the winner to a WifiConnect. Results
 * come back through onNetworkAdded, onResult and onPingResponseReceived, which route to
 * handleConnected or handleFailure. The fields wifiConnect, captiveTest, pingTest and
 * connectThread act as busy markers, and shared preferences hold the autoconnect flag, the SSID
 * being connected and a removed-SSID key.
 */
package me.dorrera.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.dorrera.wifi.ConnectionStatus;
import me.dorrera.wifi.model.WifiNetwork;
import me.dorrera.wifi.security.DisconnectResult;
import me.dorrera.wifi.security.ConnectionUtils;
import me.dorrera.wifi.security.SuccessResult;
import me.dorrera.wifi.security.SecurityType;
import me.dorrera.wifi.security.SimChecker;
import me.dorrera.logging.Logger;
import me.dorrera.resources.ResourceIds;
import me.dorrera.f.filter.BlacklistFilter;
import me.dorrera.f.filter.ClosedNoPasswordFilter;
import me.dorrera.f.filter.EmptySsidFilter;
import me.dorrera.f.filter.GreylistFilter;
import me.dorrera.f.filter.ListedSsidFilter;
import me.dorrera.f.filter.LocationFilter;
import me.dorrera.f.filter.NotCurrentSsidFilter;
import me.dorrera.f.filter.RegexFilter;
import me.dorrera.f.filter.RssiFilter;
import me.dorrera.f.filter.SessionListFilter;
import me.dorrera.f.filter.SsidListFilter;
import me.dorrera.f.filter.SsidPrefixFilter;
import me.dorrera.f.filter.UnsupportedSecurityFilter;
import me.dorrera.f.model.NetworkChangeListener;
import me.dorrera.f.model.NetworkItem;
import me.dorrera.f.model.NetworkStatus2;
import me.dorrera.f.model.NetworkUpdateAgent;
import me.dorrera.f.model.NetworkUpdateAgent.UpdateType;
import me.dorrera.f.model.WifiConnectUtils;
import me.dorrera.database.CaptiveNetworkDao;
import me.dorrera.database.ConnectedNetworkDao;
import me.dorrera.database.ConnectedNetworkEntry;
import me.dorrera.database.NetworkInfo2;
import me.dorrera.database.NoRemovedNetworkDb;
import me.dorrera.database.NoRemovedEntry;

/**
 * Singleton agent that filters and scores the scanned networks, connects to the best one
 * and runs captive portal and ping tests on the current connection.
 */
public final class AutoConnectAgent implements CaptivePortalTester.ResultListener, PingTestThread.PingTestCallback, NetworkUpdateAgent.UpdateListener, NetworkChangeListener {
    /**
     * Application context taken from SdkIdentity and used for every system-service and preferences
     * call, including those made by ConnectBestRunnable through this field.
     */
    public final Context appContext;
    /**
     * Built once in the constructor from the settings read at that moment; later changes to those
     * settings do not change the chain of an existing instance.
     */
    private final ConnectionFilter filters;
    /**
     * Picks one network from the filtered list given a snapshot of the current connection; a null
     * result means the connection stays as it is.
     */
    private final ConnectionSelector bestNetworkSelector;
    /**
     * Rewrites the score of each filtered item in place before selection.
     */
    private final ConnectionScorer influenceCalculator;

    /**
     * BSSID recorded by removeNetwork as the next target and cleared by handleConnected;
     * connectToBestNetwork uses it with ConnectedNetworkDao to hold off reconnecting to the same
     * BSSID for one minute after its first connection.
     */
    public static String lastBssid = null;

    /**
     * Connection attempt in progress; while non-null, connectToBestNetwork skips new attempts.
     * Cleared by onNetworkAdded, handleFailure and internalStop.
     */
    WifiConnect wifiConnect;
    /**
     * Ping test in progress, set by testPing and cleared by onPingResponseReceived; while set, new
     * connection attempts and checkConnectivity both wait.
     */
    PingTestThread pingTest;
    /**
     * Captive-portal test in progress, set by testCaptive and cleared by onResult or internalStop;
     * it blocks new attempts the same way pingTest does.
     */
    CaptivePortalTester captiveTest;

    /**
     * Guard for the background connect thread: while non-null, the three-argument
     * connectToBestNetwork returns at once, so every exit path of that thread has to set it back
     * to null.
     */
    Thread connectThread;

    /**
     * Hold-off window after a network's first connection, during which connectToBestNetwork does
     * not reconnect to lastBssid.
     */
    public static final long ONE_MINUTE_MILLIS = 60000l;
    /**
     * Start delay handed to each PingTestThread.
     */
    private static final long FOUR_SECONDS_MILLIS = 4000l;

    public static boolean debug = false;

    /**
     * Start time of the last ping test; a new test within the configured interval is skipped
     * unless the RSSI is at or below the minimum allowed.
     */
    private long lastPingTestTime;
    /**
     * Start time of the last captive-portal test, throttled in the same way as lastPingTestTime.
     */
    private long lastCaptiveTestTime;

    /**
     * Adds the filters in the order written, with some added only when the matching SDK setting
     * holds at construction time.
     */
    private AutoConnectAgent(Context context) {
        super();
        appContext = SdkIdentity.getAppContext(context);
        filters = new ConnectionFilter();
        filters.addFilter(new UnsupportedSecurityFilter());
        filters.addFilter(new ListedSsidFilter());
        // Networks with empty SSIDs are filtered out only when hidden networks are not managed.
        if (!SdkSettings.isManageHiddenNetwork(context)) {
            filters.addFilter(new EmptySsidFilter());
        }
        // The current-SSID filter is used only when an enterprise SSID is configured.
        if (SdkSettings.getEnterpriseSsid() != null) {
            filters.addFilter(new NotCurrentSsidFilter());
        }
        filters.addFilter(new RssiFilter(context));
        filters.addFilter(new BlacklistFilter(context));
        // These list-based filters rely on the SSID lists that LoadResourcesTask fills; onUpdate
        // runs that task before connecting under this same OPEN condition.
        if (SdkSettings.supportsSecurity(SecurityType.OPEN)) {
            filters.addFilter(new SessionListFilter());
            filters.addFilter(new SsidPrefixFilter());
            filters.addFilter(new RegexFilter(context));
            filters.addFilter(new SsidListFilter());
        }
        filters.addFilter(new GreylistFilter(context));
        // The closed-without-password filter is added only when WEP is among the supported
        // security types.
        if (SdkSettings.supportsSecurity(SecurityType.WEP)) {
            filters.addFilter(new ClosedNoPasswordFilter());
        }
        // The location filter is added only when a country filter is configured.
        if (SdkSettings.getCountryFilter() != null) {
            filters.addFilter(new LocationFilter(context));
        }
        bestNetworkSelector = new ConnectionSelector();
        influenceCalculator = new ConnectionScorer();
    }

    /**
     * Monitor guarding creation of instance in start and getInstance, and the internalStop call in
     * stop.
     */
    private static final Object LOCK = new Object();
    /**
     * Lazily created singleton; once created it is reused by every later start and getInstance
     * call.
     */
    public static AutoConnectAgent instance;

    /** Set while an INIT request of ApiInit is in flight. */
    public static boolean initInProgress;

    /**
     * Cancels the pending periodic scan before taking the lock, then ends any in-flight connection
     * attempt and captive test of the existing instance; with no instance only the scan is
     * cancelled.
     */
    public static void stop() {
        Logger.debug("AutoConnectAgent.class", "stop");
        if (scanHandler != null && scanRunnable != null) {
            scanHandler.removeCallbacks(scanRunnable);
        }
        synchronized (LOCK) {
            if (instance != null) {
                instance.internalStop();
            }
        }

    }

    /**
     * Each field is copied to a local and set to null before the object is ended or cancelled. If
     * ending the attempt reports back through onNetworkAdded, that callback then finds wifiConnect
     * null and skips its handling.
     */
    private void internalStop() {
        Logger.debug("AutoConnectAgent.class", "internalStop");
        WifiConnect wifiConnect = this.wifiConnect;
        this.wifiConnect = null;
        if (wifiConnect != null && wifiConnect.ended == false) {
            wifiConnect.endTest(NetworkStatus2.TEST_INTERRUPTED);
        }
        CaptivePortalTester captiveTest = this.captiveTest;
        this.captiveTest = null;
        if (captiveTest != null) {
            captiveTest.cancel();
        }
    }

    /**
     * Throws on a null context. Does nothing unless autoconnect is enabled in the SDK settings;
     * otherwise it creates the instance if needed and registers it with NetworkUpdateAgent on
     * every call.
     */
    public static void start(Context context) {
        Logger.debug("AutoConnectAgent.class", "start");
        if (context == null) {
            throw new NullPointerException();
        }
        synchronized (LOCK) {
            if (SdkSettings.isAutoConnectEnabled(context)) {
                if (instance == null) {
                    instance = new AutoConnectAgent(context);
                }
                instance.internalStart();
            }
        }
    }

    private void internalStart() {
        Logger.debug("AutoConnectAgent.class", "internalStart");
        NetworkUpdateAgent.getInstance(appContext).addListener(this);
    }

    /**
     * Time of the last scan started by the scan or removal runnables; onNetworkRemoved only
     * schedules a retry scan once enough time has passed since it.
     */
    static long lastScanTime;
    /**
     * Handler for the periodic scan posted from onUpdate; stop and the next UPDATE_SCAN remove its
     * pending runnable.
     */
    private static Handler scanHandler;
    private static Runnable scanRunnable;

    /**
     * Drops the SSID from the removal-failure table when given, and always deletes the
     * removed-SSID key from preferences.
     */
    public static void clearRemovedSsid(Context context, String removedSsid) {
        if (removedSsid != null) {
            NoRemovedNetworkDb.removeNoRemoved(context, removedSsid);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(SdkSettings.getPrefsName(context), Context.MODE_PRIVATE).edit();
        editor.remove("me.dorrera.sdk.ssid.removed");
        editor.apply();
    }


    /**
     * Starts a single connectivity test on the current connection, only while metrics are
     * collected, no captive or ping test is running, and the connected BSSID equals the collecting
     * BSSID. getInstance creates the agent if it does not exist yet.
     */
    public static void checkConnectivity(Context context, me.dorrera.wifi.model.ConnectionStatus currentStatus) {
        Logger.debug("MetricsAgent.class", "checkIfTestConnectivity");
        Logger.debug("MetricsAgent.class", "checkIfTestConnectivity MetricsAgent.isCollecting(): " + MetricsAgent.isCollecting());
        Logger.debug("MetricsAgent.class", "checkIfTestConnectivity captiveTest != null: "
                + (getInstance(context).captiveTest != null));
        Logger.debug("MetricsAgent.class", "checkIfTestConnectivity pingTest != null : "
                + (getInstance(context).pingTest != null));
        if (MetricsAgent.isCollecting() && getInstance(context).captiveTest == null && getInstance(context).pingTest == null) {

            String collectingBSSID = MetricsAgent.getCollectingBssid();

            Logger.debug("MetricsAgent.class", "checkIfTestConnectivity collectingBSSID: " + collectingBSSID);

            if (currentStatus != null && currentStatus.wifiDirectConnected) {
                Logger.debug("MetricsAgent.class", "checkIfTestConnectivity current.wifiConnected: " + currentStatus.wifiDirectConnected);
                Logger.debug("MetricsAgent.class", "checkIfTestConnectivity current.bssid: " + currentStatus.bssid);
                if (collectingBSSID != null && currentStatus.bssid != null && collectingBSSID.equals(currentStatus.bssid)) {
                    NetworkItem currentConnection = NetworkItem.createNetwork(context, currentStatus);
                    // Below Lollipop with ping enabled the ping test is used; in every other case
                    // the captive-portal test runs.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && SdkSettings.isPingEnabled(context)) {
                        Logger.debug("MetricsAgent.class", "checkIfTestConnectivity testPing");
                        getInstance(context).testPing(currentConnection);
                    } else {
                        Logger.debug("AutoConnectAgent.class", "checkIfTestConnectivity testCaptive");
                        getInstance(context).testCaptive(currentConnection);
                    }
                }
            }
        }
    }
	
    /**
     * Keeps the persisted autoconnect flag in step with the scan. Enabled: connecting to an
     * unsupported security type outside collection disables it; a saved SSID in range disables it,
     * and also forgets the current network when it matches the collecting SSID and BSSID, or ends
     * the metrics connection when not collecting; being connected to a saved SSID disables it as
     * well. Disabled: when the SDK setting allows it and no saved SSID is in range, it is
     * re-enabled and the agent started. Nothing happens while Wi-Fi is off.
     */
    public static void checkAutoconnect(final Context context, me.dorrera.wifi.model.ConnectionStatus currentStatus, List<WifiNetwork> mWlanResults) {
        if (ConnectionStatus.getInstance(context).isWifiEnabled()) {

            if (isAutoconnectEnabled(context)) {
                Logger.debug("AutoConnectAgent", "checkIfStartAutoconnect -1");
                // When wifiDirectConnected is true, security is dereferenced, so a connected
                // status has to carry a non-null security.
                if (currentStatus != null && currentStatus.wifiDirectConnected && !SdkSettings.supportsSecurity(currentStatus.security.type) && !MetricsAgent.isCollecting()) {
                    setAutoconnectEnabled(context, false);
                    Logger.debug("AutoConnectAgent", "checkIfStartAutoconnect -1-1");
                } else {
                    // isSavedNetworkAll already writes the flag as disabled for each saved SSID it
                    // finds, before any branch below runs.
                    if (isSavedNetworkAll(context, mWlanResults)) {
                        Logger.debug("AutoConnectAgent", "checkIfStartAutoconnect -2");
                        if(MetricsAgent.isCollecting()){
                            Logger.debug("AutoConnectAgent", "checkIfStartAutoconnect -3");
                            String collectingSsid = MetricsAgent.getCollectingSsid();
                            String collectingBssid = MetricsAgent.getCollectingBssid();
                            if (currentStatus != null && collectingSsid != null && collectingBssid != null
                                    && currentStatus.ssid != null && currentStatus.bssid != null
                                    && collectingSsid.equals(currentStatus.ssid)
                                    && collectingBssid.equals(currentStatus.bssid)) {
                                Logger.debug("AutoConnectAgent", "checkIfStartAutoconnect -4");
                                Logger.debug("AutoConnectAgent", "checkIfStartAutoconnect -5");
                                setAutoconnectEnabled(context, false);
                                removeConfiguredNetwork(context, NetworkItem.createNetwork(context, currentStatus));
                            }
                        }else{
                            Logger.debug("AutoConnectAgent", "checkIfStartAutoconnect -6");
                            MetricsAgent.getInstance(context).endConnection();
                            setAutoconnectEnabled(context, false);
                        }
                    } else {
                        // Connected to an SSID that is saved and not the one being connected:
                        // unconfirmed networks are removed and autoconnect is switched off.
                        if(currentStatus!=null&&currentStatus.wifiDirectConnected && currentStatus.ssid!=null && AutoConnectAgent.isSavedNetwork(context,currentStatus.ssid)) {
                            Logger.debug("AutoConnectAgent", "checkIfStartAutoconnect  -8: "+currentStatus.ssid);
                            WifiConnectUtils.removeNotConfirmedNetwork(context);
                            setAutoconnectEnabled(context, false);
                        }
                    }
                }
            } else {
                // Connected to a network whose security is unsupported: the flag stays off and
                // nothing else happens.
                if(currentStatus!=null&&currentStatus.wifiDirectConnected && !SdkSettings.supportsSecurity(currentStatus.security.type)) {
                    Logger.debug("AutoConnectAgent", "checkIfStartAutoconnect  -9");
                } else {
                    // Re-enabling is possible only when the SDK setting allows autoconnect;
                    // otherwise nothing changes.
                    if (!isAutoconnectEnabled(context) && SdkSettings.isAutoConnectEnabled(context)) {
                        if (isSavedNetworkAll(context, mWlanResults)) {
                            // Saved SSIDs are in range, so autoconnect stays off, but if the
                            // current network is the one under collection its configuration is
                            // still forgotten.
                            if (currentStatus != null && currentStatus.wifiDirectConnected && currentStatus.ssid != null && MetricsAgent.isCollecting()) {
                                String collectingSsid = MetricsAgent.getCollectingSsid();
                                if (collectingSsid != null && currentStatus.ssid.equals(collectingSsid)) {
                                    removeConfiguredNetwork(context, NetworkItem.createNetwork(context, currentStatus));
                                }
                            }
                        } else {
                            Logger.debug("AutoConnectAgent", "checkIfStartAutoconnect  -10");
                            // Enabling also starts a scan inside setAutoconnectEnabled, so the
                            // next scan result drives an attempt through the agent started below.
                            setAutoconnectEnabled(context, true);
                            AutoConnectAgent.start(context);
                        }
                    }
                }
            }
        }
    }

    /**
     * The persisted value is the requested value ANDed with the SDK setting, so enabling can never
     * override a disabled SDK setting; the cached featured field receives the raw requested value.
     * A scan is started only when the result is effectively enabled.
     */
    private static void setAutoconnectEnabled(Context context, boolean enabled) {
        SharedPreferences preferences = context.getSharedPreferences(SdkSettings.getPrefsName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("me.dorrera.sdk.autoconnect.enabled", enabled && SdkSettings.isAutoConnectEnabled(context));
        editor.apply();
        // With a cached settings object only featured is updated; without one the settings are
        // loaded from the context.
        if (SdkSettings.cachedSettings != null) {
            SdkSettings.cachedSettings.featured = enabled;
        } else {
            SdkSettings.loadSettings(context);
        }
        if (enabled && SdkSettings.isAutoConnectEnabled(context))
            ConnectionStatus.getInstance(context).getWifiManager().startScan();
    }

    /**
     * Handles the result of forgetting a saved network. It clears the removed-SSID key and, on
     * failure, records an incremented failure count and schedules a retry scan after count×3000
     * ms, but only if at least that long has passed since lastScanTime. Example: first failure,
     * count 0, records 1 and posts the scan with no delay; with count 1 it records 2 and posts
     * after 3000 ms. Success, or a count above 3, removes the pending runnable.
     */
    public static void onNetworkRemoved(final Context context, boolean removed, String removedSsid) {
        NoRemovedEntry noRemovedEntry = NoRemovedNetworkDb.getNoRemoved(context, removedSsid);
        // A missing entry counts as zero earlier failures.
        int removeErrorTimes = noRemovedEntry != null ? noRemovedEntry.removeErrorTimes : 0;
        Logger.debug("AutoConnectAgent.class", "setRemoved removed: " + removed + " - times: " + removeErrorTimes);
        Logger.info("AutoConnectAgent.class", "removed: " + (removed ? "SUCCESS" : "FAILURE") + " - times: " + removeErrorTimes);
        final SharedPreferences preferences = context.getSharedPreferences(SdkSettings.getPrefsName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("me.dorrera.sdk.ssid.removed", null);
        editor.apply();

        if (!removed) {
            // Counts 0 to 3 are recorded as 1 to 4; after the fourth recorded failure, no further
            // entries or scans are added.
            if (removeErrorTimes <= 3) {
                NoRemovedNetworkDb.addNoRemoved(context, removedSsid, System.currentTimeMillis(), removeErrorTimes + 1);
                if (System.currentTimeMillis() > lastScanTime + removeErrorTimes * 3000) {
                    removeHandler = new Handler(Looper.getMainLooper());
                    removeRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("AutoConnectAgent.class", "setRemoved startScan");
                            lastScanTime = System.currentTimeMillis();
                            ConnectionStatus.getInstance(context).getWifiManager().startScan();
                        }
                    };
                    removeHandler.removeCallbacks(removeRunnable);
                    removeHandler.postDelayed(removeRunnable, removeErrorTimes * 3000);
                }
            }else if(removeHandler!=null&&removeRunnable!=null){
                removeHandler.removeCallbacks(removeRunnable);
            }
        } else if(removeHandler!=null&&removeRunnable!=null){
            removeHandler.removeCallbacks(removeRunnable);
        }
    }

    /**
     * Main-looper handler and runnable of the latest retry scan scheduled by onNetworkRemoved,
     * kept so later calls can remove it.
     */
    private static Handler removeHandler;
    private static Runnable removeRunnable;

    /**
     * Runs one selection round on a new thread. The thread gives up while an attempt or a test is
     * in flight, the scan list or current status is missing, or a connection is still forming. It
     * also only tests the connection when it is the one under collection and switching to the best
     * network is off. Otherwise it filters, scores and selects, and connects when the winner is
     * not the current network. isSwitchFromTest skips the one-minute hold-off and the
     * canAutoconnect check.
     */
    private synchronized void connectToBestNetwork(final me.dorrera.wifi.model.ConnectionStatus current, final List<NetworkItem> networks, final boolean isSwitchFromTest) {
        Logger.debug("AutoConnectAgent.class", "connectToBestNetwork -------------------------");
        // Synchronized together with this check, so two callers cannot both start a thread; the
        // thread itself resets the field to null when it ends.
        if (connectThread != null) {
            return;
        }
        connectThread = new Thread(new Runnable() {

            @Override
            public void run() {
                boolean removed = false;
                boolean canConnect = true;
                Logger.debug("AutoConnectAgent.class", "connectToBestNetwork current: "+current);
                // The supplicant state is only logged; it does not change the outcome.
                SupplicantState state = ConnectionStatus.getInstance(appContext).getSupplicantState();
                if (state != null && state != SupplicantState.COMPLETED) {
                    Logger.debug("AutoConnectAgent.class", "connectToBestNetwork update last connecting");
                }
                if (wifiConnect != null) {
                    connectThread = null;
                    Logger.debug("AutoConnectAgent.class", "connectToBestNetwork --> wificonnect in progress...");
                }else if (captiveTest != null) {
                    connectThread = null;
                    Logger.debug("AutoConnectAgent.class", "connectToBestNetwork --> captivetest in progress...");
                }else if (pingTest != null) {
                    connectThread = null;
                    Logger.debug("AutoConnectAgent.class", "connectToBestNetwork --> pingtest in progress...");
                }else if (networks == null) {
                    connectThread = null;
                    Logger.debug("AutoConnectAgent.class", "connectToBestNetwork --> scan list awaiting...");
                }else if (current == null) {
                    connectThread = null;
                    Logger.debug("AutoConnectAgent.class", "connectToBestNetwork --> current awaiting...");
                } else if (current.wifiDirectConnected && MetricsAgent.getCollectingBssid()!=null&&current.bssid!=null&&current.bssid.equals(MetricsAgent.getCollectingBssid())&&!SdkSettings.isSwitchToBestNetwork(appContext)) {
                    Logger.debug("AutoConnectAgent.class", "connectToBestNetwork checkIfTestConnectivity");
                    AutoConnectAgent.checkConnectivity(appContext, current);
                    connectThread = null;
                } else if( !current.connecting && !current.wifiDirectConnecting
                        || current.connected && !current.wifi && "00:00:00:00:00:00".equals(current.bssid)) {
                    me.dorrera.wifi.model.ConnectionStatus currentConnection;
                    try {
                        // Selection works on a copy of the status; if cloning is not supported the
                        // original object is used instead.
                        currentConnection = (me.dorrera.wifi.model.ConnectionStatus) current.clone();
                    } catch (CloneNotSupportedException e) {
                        currentConnection = current;
                    }
                    for(NetworkItem wifiNetwork : networks) {
                        Logger.debug("AutoConnectAgent.class", "scan: " + wifiNetwork.bssid + " " + wifiNetwork.ssid+" id="+wifiNetwork.networkId);
                    }
                    // The result is used raw and cast per loop below; an empty list skips scoring
                    // but is still handed to the selector.
                    List filtered = filters.filter(networks);
                    Logger.debug("AutoConnectAgent.class", "connectToBestNetwork filtered: " + filtered);
                    if (filtered.isEmpty()) {
                        Logger.debug("AutoConnectAgent.class", "connectToBestNetwork scan list completely filtered");
                    } else {
                        for (WifiNetwork wifi : (List<WifiNetwork>) filtered) {
                            Logger.debug("AutoConnectAgent.class", "connectToBestNetwork filter passed: " + wifi.bssid + " " + wifi.ssid);
                        }
                        // Scoring rewrites each item's score in place; the selector ranks by
                        // rssi. An empty filtered list is still passed to the selector.
                        influenceCalculator.scoreAll(filtered);
                        for (NetworkItem wifi : (List<NetworkItem>) filtered) {
                            Logger.debug("AutoConnectAgent.class", "connectToBestNetwork influence level " + wifi.ssid + ": " + wifi.level + " -> " + wifi.score);
                        }
                    }
                    Logger.debug("AutoConnectAgent.class", "connectToBestNetwork current: " + currentConnection);
                    // Null means the selector keeps the current connection; a non-null item whose
                    // connected flag is set means the current network is already the best.
                    final NetworkItem bestConnection = bestNetworkSelector.chooseNetwork(appContext, currentConnection, filtered);
                    Logger.debug("AutoConnectAgent.class", "connectToBestNetwork best: " + bestConnection);
                    if (bestConnection == null) {
                        Logger.debug("AutoConnectAgent.class", "connectToBestNetwork connection unchanged");
                    } else {
                        Logger.debug("AutoConnectAgent.class", "connectToBestNetwork !bestConnection.isCurrent(): "+!bestConnection.connected);
                        Logger.debug("AutoConnectAgent.class", "connectToBestNetwork current.bssid!=null: "+(current.bssid!=null));
                        Logger.debug("AutoConnectAgent.class", "connectToBestNetwork current.wifiConnected: "+current.wifiDirectConnected);
                        // Connect to the best network when it is not the current one
                        if (!bestConnection.connected){
                            // Hold-off example: if lastBssid is the best BSSID and its first
                            // connection was at time t, any attempt before t + 60000 ms returns
                            // here. Both the hold-off and the canAutoconnect check below are
                            // skipped when isSwitchFromTest is true.
                            if(lastBssid!=null&&!isSwitchFromTest&&lastBssid.equals(bestConnection.bssid)){
                                ConnectedNetworkEntry connectedNetworkEntry=ConnectedNetworkDao.findByBssid(appContext,bestConnection.bssid);
                                if(connectedNetworkEntry!=null&&System.currentTimeMillis()<(connectedNetworkEntry.firstConnectionTime+ONE_MINUTE_MILLIS)){
                                    connectThread = null;
                                    Logger.debug("AutoConnectAgent.class", "connectToBestNetwork --> too soon for this network...");
                                    // connectThread has to be cleared before this early return, or
                                    // every later round would be blocked.
                                    return;
                                }
                            }
                            // UPDATE_CONNECTION rounds need canAutoconnect to allow the switch;
                            // otherwise the round waits for a later network change.
                            if (!isSwitchFromTest&&!canAutoconnect(appContext, ConnectionStatus.getInstance(appContext).getScanResults())) {
                                Logger.debug("AutoConnectAgent.class", "connectToBestNetwork waiting for Network change: current Network is not autoconnected");
                            } else {
                                // Before connecting elsewhere, the configuration of the current
                                // network is forgotten, and the new attempt runs only if that
                                // removal succeeded. A current network that cannot be built into
                                // an item counts as removed.
                                if (current.wifiDirectConnected && current.ssid != null && current.bssid != null) {
                                    NetworkItem connectedNetwork = NetworkItem.createNetwork(appContext, current);
                                    if (connectedNetwork == null || removeConfiguredNetwork(appContext, connectedNetwork)) {
                                        removed = true;
                                    }
                                    Logger.debug("AutoConnectAgent.class", "connectToBestNetwork removed: " + removed);
                                    canConnect = removed;
                                }
                                if (canConnect) {
                                    Logger.info("AutoConnectAgent.class", "----------------------\n" + "Try to connect to (1): " + bestConnection.ssid + " - rssi: " + bestConnection.rssi);
                                    // The field is set before connect so the result callback finds
                                    // it non-null and handles the outcome.
                                    wifiConnect = new WifiConnect(appContext);

                                    wifiConnect.connect(bestConnection, AutoConnectAgent.this);
                                    Logger.debug("AutoConnectAgent.class", "connectToBestNetwork final " + bestConnection.ssid);
                                }
                            }
                        } else {
                            // The best network is the current one: it is tested only when no
                            // attempt is running and metrics are being collected.
                            if (wifiConnect == null && MetricsAgent.isCollecting()) {
                                Logger.debug("AutoConnectAgent.class", "connectToBestNetwork checkIfTestConnectivity");
                                AutoConnectAgent.checkConnectivity(appContext, current);
                            }
                        }
                    }
                    connectThread = null;
                } else {
                    connectThread = null;
                    Logger.debug("AutoConnectAgent.class", "connectToBestNetwork still connecting... supplicant state: " + state);
                }
            }

        });
        connectThread.start();
    }

    /**
     * Connects to the given network on the connect thread, unless its SSID is saved; see
     * ConnectBestRunnable.
     */
    final void connectToBestNetwork(NetworkItem network) {
        // Storing the thread in connectThread makes the three-argument overload return early until
        // ConnectBestRunnable sets it back to null.
        connectThread = new Thread(new ConnectBestRunnable(this, network, this));
        connectThread.start();
    }

    /**
     * Stops the agent, records nextBssid as lastBssid, forgets the configuration by networkId,
     * saves the configuration on success, reports the result to onNetworkRemoved and then restarts
     * the agent. If an Error is thrown, removed keeps its initial true.
     */
    public static boolean removeNetwork(Context context, WifiConfiguration config, String nextBssid) {
        AutoConnectAgent.stop();
        boolean removed = true;
        String configSsid = ConnectionUtils.stripQuotes(config.SSID);
        Logger.info("AutoConnectAgent.class", "remove (2): " + configSsid);
        lastBssid = nextBssid;
        try {
            removed = ConnectionUtils.forgetNetwork(ConnectionStatus.getInstance(context).getWifiManager(), config.networkId);
        } catch (Error e) {
            Logger.error("AutoConnectAgent.class", "remove (2) error: " + e);
        }
        if (removed) {
            ConnectionStatus.getInstance(context).getWifiManager().saveConfiguration();
        }
        onNetworkRemoved(context, removed, configSsid);
        Logger.info("AutoConnectAgent.class", "remove (2) " + configSsid + " removed: " + removed);
        AutoConnectAgent.start(context);
        return removed;
    }

    /**
     * Refreshes and reads the connection snapshot, and acts only when it is connected to exactly
     * the given SSID and BSSID. Both arguments are dereferenced, so they must be non-null. It
     * returns true on a match even when forgetting fails; only a successful removal starts a scan
     * and a manual update thread.
     */
    public static boolean disconnectNetwork(Context context, String currentSsid, String currentBssid) {
        Logger.info("AutoConnectAgent.class", "disconnectNetwork: " + currentSsid);
        ConnectionStatus.getInstance(context).updateConnectionStatus();
        me.dorrera.wifi.model.ConnectionStatus networkInfo = ConnectionStatus.getInstance(context).getConnectionSnapshot();
        Logger.debug("AutoConnectAgent.class", "disconnectNetwork networkInfo: " + networkInfo);
        if (networkInfo.wifiDirectConnected) {
            NetworkItem currentConnection = NetworkItem.createNetwork(context, networkInfo);
            if (currentConnection != null && currentConnection.bssid != null && currentConnection.ssid != null) {
                if (currentSsid.equals(currentConnection.ssid) && currentBssid.equals(currentConnection.bssid)) {
                    if (removeConfiguredNetwork(context, currentConnection)) {
                        ConnectionStatus.getInstance(context).getWifiManager().startScan();
                        NetworkUpdateAgent updater = NetworkUpdateAgent.getInstance(context);
                        (updater.new UpdateThread(UpdateType.UPDATE_MANUAL, updater.getConnection(), ConnectionStatus.getInstance(updater.context).getScanResults())).start();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decides whether switching networks is allowed now. False when the flag is off, when any
     * saved SSID is in range (which also forgets the current network if it is the collecting
     * SSID), when a call holds the microphone, or when EAP is the only network type without PEAP
     * credentials or a matching SIM. Online, it is false when connected to an unsupported type or
     * a saved SSID, otherwise true. Offline, it is true unless a saved SSID is in range or the
     * radio is associating.
     */
    public static boolean canAutoconnect(Context context, List<WifiNetwork> mWlanResults) {
        boolean ret = false;
        if (!isAutoconnectEnabled(context)) {
            return ret;
        }
        me.dorrera.wifi.model.ConnectionStatus currentStatus = ConnectionStatus.getInstance(context).getConnectionSnapshot();
        ArrayList<SdkSettings.NetworkType> networkTypes = SdkSettings.getSupportedNetworks(context);
        if (isSavedNetworkAll(context, mWlanResults)) {
            Logger.debug("AutoConnectAgent.class", "canAutoconnect false containSavedConnection");
            if (currentStatus.wifiDirectConnected && currentStatus.ssid != null && MetricsAgent.isCollecting()) {
                String collectingSsid = MetricsAgent.getCollectingSsid();
                if (collectingSsid != null && currentStatus.ssid.equals(collectingSsid)) {
                    removeConfiguredNetwork(context, NetworkItem.createNetwork(context, currentStatus));
                }
            }
            return ret;
        }
        // Without audio permission the microphone is treated as free; with it, only
        // MODE_IN_COMMUNICATION counts as in use.
        if (SdkSettings.isMicrophoneCheckEnabled(context)) {
            boolean microphoneInUse;
            if (SdkSettings.hasAudioPermission(context)) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                Logger.debug("audioManager", "getMode : " + audioManager.getMode());
                microphoneInUse = audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION;
            } else {
                microphoneInUse = false;
            }
            if (microphoneInUse) {
                Logger.debug("AutoConnectAgent.class", "canAutoconnect false microphone in use");
                return false;
            }
        }
        // All four must hold to refuse: exactly one supported network type, EAP supported, a
        // missing PEAP identity or password, and a SIM that does not match.
        if (networkTypes != null && networkTypes.size() == 1 && SdkSettings.supportsSecurity(SecurityType.EAP) && (SdkSettings.getPeapIdentity() == null || SdkSettings.getPeapPassword() == null) && !SimChecker.matchesSim(context)) {
            Logger.debug("AutoConnectAgent.class", "canAutoconnect false (3)");
        } else if (ConnectionStatus.getInstance(context).isOnline()) {
            if (currentStatus.wifiDirectConnected && !SdkSettings.supportsSecurity(currentStatus.security.type)) {
                Logger.debug("AutoConnectAgent.class", "canAutoconnect false (4)");
            } else if ( currentStatus.wifiDirectConnected && isSavedNetwork(context, currentStatus.ssid)) {
                Logger.debug("AutoConnectAgent.class", "canAutoconnect false (5)");
            } else {
                ret = true;
            }
        } else {
            Logger.debug("AutoConnectAgent.class", "canAutoconnect false/true (7)");
            // Offline case: allowed unless a saved SSID is in range or the supplicant is still
            // associating.
            ret= !isSavedNetworkAll(context, mWlanResults) && !ConnectionStatus.getInstance(context).isAssociating();
        }
        return ret;
    }

    /**
     * Forgets every saved configuration whose unquoted SSID equals network.ssid. removed starts
     * true, so no match counts as success; with several matches the last forget result decides,
     * and an Error leaves the previous value. The result then goes to onNetworkRemoved, and
     * success saves the configuration and ends the metrics connection. network must be non-null,
     * since its ssid is read unconditionally.
     */
    public static boolean removeConfiguredNetwork(Context context, NetworkItem network) {
        boolean removed = true;
        List<WifiConfiguration> savedNetworks = ConnectionStatus.getInstance(context).getWifiManager().getConfiguredNetworks();
        if (savedNetworks != null) {
            for (WifiConfiguration config : savedNetworks) {
                if (config != null) {
                    if (config.SSID != null && network.ssid != null && ConnectionUtils.stripQuotes(config.SSID).equals(network.ssid)) {
                        try {
                            Logger.info("AutoConnectAgent.class", "remove (0) networkId:" + config.networkId);
                            removed = ConnectionUtils.forgetNetwork(ConnectionStatus.getInstance(context).getWifiManager(), config.networkId);
                        } catch (Error e) {
                            Logger.error("AutoConnectAgent.class", "remove (0) error: " + e);
                        }
                    }
                }
            }
        }
        Logger.info("AutoConnectAgent.class", "remove (1) " + network.ssid + " removed: " + removed);
        onNetworkRemoved(context, removed, network.ssid);
        if (removed) {
            ConnectionStatus.getInstance(context).getWifiManager().saveConfiguration();
        }
        if (removed && MetricsAgent.isCollecting()) {
            MetricsAgent.getInstance(context).endConnection();
        }
        return removed;
    }


    /**
     * Unlike start, this creates the instance regardless of the SDK autoconnect setting and does
     * not register it as a listener. It throws on a null context.
     */
    public static AutoConnectAgent getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException();
        }
        synchronized (LOCK) {
            if (instance == null) {
                instance = new AutoConnectAgent(context);
            }
        }
        return instance;
    }

    /**
     * Main-looper handler of the repeated ping test scheduled by testPing.
     */
    static Handler pingHandler;

    /**
     * Latest repeat runnable for the ping test, replaced on every testPing call that starts a
     * test.
     */
    static Runnable pingTimeout;

    /**
     * Main-looper handler of the repeated captive-portal test scheduled by testCaptive.
     */
    static Handler captiveHandler;

    /**
     * Latest repeat runnable for the captive-portal test, replaced on every testCaptive call that
     * starts a test.
     */
    static Runnable captiveTimeout;

    /**
     * Configured SSIDs, fetched again on every saved-network check and shared by both checks.
     */
    private static ArrayList<String> savedSsids;

    /**
     * An SSID counts as saved when it is configured and is not the SSID stored as being connected.
     * Example: connecting "A" with saved ["A","B"] gives false for "A" and true for "B". A null
     * SSID or a null configured list gives false.
     */
    public static boolean isSavedNetwork(Context ctx, String scanResultSsid) {
        if (scanResultSsid == null) {
            return false;
        }
        savedSsids = ConnectionStatus.getInstance(ctx).getConfiguredSsids();
        if(savedSsids==null) return false;
        SharedPreferences preferences = ctx.getSharedPreferences(SdkSettings.getPrefsName(ctx), Context.MODE_PRIVATE);
        String connectingSsid = preferences.getString("me.dorrera.sdk.connect.ssid", null);
        return connectingSsid != null ? !scanResultSsid.equals(connectingSsid)&&savedSsids.contains(scanResultSsid) : savedSsids.contains(scanResultSsid);
    }

    public static List<String> ssidList;

    /**
     * Applies the isSavedNetwork rule to every scan entry and returns true if any matches. Each
     * match also writes the autoconnect flag as disabled, which callers rely on. A null or empty
     * list gives false.
     */
    private static boolean isSavedNetworkAll(Context context, List<WifiNetwork> networks) {
        if (networks != null && !networks.isEmpty()) {
            boolean isTrue=false;
            for (WifiNetwork wifiNetwork : networks) {
                if (wifiNetwork != null && wifiNetwork.ssid != null) {
                    String scanResultSsid = wifiNetwork.ssid;
                    boolean currentIs=false;
                    if (scanResultSsid != null) {
                        savedSsids = ConnectionStatus.getInstance(context).getConfiguredSsids();
                        if(savedSsids!=null) {
                            SharedPreferences preferences = context.getSharedPreferences(SdkSettings.getPrefsName(context), Context.MODE_PRIVATE);
                            String connectingSsid = preferences.getString("me.dorrera.sdk.connect.ssid", null);
                            if (connectingSsid != null && !scanResultSsid.equals(connectingSsid) && savedSsids.contains(scanResultSsid)) {
                                currentIs = true;
                                Logger.debug("AutoConnectAgent", "isSavedNetworkAll true1 for ssid: " + scanResultSsid);
                            } else if (connectingSsid == null && savedSsids.contains(scanResultSsid)) {
                                currentIs = true;
                                Logger.debug("AutoConnectAgent", "isSavedNetworkAll true2 for ssid: " + scanResultSsid);
                            } else {
                                currentIs = false;
                            }
                        }else {
                            currentIs=false;
                        }
                    }
                    if(currentIs){
                        setAutoconnectEnabled(context,false);
                        isTrue=true;
                    }
                }
            }
            return isTrue;
        }
        return false;
    }

    /**
     * The persisted flag, defaulting to the SDK setting, ANDed with the SDK setting and with Wi-Fi
     * being enabled.
     */
    public static boolean isAutoconnectEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SdkSettings.getPrefsName(context), Context.MODE_PRIVATE);
        boolean autoconnectEnabled = preferences.getBoolean("me.dorrera.sdk.autoconnect.enabled", SdkSettings.isAutoConnectEnabled(context));
        return autoconnectEnabled && SdkSettings.isAutoConnectEnabled(context) && ConnectionStatus.getInstance(context).isWifiEnabled();
    }

    /**
     * Resolves a recorded removed SSID. With no saved configurations, or none matching, the record
     * is cleared. If the SSID is still configured, it is treated as a failed removal so
     * onNetworkRemoved counts it and schedules a retry scan.
     */
    public static void restoreRemovedNetwork(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SdkSettings.getPrefsName(context), Context.MODE_PRIVATE);
        String ssidRemoved = preferences.getString("me.dorrera.sdk.ssid.removed", null);
        if (ssidRemoved != null) {
            List<WifiConfiguration> networks = ConnectionStatus.getInstance(context).getWifiManager().getConfiguredNetworks();
            if (networks == null || networks.size() == 0) {
                AutoConnectAgent.clearRemovedSsid(context, ssidRemoved);
                return;
            }
            for (WifiConfiguration network : networks) {
                if (network != null && network.SSID != null && ConnectionUtils.stripQuotes(network.SSID).equals(ssidRemoved)) {
                    AutoConnectAgent.onNetworkRemoved(context, false, ssidRemoved);
                    return;
                }
            }
            AutoConnectAgent.clearRemovedSsid(context, ssidRemoved);
        }
    }

    /**
     * Reads the bundled SSID lists off the main thread into static SdkSettings fields, then gives
     * the result to the callback on the main thread. doInBackground always returns true, so the
     * callback is always told to continue.
     */
    private final class LoadResourcesTask extends AsyncTask<Void, Void, Boolean> {

        ResultCallback callback = null;

        LoadResourcesTask(ResultCallback callback) {
            this.callback = callback;
        }

        /**
         * Loads the bundled SSID, SSID prefix and SSID pattern lists that are not loaded yet.
         */
        @Override
        protected Boolean doInBackground(Void... arg0) {
            InputStream mIS;
            BufferedReader mBR;
            // Each list is loaded only while null or empty. On IOException the SSID and prefix
            // arrays stay unset and reload next time.
            if (SdkSettings.ssidList == null || SdkSettings.ssidList.length == 0) {
                mIS = appContext.getResources().openRawResource(ResourceIds.Keys.captive);
                mBR = new BufferedReader(new InputStreamReader(mIS));
                try {
                    ArrayList<String> hosts = new ArrayList<String>();
                    String host;
                    while ((host = mBR.readLine()) != null) {
                        hosts.add(host);
                    }
                    SdkSettings.ssidList = hosts.toArray(new String[0]);
                } catch (IOException e) {
                } finally {
                    try {
                        mIS.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (SdkSettings.ssidPrefixes == null || SdkSettings.ssidPrefixes.length == 0) {
                mIS = appContext.getResources().openRawResource(ResourceIds.Keys.prefix);
                mBR = new BufferedReader(new InputStreamReader(mIS));
                try {
                    ArrayList<String> captivePaths = new ArrayList<String>();
                    String prefix;
                    while ((prefix = mBR.readLine()) != null) {
                        captivePaths.add(prefix);
                    }
                    SdkSettings.ssidPrefixes = captivePaths.toArray(new String[0]);
                } catch (IOException e) {
                } finally {
                    try {
                        mIS.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (SdkSettings.filterSsids == null || SdkSettings.filterSsids.size() == 0) {
                mIS = appContext.getResources().openRawResource(ResourceIds.Keys.pattern);
                mBR = new BufferedReader(new InputStreamReader(mIS));
                try {
                    // Unlike the two arrays, this list is assigned before reading. Lines read
                    // before an IOException stay in it, and once it holds any line it is not
                    // reloaded.
                    SdkSettings.filterSsids = new ArrayList<String>();
                    String ssidString;
                    while ((ssidString = mBR.readLine()) != null) {
                        SdkSettings.filterSsids.add(ssidString);
                    }
                } catch (IOException e) {
                } finally {
                    try {
                        mIS.close();
                    } catch (IOException e) {
                    }
                }
            }
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after doInBackground; the callback given by onUpdate starts
            // connectToBestNetwork here.
            callback.onResult(result);
        }
    }

    /**
     * Callback for LoadResourcesTask, told whether loading finished.
     */
    interface ResultCallback{
        void onResult(Boolean isFinish);
    }

    /**
     * Starts a ping test only while metrics are collected and Wi-Fi is online. Within the interval
     * the test is skipped unless the RSSI is at or below the minimum. Example: interval 60000 ms,
     * last test at t, now t + 20000 ms and RSSI above the minimum, so it returns and logs 40
     * seconds. A started test also schedules another call on the main looper.
     */
    private void testPing(final NetworkItem currentConnection) {
        Logger.debug("AutoConnectAgent.class", "testPing");
        boolean isCollecting=MetricsAgent.isCollecting();
        if(currentConnection!=null && isCollecting) {
            long now = System.currentTimeMillis();
            if (now < lastPingTestTime + SdkSettings.getPingTestIntervalValue(appContext) && currentConnection.rssi > SdkSettings.getNetworkMinimumAllowedRssi()){
                Logger.debug("AutoconnectAgent.class", "ping not tested again. next test in "
                        + TimeUnit.MILLISECONDS.toSeconds(lastPingTestTime + SdkSettings.getPingTestIntervalValue(appContext) - now) + " seconds");
                return;
            }
            if (!ConnectionStatus.getInstance(appContext).isOnline()) {
                Logger.debug("AutoconnectAgent.class", "ping not tested: not connected on wifi");
                return;
            }
            lastPingTestTime = now;
            pingTest = new PingTestThread(appContext, this, currentConnection);
            pingTest.delay = FOUR_SECONDS_MILLIS;
            pingTest.start();
            // Repeat the test later so nothing hangs if the ping test never returns
            pingHandler = new Handler(Looper.getMainLooper());
            pingTimeout = new Runnable() {
                @Override
                public void run() {
                    testPing(currentConnection);
                }
            };
            pingHandler.removeCallbacks(pingTimeout);
            // Waiting the interval plus one second makes the repeated call fall just past the
            // throttle window, so it is not skipped by the check above.
            pingHandler.postDelayed(pingTimeout, SdkSettings.getPingTestIntervalValue(appContext) + TimeUnit.SECONDS.toMillis(1));
        }
    }

    /**
     * Clears the pending SSID and lastBssid, re-enables saved networks and reports the connection
     * to MetricsAgent.
     */
    private void handleConnected(NetworkItem connectedNetwork) {
        WifiConnect.lastSsid = null;
        Logger.info("AutoConnectAgent.class", "Connected to: " + connectedNetwork.ssid + "!!\n----------------------");
        ConnectionStatus.getInstance(appContext).enableSavedNetworks();
        MetricsAgent.onNetworkConnected(appContext, connectedNetwork);
        lastBssid = null;
    }


    /**
     * Under collection a failure only forgets the network. Otherwise the BSSID is penalised: a
     * BSSID never connected gets a captive-table entry (wrong password 5, connect error +1 or new
     * 1, network error +2 or new 2, unmanaged captive new 2 with flags set, other statuses delete
     * it). A connected BSSID adds 1, 2 or 5 to errorTimes; at 10 or more it moves to the captive
     * table with value 2. Example: errorTimes 8 plus a network error gives 10, so it moves.
     */
    private void handleFailure(NetworkItem current) {
        if (MetricsAgent.isCollecting()) {
            Logger.debug("AutoConnectAgent.class", "handleFailure disconnectNetwork ssid: " + current.ssid);
            removeConfiguredNetwork(this.appContext, current);
        } else {
            Logger.debug("AutoConnectAgent.class", "handleFailure remove ssid: " + current.ssid);
            Context context = this.appContext;
            Logger.debug("WifiConnect.class", "updateErrorTimes");
            // Only networks with a BSSID, an SSID and a supported security type are penalised; the
            // cleanup after this block runs either way.
            if (current != null && current.bssid != null && current.ssid != null && SdkSettings.supportsSecurity(current.security.type)) {
                NetworkStatus2 status = current.status;
                Logger.info("WifiConnect.class",
                        "Connection failure to: " + current.ssid + " - " + current.status + "\n----------------------");
                if (ConnectedNetworkDao.findByBssid(context, current.bssid) == null) {
                    NetworkInfo2 blacklistEntry = CaptiveNetworkDao.findByBssid(context, current.bssid);
                    // Applies only when ConnectedNetworkDao has no record of this BSSID.
                    switch (status) {
                        case ERROR_WRONG_PASSWORD:
                            Logger.debug("WifiConnect.class",
                                    "updateErrorTimes updateTimes ERROR_WRONG_PASSWORD: " + current.bssid);
                            CaptiveNetworkDao.save(context,
                                    new NetworkInfo2(current.bssid, current.ssid, 5, false, System.currentTimeMillis(), false, current.rssi));
                            break;
                        case ERROR_CONNECT:
                            if (blacklistEntry != null) {
                                Logger.debug("WifiConnect.class",
                                        "updateErrorTimes updateTimes ERROR_CONNECT: " + current.bssid);
                                blacklistEntry.timestamp = System.currentTimeMillis();
                                blacklistEntry.protection++;
                                blacklistEntry.rank = current.rssi;
                                CaptiveNetworkDao.save(context, blacklistEntry);
                                break;
                            }
                            Logger.debug("WifiConnect.class",
                                    "updateErrorTimes addBlackListNetwork ERROR_CONNECT: " + current.bssid);
                            CaptiveNetworkDao.save(context,
                                    new NetworkInfo2(current.bssid, current.ssid, 1, false, System.currentTimeMillis(), false, current.rssi));
                            break;
                        case ERROR_NETWORK:
                            if (blacklistEntry != null) {
                                Logger.debug("WifiConnect.class",
                                        "updateErrorTimes updateTimes ERROR_NETWORK: " + current.bssid);
                                blacklistEntry.timestamp = System.currentTimeMillis();
                                blacklistEntry.protection += 2;
                                blacklistEntry.rank = current.rssi;
                                CaptiveNetworkDao.save(context, blacklistEntry);
                                break;
                            }
                            Logger.debug("WifiConnect.class",
                                    "updateErrorTimes addBlackListNetwork ERROR_NETWORK: " + current.bssid);
                            CaptiveNetworkDao.save(context,
                                    new NetworkInfo2(current.bssid, current.ssid, 2, false, System.currentTimeMillis(), false, current.rssi));
                            break;
                        case CAPTIVE_UNMANAGED:
                            Logger.debug("WifiConnect.class",
                                    "onCaptiveResponseReceived addBlackListNetwork CAPTIVE_UNMANAGED: " + current.bssid);
                            CaptiveNetworkDao.save(context,
                                    new NetworkInfo2(current.bssid, current.ssid, 2, true, System.currentTimeMillis(), true, current.rssi));
                            break;
                        default:
                            Logger.debug("WifiConnect.class",
                                    "onCaptiveResponseReceived addBlackListNetwork CAPTIVE_UNMANAGED: " + current.bssid);
                            CaptiveNetworkDao.deleteByBssid(context, current.bssid);
                            break;
                    }
                } else if (ConnectedNetworkDao.findByBssid(context, current.bssid) != null) {
                    ConnectedNetworkEntry connectedEntry = ConnectedNetworkDao.findByBssid(context, current.bssid);
                    if (connectedEntry != null) {
                        switch (status) {
                            case ERROR_CONNECT:
                                Logger.debug("WifiConnect.class",
                                        "updateErrorTimes updateTimes ERROR_CONNECT: " + current.bssid);
                                connectedEntry.errorTimestamp = System.currentTimeMillis();
                                connectedEntry.errorTimes++;
                                connectedEntry.rssi = current.rssi;
                                Logger.debug("WifiConnect.class",
                                        "updateErrorTimes updateTimes connected.getErrorTimes(): " + connectedEntry.errorTimes);
                                if (connectedEntry.errorTimes >= 10) {
                                    ConnectedNetworkDao.deleteByBssid(context, connectedEntry.bssid);
                                    CaptiveNetworkDao.save(context,
                                            new NetworkInfo2(current.bssid, current.ssid, 2, false, System.currentTimeMillis(), false,
                                            current.rssi));
                                    break;
                                }
                                ConnectedNetworkDao.save(context, connectedEntry);
                                break;
                            case ERROR_NETWORK:
                                connectedEntry.errorTimestamp = System.currentTimeMillis();
                                connectedEntry.errorTimes += 2;
                                connectedEntry.rssi = current.rssi;
                                Logger.debug("WifiConnect.class",
                                        "updateErrorTimes updateTimes ERROR_NETWORK: " + current.bssid);
                                Logger.debug("WifiConnect.class",
                                        "updateErrorTimes updateTimes connected.getErrorTimes(): " + connectedEntry.errorTimes);
                                if (connectedEntry.errorTimes >= 10) {
                                    ConnectedNetworkDao.deleteByBssid(context, connectedEntry.bssid);
                                    CaptiveNetworkDao.save(context,
                                            new NetworkInfo2(current.bssid, current.ssid, 2, false, System.currentTimeMillis(), false,
                                            current.rssi));
                                    break;
                                }
                                ConnectedNetworkDao.save(context, connectedEntry);
                                break;
                            case CAPTIVE_UNMANAGED:
                                connectedEntry.errorTimestamp = System.currentTimeMillis();
                                connectedEntry.errorTimes += 5;
                                connectedEntry.rssi = current.rssi;
                                Logger.debug("WifiConnect.class",
                                        "updateErrorTimes updateTimes ERROR_NETWORK: " + current.bssid);
                                Logger.debug("WifiConnect.class",
                                        "updateErrorTimes updateTimes connected.getErrorTimes(): " + connectedEntry.errorTimes);
                                if (connectedEntry.errorTimes >= 10) {
                                    ConnectedNetworkDao.deleteByBssid(context, connectedEntry.bssid);
                                    CaptiveNetworkDao.save(context,
                                            new NetworkInfo2(current.bssid, current.ssid, 2, false, System.currentTimeMillis(), false,
                                            current.rssi));
                                    break;
                                }
                                ConnectedNetworkDao.save(context, connectedEntry);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // Whether or not it was penalised, the failed network is forgotten and the stored
            // connecting SSID is cleared, so isSavedNetwork no longer excludes it.
            ConnectionStatus.getInstance(this.appContext).enableSavedNetworks();
            removeConfiguredNetwork(this.appContext, current);
            WifiConnect.lastSsid = null;
            appContext.getSharedPreferences(SdkSettings.getPrefsName(appContext), Context.MODE_PRIVATE).edit().remove("me.dorrera.sdk.connect.ssid").apply();
        }
        // Every failure ends the current attempt, so the next round can start a new one.
        if (wifiConnect != null) {
            wifiConnect = null;
        }
        // Leftover removal failures outside collection lead to removing all autoconnected
        // networks.
        if (!MetricsAgent.isCollecting() && NoRemovedNetworkDb.hasNoRemoved(appContext)) {
            WifiConnectUtils.removeAutoconnectedNetworks(appContext);
        }
    }

    /**
     * Handles each network update while autoconnect is enabled. isSwitchFromTest is true for every
     * type except UPDATE_CONNECTION. A connection update ends the metrics connection when Wi-Fi is
     * down or disconnected with no attempt running; a scan update reschedules the next scan. With
     * a network list, a selection round follows, preceded by loading the SSID lists when OPEN is
     * supported. Current is passed only when its Wi-Fi is enabled.
     */
    @Override
    public void onUpdate(final UpdateType updateType, final me.dorrera.wifi.model.ConnectionStatus current, final List<NetworkItem> networks) {
        Logger.debug("AutoConnectAgent.class", " onNetworksUpdated");
        final Context ctx = SdkSettings.getContext();
        final boolean isSwitchFromTest = updateType != UpdateType.UPDATE_CONNECTION;
        Logger.debug("AutoConnectAgent.class", "onNetworksUpdated updateType: "+updateType);
        Logger.debug("AutoConnectAgent.class", "onNetworksUpdated ctx != null: "+(ctx!=null));
        Logger.debug("AutoConnectAgent.class", "onNetworksUpdated isAutoConnectEnable: "+(ctx != null && isAutoconnectEnabled(ctx)));
        if (ctx != null && isAutoconnectEnabled(ctx)) {
            switch (updateType) {
                case UPDATE_CONNECTION:
                    if(current!=null) Logger.debug("AutoConnectAgent.class", "onNetworksUpdated checkIfStartAutoconnect current: "+current.ssid);
                    if (current != null && !current.wifiDirectConnected && wifiConnect == null&&MetricsAgent.isCollecting()) {
                        Logger.debug("AutoConnectAgent.class", "onNetworksUpdated metricsEnd 4");
                        MetricsAgent.getInstance(ctx).endConnection();
                    }
                    if (current != null && !current.wifiEnabled&&MetricsAgent.isCollecting()) {
                        Logger.debug("AutoConnectAgent.class", "onNetworksUpdated metricsEnd 5");
                        MetricsAgent.getInstance(ctx).endConnection();
                    }
                    break;
                case UPDATE_SCAN:
                    if(ConnectionStatus.getInstance(ctx)!=null){
                        if (scanHandler != null && scanRunnable != null) {
                            scanHandler.removeCallbacks(scanRunnable);
                        }
                        // The no-argument Handler binds to the looper of the calling thread, so
                        // this branch has to run on a thread that has one.
                        scanHandler = new Handler();
                        scanRunnable = new Runnable() {
                            public void run() {
                                lastScanTime = System.currentTimeMillis();
                                ConnectionStatus.getInstance(ctx).getWifiManager().startScan();
                            }
                        };
                        // Each scan result replaces the pending scan, so scans repeat at the
                        // system scan interval for as long as results keep arriving.
                        scanHandler.postDelayed(scanRunnable, SdkSettings.getSystemWifiScanIntervalValue(ctx));
                    }else if (scanHandler!=null&&scanRunnable!=null){
                        scanHandler.removeCallbacks(scanRunnable);
                    }
                    break;
                default:
                    break;
            }
            if (networks == null) {
                return;
            }
            if(SdkSettings.supportsSecurity(SecurityType.OPEN)) {
                // The task is an inner class of the singleton, so it is created on that instance;
                // its callback runs on the main thread after the lists are loaded.
                getInstance(appContext).new LoadResourcesTask(new ResultCallback() {
                    @Override
                    public void onResult(Boolean isFinish) {
                        if(isFinish){
                            connectToBestNetwork((current != null && current.wifiEnabled)?current:null, networks,isSwitchFromTest);
                        }
                    }
                }).execute();
            }else{
                connectToBestNetwork((current == null || !current.wifiEnabled)?null:current, networks,isSwitchFromTest);
            }
        }
    }

    /**
     * Starts a captive-portal test under the same conditions and throttling as testPing, using the
     * captive interval and the configured timeout, and schedules another call one second after the
     * interval.
     */
    final void testCaptive(final NetworkItem currentConnection) {
        boolean isCollecting=MetricsAgent.isCollecting();
        if(currentConnection!=null && isCollecting) {
            long now = System.currentTimeMillis();
            if (now < lastCaptiveTestTime + SdkSettings.getCaptiveTestIntervalValue(appContext) && currentConnection.rssi > SdkSettings.getNetworkMinimumAllowedRssi()){
                return;
            }
            if (!ConnectionStatus.getInstance(appContext).isOnline()) {
                Logger.debug("AutoconnectAgent.class", "testCaptive => captive not tested: not connected on wifi");
                return;
            }
            lastCaptiveTestTime = now;
            captiveTest = new CaptivePortalTester(appContext, this, currentConnection);
            captiveTest.timeoutMillis = SdkSettings.getCaptiveTestTimeout(appContext);
            captiveTest.start();
            // Repeat the test later so nothing hangs if the captive test never returns
            captiveHandler = new Handler(Looper.getMainLooper());
            captiveTimeout = new Runnable() {
                @Override
                public void run() {
                    testCaptive(currentConnection);
                }
            };
            captiveHandler.removeCallbacks(captiveTimeout);
            captiveHandler.postDelayed(captiveTimeout, SdkSettings.getCaptiveTestIntervalValue(appContext) + TimeUnit.SECONDS.toMillis(1));
        }
    }

    /**
     * Captive-portal result, ignored when no captive test is pending. A disconnected response is
     * handled as ERROR_NETWORK and a found one as CAPTIVE_UNMANAGED, both through handleFailure. A
     * clean response marks the network ONLINE and connected only outside metrics collection. The
     * pending test is cleared in every case.
     */
    @Override
    public void onResult(NetworkItem testedItem, DisconnectResult response) {
        if (captiveTest != null) {
            if (testedItem != null) {
                Logger.debug("AutoConnectAgent.class", "onCaptiveResponseReceived Network: " + testedItem.ssid + " - response: " + response);
                if (response.disconnected) {
                    testedItem.status = NetworkStatus2.ERROR_NETWORK;
                    handleFailure(testedItem);
                } else if (response.found) {
                    testedItem.status = NetworkStatus2.CAPTIVE_UNMANAGED;
                    handleFailure(testedItem);
                } else {
                    if (!MetricsAgent.isCollecting()) {
                        testedItem.status = NetworkStatus2.ONLINE;
                        handleConnected(testedItem);
                    }
                }
            }
            captiveTest = null;
        }
    }

    /**
     * Ping result, ignored when no ping test is pending. Only a failed ping during collection is
     * handled, as ERROR_NETWORK; the pending test is then cleared either way.
     */
    @Override
    public void onPingResponseReceived(NetworkItem current, SuccessResult response) {
        if (pingTest != null) {
            if (current != null) {
                Logger.debug("AutoConnectAgent.class", "onPingResponseReceived Network: " + current.ssid + " - response: " + response);

                if (!response.success && MetricsAgent.isCollecting()) {
                    current.status = NetworkStatus2.ERROR_NETWORK;
                    handleFailure(current);
                }
            }
            pingTest = null;
        }
    }

    /**
     * Result of a WifiConnect attempt, ignored when none is pending. Captive and error statuses go
     * to handleFailure, an interrupted test only forgets the configuration, and ONLINE needs no
     * action here. The pending attempt is cleared afterwards.
     */
    @Override
    public void onNetworkAdded(NetworkItem testedItem) {
        Logger.debug("AutoConnectAgent.class", "onWifiNetworkTested");
        if (wifiConnect != null) {
            switch (testedItem.status) {
                case ONLINE:
                    break;
                case CAPTIVE_MANAGED:
                case CAPTIVE_UNMANAGED:
                case ERROR_CONNECT:
                case ERROR_NETWORK:
                case ERROR_WRONG_PASSWORD:
                    handleFailure(testedItem);
                    break;
                case TEST_INTERRUPTED:
                    removeConfiguredNetwork(appContext, testedItem);
                    break;
                default:
                    break;
            }
            wifiConnect = null;
        }
    }

    /**
     * Routes this NetworkChangeListener callback to handleConnected.
     */
    @Override
    public void onNetworkRemoved(NetworkItem connectedNetwork) {
        handleConnected(connectedNetwork);
    }

    /**
     * Every instance of this class is equal to every other, and hashCode depends only on the
     * class, so the two stay consistent.
     */
    @Override
    public final boolean equals(Object obj) {
        return obj != null && this.getClass().equals(obj.getClass());
    }

    @Override
    public final int hashCode() {
        return this.getClass().hashCode();
    }

}
