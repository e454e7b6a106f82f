/*
 * Connects the device to one target Wi-Fi network and classifies the outcome. connect() builds a
 * WifiConfiguration from the target's security type and decrypted secret and enables it. It then
 * watches supplicant states through a ConnectionStatus listener and a WifiStateReceiver, under a
 * connect timeout with a status refresh at the halfway point. When the connection completes and
 * validates, onConnected() starts a CaptivePortalTester, and onResult maps its finding to a
 * NetworkStatus2. Each path ends in endTest(), which runs once, removes listeners, timers and the
 * receiver, saves the status on the target and notifies the callback; an instance serves a single
 * connect() call.
 */
package me.dorrera.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import me.dorrera.database.CaptiveNetworkDao;
import me.dorrera.database.ConnectedNetworkDao;
import me.dorrera.database.NetworkInfo2;
import me.dorrera.logging.Logger;
import me.dorrera.f.model.NetworkChangeListener;
import me.dorrera.f.model.NetworkChangeObserver;
import me.dorrera.f.model.NetworkItem;
import me.dorrera.f.model.NetworkStatus2;
import me.dorrera.connection2.ConnectionListener;
import me.dorrera.wifi.ConnectionStatus;
import me.dorrera.wifi.model.SecurityInfo;
import me.dorrera.wifi.security.AesCrypto;
import me.dorrera.wifi.security.ConnectionUtils;
import me.dorrera.wifi.security.DisconnectResult;
import me.dorrera.wifi.security.SecurityType;
import me.dorrera.wifi.security.SimChecker;

public final class WifiConnect implements CaptivePortalTester.ResultListener, WifiStateReceiver.WifiStateListener {
    /**
     * Static, so the last requested SSID is shared by all instances; connect also persists it
     * under the connect.ssid preference.
     */
    static String lastSsid;
    NetworkChangeListener callback;
    Context context;
    CaptivePortalTester captiveCheck;
    /**
     * Read and set only inside the synchronized endTest, so only the first outcome is recorded and
     * later timeouts or results are ignored.
     */
    boolean ended;
    /**
     * The previous supplicant state, kept so a drop straight after a handshake can be recognised
     * as a rejected key.
     */
    SupplicantState lastState;
    ConnectionListener stateListener;
    NetworkItem target;
    /**
     * Holds the connect start timestamp in nanoseconds, then the elapsed connect time once
     * onConnected runs; -1 marks a target that was already connected.
     */
    private long connectTime = -1;
    private Timer connectTimer;
    private Timer captiveTimer;
    private WifiStateReceiver receiver;
    private final Handler handler;
    /**
     * Connect timeout; the refresh timer fires at half of it, so 20000 gives a refresh at 10
     * seconds and ERROR_CONNECT at 20 seconds.
     */
    private long timeoutMillis;
    private long startTime = 0;

    /**
     * Stage numbers passed to dispatchTesting: one when configuring starts, two when the captive
     * check starts.
     */
    public static final class ConnectState {
        private ConnectState() {

        }

        public static final int STAGE_ONE = 1;
        public static final int STAGE_TWO = 2;
        public static final int STAGE_THREE = 3;

        private static final int[] STAGE_VALUES = {
                STAGE_ONE, STAGE_TWO, STAGE_THREE
        };
    }

    WifiConnect(Context context) {
        if (context == null) {
            throw new NullPointerException();
        } else {
            this.context = context;
            this.handler = new Handler(this.context.getMainLooper());
            this.timeoutMillis = 20000L;
        }
    }

    private void dispatchTesting(int stage) {
        Logger.debug("WifiConnect.class", "dispatchTesting");
        if (this.callback != null && this.callback instanceof NetworkChangeObserver) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

    }

    private static void cancelTimer(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }

    }

    /**
     * Reached from connect for a target that is already connected, or from the state listener once
     * the connection validates. Both timers are cancelled first so timeout A cannot end the test
     * while the captive check runs.
     */
    final void onConnected() {
        Logger.debug("WifiConnect.class", "connected");
        if (connectTime > 0L) {
            connectTime = System.nanoTime() - connectTime;
        }

        cancelTimer(this.connectTimer);
        cancelTimer(this.captiveTimer);
        Logger.debug("WifiConnect.class", "checkCaptive");
        dispatchTesting(ConnectState.STAGE_TWO);
        CaptivePortalTester test = new CaptivePortalTester(this.context, this);
        // The captive check timeout scales with how long connecting took, e.g. 4000 gives 6000. An
        // already-connected network keeps -1, which is passed on as -1.
        test.timeoutMillis = this.connectTime < 0L ? -1L : (long) (1.5D * (double) TimeUnit.NANOSECONDS.toMillis(this.connectTime));
        this.captiveCheck = test;
        // The tester reports back through onResult on this instance.
        this.captiveCheck.start();
    }

    /**
     * Synchronized and one-shot because the connect timer, the state listener, the captive result
     * and a connect with Wi-Fi disabled can each end the test, possibly on different threads.
     */
    final synchronized void endTest(NetworkStatus2 status) {
        Logger.debug("WifiConnect.class", "end: " + status);

        if (!this.ended) {
            this.ended = true;
            if (status != NetworkStatus2.ERROR_WRONG_PASSWORD) {
                NetworkStatus2 fallback = NetworkStatus2.ERROR_CONNECT;
            }

            // Removed first so that later state changes cannot reach endTest or onConnected again.
            ConnectionStatus.getInstance(this.context).removeListener(this.stateListener);
            if (this.receiver != null) {
                // receiver is still null when the test ended before registration, for example with
                // Wi-Fi disabled or a target that was already connected.
                this.context.unregisterReceiver(this.receiver);
                // Clearing the listener turns a broadcast already in flight into a no-op.
                this.receiver.listener = null;
            }

            cancelTimer(this.connectTimer);
            cancelTimer(this.captiveTimer);
            if (this.captiveCheck != null) {
                this.captiveCheck.cancel();
            }

            // The status is set on the target and persisted before the callbacks, so listeners
            // read the final result.
            this.target.testStatus = status;
            this.target.updateConnectedFlag(this.context);
            this.target.saveResult(this.context);
            new StringBuilder("nt-end (tot=").append(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - this.startTime)).append("ms, conn=").append(TimeUnit.NANOSECONDS.toMillis(this.connectTime)).append("ms, lvl=").append(this.target.level).append(") ").append(this.target.ssid).append(", ").append(this.target.bssid).append(" -> ").append(this.target.testStatus);
            new StringBuilder("final status: ").append(ConnectionStatus.getInstance(this.context).getConnectionSnapshot());
            // Only an ONLINE result calls onNetworkRemoved, and it runs on the calling thread,
            // while onNetworkAdded below is posted to the main thread for every outcome.
            if (status == NetworkStatus2.ONLINE && this.callback != null && this.target != null) {
                this.callback.onNetworkRemoved(this.target);
            }


                Logger.debug("WifiConnect.class", "dispatchTested");
                Logger.debug("WifiConnect.class", new StringBuilder("dispatchTested (callback != null): ").append(callback != null).toString());
                if (this.callback != null) {
                    this.handler.post(new Runnable() {
                        public final void run() {
                            WifiConnect.this.callback.onNetworkAdded(WifiConnect.this.target);
                        }
                    });
                }


        }
    }

    /**
     * A disconnection takes precedence over a found portal, and a check with neither means ONLINE.
     * The agent's captiveTest reference is cleared afterwards in every case, even when this
     * instance had already ended.
     */
    @Override
    public final void onResult(NetworkItem network, DisconnectResult result) {
        Logger.debug("WifiConnect.class", "onCaptiveResponseReceived");
        if (result.disconnected) {
            this.endTest(NetworkStatus2.ERROR_NETWORK);

        } else if (result.found) {
            this.endTest(NetworkStatus2.CAPTIVE_UNMANAGED);
        } else {
            this.endTest(NetworkStatus2.ONLINE);
        }

        AutoConnectAgent.getInstance(this.context).captiveTest = null;
    }

    /**
     * The target's connected flag is refreshed and saved first; it decides between going straight
     * to the captive check and configuring a new connection.
     */
    final void connect(NetworkItem target, NetworkChangeListener listener) {
        Logger.debug("WifiConnect.class", "connect to " + target);
        this.startTime = System.nanoTime();
        if (this.target != null) {
            throw new IllegalArgumentException("connecting has already been requested");
        } else {
            this.target = target;
            this.callback = listener;
            if (ConnectionStatus.getInstance(this.context).isWifiEnabled()) {
                target.updateConnectedFlag(this.context);
                target.saveResult(this.context);
                Logger.debug("WifiConnect.class", " => requested SSID:[" + target.ssid + "] BSSID:[" + target.bssid + "]");
                if (target.connected) {
                    Logger.debug("WifiConnect.class", " asked Network is already connected");
                    this.onConnected();
                } else {
                    lastSsid = target.ssid;
                    SharedPreferences.Editor edit = this.context.getSharedPreferences(SdkSettings.getPrefsName(this.context), 0).edit();
                    // Written through SharedPreferences, so the requested SSID outlives this
                    // instance.
                    edit.putString("me.dorrera.sdk.connect.ssid", lastSsid).apply();
                    Timer mainTimer = new Timer();
                    this.connectTimer = mainTimer;
                    // Timeout A ends the test with ERROR_CONNECT unless onConnected has cancelled
                    // it first.
                    mainTimer.schedule(new TimerTask() {
                        public final void run() {
                            Logger.debug("WifiConnect.class", " * timeout (A)");
                            ConnectionStatus.getInstance(WifiConnect.this.context).removeListener(WifiConnect.this.stateListener);
                            WifiConnect.this.endTest(NetworkStatus2.ERROR_CONNECT);
                        }
                    }, this.timeoutMillis);
                    Timer captiveTimer = new Timer();
                    this.captiveTimer = captiveTimer;
                    // At half the timeout, if no captive check has been started yet, a connection
                    // status refresh is forced.
                    captiveTimer.schedule(new TimerTask() {
                        public final void run() {
                            if (WifiConnect.this.captiveCheck == null) {
                                ConnectionStatus.getInstance(WifiConnect.this.context).updateConnectionStatus();
                            }

                        }
                    }, this.timeoutMillis / 2L);
                    dispatchTesting(ConnectState.STAGE_ONE);
                    // connectTime now holds the start timestamp that onConnected turns into a
                    // duration.
                    this.connectTime = System.nanoTime();
                    Logger.debug("WifiConnect.class", "connect");
                    WifiConfiguration conf = ConnectionStatus.getInstance(this.context).findConfiguration(this.target.ssid, this.target.security.type);
                    // A saved configuration with the same SSID and security type is reused by its
                    // id; -1 makes the code below add a new one.
                    int networkId = conf == null ? -1 : conf.networkId;
                    NetworkItem credentials = this.target;
                    String secretPass;
                    // Without a secretKey, secretPass stays null and no key is written into the
                    // configuration below.
                    if (credentials.secretKey != null && !credentials.secretKey.isEmpty()) {
                        // first 32 bytes are the AES key, the following 16 the IV
                        byte[] keyMaterial = NetworkItem.deriveKeyMaterial(NetworkItem.encodeCredentials(credentials.ssid, credentials.identity).trim());
                        byte[] key = Arrays.copyOfRange(keyMaterial, 0, 32);
                        byte[] iv = Arrays.copyOfRange(keyMaterial, 32, 48);
                        // The stored secret is Base64 text without line wraps. It only decrypts
                        // with key and IV derived from the same SSID and identity.
                        secretPass = AesCrypto.decrypt(Base64.decode(credentials.secretKey, Base64.NO_WRAP), key, iv);
                    } else {
                        secretPass = null;
                    }
                    final NetworkItem item = this.target;
                    Logger.debug("WifiConnect.class", "connecting");
                    String ssid = item.ssid;
                    String bssid = item.bssid;
                    SecurityInfo security = item.security;
                    Context ctx = this.context;
                    WifiConfiguration config = new WifiConfiguration();
                    config.networkId = networkId;
                    // Example: MyNet becomes "MyNet" with quotes, while a value already starting
                    // with a quote is kept unchanged.
                    config.SSID = ssid == null ? null
                            : ssid.length() > 0 && ssid.charAt(0) == '"' ? ssid : String.format(Locale.US, "\"%s\"", ssid);
                    // Example: AA-BB-CC-DD-EE-FF becomes aa:bb:cc:dd:ee:ff.
                    config.BSSID = bssid == null ? null : bssid.toLowerCase(Locale.US).replace('-', ':');
                    Logger.debug("ConnectionUtils.class", "adding " + config.SSID + ", " + config.BSSID + ", " + security.type);
                    SecurityType type = security.type;
                    if (type == SecurityType.WEP) {
                        if (secretPass != null) {
                            // hex keys of 10, 26 or 58 digits are passed unquoted
                            int length = secretPass.length();
                            // Example: 0123456789, ten hex digits, stays unquoted, while abc12 or
                            // a 12-character hex string is quoted.
                            if (length != 10 && length != 26 && length != 58 || !secretPass.matches("[0-9A-Fa-f]*")) {
                                config.wepKeys[0] = "\"" + secretPass + "\"";
                            } else {
                                config.wepKeys[0] = secretPass;
                            }
                        }
                        config.allowedKeyManagement.clear();
                        config.allowedKeyManagement.set(0);
                        config.allowedAuthAlgorithms.set(0);
                        config.allowedAuthAlgorithms.set(1);
                    } else if (type == SecurityType.PSK) {
                        if (secretPass != null && secretPass.length() != 0) {
                            // A 64-digit hex string is passed raw; any other non-empty secret is
                            // quoted, so secret12 is written as "secret12".
                            if (secretPass.matches("[0-9A-Fa-f]{64}")) {
                                config.preSharedKey = secretPass;
                            } else {
                                config.preSharedKey = "\"" + secretPass + "\"";
                            }
                        }
                        config.allowedKeyManagement.set(1);
                    } else if (type == SecurityType.EAP) {
                        config.allowedKeyManagement.clear();
                        config.allowedKeyManagement.set(2);
                        config.allowedKeyManagement.set(3);
                        config.allowedPairwiseCiphers.set(2);
                        config.allowedPairwiseCiphers.set(1);
                        config.allowedProtocols.set(1);
                        config.status = 2;
                        // When SimChecker matches, only the EAP method is set; otherwise the PEAP
                        // identity and password come from SdkSettings. Both use enterpriseConfig
                        // and so need API 18. Below it, SIM-matching devices get no EAP settings
                        // and others are filled in by ConnectionUtils.
                        if (SimChecker.matchesSim(ctx)) {
                            if (Build.VERSION.SDK_INT >= 18) {
                                config.enterpriseConfig.setEapMethod(5);
                            }
                        } else if (Build.VERSION.SDK_INT >= 18) {
                            config.enterpriseConfig.setIdentity(SdkSettings.getPeapIdentity());
                            config.enterpriseConfig.setPassword(SdkSettings.getPeapPassword());
                            config.enterpriseConfig.setPhase2Method(3);
                            config.enterpriseConfig.setEapMethod(0);
                        } else {
                            config = ConnectionUtils.applyEapCredentials(config);
                        }
                    } else {
                        // Any other security type gets no secret, with key management reset as in
                        // the WEP branch.
                        config.allowedKeyManagement.clear();
                        config.allowedKeyManagement.set(0);
                    }
                    Logger.debug("ConnectionUtils.class", "createWifiConfiguration conf" + config.toString());
                    // Kept in stateListener so endTest and timeout A can remove it.
                    ConnectionStatus.getInstance(this.context).addConnectionListener(this.stateListener = new ConnectionListener() {
                        public final void onConnectionChanged(ConnectionStatus status, me.dorrera.wifi.model.ConnectionStatus snapshot) {
                            // While MetricsAgent is not collecting, each state change records the
                            // target in CaptiveNetworkDao. It skips the SSID 0x, the all-zero
                            // BSSID, unsupported security and a BSSID already stored in either
                            // DAO, so each network is saved at most once.
                            if (!MetricsAgent.isCollecting()) {
                                Logger.debug("WifiConnect.class", " => connecting current ssid: " + snapshot.ssid + " - open: " + NetworkItem.isOpen(item) + " - connected: " + snapshot.wifiDirectConnected);
                                if (item.ssid != null && item.bssid != null && !item.ssid.equals("0x") && !item.bssid.equals("00:00:00:00:00:00") && item.security.type != null && SdkSettings.supportsSecurity(item.security.type)
                                        && CaptiveNetworkDao.findByBssid(WifiConnect.this.context, item.bssid) == null && ConnectedNetworkDao.findByBssid(WifiConnect.this.context, item.bssid) == null) {
                                    NetworkInfo2 info2 = new NetworkInfo2(item.bssid, item.ssid, 0, false, System.currentTimeMillis(), false, item.rssi);
                                    CaptiveNetworkDao.save(WifiConnect.this.context, info2);
                                }
                            }

                            SupplicantState state = status.getSupplicantState();
                            Logger.debug("WifiConnect", "connecting state: " + state);

                            // a drop right after the handshake means the key was rejected
                            if (state == SupplicantState.DISCONNECTED && (lastState == SupplicantState.FOUR_WAY_HANDSHAKE || lastState == SupplicantState.GROUP_HANDSHAKE)) {
                                endTest(NetworkStatus2.ERROR_WRONG_PASSWORD);
                            } else {
                                lastState = state;
                                if (status.isOnline() && state == SupplicantState.COMPLETED) {
                                    Context ctx = WifiConnect.this.context;
                                    // Only a validateConnection result of 0 proceeds; any other
                                    // result waits for a later state change or for timeout A.
                                    if (ConnectionUtils.validateConnection(item, ConnectionStatus.getInstance(ctx).getConnectionSnapshot()) == 0) {
                                        // Removed before onConnected so a repeated COMPLETED event
                                        // cannot start a second captive check.
                                        status.removeListener(this);
                                        onConnected();
                                    }
                                }
                            }

                        }
                    });
                    // Seeded before the network is enabled, so the first state change is compared
                    // with the state at the start and not with null.
                    this.lastState = ConnectionStatus.getInstance(this.context).getSupplicantState();
                    ConnectionStatus connectionStatus = ConnectionStatus.getInstance(this.context);
                    int configId = config.networkId;
                    if (configId < 0) {
                        // A new configuration is added and saved; an existing one is enabled by
                        // its stored id.
                        configId = connectionStatus.wifiManager.addNetwork(config);
                        connectionStatus.wifiManager.saveConfiguration();
                        Logger.debug("WifiConfiguration.class", "connect to " + config.SSID + " id=" + configId + " new");
                    } else {
                        Logger.debug("WifiConfiguration.class", "connect to " + config.SSID + " id=" + configId + " old");
                    }
                    // Passing true also disables the other configured networks, so the device
                    // moves to this one.
                    connectionStatus.wifiManager.enableNetwork(configId, true);
                    connectionStatus.configExpiryNanos = Long.MIN_VALUE;
                    // Registered last; endTest unregisters it and clears its listener.
                    this.receiver = WifiStateReceiver.register(this.context, this);
                }
            } else {
                Logger.debug("WifiConnect.class", "error: wifi disabled");
                this.endTest(NetworkStatus2.ERROR_CONNECT);
            }

        }
    }

    @Override
    public final void onAuthError() {
        Logger.debug("WifiConnect.class", "onWifiReceived: true");
    }
}
