package me.dorrera.androidApp.connect;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.NetworkListener;
import me.dorrera.androidApp.network.status.NetworkStatus2;
import me.dorrera.androidApp.network.status.NetworkTestListener;
import me.dorrera.androidApp.network.status.SecurityState;
import me.dorrera.androidApp.data.NetworksGreyTested;
import me.dorrera.androidApp.data.NetworksWithPasswordNoPosition;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiSharedPwdFind;
import me.dorrera.androidApp.requests.data.ReportPwd;
import me.dorrera.androidApp.router.RequestRouter;
import me.dorrera.androidApp.router.RouteHandler;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.androidApp.system.SharedNetworksManager;
import me.dorrera.androidApp.util.NetworkStatusCache;
import me.dorrera.connection.ConnectionCallback;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.model.ConnectionEvent;
import me.dorrera.connection.model.Security;
import me.dorrera.connection.util.ConnectionResult2;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.util.AppContexts;
import me.dorrera.wifi.ConnectionStatus;
import timber.log.Timber;

/**
 * Connects to a Wi-Fi network and tests its connectivity, optionally checking for a captive portal
 * with a {@link ConnectivityThread}
 *
 */
public final class CaptivePortalCheck implements ConnectivityThread.Callback, WifiStateReceiver.Listener {

    private ConnectivityThread captiveCheckTask;
    ConnectionCallback supplicantListener;

    private Timer timeoutTimer;

    /**
     * Callback for test progress
     */
    NetworkListener callback;
    public NetworkItem target;
    private long startTime = 0;
    /**
     * duration of connection until online
     */
    private long connectTime = -1;
    private long timeoutMs;

    Context context;
    private Handler handler;
    public boolean captivePortalCheck;

    private boolean alreadyVerified;
    private boolean finished;
    private boolean cancelled;

    private String lastBssid;
    private boolean bssidReceived;
    private int savedNetworkId;
    private WifiStateReceiver receiver;

    /**
     * to track changes to the supplicant state, while waiting for a connection
     */
    SupplicantState lastState;

    /**
     * local type, passing test results between threads
     */
    final class TestResult {
        boolean hasKey;
        String key;
        boolean valid;

        private TestResult() {
        }
    }

    TestResult testState;

    /**
     * Return a new instance, for later connecting to a network
     * @param context context
     * @see #connect(NetworkItem, NetworkListener, boolean)
     */
    public CaptivePortalCheck(Context context) {
        if (context == null) throw new NullPointerException();
        this.context = AppContexts.getApplication(context);
        this.handler = new Handler(this.context.getMainLooper());
        // Twenty seconds from the start of connecting until the timer finishes with ERROR_CONNECT.
        this.timeoutMs = 20 * 1000L;
    }

    /**
     * Callers pass the greenlist/greylist mark as passwordType and the report kind as mark. A
     * repeat of the stored type bumps the count, for example 2 becomes 3. Any other type starts
     * again at 0.
     */
    private static ReportPwd reportPassword(final Context context, final String bssid, final String mark,
                                            final String ssid, final String password, String passwordType) {
        //same password type as the last report increases its count, otherwise old reports for this bssid are removed
        int nReports = 0;
        Object[] arr = {password, passwordType};
        final ReportPwd.FindResult findResult = ReportPwd.find(context, bssid);
        if (passwordType.equals(findResult.name)) {
            nReports = findResult.count + 1;
        } else {
            //delete item in cache
            CacheManager.getInstance(context).getStore(ReportPwd.class).setItemFilter(new SsidMatcher(bssid)).removeUpTo(Integer.MAX_VALUE);
        }
        // Reports from a logged-out user are saved without a username.
        String username = DorreraUser.isLoggedIn(context) ? DorreraUser.getCached(context).cacheKey() : null;
        return ReportPwd.save(context, username, bssid, mark, ssid, password, passwordType, nReports);

    }

    /**
     * Cancel all timers
     */
    private static void cancelTimer(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    private void notifyState(final ProgressState state) {
        // StateChangeRunnable casts the callback, so progress is posted only to
        // NetworkTestListener callbacks.
        if (callback != null && callback instanceof NetworkTestListener) {
            handler.post(new StateChangeRunnable(this, state));
        }
    }

    /**
     * Is this {@link CaptivePortalCheck} already cancelled, or should it be stopped?
     * For example, before steps that take some time, another state could be changed to
     * {@link NetworkStatus2#TEST_INTERRUPTED} after a call to {@link #cancel()}.
     */
    private boolean isCancelled() {
        // Has a side effect: once cancelled, the first check ends the test. finish ignores
        // repeated calls.
        if (cancelled) {
            finish(NetworkStatus2.TEST_INTERRUPTED);
        }
        return cancelled;
    }

    /**
     * Cancel the connectivity test
     */
    public final void cancel() {
        // Only sets the flag. The test ends at the next isCancelled check, except a running
        // ConnectivityThread, which is stopped directly.
        cancelled = true;
        if (!finished && captiveCheckTask != null) {
            captiveCheckTask.cancel();
        }
    }

    /**
     * Stores the BSSID reported with an authentication error
     */
    @Override
    public final void onAuthError(final String bssid) {
        // Read by recordTestResult to tell whether a blocked network's own BSSID failed
        // authentication.
        lastBssid = bssid;
        bssidReceived = true;
        Object[] arr = {bssid, bssidReceived};
    }

    /**
     * Configures and enables the given network with the given key and waits for the connection
     */
    final void configureNetwork(final String key, final int existingId, final NetworkItem networkItem) {
        final WifiConfiguration wifiConfiguration;

        String ssid = networkItem.ssid;
        String bssid = networkItem.bssid;
        Security security = networkItem.security;

        wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.networkId = existingId;

        //add double quotes around ssid
        if (ssid == null) {
            // A null SSID stays null. An empty one gets quoted like any other name.
            ssid = null;
        } else if (ssid.length() > 0 && ssid.charAt(0) == '"') {
            //do nothing
        } else {
            // WifiConfiguration expects a plain SSID in double quotes. Names that already start
            // with a quote are kept as they are.
            ssid = String.format(Locale.US, "\"%s\"", ssid);
        }
        wifiConfiguration.SSID = ssid;

        wifiConfiguration.BSSID = NetworkUtils.toColonBssid(bssid);

        Object[] args = {wifiConfiguration.SSID, wifiConfiguration.BSSID};

        SecurityType securityType = security.securityType;
        if (securityType == SecurityType.WEP) {
            //WEP config : key string might represent hexadecimal number (10, 26 or 58 chars matching [0-9A-Fa-f]{N})
            if (key != null) {
                final int length = key.length();
                // Keys of 10, 26 or 58 hex digits are used as raw hex. Anything else is quoted as
                // an ASCII key.
                if ((length == 10 || length == 26 || length == 58) && key.matches("[0-9A-Fa-f]*")) {
                    wifiConfiguration
                            .wepKeys[0] = key;
                } else {
                    wifiConfiguration
                            .wepKeys[0] = '"' + key + '"';
                }
            }
            wifiConfiguration.allowedKeyManagement.clear();
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (securityType == SecurityType.PSK) {
            //PSK config
            if (key != null && key.length() != 0) {
                // Exactly 64 hex digits are a raw PSK. Other keys are quoted as a passphrase. A
                // null or empty key leaves preSharedKey unset.
                if (key.matches("[0-9A-Fa-f]{64}")) {
                    wifiConfiguration.preSharedKey = key;
                } else {
                    wifiConfiguration.preSharedKey = '"' + key + '"';
                }
            }
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            //Open
            wifiConfiguration.allowedKeyManagement.clear();
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        /////////////////////////////////
        // Setup
        /////////////////////////////////

        ConnectionCallback listener;
        listener = new ConnectionCallback() {
            @Override
            public final void onConnectionResult(final ConnectionManager connectionManager, final ConnectionEvent result) {
                final SupplicantState supplicantState = connectionManager.getSupplicantState();
                // A disconnect right after a four-way or group handshake is taken as a rejected
                // key.
                if (supplicantState == SupplicantState.DISCONNECTED && (lastState == SupplicantState.FOUR_WAY_HANDSHAKE || lastState == SupplicantState.GROUP_HANDSHAKE)) {
                    //we have been disconnected during the handshake phase -> bad password
                    finish(NetworkStatus2.ERROR_WRONG_PASSWORD);
                    recordTestResult(networkItem, testState);
                } else {
                    // lastState is only updated while no handshake failure has been seen.
                    lastState = supplicantState;

                    final boolean handshakeDone = connectionManager.isHandshakeDone();
                    Object[] arr = {supplicantState, handshakeDone};

                    // Connected only when the handshake is done, the supplicant is COMPLETED, and
                    // mismatchStatus reports 0 for this item.
                    if (handshakeDone && supplicantState == SupplicantState.COMPLETED && NetworkUtils.mismatchStatus(context, networkItem) == 0) {
                        //fully connected, next check essids etc
                        connectionManager.removeConnectionListener(this);

                        onConnected();
                    }
                }
            }
        };

        // The listener is registered and the current state captured before the network is enabled,
        // so early state changes are not missed.
        ConnectionManager.getInstance(context).addCallback(
                supplicantListener = listener
        );

        lastState = ConnectionManager.getInstance(context).getSupplicantState();

        ConnectionManager connectionManager = ConnectionManager.getInstance(context);
        int networkId = wifiConfiguration.networkId;
        if (networkId < 0) {
            // addNetwork returns -1 on failure. The network is then never enabled, and the timeout
            // ends the test.
            networkId = connectionManager.wifiManager.addNetwork(wifiConfiguration);
            connectionManager.wifiManager.saveConfiguration();
            // The saved networks that ConnectionStatus holds are out of date now: the connection
            // events would give the new network no security until they are read again.
            ConnectionStatus.getInstance(context).configExpiryNanos = Long.MIN_VALUE;
        } else if (key != null) {
            // An existing configuration takes the given key before it is enabled.
            networkId = connectionManager.wifiManager.updateNetwork(wifiConfiguration);
            connectionManager.wifiManager.saveConfiguration();
        }
        args = new Object[]{wifiConfiguration.SSID, networkId};
        if (networkId >= 0) {
            connectionManager.wifiManager.enableNetwork(networkId, true);
        }
        connectionManager.ignoreUntil = Long.MIN_VALUE;

        // A negative value means adding the configuration failed. recordTestResult uses this for
        // short keys.
        savedNetworkId = networkId;
        lastBssid = "";
        bssidReceived = false;
        this.receiver = WifiStateReceiver.register(context, this);

    }


    /**
     * Finish this {@link CaptivePortalCheck} once, release listeners and timers and notify the callback
     * from the {@link Handler} of the creating Thread
     *
     * @param status if {@link #cancelled}, will be mapped to {@link NetworkStatus2#TEST_INTERRUPTED}.
     *               All setting of internal state values is handled inside, so after a finished check
     *               no more other methods will do anything
     */
    final synchronized void finish(NetworkStatus2 status) {

        // May be called from the timer thread, connection callbacks and the main thread. The flag
        // plus synchronized make the body run only once.
        if (finished) return;
        finished = true;

        // A cancellation overrides whatever status the caller passed.
        if (cancelled) {
            status = NetworkStatus2.TEST_INTERRUPTED;
        }

        ConnectionManager.getInstance(context).removeConnectionListener(supplicantListener);

        if (this.receiver != null) {
            //unregister the receiver and detach its listener
            WifiStateReceiver receiver = this.receiver;
            context.unregisterReceiver(receiver);
            receiver.listener = null;
        }

        cancelTimer(timeoutTimer);
        if (captiveCheckTask != null) {
            captiveCheckTask.cancel();
        }

        target.status = status;
        target.updateCurrent(context);
        target.updateNetworkId(context);
        final long totalTimeMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime);
        // When the network was already current, connectTime stays -1 and this gives 0 ms.
        final long connectMs = TimeUnit.NANOSECONDS.toMillis(connectTime);
        Object[] args = {totalTimeMs, connectMs, target.displayLevel, target.ssid, target.bssid, target.status};
        Object[] args1 = {ConnectionManager.getInstance(context).getConnectionInfo()};

        // store status right after finishing the connection
        if (captivePortalCheck) {
            NetworkStatusCache.cacheStatus(context, target);
        }

        if (callback != null) {
            handler.post(new ConnectedRunnable(this));
        }
    }

    /**
     * Connect to the given {@link NetworkItem}, call the {@link NetworkListener} after
     * finishing the redirect test
     *
     */
    public final void connect(NetworkItem item, NetworkListener listener, boolean verified) {
        Object[] arr = {item};
        // Starts timing before the single-use check. An instance accepts only one connect call.
        startTime = System.nanoTime();
        if (this.target != null) {
            throw new IllegalArgumentException(" connecting has already been requested");
        }
        this.target = item;
        this.callback = listener;
        this.alreadyVerified = verified;
        if (isCancelled()) return;
        final ConnectionManager connectionManager = ConnectionManager.getInstance(context);
        // With Wi-Fi off, the test fails at once and no timer or listener is set up.
        if (!connectionManager.isWifiEnabled()) {
            finish(NetworkStatus2.ERROR_CONNECT);
            return;
        }
        target.updateCurrent(context);
        target.updateNetworkId(context);
        arr = new Object[]{target.ssid, target.bssid};
        // Already on this network: skip configuring and the timeout.
        if (target.current) {
            //directly continue
            onConnected();
        } else {
            //initialize timeout timer
            timeoutTimer = new Timer();
            // Runs on the Timer's own thread. It ends the test if no connection arrives in time.
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    ConnectionManager.getInstance(context).removeConnectionListener(supplicantListener);
                    finish(NetworkStatus2.ERROR_CONNECT);
                }
            }, this.timeoutMs);

            notifyState(ProgressState.CONNECTING);

            //start time of connection establishment
            connectTime = System.nanoTime();

            if (isCancelled()) return;

            //look up an existing configuration by ssid and security type
            WifiConfiguration wifiConfig = ConnectionManager.getInstance(context).findConfiguration(target.ssid, target.security.securityType);
            final int existingId;
            if (wifiConfig == null) {
                existingId = -1;
            } else {
                existingId = wifiConfig.networkId;
            }
            Object[] args = {target.ssid, target.bssid, target.remembered};

            testState = new TestResult();
            testState.hasKey = SharedNetworksManager.getInstance(context)
                    .hasStoredKey(this.target.bssid);
            testState.valid = false;
            Object[] arr2 = {this.target.ssid, this.target.bssid, testState.hasKey};

            if (target.remembered) {
                //configured network
                if (LocationTracker.getStoredLocation() == null) {
                    //location is currently unavailable
                    //add the bssid to the list of networks that have been registered with a valid password but were not sent yet due to missing position
                    NetworksWithPasswordNoPosition.storeRecentPassword(context, target.bssid);
                    finish(NetworkStatus2.TEST_INTERRUPTED);
                    return;
                }
                final SharedNetworksManager.LookupResult lookupResult = SharedNetworksManager.getInstance(context).buildLookupResult(target.bssid, target.ssid);
                if (lookupResult != null && lookupResult.password != null && lookupResult.encrypted != null) {
                    // Decryption is asynchronous. PasswordLookupCallback continues with
                    // configureNetwork once it is done.
                    SharedNetworksManager.getInstance(context).new PasswordDecryptTask(
                            new PasswordLookupCallback(this, lookupResult, existingId)
                        ).execute(lookupResult);
                } else if(lookupResult != null && lookupResult.password == null) {
                    //no stored password, interrupt the test
                    NetworksWithPasswordNoPosition.storeRecentPassword(context, target.bssid);
                    finish(NetworkStatus2.TEST_INTERRUPTED);
                } else {
                    //no usable lookup result, interrupt the test
                    finish(NetworkStatus2.TEST_INTERRUPTED);
                }
            } else {
                final String key = target.key;
                testState.key = key;
                configureNetwork(key, existingId, target);
            }
        }
    }

    /**
     * record the result of the connection test to the greyTestedCache
     * if the key was tested successfully here, report the valid password message to the server
     * if entered key was invalid and the network not already registered, trigger removal
     *
     */
    final void recordTestResult(final NetworkItem network, final TestResult testState) {
        if (network == null || testState == null) return;
        if (!testState.hasKey) {
            //no stored key for this network
            return;
        }
        if (network.bssid == null || network.ssid == null || testState.key == null) {
            return;
        }

        final String mark;
        if (testState.valid) {
            mark = "greenlist";
        } else {
            mark = "greylist";
        }

        boolean validKey = testState.valid;

        Object[] args = {lastBssid, bssidReceived, savedNetworkId, network.status};
        // A key shorter than 8 characters cannot be a WPA passphrase. With a failed add on a
        // blocked network, it counts as wrong.
        if (network.status == NetworkStatus2.ERROR_WRONG_PASSWORD
                || (network.blocked && bssidReceived && NetworkUtils.toColonBssid(network.bssid).equals(NetworkUtils.toColonBssid(lastBssid)))
                || (network.blocked && savedNetworkId < 0 && testState.key.length() < 8)) {
            //wrong password reported, or blocked network
            //new grey password test result, save it to the cache
            ReportPwd result = reportPassword(context, network.bssid, "wrong_password", network.ssid, testState.key, mark);
            if (result != null) {
                NetworksGreyTested.markGreyTested(context, network.bssid);
                if (SharedNetworksManager.canSendReport(context)) {
                    SharedNetworksManager.sendPendingReports(context);
                }
            }
            if (!validKey) {
                SharedNetworksManager.getInstance(context).removeSharedKey(network.bssid);
            }
        } else if(network.status == NetworkStatus2.ERROR_CONNECT && !validKey) {
            //the password was correct, report it
            ReportPwd result = reportPassword(context, network.bssid, "correct_password", network.ssid, testState.key, mark);
            if (result != null) {
                NetworksGreyTested.markGreyTested(context, network.bssid);
                if (SharedNetworksManager.canSendReport(context)) {
                    SharedNetworksManager.sendPendingReports(context);
                }
            }
            if (DorreraUser.isLoggedIn(context)) {
                try {
                    // The || short-circuits: the key is added only if its removal succeeded. If
                    // either step fails, the loaded sharing parameters are saved again.
                    if (!SharedNetworksManager.getInstance(context).removeSharedKey(network.bssid) ||
                            !SharedNetworksManager.getInstance(context).addSharedKey(network.bssid, network.ssid, testState.key)) {
                        SharedNetworksManager.SharedParams sharedParams = SharedNetworksManager.getInstance(context).loadParams();
                        ApiSharedPwdFind.saveParams(sharedParams.hash, sharedParams.fileId, sharedParams.salt,
                                sharedParams.stretchFactor, sharedParams.mac, sharedParams.timestamp,
                                507, false, 1, System.currentTimeMillis(), context);
                    }
                } catch (Exception e) {
                    Timber.e(e, "error removal for %s", network);
                }
            }
        } else if (network.status == NetworkStatus2.ONLINE && network.remembered) {
            //network is online -> remove the wrong password reports for this network
            CacheManager.getInstance(context).getStore(ReportPwd.class).setItemFilter(new WrongPasswordMatcher(network)).removeUpTo(Integer.MAX_VALUE);
        }
    }

    //region interface method implementations
    ///////////////////////////////////////////////////////////////

    @Override
    public final void onResult(NetworkItem networkItem, ConnectionResult2 result, boolean cancelled) {
        // Our own cancel flag takes priority over the thread's cancelled argument.
        if (isCancelled()) {
            return;
        }
        if(cancelled) {
            finish(NetworkStatus2.TEST_INTERRUPTED);
        } else if (result.networkError) {
            finish(NetworkStatus2.ERROR_NETWORK);
        } else {
            if (result.captive) {
                target.hash = result.hash;
                final RouteHandler routeHandler = RequestRouter.getInstance(context).findHandler(result.hash);
                // A captive portal counts as managed only when a route handler exists for its hash
                // and is logged in.
                boolean supported = routeHandler != null && routeHandler.isLoggedIn();
                finish(supported ? NetworkStatus2.CAPTIVE_MANAGED : NetworkStatus2.CAPTIVE_UNMANAGED);
            } else {
                finish(NetworkStatus2.ONLINE);
            }
        }
    }

    // endregion


    // region interfaces

    /**
     * Progress states reported to a {@link NetworkTestListener}
     */
    public enum ProgressState {
        CONNECTING,
        CHECK_CAPTIVE,
        AUTHENTICATING
    }


    // endregion


    /////////////////////////////////////////
    // after connection handling
    /////////////////////////////////////////

    final void onConnected() {
        if (isCancelled()) {
            return;
        }

        if (connectTime > 0) {
            // Turns the stored start time into the connect duration.
            connectTime = System.nanoTime() - connectTime;
        }

        //cancel timeout timer
        cancelTimer(timeoutTimer);

        SecurityState securityState = target.getSecurityState();
        boolean openNetwork = securityState == SecurityState.OPEN;

        if(!openNetwork && !captivePortalCheck) {
            if(NetworkUtils.mismatchStatus(context, target) == 0) {

                Object[] arr = {SharedNetworksManager.getInstance(context).isGreenlisted(target.bssid)};
                arr = new Object[]{alreadyVerified};

                //a greenlisted network that was not verified before counts as failed and is recorded
                if(target != null && SharedNetworksManager.getInstance(context).isGreenlisted(target.bssid) && !alreadyVerified) {
                    finish(NetworkStatus2.ERROR_CONNECT);
                    recordTestResult(target, testState);
                } else {
                    finish(NetworkStatus2.ONLINE);
                }
            } else {
                finish(NetworkStatus2.ERROR_CONNECT);
            }
        } else if (!isCancelled()) {
            if (captivePortalCheck) {
                //start the captive portal test after the connection
                notifyState(ProgressState.CHECK_CAPTIVE);
                ConnectivityThread connectivityCheck = new ConnectivityThread(context, this);
                // The captive check waits 1.5 times the measured connect duration (kept in
                // nanoseconds), in milliseconds truncated to a long.
                connectivityCheck.delayMs = (long) (TimeUnit.NANOSECONDS.toMillis(connectTime) * 1.5);
                this.captiveCheckTask = connectivityCheck;
                captiveCheckTask.start();
            } else {
                //just checking for connectivity
                if (NetworkUtils.fullMismatchStatus(context, target) == 0) {
                    finish(NetworkStatus2.ONLINE);
                } else {
                    finish(NetworkStatus2.ERROR_CONNECT);
                }
            }
        }
    }

}
