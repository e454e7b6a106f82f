/*
 * Runs on each process start. attachBaseContext installs MultiDex, then onCreate sets up the SDK,
 * crash reporting, logging, the Facebook SDK and app events, and fills AppInfo's version,
 * signature hash and device id. It then starts the background trackers and lets initManagers wire
 * the singleton managers. Most steps write process-wide static state (AppInfo fields,
 * ServiceHolder.controller, planted Timber trees) that outlives this method, so a step that reads
 * such state must stay after the step that sets it.
 */
package me.dorrera.androidApp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mapbox.mapboxsdk.Mapbox;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.connect.MetricsCollector;
import me.dorrera.androidApp.connect.ConnectionManager;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.offline.OfflineCityManager;
import me.dorrera.androidApp.system.AnalyticsTracker2;
import me.dorrera.androidApp.system.GamificationManager;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.androidApp.system.SharedNetworksManager;
import me.dorrera.androidApp.system.PrivacyPopupListener;
import me.dorrera.androidApp.system.WifiMappingSync;
import me.dorrera.androidApp.util.AppInfo;
import me.dorrera.androidApp.util.AppLogTree;
import me.dorrera.androidApp.util.PrngFixer;
import me.dorrera.cache.ServiceHolder;
import me.dorrera.processing.meta.Metadata;
import me.dorrera.session.Session;
import me.dorrera.settings.SdkSettings;
import timber.log.Timber;

/**
 * Sets up the SDK, crash reporting, logging, analytics and the background trackers each time the
 * process starts, then does DorreraApp's start-up work (its Timber tree and the Mapbox token). The
 * order of steps in onCreate is kept as written.
 */
public class DorreraApplication extends Application
{
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // MultiDex.install runs here, after the base context is attached and before onCreate, so
        // classes in secondary dex files can load during start-up.
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        SdkSettings.disableAutoConnectDefault();
        SdkSettings.initialize(this, "YOUR_DORRERA_SDK_TOKEN", Session.Environment.PROD);

        // crash reporting, on the default FirebaseApp (its options from the google-services values)
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        // Planted before the later steps so their Timber errors, such as a PRNG fix failure or a
        // missing package, reach AppLogTree; the second tree is only added at the end of onCreate.
        Timber.plant(new AppLogTree());

        Metadata.init();

        RequestManager.init(this);

        // init pseudorandom number generator
        try
        {
            // Only a SecurityException is caught; start-up logs it and carries on without the fix.
            PrngFixer.apply();
        }
        catch (SecurityException exception)
        {
            Timber.e(exception, "prng fixes apply failed");
        }

        // The app id and client token sdkInitialize needs come from the manifest's meta-data.
        FacebookSdk.sdkInitialize(this);
        FacebookSdk.setApplicationName(getString(R.string.app_name));
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.setClientToken("YOUR_FACEBOOK_CLIENT_TOKEN");

        AdSettings.addTestDevice("YOUR_FACEBOOK_ADS_DEVICE_HASH_1");
        AdSettings.addTestDevice("YOUR_FACEBOOK_ADS_DEVICE_HASH_2");

        AppEventsLogger.activateApp(this);

        // Sets the app-events user id only when none is set yet and the cached user signed in
        // through Facebook; getCached is expected to return a user whenever isLoggedIn is true.
        if (AppEventsLogger.getUserID() == null && DorreraUser.isLoggedIn(this))
        {
            DorreraUser user = DorreraUser.getCached(this);
            if (DorreraUser.LoginProvider.FACEBOOK == user.provider)
            {
                AppEventsLogger.setUserID(user.userId);
            }
        }

        // cache app version, signature hash and a per-install id
        if (!AppInfo.initialized)
        {
            // The static flag is set before the work starts, so this block runs at most once per
            // process and is not retried if a step below fails.
            AppInfo.initialized = true;
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo;
            try
            {
                packageInfo = packageManager.getPackageInfo(packageName, 64);
            }
            catch (PackageManager.NameNotFoundException exception)
            {
                // When the package can't be found, packageInfo stays null and AppInfo.current and
                // signatureHash are left unset, but the device id below is still computed.
                Timber.e(exception, "app not installed?");
                packageInfo = null;
            }
            if (packageInfo != null)
            {
                AppInfo.current = packageInfo != null
                        ? new AppInfo.VersionInfo(packageInfo.versionCode, packageInfo.versionName, (byte) 0) : null;
                Signature[] signatures = packageInfo.signatures;
                String signatureHash;
                // Only the first signing certificate is hashed; with no signatures, or no digest
                // available from AppInfo, the stored hash is null.
                if (signatures != null && signatures.length != 0)
                {
                    MessageDigest digest = AppInfo.getDigest();
                    if (digest == null)
                    {
                        signatureHash = null;
                    }
                    else
                    {
                        digest.update(packageInfo.signatures[0].toByteArray());
                        signatureHash = Base64.encodeToString(digest.digest(), 9);
                        (new Object[1])[0] = signatureHash;
                    }
                }
                else
                {
                    Timber.e(new Exception("app signature not found"), "app signature not found");
                    signatureHash = null;
                }
                AppInfo.signatureHash = signatureHash;
            }
            // Mode 0 is private mode; the per-install id is kept under key tdids as Base64.
            SharedPreferences infoPreferences = getSharedPreferences("pref_info", 0);
            String storedId = infoPreferences.getString("tdids", null);
            byte[] idBytes;
            // The first run generates and stores a new id; later runs decode the stored value, so
            // the same raw id is reused for as long as this preference file exists.
            if (storedId == null)
            {
                idBytes = AppInfo.generateId(true).getBytes(Charset.forName("UTF-8"));
                String encodedId = Base64.encodeToString(idBytes, 0);
                infoPreferences.edit().putString("tdids", encodedId).apply();
            }
            else
            {
                idBytes = Base64.decode(storedId, 0);
            }
            MessageDigest digest;
            String deviceId;
            if (idBytes != null && (digest = AppInfo.getDigest()) != null)
            {
                // Hashes the package name followed by the raw id text, so the same install gets
                // the same device id on every launch; missing bytes or no digest leave it null.
                digest.update((packageName + new String(idBytes, Charset.forName("UTF-8"))).getBytes(Charset.forName("UTF-8")));
                deviceId = Base64.encodeToString(digest.digest(), 11);
            }
            else
            {
                deviceId = null;
            }
            AppInfo.deviceId = deviceId;
        }

        LocationTracker.start(this);
        WifiMappingSync.start(this);
        ConnectionManager.start(this);

        MetricsCollector.start(this);

        initManagers();

        // DorreraApp's start-up work: its Timber tree, then the Mapbox token, which Mapbox needs
        // before any map view is created.
        Timber.plant(new DorreraApp.ErrorReportingTree());
        Mapbox.getInstance(this, getString(R.string.mapbox_token));
    }

    /**
     * Sets up the shared-networks, offline-city and gamification managers, logs a one-time GPS
     * status event and installs the privacy popup listener as ServiceHolder's controller.
     */
    private void initManagers()
    {
        // initialize the SharedNetworksManager
        SharedNetworksManager.getInstance(this).init();

        OfflineCityManager offlineManager = OfflineCityManager.getInstance(this);
        // This is the SDK's connection manager, not the app's connect.ConnectionManager started in
        // onCreate; the offline city manager is registered as one of its callbacks, looked up by
        // the manager's application context.
        me.dorrera.connection.ConnectionManager.getInstance(offlineManager.appContext).addCallback(offlineManager);

        // initialize the GamificationManager
        GamificationManager.getInstance(this).init();

        AnalyticsTracker2 analytics = AnalyticsTracker2.getInstance(this);

        SharedPreferences adminPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag makes this run once per install: the first start logs gps_enable or gps_disable
        // and stores true, so later starts skip it until the default preferences are cleared.
        if (!adminPreferences.getBoolean("gps_status_sdk_dorrera", false))
        {
            // gps_enable needs both fine and coarse location granted and, from API 23 on, location
            // turned on; before API 23 the permissions are enough. Example: fine granted but
            // coarse denied logs gps_disable.
            if((ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                    ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (LocationTracker.isLocationEnabled())))
                AppEventsLogger.newLogger(this).logEvent("gps_enable", null);
            else
                AppEventsLogger.newLogger(this).logEvent("gps_disable", null);
            adminPreferences.edit().putBoolean("gps_status_sdk_dorrera", true).apply();
        }

        // Stored in a static field, so this listener replaces any controller set earlier in the
        // process.
        ServiceHolder.controller = new PrivacyPopupListener(analytics, this);
    }

}
