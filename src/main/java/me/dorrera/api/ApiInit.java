/*
 * Runs the SDK's INIT exchange: a POST carrying the SDK key, whose JSON reply is copied key by key
 * into SdkSettings, after which auto-connect starts and a Wi-Fi scan is requested. shouldInit
 * gates new attempts using stored timestamps and a failure count, with a backoff that grows from
 * one minute to thirty minutes. startInit builds an instance and calls execute, and recordInit
 * either starts an INIT or, when the server's configuration hash is unchanged, just records a
 * success. Shared state lives in preferences (last success, last failure, failure count) and in
 * the static running flag, which is set when a request is built and cleared when OkHttp reports
 * back. Failed responses may be handed to TaskScheduler, which later calls onRequestComplete to
 * resend with retry set, so the failure count is not raised twice.
 */
package me.dorrera.api;

import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import me.dorrera.wifi.ConnectionStatus;
import me.dorrera.logging.Logger;
import me.dorrera.settings.AutoConnectAgent;
import me.dorrera.settings.SdkSettings;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiInit extends BaseApi {

    /**
     * Held so the anonymous OkHttp Callback inside execute can pass this instance to
     * TaskScheduler; a bare this there would name the Callback.
     */
    private final ApiInit self = this;
    /**
     * Backoff waits used by shouldInit, in milliseconds: 60 000 (one minute), 300 000 (five
     * minutes) and 1 800 000 (thirty minutes).
     */
    private static final long SHORT_RETRY_DELAY = 1000 * 60;
    private static final long MEDIUM_RETRY_DELAY = 1000 * 60 * 5;
    private static final long LONG_RETRY_DELAY = 1000 * 60 * 30;
    /**
     * Static, so one outstanding request blocks shouldInit for every instance; it is set at the
     * start of execute and cleared in onFailure, onResponse or the JSONException branch.
     */
    private static boolean running = false;
    /**
     * Stored by execute so onRequestComplete, which takes no arguments, can resend with the same
     * context and callback.
     */
    private Context ctx;
    private InitCallback cb;
    /**
     * True only for a resend from onRequestComplete; execute then leaves the failure count alone,
     * and its finally block sets the flag back to false.
     */
    private boolean retry = false;

    /**
     * configHash must not be null, since equals is called on it. A match means the server config
     * is unchanged, so instead of sending a request the success timestamp is set to now and the
     * failure timestamp and count are zeroed, which makes shouldInit wait a full init refresh time
     * before the next attempt.
     */
    public static void recordInit(Context context, String configHash) {
        // If the config hash has changed, do a new INIT.
        if (!configHash.equals(SdkSettings.getConfigurationHash(context))) {
            startInit();
        } else {
            SharedPreferences.Editor editor = context.getSharedPreferences(SdkSettings.getPrefsName(context), Context.MODE_PRIVATE).edit();
            editor.putLong("me.dorrera.sdk.timestamp.init", System.currentTimeMillis());
            editor.putLong("me.dorrera.sdk.timestamp.init.failure", 0);
            editor.putInt("me.dorrera.sdk.number.init.failure", 0);
            editor.apply();
        }

    }

    /**
     * Invoked by execute on a transport failure, on a failed response when no short backoff is
     * left, and when api-baseurl is missing from a successful reply.
     */
    interface InitCallback {
        void onComplete();
    }

    private void execute(final Context context, final InitCallback callback) {
        Logger.debug("ApiInit.class", "execute");
        running = true;
        ctx = context;
        cb = callback;

        JSONObject payload = null;
        SharedPreferences.Editor editor = ctx.getSharedPreferences(SdkSettings.getPrefsName(ctx), Context.MODE_PRIVATE).edit();

        // Read before any write so a first attempt can store the count plus one; for example, a
        // stored 2 becomes 3, which moves shouldInit to the thirty-minute wait.
        int numberOfInitFailure = ctx.getSharedPreferences(SdkSettings.getPrefsName(ctx), Context.MODE_PRIVATE).getInt("me.dorrera.sdk.number.init.failure", 0);

        try {
            payload = new JSONObject();
            payload.put("sdkkey", SdkSettings.getApiKey());

            // The attempt is stamped as a failure before the request is sent; only the success
            // branch below zeroes this timestamp, so an attempt that never succeeds keeps it and
            // shouldInit measures its backoff from here.
            editor.putLong("me.dorrera.sdk.timestamp.init.failure", System.currentTimeMillis()).apply();

            // Resends from TaskScheduler arrive with retry set and are not counted again, so one
            // logical attempt raises the count once.
            if (!retry) {
                numberOfInitFailure = numberOfInitFailure + 1;
                editor.putInt("me.dorrera.sdk.number.init.failure", numberOfInitFailure).apply();
            }

            super.enqueue(ApiRequest.postWithSdkKeyPath("https://config.sdk.example/api/", "init", payload.toString(), "1.0"), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.error("ApiInit.class", "ApiInit onFailure: " + e);
                    // Cleared before the callback so shouldInit may allow a new attempt; the
                    // failure timestamp and count written above stay in place.
                    running = false;
                    callback.onComplete();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Logger.debug("ApiInit.class", "onResponse: ");
                    running = false;
                    final ApiResponse apiResponse = ApiResponse.parse(response);

                    // failed covers 429, 500, 503 and any status code ApiResponse does not list.
                    // Other listed errors, such as 404, take the else branch, where both steps
                    // require a 2xx status, so nothing further happens for them.
                    if (apiResponse.failed) {
                        // BaseApi decides whether another scheduled try is allowed. If so,
                        // TaskScheduler holds this instance and later calls onRequestComplete;
                        // otherwise the attempt ends through the callback.
                        if (isShortBackoff()) {
                            TaskScheduler.schedule(self);
                        } else {
                            callback.onComplete();
                        }
                    } else {

                        // Settings are applied only for a 2xx status with a body that parsed as
                        // JSON; a 202 also lands here after ApiResponse has cleared the opt-in
                        // flag.
                        if (response.isSuccessful() && apiResponse.json != null) {
                            JSONObject json = apiResponse.json;
                            if (json != null) {
                                try {
                                    // On this JSONObject, get throws JSONException for a missing
                                    // key, so each catch block is the absent-key path; a JSON null
                                    // arrives as JSONObject.NULL rather than null.
                                    if (json.get("filter_country") != null) {
                                        // A country filter that differs from the stored one clears
                                        // networkGroups before the new filter is stored; the same
                                        // filter, or no stored filter, leaves them in place.
                                        if (SdkSettings.getCountryFilter() != null && !SdkSettings.getCountryFilter().equals(json.getString("filter_country"))) {
                                            SdkSettings.networkGroups = null;
                                        }
                                        SdkSettings.setCountryFilter(json.getString("filter_country"));
                                    }
                                } catch (JSONException e) {
                                    // optional key, ignore
                                }
                                try {
                                    if (json.get("api-baseurl") != null) {
                                        // Values read with a (String) cast must arrive as JSON
                                        // strings, since only JSONException is caught around them.
                                        SdkSettings.setApiBaseUrl((String) json.get("api-baseurl"));
                                    }
                                } catch (JSONException e) {
                                    // Unlike the other keys, a missing api-baseurl is not ignored.
                                    // The attempt ends here, so no later key is read, the success
                                    // timestamps are not written and the config is not saved.
                                    Logger.error("ApiInit.class", "The api_baseurl is null");
                                    callback.onComplete();
                                    return;
                                }
                                try {
                                    if (json.get("sdk-type") != null) {
                                        SdkSettings.setSdkType((String) json.get("sdk-type"));
                                    }
                                } catch (JSONException e) {

                                }
                                try {
                                    if (json.get("supported-networks") != null) {
                                        SdkSettings.setSupportedNetworks((String) json.get("supported-networks"));
                                    }
                                } catch (JSONException e) {

                                }
                                try {
                                    if (json.get("virtual-type") != null) {
                                        // virtual-type goes through the same setter as sdk-type
                                        // and is applied after it, so when both keys are present
                                        // the virtual-type value is the one kept.
                                        SdkSettings.setSdkType((String) json.get("virtual-type"));
                                    }
                                } catch (JSONException e) {

                                }
                                // package-name and stats-level each sit in their own try block.
                                // A missing stats-level removes the stored stats level.
                                try {
                                    if (json.get("package-name") != null) {
                                        try {
                                            // A ConfigException from the setter surfaces as
                                            // IllegalArgumentException, which none of the
                                            // JSONException handlers here catch, so it leaves
                                            // onResponse and the later keys are skipped.
                                            SdkSettings.setPackageName((String) json.get("package-name"));
                                        } catch (SdkSettings.ConfigException e) {
                                            throw new IllegalArgumentException("The package_name is null");
                                        }
                                    }
                                } catch (JSONException e) {

                                }
                                try {
                                    // Stats level
                                    if (json.get("stats-level") != null) {
                                        int statsLevel;
                                        // Example: "aggregated" stores 2; any unrecognised text,
                                        // such as "full", stores 1, the same as "connections".
                                        switch ((String) json.get("stats-level")) {
                                            case "off":
                                                statsLevel = 0;
                                                break;
                                            case "connections":
                                                statsLevel = 1;
                                                break;
                                            case "aggregated":
                                                statsLevel = 2;
                                                break;
                                            case "user":
                                                statsLevel = 3;
                                                break;
                                            default:
                                                statsLevel = 1;
                                                break;
                                        }

                                        SdkSettings.setStatsLevel(statsLevel);
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.stats-level");
                                }
                                try {
                                    if (json.get("allow-cellular-access") != null) {
                                        // Parsing toString accepts both a JSON boolean and the
                                        // string "true" in any letter case; anything else stores
                                        // false.
                                        SdkSettings.setAllowCellularAccess(Boolean.parseBoolean(json.get("allow-cellular-access").toString()));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.allow-cellular-access");
                                }
                                try {
                                    if (json.get("network-update-interval") != null) {
                                        // Long.parseLong and Integer.parseInt need decimal text
                                        // such as "300000"; a NumberFormatException is not among
                                        // the handled exceptions.
                                        SdkSettings.setNetworkUpdateInterval(Long.parseLong((String) json.get("network-update-interval")));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.network-update-interval");
                                }
                                try {
                                    if (json.get("network-max-lifetime") != null) {
                                        SdkSettings.setNetworkMaxLifetime(Long.parseLong((String) json.get("network-max-lifetime")));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.network-max-lifetime");
                                }
                                try {
                                    if (json.get("network-max-update-interval") != null) {
                                        SdkSettings.setNetworkMaxUpdateInterval(Long.parseLong((String) json.get("network-max-update-interval")));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.network-max-update-interval");
                                }
                                try {
                                    if (json.get("switch-to-best-network") != null) {
                                        SdkSettings.setSwitchToBestNetwork(Boolean.parseBoolean(json.get("switch-to-best-network").toString()));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.switch-to-best-network");
                                }
                                try {
                                    if (json.get("can-share-password") != null) {
                                        SdkSettings.setCanSharePassword(Boolean.parseBoolean(json.get("can-share-password").toString()));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.can-share-password");
                                }
                                try {
                                    if (json.get("manage-hidden-network") != null) {
                                        SdkSettings.setManageHiddenNetwork(Boolean.parseBoolean(json.get("manage-hidden-network").toString()));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.manage-hidden-network");
                                }
                                try {
                                    if (json.get("network-minimum-allowed-rssi") != null) {
                                        SdkSettings.setNetworkMinimumAllowedRssi(Integer.parseInt((String) json.get("network-minimum-allowed-rssi")));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.network-minimum-allowed-rssi");
                                }
                                try {
                                    if (json.get("switch-required-rssi") != null) {
                                        SdkSettings.setSwitchRequiredRssi(Integer.parseInt((String) json.get("switch-required-rssi")));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.switch-required-rssi");
                                }
                                try {
                                    if (json.get("switch-required-rssi-2") != null) {
                                        SdkSettings.setSwitchRequiredRssi2(Integer.parseInt((String) json.get("switch-required-rssi-2")));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.switch-required-rssi-2");
                                }
                                try {
                                    if (json.get("ping-host-list") != null) {
                                        SdkSettings.setPingHostList((String) json.get("ping-host-list"));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.ping-host-list");
                                }
                                try {
                                    if (json.get("network-lock-rssi-level") != null) {
                                        SdkSettings.setNetworkLockRssi(Integer.parseInt((String) json.get("network-lock-rssi-level")));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.network-lock-rssi-level");
                                }
                                try {
                                    if (json.get("captive-url-list") != null) {
                                        SdkSettings.setCaptiveUrlList((String) json.get("captive-url-list"));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.captive-url-list");
                                }
                                try {
                                    if (json.get("ping-host-required-success") != null) {
                                        SdkSettings.setPingHostRequiredSuccess(Integer.parseInt((String) json.get("ping-host-required-success")));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.ping-host-required-success");
                                }
                                try {
                                    if (json.get("captive-file-validator") != null) {
                                        SdkSettings.setCaptiveFileValidator((String) json.get("captive-file-validator"));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.captive-file-validator");
                                }
                                try {
                                    if (json.get("authorized-captive-redirect") != null) {
                                        SdkSettings.setAuthorizedCaptiveRedirect((String) json.get("authorized-captive-redirect"));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.authorized-captive-redirect");
                                }
                                try {
                                    if (json.get("init-delay-time") != null) {
                                        SdkSettings.setInitDelayTime(Integer.parseInt((String) json.get("init-delay-time")));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.init-delay-time");
                                }
                                try {
                                    if (json.get("init-refresh-time") != null) {
                                        SdkSettings.setInitRefreshTime(Integer.parseInt((String) json.get("init-refresh-time")));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.init-refresh-time");
                                }
                                try {
                                    if (json.get("system-wifi-scan-interval") != null) {
                                        SdkSettings.setSystemWifiScanInterval(Integer.parseInt((String) json.get("system-wifi-scan-interval")));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.system-wifi-scan-interval");
                                }
                                try {
                                    if (json.get("autoconnect-work-behavior") != null) {
                                        SdkSettings.setAutoConnectWorkBehavior(Integer.parseInt((String) json.get("autoconnect-work-behavior")));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.autoconnect-work-behavior");
                                }
                                try {
                                    if (json.get("offline-device-space-required") != null) {
                                        SdkSettings.setOfflineDeviceSpaceRequired(Long.parseLong((String) json.get("offline-device-space-required")));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.offline-device-space-required");
                                }
                                try {
                                    if (json.get("data-permission") != null) {
                                        // Unlike the keys above that use parseBoolean, only the
                                        // exact string "true" enables this; a JSON boolean true is
                                        // a Boolean, which is not equal to that string, so it
                                        // stores false.
                                        SdkSettings.setDataPermission(json.get("data-permission").equals("true") ? true : false);
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.data-permission");
                                }
                                try {
                                    if (json.get("check-microphone") != null) {
                                        // Same exact-string rule as data-permission.
                                        SdkSettings.setCheckMicrophone(json.get("check-microphone").equals("true") ? true : false);
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.check-microphone");
                                }
                                try {
                                    if (json.get("ping-test-interval") != null) {
                                        SdkSettings.setPingTestInterval(Long.parseLong((String) json.get("ping-test-interval")));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.ping-test-interval");
                                }
                                try {
                                    if (json.get("captive-test-interval") != null) {
                                        SdkSettings.setCaptiveTestInterval(Long.parseLong((String) json.get("captive-test-interval")));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.captive-test-interval");
                                }
                                try {
                                    if (json.get("captive-test-timeout") != null) {
                                        SdkSettings.setCaptiveTestTimeoutValue(Long.parseLong((String) json.get("captive-test-timeout")));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.captive-test-timeout");
                                }
                                try {
                                    if (json.get("max-time-conserve-data") != null) {
                                        SdkSettings.setMaxTimeConserveData(Long.parseLong((String) json.get("max-time-conserve-data")));
                                    }
                                } catch (JSONException e) {
                                    SdkSettings.removePref("me.dorrera.sdk.max-time-conserve-data");
                                }

                                // Reached once every key above has been handled. The success
                                // timestamp is set and the failure timestamp and count are zeroed,
                                // which sends shouldInit back to the refresh-time check and the
                                // one-minute backoff tier.
                                SharedPreferences.Editor editor = ctx.getSharedPreferences(SdkSettings.getPrefsName(ctx), Context.MODE_PRIVATE).edit();
                                editor.putLong("me.dorrera.sdk.timestamp.init", System.currentTimeMillis());
                                editor.putLong("me.dorrera.sdk.timestamp.init.failure", 0);
                                editor.putInt("me.dorrera.sdk.number.init.failure", 0);
                                editor.apply();

                                // Auto-connect and the scan are started only after all the new
                                // settings have been written.
                                AutoConnectAgent.start(context);

                                ConnectionStatus.getInstance(context).getWifiManager().startScan();
                            }
                            // The settings snapshot is rebuilt under the same outer condition as
                            // the settings, after they have all been applied.
                            SdkSettings.loadSettings(context);
                        }

                        // The hash is stored for any 2xx reply that carries the header, even when
                        // the body did not parse; recordInit later compares its argument with this
                        // value.
                        if (response.isSuccessful() && apiResponse.headers() != null && apiResponse.headers().get("X-Dorrera-Configuration-Hash") != null) {
                            SdkSettings.setConfigurationHash(apiResponse.headers().get("X-Dorrera-Configuration-Hash"));
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // Only payload.put in the try can throw JSONException, and that happens before the
            // request is enqueued, so no OkHttp callback will clear running and it is cleared here
            // instead.
            Logger.error("ApiInit.class", "execute catch error: " + e);
            editor.apply();
            running = false;
        } finally {
            // The retry flag resets as soon as the request is enqueued; running is cleared when
            // the response or failure arrives.
            retry = false;
        }
    }

    /**
     * Worked example: with 2 stored failures the wait is five minutes, so a failure stamped at
     * time T allows a new attempt after T plus 300 000 ms, provided the connectivity test passes.
     */
    public static boolean shouldInit(Context context) {
        boolean initEnabled = SdkSettings.getInitState(context).enabled;

        if (!initEnabled) return false;

        // Get delay from prefs.
        int numberOfInitFailure = context.getSharedPreferences(SdkSettings.getPrefsName(context), Context.MODE_PRIVATE).getInt("me.dorrera.sdk.number.init.failure", 0);
        long delay = SHORT_RETRY_DELAY;
        // A count of 0 or 1 keeps the one-minute wait, exactly 2 gives five minutes, and 3 or more
        // gives thirty minutes.
        if (numberOfInitFailure > 1) {
            if (context.getSharedPreferences(SdkSettings.getPrefsName(context), Context.MODE_PRIVATE).getInt("me.dorrera.sdk.number.init.failure", 0) < 3)
                delay = MEDIUM_RETRY_DELAY;
            else delay = LONG_RETRY_DELAY;
        }

        long lastInitFailed = context.getSharedPreferences(SdkSettings.getPrefsName(context), Context.MODE_PRIVATE).getLong("me.dorrera.sdk.timestamp.init.failure", 0);

        long now = System.currentTimeMillis();

        boolean connected;
        // With cellular allowed, any connection counts through isConnected; otherwise isOnline
        // decides.
        if (SdkSettings.isCellularAccessAllowed(context)) {
            connected = ConnectionStatus.getInstance(context).isConnected();
        } else {
            connected = ConnectionStatus.getInstance(context).isOnline();
        }

        long lastInit = context.getSharedPreferences(SdkSettings.getPrefsName(context), Context.MODE_PRIVATE).getLong("me.dorrera.sdk.timestamp.init", 0);

        long initRefreshTime = SdkSettings.getInitRefreshTime(context);
        // Each condition needs its timestamp to be non-zero, so a device with neither a success
        // nor a failure recorded gets false here.
        boolean conditionForSucessedInit = (lastInit != 0) && (now > lastInit + initRefreshTime);
        boolean conditionForSFailedInit = (lastInitFailed != 0) && (now > lastInitFailed + delay);

        // After a success, where the failure stamp is zeroed, the refresh check alone decides,
        // even offline. While a failure is stamped, a connection is also required. An attempt
        // still in flight blocks both cases.
        return !running && (connected || lastInitFailed == 0) && (conditionForSucessedInit || conditionForSFailedInit);
    }

    /**
     * initInProgress is raised before the request and lowered by the callback when the attempt
     * reports completion. When SdkSettings has no context, no request is sent.
     */
    public static void startInit() {
        AutoConnectAgent.initInProgress = true;
        InitCallback initCallback = new InitCallback() {
            @Override
            public void onComplete() {
                AutoConnectAgent.initInProgress = false;
            }
        };
        Context context = SdkSettings.getContext();
        if (context != null) {
            ApiInit api = new ApiInit();
            api.execute(context, initCallback);
        }
    }

    /**
     * Called by TaskScheduler once BaseApi reports this task exhausted. It resends only when more
     * than the init delay time has passed since the last successful init, and it sets retry so
     * execute does not count the resend as a new failure.
     */
    @Override public void onRequestComplete() {
        final long now = System.currentTimeMillis();
        if (now > ctx.getSharedPreferences(SdkSettings.getPrefsName(ctx), Context.MODE_PRIVATE).getLong("me.dorrera.sdk.timestamp.init", 0) + SdkSettings.getInitDelayTime(ctx)) {
            retry = true;
            execute(ctx, cb);
        }
    }
}
