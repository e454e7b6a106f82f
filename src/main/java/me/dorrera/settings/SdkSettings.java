/*
 * Keeps the SDK's configuration and user state in one private SharedPreferences file and answers
 * reads from up to three layers: a few nullable static fields, a NetworkSettings snapshot held in
 * cachedSettings, and the preferences themselves. Setters write the preference first and then
 * either patch the matching snapshot field or rebuild the whole snapshot with loadSettings.
 * initialize must run before most other calls, because it sets appContext, which many setters and
 * getters dereference without a null check. It also starts first-time setup through ApiInit,
 * resends a stored consent answer, and runs a country check. Beyond settings, it signs HS256 JWTs
 * with a key derived from the app's signing certificate, shows the opt-in dialog, and starts or
 * stops AutoConnectAgent when the auto-connect preference changes.
 */
package me.dorrera.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import me.dorrera.api.ApiInit;
import me.dorrera.api.AdConsentRequest;
import me.dorrera.resources.ResourceIds;
import me.dorrera.database.NetworkSettings;
import me.dorrera.database.DorreraDbHelper;
import me.dorrera.database.CountryUpdateDb;
import me.dorrera.geometry.CountryChecker;
import me.dorrera.geometry.Point2;
import me.dorrera.logging.Logger;
import me.dorrera.session.Session;
import me.dorrera.f.model.LocationTracker;
import me.dorrera.f.model.NetworkItem;
import me.dorrera.dialog.AcceptClickListener;
import me.dorrera.dialog.DeclineClickListener;
import me.dorrera.dialog.ThemeMode;
import me.dorrera.wifi.model.SecurityInfo;
import me.dorrera.wifi.model.WifiNetwork;
import me.dorrera.wifi.security.ConnectionUtils;
import me.dorrera.wifi.security.MacAddressReader;
import me.dorrera.wifi.security.SecurityType;

/**
 * Only static members, so all state is shared by the whole process; the reads and writes to the
 * static caches below take no lock.
 */
public final class SdkSettings {
    /**
     * Recomputed as package name plus ".dorrera.sdk" by getPrefsName and initialize; loadSettings
     * also reads it as a preference key.
     */
    public static String prefsName;
    /**
     * Snapshot built by loadSettings and cleared by initialize. While it is non-null, getters
     * return its fields instead of reading preferences, so every setter whose key has a snapshot
     * field must update that field too. Its field names do not match the keys; loadSettings is the
     * map, for example height holds network-lock-rssi-level and visible holds
     * pref.autoconnect.enable.
     */
    static NetworkSettings cachedSettings;
    /**
     * Set by initialize or setContext. A setter that calls getPrefs(appContext) while this is null
     * ends in a NullPointerException inside getPrefsName.
     */
    private static Context appContext;
    /**
     * Null means "not read yet". Once set, this and the nullable fields below take priority over
     * both the snapshot and the preferences, and only their own setters (or initialize, for apiKey
     * and deviceMac) change them.
     */
    private static String apiKey = null;
    private static String deviceMac = null;
    private static Boolean optedIn = null;
    private static Boolean optInResponse = null;
    private static Boolean sendResponse = null;
    private static String positiveResponse = null;
    private static String negativeResponse = null;
    private static Long responseTimestamp = null;
    /**
     * Returned by getSsidFilter when there is no snapshot; it stays an empty list until a stored
     * filter is found, and is then replaced on every such read.
     */
    private static List<String> ssidFilterList = new ArrayList<>();
    /**
     * Built on the first createJwt call from getSigningHash and reused for the rest of the
     * process.
     */
    private static Key hmacKey;
    /**
     * Replaced with a new Flags object on every getInitState call.
     */
    private static Session.Flags initState;
    /**
     * Holds the first SHA-256 digest of the signing certificate; later calls to getSigningHash
     * return this stored value.
     */
    private static byte[] signatureHash;
    // If not set it will take the default name
    private static String sdkName;
    /**
     * Set by initialize on first setup and by getUserProfile. Without a snapshot it is built only
     * once and then reused.
     */
    private static UserProfile userProfile;
    private static final Object lock = new Object();
    /**
     * Fallback for the pref.autoconnect.enable key when it is unset. disableAutoConnectDefault
     * turns it to false for the rest of the process, and it never turns back to true.
     */
    private static boolean autoConnectDefault = true;

    public static List<String> filterSsids;

    /**
     * setCountryFilter uses it as a load-once marker: null means the countries have not been
     * loaded yet.
     */
    public static ArrayList<ArrayList<Point2>> networkGroups;

    /**
     * Lock RSSI level in dBm. It comes from the snapshot when one exists, else from the stored
     * key, and is -60 when neither is available, including when appContext is null.
     */
    static int getNetworkLockRssiLevel() {
        if (cachedSettings != null) {
            return cachedSettings.height;
        } else {
            int defaultLevel = -60;
            if (appContext != null) {
                return getPrefs(appContext).getInt("me.dorrera.sdk.network-lock-rssi-level", defaultLevel);
            }
            return defaultLevel;
        }
    }

    /**
     * The value is stored in seconds and returned in milliseconds; the default 120 gives 120000.
     * The 1000L factor keeps the product in long arithmetic.
     */
    static long getCaptiveTestIntervalValue(final Context ctx) {
        return getPrefs(ctx).getLong("me.dorrera.sdk.captive-test-interval", 120) * 1000L;
    }

    /**
     * The default 20 seconds becomes 20000 ms.
     */
    static long getCaptiveTestTimeout(final Context ctx) {
        return getPrefs(ctx).getLong("me.dorrera.sdk.captive-test-timeout", 20) * 1000L;
    }

    public static String[] ssidList;

    public static String[] ssidPrefixes;

    /**
     * The default 60 seconds becomes 60000 ms.
     */
    static long getPingTestIntervalValue(final Context ctx) {
        return getPrefs(ctx).getLong("me.dorrera.sdk.ping-test-interval", 60) * 1000L;
    }

    /**
     * The default is 60*60*24*60 = 5,184,000 seconds (60 days), which becomes 5,184,000,000 ms.
     * The int default is widened to long before the 1000L multiply.
     */
    public static long getMaxTimeConserveData(final Context ctx) {
        return getPrefs(ctx).getLong("me.dorrera.sdk.max-time-conserve-data", 60 * 60 * 24 * 60) * 1000L;
    }

    /**
     * The int value is multiplied by the int 1000 before it is widened to long. The default 180
     * gives 180000 ms, and the result is correct only for stored values up to 2,147,483 seconds.
     */
    static long getSystemWifiScanIntervalValue(final Context ctx) {
        return getPrefs(ctx).getInt("me.dorrera.sdk.system-wifi-scan-interval", 180) * 1000;
    }

    /**
     * Same int arithmetic as the scan interval: the default 30 seconds becomes 30000 ms.
     */
    public static long getInitDelayTime(final Context ctx) {
        return getPrefs(ctx).getInt("me.dorrera.sdk.init-delay-time", 30) * 1000;
    }

    /**
     * The default 604800 seconds (7 days) gives 604,800,000 ms, which still fits in int
     * arithmetic.
     */
    public static long getInitRefreshTime(final Context ctx) {
        return getPrefs(ctx).getInt("me.dorrera.sdk.init-refresh-time", 604800) * 1000;
    }

    /**
     * Before API 23, permissions are granted at install time, so older devices always report true.
     */
    static boolean hasAudioPermission(final Context ctx) {
        return Build.VERSION.SDK_INT < 23 || ctx.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The file name is resolved again on each call, so a later SDK_NAME entry can redirect every
     * read and write.
     */
    private static SharedPreferences getPrefs(final Context ctx) {
        return ctx.getSharedPreferences(getPrefsName(ctx), Context.MODE_PRIVATE);
    }

    /**
     * Hashes only the first signer certificate. It returns null when there are no signatures, when
     * the package is not found, or when SHA-256 is unavailable. The digest is computed on every
     * call, but only the first result is stored and returned.
     */
    private static byte[] getSigningHash() {
        try {
            final PackageManager pm = appContext.getPackageManager();
            final String packageName = appContext.getPackageName();
            final PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures.length > 0) {
                final Signature signature = packageInfo.signatures[0];
                final MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(signature.toByteArray());
                if (signatureHash == null) {
                    signatureHash = md.digest();
                }
                return signatureHash;
            }
            return null;
        } catch (final PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * The file name is resolved through ctx, but the file is opened on appContext, so both must be
     * usable. enabled comes from the initialized flag (default false) and debug from the
     * auto-connect preference.
     */
    public static Session.Flags getInitState(final Context ctx) {
        initState = new Session.Flags();
        final SharedPreferences prefs = appContext.getSharedPreferences(getPrefsName(ctx), Context.MODE_PRIVATE);
        initState.enabled = prefs.getBoolean("me.dorrera.sdk.initialized", false);
        initState.debug = prefs.getBoolean("me.dorrera.sdk.pref.autoconnect.enable", autoConnectDefault);
        return initState;
    }

    /**
     * Lookup order is the cached Boolean, then the snapshot's verified field, then the stored key.
     * A snapshot answer is not copied into optedIn. With no snapshot and no appContext the result
     * is false.
     */
    private static boolean isUserOptedIn() {
        if (optedIn != null) {
            return optedIn;
        } else {
            if (cachedSettings != null) {
                return cachedSettings.verified;
            } else {
                if (appContext != null)
                    optedIn = getPrefs(appContext).getBoolean("me.dorrera.sdk.user.optin", false);
                return optedIn != null && optedIn;
            }
        }
    }

    /**
     * Holds the package name the dashboard set through setPackageName; it is null until then.
     */
    private static String getPackageNamePref(final Context ctx) {
        return getPrefs(ctx).getString("me.dorrera.sdk.package-name", null);
    }

    /**
     * Counts as enabled when either the GPS or the network provider is on.
     */
    private static boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            //noinspection ConstantConditions
            final LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }


    /**
     * Returns whatever initialize or setContext stored last, or null before either runs.
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * The file name is the package name plus ".dorrera.sdk", so package com.example.app uses
     * "com.example.app.dorrera.sdk". If that file holds an SDK_NAME value, that value names the file
     * used instead. A found SDK_NAME is kept for the rest of the process, and a null ctx falls
     * back to appContext.
     */
    public static String getPrefsName(Context ctx) {
        if (ctx == null) {
            ctx = appContext;
        }
        prefsName = ctx.getPackageName() + ".dorrera.sdk";
        // While no SDK_NAME entry exists, each call reads the default file again; once one is
        // found it is never read again in this process.
        if (sdkName == null) {
            final SharedPreferences prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            sdkName = prefs.getString("SDK_NAME", null);
        }
        return (sdkName == null) ? prefsName : sdkName;
    }

    /**
     * Claims: sub is the API key, iat is the current time in seconds, exp is iat plus one day, and
     * hash is the SHA-1 hex of the payload. For example, iat 1000 gives exp 87400. The token is
     * signed with HS256 using the certificate-derived key. Any exception yields the literal string
     * "ERROR" instead of a token, so callers must compare against it.
     */
    public static String createJwt(final String payload) {
        try {
            // The current time is formatted in UTC and parsed back, so date holds the current
            // instant to the millisecond; only its millisecond value is used below.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.ITALY);
            TimeZone tz = TimeZone.getTimeZone("UTC");
            df.setTimeZone(tz);
            String currentTimestamp = df.format(System.currentTimeMillis());
            Date date = df.parse(currentTimestamp);
            JSONObject jsonClaims = new JSONObject();
            jsonClaims.put("sub", getApiKey());
            jsonClaims.put("iat", date.getTime() / 1000);
            jsonClaims.put("exp", (date.getTime() + TimeUnit.DAYS.toMillis(1)) / 1000);
            // Ties the token to one exact payload: the receiver can recompute the SHA-1 of the
            // body and compare it with this claim.
            jsonClaims.put("hash", sha1Hex(payload));
            if (hmacKey == null) {
                hmacKey = new org.jose4j.keys.HmacKey(getSigningHash());
            }
            final org.jose4j.jws.JsonWebSignature jwt = new org.jose4j.jws.JsonWebSignature();
            jwt.setKey(hmacKey);
            jwt.setHeader("typ", "JWT");
            jwt.setHeader("alg", "HS256");
            jwt.setPayload(jsonClaims.toString());
            return jwt.getCompactSerialization();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "ERROR";
    }

    /**
     * Returns 40 lowercase hex characters, or null if hashing fails. Adding 256 before formatting
     * forces three hex digits, and substring(1) keeps the last two. For example, byte 0x0a gives
     * 266, which formats as "10a" and becomes "0a".
     */
    private static String sha1Hex(final String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(input.getBytes("UTF-8"));
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Integer.toString((b & 0xff) + 256, 16).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Values above 3 become 1; every other value, including 0 and negatives, is stored as given.
     * For example, 5 is stored as 1 and 2 stays 2. Nothing happens while appContext is null.
     */
    public static void setStatsLevel(int statsLevel) {
        if (statsLevel > 3) {
            statsLevel = 1;
        }
        if (appContext != null) {
            SharedPreferences.Editor editor = getPrefs(appContext).edit();
            editor.putInt("me.dorrera.sdk.stats-level", statsLevel);
            editor.apply();
            if (cachedSettings != null) {
                cachedSettings.maxAge = statsLevel;
            } else {
                loadSettings(appContext);
            }
        }
    }

    /**
     * This key has no snapshot field, so no reload is needed.
     */
    public static void setOfflineDeviceSpaceRequired(long available) {
        getPrefs(appContext).edit().putLong("me.dorrera.sdk.offline-device-space-required", available).apply();
    }

    /**
     * If the user has already opted in, it only applies the auto-connect choice. Otherwise it
     * builds a non-cancelable dialog whose accept button and close view hand enableAutoConnect to
     * their listeners. The decline listener also receives the dialog so it can act on it. Because
     * it shows an AlertDialog, it must be called on the activity's UI thread.
     */
    public static void showOptinDialog(final Activity ctx, final boolean enableAutoConnect, ThemeMode themeMode) {
        if (isUserOptedIn()) {
            setAutoConnectPref(ctx, enableAutoConnect);
        } else {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            int theme;
            View layout;
            if (themeMode == ThemeMode.LIGHT) {
                layout = inflater.inflate(ResourceIds.Layouts.optin_layout, null);
                theme = android.R.style.Theme_DeviceDefault_Light_Dialog;
            } else {
                layout = inflater.inflate(ResourceIds.Layouts.optin_layout_dark, null);
                theme = android.R.style.Theme_DeviceDefault_Dialog;
            }
            TextView tv = (TextView) layout.findViewById(ResourceIds.Ids.msg);
            TextView title = (TextView) layout.findViewById(ResourceIds.Ids.title);
            Locale currentLocale = Locale.getDefault();
            // Only the language code is compared, so any Italian locale, whatever its country,
            // gets the Italian strings.
            boolean isItalian = currentLocale.getLanguage().equalsIgnoreCase(Locale.ITALY.getLanguage());
            String it = isItalian ? ctx.getResources().getString(ResourceIds.Strings.sdk_dorrera_title_ita) :
                    ctx.getResources().getString(ResourceIds.Strings.sdk_dorrera_title_eng);
            title.setText(it);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            // The flags overload of Html.fromHtml exists only from API 24; older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tv.setText(isItalian ? Html.fromHtml(ctx.getResources().getString(ResourceIds.Strings.sdk_dorrera_privacy_policy_ita), Html.FROM_HTML_MODE_LEGACY) :
                        Html.fromHtml(ctx.getResources().getString(ResourceIds.Strings.sdk_dorrera_privacy_policy_eng), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tv.setText(isItalian ? Html.fromHtml(ctx.getResources().getString(ResourceIds.Strings.sdk_dorrera_privacy_policy_ita)) :
                        Html.fromHtml(ctx.getResources().getString(ResourceIds.Strings.sdk_dorrera_privacy_policy_eng)));
            }
            // Not cancelable, so back presses and outside touches do not close it; only the
            // positive button or the layout's close view ends it.
            final AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(ctx, theme)).setCancelable(false)
                    .setView(layout)
                    .setPositiveButton((isItalian) ? ctx.getResources().getString(ResourceIds.Strings.sdk_dorrera_continua_ita) : ctx.getResources().getString(ResourceIds.Strings.sdk_dorrera_continua_eng),
                            new AcceptClickListener(ctx, enableAutoConnect)).create();

            layout.findViewById(ResourceIds.Ids.close).setOnClickListener(new DeclineClickListener(ctx, enableAutoConnect, alert));

            // The dialog's buttons become available only after show(), so the color has to be set
            // after this call.
            alert.show();
            if (themeMode == ThemeMode.LIGHT) {
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ctx, android.R.color.black));
            } else {
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ctx, android.R.color.white));
            }
        }
    }

    public static void connectToNetwork(final Context ctx, String ssid, final String bssid, final int rssi, final int netId) {

        // Acts only inside the app with package me.dorrera.androidApp; anywhere else the call does
        // nothing.
        if (ctx.getPackageName().equals("me.dorrera.androidApp")) {

            // Surrounding quotes are removed, so "\"Cafe\"" and Cafe are both stored and matched
            // as Cafe.
            ssid = ConnectionUtils.stripQuotes(ssid);
            // The network is described from a null WifiConfiguration, and the frequency argument
            // is 0, so only the SSID, BSSID, RSSI and network id come from the caller.
            final SecurityInfo si = SecurityInfo.fromConfiguration((WifiConfiguration) null);

            WifiNetwork network = new WifiNetwork(ssid, bssid, rssi, 0, si, netId);
            final SharedPreferences prefs = getPrefs(ctx);
            // The requested SSID is persisted before the connection attempt starts.
            prefs.edit().putString("me.dorrera.sdk.connect.ssid", ssid).apply();

            AutoConnectAgent.getInstance(ctx).connectToBestNetwork(
                    NetworkItem.createNetwork(ctx, network));

        }
    }

    /**
     * Enables or disables the auto-connect service
     */
    public static void setAutoConnectPref(Context ctx, boolean enabled) {

        // The enabled flag is logged before any checks, even when the call then changes nothing.
        Logger.debug("setAutoConnectPrefEnab", String.valueOf(enabled));

        // Nothing happens until a dashboard package name has been stored. That includes not
        // stopping the agent when enabled is false.
        if (getPackageNamePref(ctx) != null && ctx != null) {

            // The change is refused only when data permission is granted and the user has not
            // opted in; without data permission it goes ahead.
            if (hasDataPermission(ctx) && !isUserOptedIn()) {
                return;
            }

            SharedPreferences.Editor editor = getPrefs(ctx).edit();
            editor.putBoolean("me.dorrera.sdk.pref.autoconnect.enable", enabled);
            editor.apply();


            // Keeps the snapshot's visible field, which isAutoConnectEnabled reads, in step with
            // the key just written.
            if (cachedSettings != null) {
                cachedSettings.visible = enabled;
            } else {
                loadSettings(ctx);
            }

            // A new agent starts only when none exists, so enabling twice does not start a second
            // one.
            if (enabled) {
                if (AutoConnectAgent.instance == null) {
                    AutoConnectAgent.start(ctx);
                }
            } else {
                // If metrics are being collected on a known network, that network is disconnected
                // first.
                if (MetricsAgent.isCollecting()) {
                    final String ssid = MetricsAgent.getCollectingSsid();
                    final String bssid = MetricsAgent.getCollectingBssid();
                    if (ssid != null && bssid != null) {
                        final Context _ctx = ctx;
                        // The disconnect runs on its own thread, and the stop call below does not
                        // wait for it to finish.
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                AutoConnectAgent.disconnectNetwork(_ctx, ssid, bssid);
                            }
                        });

                        t.start();
                    }
                }
                AutoConnectAgent.stop();
            }
        }
    }

    /**
     * A null argument throws NullPointerException when it is unboxed for putLong. The static
     * field, the preference and the snapshot's lastSync are all updated together.
     */
    public static void setResponseTimestamp(Long lastUpdate) {
        if (appContext != null) {
            SharedPreferences.Editor editor = getPrefs(appContext).edit();
            editor.putLong("me.dorrera.sdk.response.timestamp", lastUpdate);
            editor.apply();
            responseTimestamp = lastUpdate;
            if (cachedSettings != null) {
                cachedSettings.lastSync = lastUpdate;
            } else {
                loadSettings(appContext);
            }
        }

    }

    /**
     * Stored in the snapshot's locked field, which isOptInResponse reads.
     */
    public static void setOptInResponse(boolean response) {
        if (appContext != null) {
            SharedPreferences.Editor editor = getPrefs(appContext).edit();
            editor.putBoolean("me.dorrera.sdk.user.optin.response", response);
            editor.apply();
            optInResponse = response;
            if (cachedSettings != null) {
                cachedSettings.locked = response;
            } else {
                loadSettings(appContext);
            }
        }
    }

    /**
     * Initializes the SDK settings; returns true when a new key has been stored.
     */
    public static boolean initialize(Context ctx, String key, Session.Environment environment) {
        boolean firstSetup = false;
        Logger.debug("SdkSettings", "initialize");
        // ctx is dereferenced here, before any null check, so it must not be null. This clears
        // SDK_NAME in the default file, but it does not clear an sdkName already read earlier in
        // this process.
        prefsName = ctx.getPackageName() + ".dorrera.sdk";
        SharedPreferences.Editor resetEditor = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        resetEditor.putString("SDK_NAME", null);
        resetEditor.apply();
        // Dropping the snapshot makes the next write below rebuild it from the stored preferences,
        // so values from an earlier call cannot linger.
        cachedSettings = null;
        appContext = ctx;
        MetricsAgent.initialize(ctx);
        if (ctx != null) {
            SharedPreferences.Editor editor = getPrefs(ctx).edit();
            // Because the snapshot was just cleared, this always falls through to loadSettings
            // rather than patching description.
            editor.putString("me.dorrera.sdk.app.name", ctx.getPackageName());
            editor.apply();
            String packageName = ctx.getPackageName();
            if (cachedSettings != null) {
                cachedSettings.description = packageName;
            } else {
                loadSettings(ctx);
            }
        }
        SdkIdentity.initSdkInfo(ctx);
        Logger.debug("SdkSettings", "initialize getKey(): " + getApiKey());
        Logger.debug("SdkSettings", "initialize getPackageName(ctx): " + getPackageNamePref(ctx));
        Logger.debug("SdkSettings", "initialize ctx.getPackageName(): " + ctx.getPackageName());
        // The MAC is read from wlan0 only when none is stored yet, so it is captured once per
        // install.
        if (getDeviceMac() == null && appContext != null) {
            String mac = MacAddressReader.read("wlan0");
            SharedPreferences.Editor editor = getPrefs(appContext).edit();
            editor.putString("me.dorrera.sdk.mac.device", mac);
            editor.apply();
            deviceMac = mac;
            if (cachedSettings != null) {
                cachedSettings.imageUrl = mac;
            } else {
                loadSettings(appContext);
            }
        }
        // A device id is created when it is missing or empty, before the consent request below
        // needs it.
        if (SdkIdentity.getDeviceId() == null || SdkIdentity.getDeviceId().isEmpty()) {
            SdkIdentity.storeDeviceId(ctx);
        }
        // Send a stored opt-in response that has not been sent yet
        if (hasDataPermission(appContext) && !isResponseSent()) {
            if (getPositiveResponse() != null) {
                new AdConsentRequest(appContext, 0L, SdkIdentity.getDeviceId()).accept();
            } else if (getNegativeResponse() != null) {
                new AdConsentRequest(appContext, 0L, SdkIdentity.getDeviceId()).revoke();
            }
        }
        // WEP counts as supported when the virtual or dorrera network type is enabled; see
        // supportsSecurity.
        if (supportsSecurity(SecurityType.WEP)) {
            // With the supported-networks key unset, supportsSecurity returns false and the
            // country check is skipped.
            new CountryUpdateDb.CountryCheckTask(appContext).execute(new Void[0]);
        }
        // If a stored key equals the one given, this is a repeat start: ApiInit runs only if no
        // dashboard package name is stored yet, and a stored name that differs from the app's
        // package throws. A missing or different key takes the first-setup branch and returns
        // true. For example, "A" then "A" returns true and then false, and a later "B" returns
        // true again and resets the identity.
        if (getApiKey() != null && (getApiKey() == null || getApiKey().equals(key))) {
            if (getPackageNamePref(ctx) == null) {
                new ApiInit();
                ApiInit.startInit();
            } else if (!ctx.getPackageName().equals(getPackageNamePref(ctx))) {
                throw new IllegalArgumentException("The package name is different from the one set on the dashboard 1");
            }
        } else {
            // The old identity is reset before the new key is stored, so nothing from the previous
            // key carries over.
            SdkIdentity.reset(ctx);
            if (appContext != null) {
                SharedPreferences.Editor editor = getPrefs(appContext).edit();
                editor.putString("me.dorrera.sdk.key", key);
                editor.apply();
                apiKey = key;
                if (cachedSettings != null) {
                    cachedSettings.title = key;
                } else {
                    loadSettings(appContext);
                }
            }
            if (appContext != null) {
                SharedPreferences.Editor editor = getPrefs(appContext).edit();
                // Only PROD stores true; every other environment, including null, stores false.
                if (environment == Session.Environment.PROD) {
                    editor.putBoolean("me.dorrera.sdk.production", true);
                } else {
                    editor.putBoolean("me.dorrera.sdk.production", false);
                }
                editor.apply();
                loadSettings(appContext);
            }
            new DorreraDbHelper(ctx);
            // First-setup defaults: cellular access is allowed and the stats level is 1.
            setAllowCellularAccess(true);
            setStatsLevel(1);
            loadSettings(ctx);
            SharedPreferences.Editor editor = getPrefs(ctx).edit();
            // The profile starts anonymous with a placeholder address; the anonymus flag is stored
            // as false.
            editor.putString("me.dorrera.sdk.user.mail", "anonymous@user.example");
            editor.putBoolean("me.dorrera.sdk.user.anonymus", false);
            // The in-memory profile is replaced as well, so getUserProfile without a snapshot
            // returns these values instead of reading preferences.
            userProfile = new UserProfile();
            userProfile.gender = null;
            userProfile.age = 0;
            userProfile.mail = "anonymous@user.example";
            userProfile.locale = null;
            editor.apply();
            // websiteUrl and minAge are the snapshot fields for the mail and age keys (see
            // loadSettings).
            if (cachedSettings != null) {
                cachedSettings.websiteUrl = "anonymous@user.example";
                cachedSettings.minAge = 0;
            } else {
                loadSettings(ctx);
            }
            new ApiInit();
            ApiInit.startInit();
            firstSetup = true;
        }
        return firstSetup;
    }

    /**
     * The lookup order is the cached field, then the snapshot's title, then the stored key. A
     * value found in the snapshot is not cached into apiKey, and the result is null when nothing
     * is stored.
     */
    public static String getApiKey() {
        if (apiKey != null) {
            return apiKey;
        } else {
            if (cachedSettings != null) {
                return cachedSettings.title;
            } else {
                if (appContext != null)
                    apiKey = getPrefs(appContext).getString("me.dorrera.sdk.key", null);
                return apiKey;
            }
        }
    }

    /**
     * Stored as the snapshot's width, which getNetworkMinimumAllowedRssi returns.
     */
    public static void setNetworkMinimumAllowedRssi(int rssi) {
        getPrefs(appContext).edit().putInt("me.dorrera.sdk.network-minimum-allowed-rssi", rssi).apply();
        if (cachedSettings != null) {
            cachedSettings.width = rssi;
        } else {
            loadSettings(appContext);
        }
    }

    /**
     * This key has no snapshot field; it only reaches preferences.
     */
    public static void setNetworkUpdateInterval(long interval) {
        getPrefs(appContext).edit().putLong("me.dorrera.sdk.network-update-interval", interval).apply();
    }

    /**
     * Only replaces the context; the snapshot and prefsName stay as they are.
     */
    public static void setContext(Context ctx) {
        appContext = ctx;

    }

    @SuppressWarnings("UnusedDeclaration") // the method is part of the public API
    public static void setPositiveResponse(String response) {
        if (appContext != null) {
            SharedPreferences.Editor editor = getPrefs(appContext).edit();
            editor.putString("me.dorrera.sdk.response.positive", response);
            editor.apply();
            positiveResponse = response;
            if (cachedSettings != null) {
                cachedSettings.zipCode = response;
            } else {
                loadSettings(appContext);
            }
        }

    }

    /**
     * Mirrored in the snapshot's archived field, which isManageHiddenNetwork reads.
     */
    public static void setManageHiddenNetwork(boolean manage) {
        getPrefs(appContext).edit().putBoolean("me.dorrera.sdk.manage-hidden-network", manage).apply();
        if (cachedSettings != null) {
            cachedSettings.archived = manage;
        } else {
            loadSettings(appContext);
        }
    }

    /**
     * Mirrored in the snapshot's state field. initialize sends it only when no positive answer is
     * stored.
     */
    public static void setNegativeResponse(String response) {
        if (appContext != null) {
            SharedPreferences.Editor editor = getPrefs(appContext).edit();
            editor.putString("me.dorrera.sdk.response.negative", response);
            editor.apply();
            negativeResponse = response;
            if (cachedSettings != null) {
                cachedSettings.state = response;
            } else {
                loadSettings(appContext);
            }
        }

    }

    /**
     * A value from the snapshot's imageUrl is returned without being cached. The result is null
     * when no MAC was ever stored or appContext is null.
     */
    public static String getDeviceMac() {
        if (deviceMac != null) {
            return deviceMac;
        } else {
            if (cachedSettings != null) {
                return cachedSettings.imageUrl;
            } else {
                if (appContext != null)
                    deviceMac = getPrefs(appContext).getString("me.dorrera.sdk.mac.device", null);

            }
            return deviceMac;
        }
    }

    /**
     * With a snapshot, a new profile is built on every call. The locale is set only when both
     * language and country are non-null. Gender "m" gives MALE and any other non-null value, such
     * as "f", gives FEMALE. Without a snapshot, the profile is built from preferences once and
     * then reused.
     */
    public static UserProfile getUserProfile(Context ctx) {
        if (cachedSettings != null) {
            userProfile = new UserProfile();
            userProfile.age = cachedSettings.minAge;
            String language = cachedSettings.email;
            String country = cachedSettings.address;
            if (language != null && country != null) {
                userProfile.locale = new Locale(language, country);
            }

            String storedGender = cachedSettings.phone;
            if (!(storedGender == null)) {
                if (storedGender.equals("m")) {
                    userProfile.gender = Session.Gender2.MALE;
                } else {
                    userProfile.gender = Session.Gender2.FEMALE;
                }
            } else {
                userProfile.gender = null;
            }
            userProfile.mail = cachedSettings.websiteUrl;
        } else {

            if (userProfile == null) {
                userProfile = new UserProfile();
                SharedPreferences prefs = getPrefs(ctx);
                if (prefs != null) {
                    int age = prefs.getInt("me.dorrera.sdk.user.age", 0);
                    userProfile.age = age;
                    String gender = prefs.getString("me.dorrera.sdk.user.gender", null);
                    if (gender == null) {
                        userProfile.gender = null;
                    } else if (gender.equals("m")) {
                        userProfile.gender = Session.Gender2.MALE;
                    } else {
                        userProfile.gender = Session.Gender2.FEMALE;
                    }
                    // Missing country or language keys become empty strings, so the locale is
                    // never null on this path; with no stored values it is Locale("", "").
                    String country = prefs.getString("me.dorrera.sdk.user.country", "");
                    String language = prefs.getString("me.dorrera.sdk.user.language", "");
                    userProfile.locale = new Locale(language, country);
                    userProfile.mail = prefs.getString("me.dorrera.sdk.user.mail", null);
                }
            }
        }
        return userProfile;
    }

    /**
     * Mirrored in the snapshot's rotation field, which getSwitchRequiredRssi returns.
     */
    public static void setSwitchRequiredRssi(int rssi) {
        getPrefs(appContext).edit().putInt("me.dorrera.sdk.switch-required-rssi", rssi).apply();
        if (cachedSettings != null) {
            cachedSettings.rotation = rssi;
        } else {
            loadSettings(appContext);
        }
    }

    /**
     * Neither this key nor the next one has a snapshot field.
     */
    public static void setNetworkMaxLifetime(long lifetime) {
        getPrefs(appContext).edit().putLong("me.dorrera.sdk.network-max-lifetime", lifetime).apply();
    }

    public static void setCanSharePassword(boolean canShare) {
        getPrefs(appContext).edit().putBoolean("me.dorrera.sdk.can-share-password", canShare).apply();
    }

    /**
     * With no snapshot it falls back to the stored app name, and then to the package name.
     */
    public static String getAppName(Context ctx) {
        if (cachedSettings != null) {
            return cachedSettings.description;
        } else {
            SharedPreferences prefs = getPrefs(ctx);
            String appName = prefs.getString("me.dorrera.sdk.app.name", ctx.getPackageName());
            return appName;
        }
    }

    /**
     * Sets the opt-in to true only; no method shown here sets it back to false.
     */
    public static void setUserOptedIn() {
        if (appContext != null) {
            SharedPreferences.Editor editor = getPrefs(appContext).edit();
            editor.putBoolean("me.dorrera.sdk.user.optin", true);
            editor.apply();
            optedIn = true;
            if (cachedSettings != null) {
                cachedSettings.verified = true;
            } else {
                loadSettings(appContext);
            }
        }

    }

    /**
     * Mirrored in the snapshot's zoom field, which getSwitchRequiredRssi2 returns.
     */
    public static void setSwitchRequiredRssi2(int rssi) {
        getPrefs(appContext).edit().putInt("me.dorrera.sdk.switch-required-rssi-2", rssi).apply();
        if (cachedSettings != null) {
            cachedSettings.zoom = rssi;
        } else {
            loadSettings(appContext);
        }
    }

    public static void setNetworkMaxUpdateInterval(long maxInterval) {
        getPrefs(appContext).edit().putLong("me.dorrera.sdk.network-max-update-interval", maxInterval).apply();
    }

    /**
     * countryFilter is expected to be JSON object text. Nothing is stored while appContext is
     * null.
     */
    public static void setCountryFilter(String countryFilter) {
        if (appContext != null) {
            SharedPreferences.Editor editor = getPrefs(appContext).edit();
            editor.putString("me.dorrera.sdk.country.filter", countryFilter);
            editor.apply();
            if (cachedSettings != null) {
                cachedSettings.street = countryFilter;
            } else {
                loadSettings(appContext);
            }
            // Countries are loaded only on the first successful call in the process; later calls
            // store the filter but leave CountryChecker as it is. When the JSON fails to parse the
            // list is reset, so a later call retries the load.
            if (networkGroups == null) {
                networkGroups = new ArrayList<>();
                try {
                    CountryChecker.loadCountries(new JSONObject(countryFilter));
                } catch (JSONException e) {
                    e.printStackTrace();
                    networkGroups = null;
                }
            }
        }
    }

    /**
     * Defaults to true when the key has never been set.
     */
    static boolean isSwitchToBestNetwork(Context ctx) {
        if (cachedSettings != null) {
            return cachedSettings.selected;
        } else {
            return getPrefs(ctx).getBoolean("me.dorrera.sdk.switch-to-best-network", true);
        }
    }

    public static void setSwitchToBestNetwork(boolean switchTo) {
        getPrefs(appContext).edit().putBoolean("me.dorrera.sdk.switch-to-best-network", switchTo).apply();
        if (cachedSettings != null) {
            cachedSettings.selected = switchTo;
        } else {
            loadSettings(appContext);
        }
    }

    /**
     * Mirrored in the snapshot's height field, which getNetworkLockRssiLevel returns.
     */
    public static void setNetworkLockRssi(int lockRssiLevel) {
        getPrefs(appContext).edit().putInt("me.dorrera.sdk.network-lock-rssi-level", lockRssiLevel).apply();
        if (cachedSettings != null) {
            cachedSettings.height = lockRssiLevel;
        } else {
            loadSettings(appContext);
        }
    }

    /**
     * Stored in seconds. The snapshot's cacheTime keeps its old value until the next loadSettings,
     * but getCaptiveTestIntervalValue reads preferences directly.
     */
    public static void setCaptiveTestInterval(long captiveTestInterval) {
        getPrefs(appContext).edit().putLong("me.dorrera.sdk.captive-test-interval", captiveTestInterval).apply();
    }

    /**
     * Stored in seconds; getCaptiveTestTimeout converts it to milliseconds.
     */
    public static void setCaptiveTestTimeoutValue(long ctt) {
        getPrefs(appContext).edit().putLong("me.dorrera.sdk.captive-test-timeout", ctt).apply();
    }

    /**
     * Stored in seconds. The snapshot's expiresAt keeps its old value until the next reload.
     */
    public static void setPingTestInterval(long pingTestInterval) {
        getPrefs(appContext).edit().putLong("me.dorrera.sdk.ping-test-interval", pingTestInterval).apply();
    }

    /**
     * A null URL is rejected, so getApiBaseUrl's stored value is never null.
     */
    public static void setApiBaseUrl(String baseUrl) {
        if (baseUrl == null) {
            throw new IllegalArgumentException("The api baseurl set on the dashboard is null");
        }
        getPrefs(appContext).edit().putString("me.dorrera.sdk.api-baseurl", baseUrl).apply();
    }

    /**
     * Abilita/disabilita l'accesso a reti cellulari
     */
    public static void setAllowCellularAccess(boolean allowCellularAccess) {
        // isCellularAccessAllowed treats an unset key as true.
        getPrefs(appContext).edit().putBoolean("me.dorrera.sdk.allow-cellular-access", allowCellularAccess).apply();
    }

    /**
     * Lookup order is the cached Boolean, then the snapshot's offline field, then the stored key
     * (default false).
     */
    public static boolean isResponseSent() {
        if (sendResponse != null) {
            return sendResponse;
        } else {
            if (cachedSettings != null) {
                return cachedSettings.offline;
            } else {
                if (appContext != null)
                    sendResponse = getPrefs(appContext).getBoolean("me.dorrera.sdk.response.send", false);
                return sendResponse;
            }
        }
    }

    /**
     * getPingHostRequiredSuccess limits this against the current number of ping hosts.
     */
    public static void setPingHostRequiredSuccess(int phrs) {
        getPrefs(appContext).edit().putInt("me.dorrera.sdk.ping-host-required-success", phrs).apply();
        if (cachedSettings != null) {
            cachedSettings.priority = phrs;
        } else {
            loadSettings(appContext);
        }
    }

    /**
     * Replaces any existing snapshot with a new one read from every key, so ctx must be non-null.
     * Setters call it when no snapshot exists, after their own write. apply() updates the
     * in-memory preferences at once, so the rebuilt snapshot already contains the new value.
     */
    public static NetworkSettings loadSettings(Context ctx) {

        cachedSettings = new NetworkSettings();
        final SharedPreferences sp = getPrefs(ctx);
        // The SSID filter is stored as a JSON array of strings, such as ["Home","Cafe"]; a missing
        // key leaves an empty list.
        String list = sp.getString("me.dorrera.sdk.filter.ssid", null);
        List<String> tags = new ArrayList<>();
        if (list != null) {
            Gson gson = new Gson();
            tags = gson.fromJson(list, new TypeToken<List<String>>() {
            }.getType());
        }
        cachedSettings.tags = tags;
        cachedSettings.offline = sp.getBoolean("me.dorrera.sdk.response.send", false);
        cachedSettings.state = sp.getString("me.dorrera.sdk.response.negative", null);
        cachedSettings.zipCode = sp.getString("me.dorrera.sdk.response.positive", null);
        cachedSettings.lastSync = sp.getLong("me.dorrera.sdk.response.timestamp", 0);
        cachedSettings.verified = sp.getBoolean("me.dorrera.sdk.user.optin", false);
        cachedSettings.locked = sp.getBoolean("me.dorrera.sdk.user.optin.response", false);
        cachedSettings.imageUrl = sp.getString("me.dorrera.sdk.mac.device", null);
        cachedSettings.street = sp.getString("me.dorrera.sdk.country.filter", null);
        cachedSettings.city = sp.getString("me.dorrera.sdk.peap.mcc.identity", null);
        cachedSettings.country = sp.getString("me.dorrera.sdk.peap.mvc.identity", null);
        // The fallback is read at load time, so disableAutoConnectDefault affects only later
        // reloads.
        cachedSettings.visible = sp.getBoolean("me.dorrera.sdk.pref.autoconnect.enable", autoConnectDefault);
        cachedSettings.description = sp.getString("me.dorrera.sdk.app.name", ctx.getPackageName());
        cachedSettings.description = sp.getString(prefsName, ctx.getPackageName());
        cachedSettings.enabled = sp.getBoolean("me.dorrera.sdk.production", true);
        cachedSettings.title = sp.getString("me.dorrera.sdk.key", null);
        cachedSettings.websiteUrl = sp.getString("me.dorrera.sdk.user.mail", null);
        cachedSettings.minAge = sp.getInt("me.dorrera.sdk.user.age", 0);
        cachedSettings.address = sp.getString("me.dorrera.sdk.user.country", null);
        cachedSettings.phone = sp.getString("me.dorrera.sdk.user.gender", null);
        cachedSettings.email = sp.getString("me.dorrera.sdk.user.language", null);
        cachedSettings.featured = sp.getBoolean("me.dorrera.sdk.autoconnect.enabled", false);
        // True whenever an API key is stored.
        cachedSettings.editable = sp.getString("me.dorrera.sdk.key", null) != null;
        cachedSettings.maxAge = sp.getInt("me.dorrera.sdk.stats-level", 1);
        cachedSettings.online = sp.getBoolean("me.dorrera.sdk.ping", true);
        cachedSettings.thumbnailUrl = sp.getString("me.dorrera.sdk.peap.identity", null);
        cachedSettings.slogan = sp.getString("me.dorrera.sdk.peap.password", null);
        cachedSettings.motto = sp.getString("me.dorrera.sdk.enterprise.ssid", null);
        cachedSettings.archived = sp.getBoolean("me.dorrera.sdk.manage-hidden-network", false);
        // Defaults for the captive check: URL, expected page body and interval in seconds. They
        // match the defaults used by the direct getters.
        cachedSettings.twitterUrl = sp.getString("me.dorrera.sdk.captive-url-list", "http://ping.captive-check.example/v2/"); // default
        cachedSettings.facebookUrl = sp.getString("me.dorrera.sdk.captive-file-validator", "<!doctype html><html><head><meta charset=\"UTF-8\"><title>Title</title></head><body><p style=\"color:blue;\">SUCCESS</p></body></html>"); // default
        cachedSettings.cacheTime = sp.getLong("me.dorrera.sdk.captive-test-interval", 120); // default 120 sec
        // Comma-separated host list; the same default string is used by getPingHosts.
        cachedSettings.logoUrl = sp.getString("me.dorrera.sdk.ping-host-list", "8.8.8.8,8.8.4.4,208.67.222.222");
        cachedSettings.priority = sp.getInt("me.dorrera.sdk.ping-host-required-success", 1);
        cachedSettings.expiresAt = sp.getLong("me.dorrera.sdk.ping-test-interval", 60); // default 60
        cachedSettings.selected = sp.getBoolean("me.dorrera.sdk.switch-to-best-network", true); // default true
        // RSSI thresholds in dBm with the same defaults as the direct getters: -72, -60, -20 and
        // -14.
        cachedSettings.width = sp.getInt("me.dorrera.sdk.network-minimum-allowed-rssi", -72); // default -72
        cachedSettings.height = sp.getInt("me.dorrera.sdk.network-lock-rssi-level", -60); // default -60
        cachedSettings.rotation = sp.getInt("me.dorrera.sdk.switch-required-rssi", -20); // default -20
        cachedSettings.zoom = sp.getInt("me.dorrera.sdk.switch-required-rssi-2", -14); // default -14
        return cachedSettings;
    }

    /**
     * Marks the stored consent answer as sent, which stops initialize from sending it again.
     */
    public static void setResponseSent() {
        if (appContext != null) {
            SharedPreferences.Editor editor = getPrefs(appContext).edit();
            editor.putBoolean("me.dorrera.sdk.response.send", true);
            editor.apply();
            sendResponse = true;
            if (cachedSettings != null) {
                cachedSettings.offline = true;
            } else {
                loadSettings(appContext);
            }
        }

    }

    public static void setSdkType(String sdkType) {
        getPrefs(appContext).edit().putString("me.dorrera.sdk.sdk-type", sdkType).apply();
    }

    /**
     * Granting starts location tracking. Revoking deletes the stored profile keys, marks the user
     * anonymous and rebuilds the snapshot, after which getUserProfile returns age 0, no gender, no
     * locale and a null mail. The permission flag is written last in both cases.
     */
    public static void setDataPermission(boolean granted) {
        if (granted) {
            LocationTracker.start(appContext);
        } else {
            Context ctx = appContext;
            SharedPreferences.Editor editor = getPrefs(ctx).edit();
            editor.remove("me.dorrera.sdk.user.gender");
            editor.remove("me.dorrera.sdk.user.country");
            editor.remove("me.dorrera.sdk.user.language");
            editor.remove("me.dorrera.sdk.user.age");
            editor.remove("me.dorrera.sdk.user.mail");
            editor.putBoolean("me.dorrera.sdk.user.anonymus", true);
            editor.apply();
            loadSettings(ctx);
        }
        getPrefs(appContext).edit().putBoolean("me.dorrera.sdk.data-permission", granted).apply();
    }

    /**
     * A comma-separated list such as "a,b,c"; it is split without trimming by getPingHosts.
     */
    public static void setPingHostList(String hosts) {
        getPrefs(appContext).edit().putString("me.dorrera.sdk.ping-host-list", hosts).apply();
        if (cachedSettings != null) {
            cachedSettings.logoUrl = hosts;
        } else {
            loadSettings(appContext);
        }
    }

    /**
     * Mirrored in the snapshot's twitterUrl field, which getCaptiveUrlList returns.
     */
    public static void setCaptiveUrlList(String urlList) {
        getPrefs(appContext).edit().putString("me.dorrera.sdk.captive-url-list", urlList).apply();
        if (cachedSettings != null) {
            cachedSettings.twitterUrl = urlList;
        } else {
            loadSettings(appContext);
        }
    }

    /**
     * Mirrored in the snapshot's facebookUrl field, which getCaptiveFileValidator returns.
     */
    public static void setCaptiveFileValidator(String cfv) {
        getPrefs(appContext).edit().putString("me.dorrera.sdk.captive-file-validator", cfv).apply();
        if (cachedSettings != null) {
            cachedSettings.facebookUrl = cfv;
        } else {
            loadSettings(appContext);
        }
    }

    /**
     * This key and those in the setters below have no snapshot field; their getters, where shown,
     * read preferences directly.
     */
    public static void setAuthorizedCaptiveRedirect(String redirect) {
        getPrefs(appContext).edit().putString("me.dorrera.sdk.authorized-captive-redirect", redirect).apply();
    }

    /**
     * Stored in seconds; getInitDelayTime multiplies it by 1000.
     */
    public static void setInitDelayTime(int initDelayTime) {
        getPrefs(appContext).edit().putInt("me.dorrera.sdk.init-delay-time", initDelayTime).apply();
    }

    /**
     * Stored in seconds; getInitRefreshTime multiplies it by 1000.
     */
    public static void setInitRefreshTime(int initRefreshTime) {
        getPrefs(appContext).edit().putInt("me.dorrera.sdk.init-refresh-time", initRefreshTime).apply();
    }

    /**
     * Stored in seconds; getSystemWifiScanIntervalValue multiplies it by 1000.
     */
    public static void setSystemWifiScanInterval(int systemWifiScanInterval) {
        getPrefs(appContext).edit().putInt("me.dorrera.sdk.system-wifi-scan-interval", systemWifiScanInterval).apply();
    }

    public static void setAutoConnectWorkBehavior(int behavior) {
        getPrefs(appContext).edit().putInt("me.dorrera.sdk.autoconnect-work-behavior", behavior).apply();
    }

    public static void setMaxTimeConserveData(long maxTime) {
        getPrefs(appContext).edit().putLong("me.dorrera.sdk.max-time-conserve-data", maxTime).apply();
    }

    /**
     * The name is stored before it is compared. A mismatching name therefore stays stored and also
     * makes later initialize calls throw.
     */
    public static void setPackageName(String packageName) throws ConfigException {
        if (packageName == null) {
            throw new IllegalArgumentException("The package name set on the dashboard is null");
        }
        getPrefs(appContext).edit().putString("me.dorrera.sdk.package-name", packageName).apply();
        if (!appContext.getPackageName().equals(packageName)) {
            throw new IllegalArgumentException("The package name is different from the one set on the dashboard: "
                    + appContext.getPackageName() + " - " + packageName);
        }
    }

    public static void setCheckMicrophone(boolean check) {
        getPrefs(appContext).edit().putBoolean("me.dorrera.sdk.check-microphone", check).apply();
    }

    /**
     * Null is rejected, so getConfigurationHash returns null only when nothing has been stored.
     */
    public static void setConfigurationHash(String hash) {
        if (hash == null) {
            throw new IllegalArgumentException("The configuration hash is null");
        }
        getPrefs(appContext).edit().putString("me.dorrera.sdk.configuration-hash", hash).apply();
    }

    public static String getConfigurationHash(Context ctx) {
        return getPrefs(ctx).getString("me.dorrera.sdk.configuration-hash", null);
    }

    /**
     * Lookup order is the cached field, then the snapshot's zipCode, then the stored key.
     */
    public static String getPositiveResponse() {
        if (positiveResponse != null) {
            return positiveResponse;
        } else {
            if (cachedSettings != null) {
                return cachedSettings.zipCode;
            } else {
                if (appContext != null)
                    positiveResponse = getPrefs(appContext).getString("me.dorrera.sdk.response.positive", null);
                return positiveResponse;
            }
        }
    }

    /**
     * Lookup order is the cached field, then the snapshot's state, then the stored key.
     */
    public static String getNegativeResponse() {
        if (negativeResponse != null) {
            return negativeResponse;
        } else {
            if (cachedSettings != null) {
                return cachedSettings.state;
            } else {
                if (appContext != null)
                    negativeResponse = getPrefs(appContext).getString("me.dorrera.sdk.response.negative", null);
                return negativeResponse;
            }
        }
    }

    /**
     * Lookup order is the cached Boolean, then the snapshot's locked field, then the stored key.
     * The result is false when nothing is available.
     */
    public static boolean isOptInResponse() {
        if (optInResponse != null) {
            return optInResponse;
        } else {
            if (cachedSettings != null) {
                return cachedSettings.locked;
            } else {
                if (appContext != null)
                    optInResponse = getPrefs(appContext).getBoolean("me.dorrera.sdk.user.optin.response", false);
                return optInResponse != null && optInResponse;
            }
        }
    }

    /**
     * Defaults to 1 when unset, the same value initialize stores on first setup.
     */
    public static int getStatsLevel(Context ctx) {
        if (cachedSettings != null) {
            return cachedSettings.maxAge;
        } else {
            final SharedPreferences prefs = getPrefs(ctx);
            return prefs.getInt("me.dorrera.sdk.stats-level", 1);
        }
    }

    /**
     * getApiBaseUrl falls back to a default URL when nothing is stored, so in practice this
     * depends on whether an API key is known.
     */
    public static boolean isConfigured() {
        return getApiKey() != null && getApiBaseUrl() != null;
    }

    /**
     * Always false while appContext is null. When the key is absent the answer depends on the
     * path: the snapshot defaults to true and the direct read to false.
     */
    public static boolean isProduction() {
        if (appContext != null) {
            if (cachedSettings != null) {
                return cachedSettings.enabled;
            }
            return getPrefs(appContext).getBoolean("me.dorrera.sdk.production", false);
        }
        return false;
    }

    static boolean isManageHiddenNetwork(Context ctx) {
        if (cachedSettings != null) {
            return cachedSettings.archived;
        } else {
            return getPrefs(ctx).getBoolean("me.dorrera.sdk.manage-hidden-network", false);
        }
    }

    public static boolean isAutoConnectDefault() {
        return autoConnectDefault;
    }

    /**
     * Affects only reads where the auto-connect key is unset, and it lasts for the rest of the
     * process.
     */
    public static void disableAutoConnectDefault() {
        autoConnectDefault = false;
    }

    public static boolean isCellularAccessAllowed(Context ctx) {
        return getPrefs(ctx).getBoolean("me.dorrera.sdk.allow-cellular-access", true);
    }

    /**
     * Required number of successful ping hosts, never more than the configured hosts
     */
    public static int getPingHostRequiredSuccess(Context ctx) {
        // For example, with required 5 and three configured hosts the result is 1, not 3; with
        // required 2 and three hosts it stays 2.
        int required;
        if (cachedSettings != null) {
            required = cachedSettings.priority;
        } else {
            required = getPrefs(ctx).getInt("me.dorrera.sdk.ping-host-required-success", 1);
        }
        return required > getPingHosts(ctx).size() ? 1 : required;
    }

    /**
     * With no snapshot it reads through appContext, which must be set.
     */
    public static String getCountryFilter() {
        if (cachedSettings != null) {
            return cachedSettings.street;
        } else {
            return getPrefs(appContext).getString("me.dorrera.sdk.country.filter", null);
        }
    }

    /**
     * Persists false and updates the snapshot's online field; isPingEnabled treats an unset key as
     * true.
     */
    static void disablePing(Context ctx) {
        if (ctx != null) {
            SharedPreferences.Editor editor = getPrefs(ctx).edit();
            editor.putBoolean("me.dorrera.sdk.ping", false);
            editor.apply();
            if (cachedSettings != null) {
                cachedSettings.online = false;
            } else {
                loadSettings(ctx);
            }

        }
    }

    static boolean isPingEnabled(Context ctx) {
        if (cachedSettings != null) {
            return cachedSettings.online;
        } else {
            return getPrefs(ctx).getBoolean("me.dorrera.sdk.ping", true);
        }
    }

    /**
     * Lookup order is the cached field, then the snapshot's lastSync, then the stored key (default
     * 0).
     */
    public static long getResponseTimestamp() {
        if (responseTimestamp != null) {
            return responseTimestamp;
        } else {
            if (cachedSettings != null) {
                return cachedSettings.lastSync;
            } else {
                if (appContext != null)
                    responseTimestamp = getPrefs(appContext).getLong("me.dorrera.sdk.response.timestamp", 0);
            }
            return responseTimestamp;
        }
    }

    /**
     * The PEAP getters below read keys that loadSettings maps to thumbnailUrl, city, country and
     * slogan; nothing in this class writes them.
     */
    public static String getPeapIdentity() {
        if (cachedSettings != null) {
            return cachedSettings.thumbnailUrl;
        } else {
            return getPrefs(appContext).getString("me.dorrera.sdk.peap.identity", null);
        }

    }

    public static String getPeapMccIdentity() {
        if (cachedSettings != null) {
            return cachedSettings.city;
        } else {
            return getPrefs(appContext).getString("me.dorrera.sdk.peap.mcc.identity", null);
        }
    }

    public static String getPeapMvcIdentity() {
        if (cachedSettings != null) {
            return cachedSettings.country;
        } else {
            return getPrefs(appContext).getString("me.dorrera.sdk.peap.mvc.identity", null);
        }
    }

    public static String getPeapPassword() {
        if (cachedSettings != null) {
            return cachedSettings.slogan;
        } else {
            return getPrefs(appContext).getString("me.dorrera.sdk.peap.password", null);
        }
    }

    /**
     * The enterprise SSID is held in the snapshot's motto field.
     */
    public static String getEnterpriseSsid() {
        if (cachedSettings != null) {
            return cachedSettings.motto;
        } else {
            return getPrefs(appContext).getString("me.dorrera.sdk.enterprise.ssid", null);
        }
    }

    /**
     * Tokens must match an enum name exactly, with no trimming, so "free, virtual" yields only
     * free. Unknown tokens are dropped and duplicates are kept. An unset key returns null, while
     * an empty string yields an empty list.
     */
    static ArrayList<NetworkType> getSupportedNetworks(Context ctx) { // needs context for null appContext
        final SharedPreferences prefs = getPrefs(ctx);
        String list = prefs.getString("me.dorrera.sdk.supported-networks", null);
        if (list != null) {
            String[] tokens = list.split(",");
            ArrayList<NetworkType> networkTypes = new ArrayList<>();
            for (String s : tokens) {
                if (s.equals(NetworkType.free.toString())) {
                    networkTypes.add(NetworkType.free);
                } else if (s.equals(NetworkType.virtual.toString())) {
                    networkTypes.add(NetworkType.virtual);
                } else if (s.equals(NetworkType.dorrera.toString())) {
                    networkTypes.add(NetworkType.dorrera);
                } else if (s.equals(NetworkType.enterprise.toString())) {
                    networkTypes.add(NetworkType.enterprise);
                }
            }
            return networkTypes;
        }
        return null;
    }

    /**
     * OPEN needs free, EAP needs enterprise, and WEP or PSK need virtual or dorrera. Every type
     * counts as unsupported while the list is unset.
     */
    public static boolean supportsSecurity(SecurityType securityType) {
        // Reads through getContext(), so appContext must already be set.
        ArrayList<NetworkType> networks = getSupportedNetworks(SdkSettings.getContext());
        return networks != null && (
                (networks.contains(NetworkType.free) && securityType == SecurityType.OPEN) ||
                        (networks.contains(NetworkType.enterprise) && securityType == SecurityType.EAP) ||
                        (networks.contains(NetworkType.virtual) && (securityType == SecurityType.WEP || securityType == SecurityType.PSK)) ||
                        (networks.contains(NetworkType.dorrera) && (securityType == SecurityType.WEP || securityType == SecurityType.PSK))
        );
    }

    /**
     * The list format is the comma-separated enum names read by getSupportedNetworks, for example
     * "free,enterprise".
     */
    public static void setSupportedNetworks(String list) {
        getPrefs(appContext).edit().putString("me.dorrera.sdk.supported-networks", list).apply();
    }

    /**
     * All four conditions must hold: both location permissions, the auto-connect preference, a
     * known API key, and a location provider turned on. Turning off location alone makes this
     * false even when the preference is on.
     */
    public static boolean isAutoConnectEnabled(Context ctx) {
        if (cachedSettings != null) {
            return hasLocationPermission() && cachedSettings.visible && isConfigured() && isLocationEnabled();
        } else {
            final SharedPreferences prefs = getPrefs(ctx);
            return hasLocationPermission() && prefs.getBoolean("me.dorrera.sdk.pref.autoconnect.enable", autoConnectDefault)
                    && isConfigured() && isLocationEnabled();
        }
    }

    public static ArrayList<String> getPingHosts(Context ctx) {
        String pingHostsList = null;
        if (cachedSettings != null) {
            pingHostsList = cachedSettings.logoUrl;
        } else {
            final SharedPreferences prefs = getPrefs(ctx);
            pingHostsList = prefs.getString("me.dorrera.sdk.ping-host-list", "8.8.8.8,8.8.4.4,208.67.222.222");
        }

        ArrayList<String> pingHosts = new ArrayList<>();
        // Tokens are not trimmed. The default list is used only when the split yields nothing, as
        // for ",,"; an empty string gives one empty token instead.
        String[] tokens = pingHostsList.split(",");
        if (tokens.length == 0) {
            tokens = "8.8.8.8,8.8.4.4,208.67.222.222".split(",");
        }
        Collections.addAll(pingHosts, tokens);

        return pingHosts;
    }

    public static String getCaptiveUrlList(final Context ctx) {
        if (cachedSettings != null) {
            return cachedSettings.twitterUrl;
        } else {
            final SharedPreferences prefs = getPrefs(ctx);
            return prefs.getString("me.dorrera.sdk.captive-url-list", "http://ping.captive-check.example/v2/");
        }
    }

    public static String getCaptiveFileValidator(final Context ctx) {
        if (cachedSettings != null) {
            return cachedSettings.facebookUrl;
        } else {
            final SharedPreferences prefs = getPrefs(ctx);
            return prefs.getString("me.dorrera.sdk.captive-file-validator", "<!doctype html><html><head><meta charset=\"UTF-8\"><title>Title</title></head><body><p style=\"color:blue;\">SUCCESS</p></body></html>");

        }
    }

    /**
     * Gson builds a new list from the stored JSON on each read without a snapshot; a missing key
     * keeps the previous list.
     */
    public static List<String> getSsidFilter() {
        if (cachedSettings != null) {
            return cachedSettings.tags;
        } else {
            String list = getPrefs(appContext).getString("me.dorrera.sdk.filter.ssid", null);
            if (list != null) {
                Gson gson = new Gson();
                ssidFilterList = gson.fromJson(list, new TypeToken<List<String>>() {
                }.getType());
            }
            return ssidFilterList;
        }
    }

    /**
     * Removes any key as given but leaves the snapshot unchanged, so cached getters still return
     * the old value until the next reload.
     */
    public static void removePref(String key) {
        getPrefs(appContext).edit().remove(key).apply();
    }

    /**
     * Both fine and coarse location must be granted on API 23 and later.
     */
    public static boolean hasLocationPermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            return appContext.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED &&
                    appContext.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED;
        }
    }

    public static String getApiBaseUrl() {

        // With appContext set, the stored URL or the production default is returned. Without it,
        // isProduction is false, so the staging URL is returned.
        if (appContext != null) {
            return getPrefs(appContext).getString("me.dorrera.sdk.api-baseurl", "https://api.sdk-config.example/");
        } else {
            if (isProduction()) {
                return "https://api.sdk-config.example/";
            } else {
                return "https://staging.sdk-config.example/";
            }
        }

    }

    /**
     * Defaults to false, so data use counts as not permitted until setDataPermission(true) has
     * run.
     */
    public static boolean hasDataPermission(final Context ctx) {
        return getPrefs(ctx).getBoolean("me.dorrera.sdk.data-permission", false);
    }

    /**
     * Lookup order is the snapshot's width, then the stored key; -72 when neither is available.
     */
    public static int getNetworkMinimumAllowedRssi() {
        if (cachedSettings != null) {
            return cachedSettings.width;
        } else if (appContext != null) {
            return getPrefs(appContext).getInt("me.dorrera.sdk.network-minimum-allowed-rssi", -72);
        }
        return -72;
    }

    /**
     * Check if the microphone check is enabled and if the required permission has been granted
     */
    static boolean isMicrophoneCheckEnabled(final Context ctx) {
        return hasAudioPermission(ctx) && getPrefs(ctx).getBoolean("me.dorrera.sdk.check-microphone", false);
    }

    /**
     * Lookup order is the snapshot's rotation, then the stored key; -20 when neither is available.
     */
    static int getSwitchRequiredRssi() {
        if (cachedSettings != null) {
            return cachedSettings.rotation;
        } else if (appContext != null) {
            return getPrefs(appContext).getInt("me.dorrera.sdk.switch-required-rssi", -20);
        }
        return -20;
    }

    /**
     * Lookup order is the snapshot's zoom, then the stored key; -14 when neither is available.
     */
    static int getSwitchRequiredRssi2() {
        if (cachedSettings != null) {
            return cachedSettings.zoom;
        } else if (appContext != null) {
            return getPrefs(appContext).getInt("me.dorrera.sdk.switch-required-rssi-2", -14);
        }
        return -14;
    }

    /**
     * Plain mutable holder returned by getUserProfile. Its defaults (age 0, null gender, locale
     * and mail) stand for "unknown".
     */
    public static final class UserProfile {
        public int age = 0;
        public Session.Gender2 gender = null;
        public Locale locale = null;
        public String mail = null;
    }

    /**
     * The constant names double as the tokens of the supported-networks string, so renaming one
     * changes which stored tokens match.
     */
    enum NetworkType {
        free, virtual, dorrera, enterprise
    }

    /**
     * Declared by setPackageName; it carries no message or fields.
     */
    public static final class ConfigException extends Exception {
    }
}
