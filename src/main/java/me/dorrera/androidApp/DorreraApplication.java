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

import com.b.a.b.c_2;
import com.b.a.c.f_2;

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
import me.dorrera.androidApp.system.WifiMappingSync;
import me.dorrera.androidApp.system.TrackerServiceController;
import me.dorrera.androidApp.util.AppInfo;
import me.dorrera.androidApp.util.AppLogTree;
import me.dorrera.androidApp.util.PrngFixer;
import me.dorrera.cache.ServiceHolder;
import me.dorrera.connection.ConnectionMonitor;
import me.dorrera.processing.meta.Metadata;
import me.dorrera.session.Session;
import me.dorrera.settings.SdkSettings;
import timber.log.Timber;

/**
 * Sets up the SDK, crash reporting, logging, analytics and the background trackers each time the
 * process starts. The order of steps in onCreate is kept as written.
 */
public class DorreraApplication extends Application
{
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, before onCreate.
        android.support.e.a_2.a(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Called before SdkSettings.initialize. Keep that order.
        SdkSettings.disableAutoConnectDefault();
        SdkSettings.initialize(this, "YOUR_DORRERA_SDK_TOKEN", Session.Environment.PROD);

        // crash reporting kit built around a custom core
        f_2.a_2 coreBuilder = new f_2.a_2();
        coreBuilder.a = false;
        f_2 core = coreBuilder.a();
        c.a.a.a.i[] kits = new c.a.a.a.i[1];
        com.b.a.a_2.a_3 crashlyticsBuilder = new com.b.a.a_2.a_3();
        // The builder is new here, so this check only fails if a core kit is set twice.
        if (crashlyticsBuilder.c != null)
        {
            throw new IllegalStateException("CrashlyticsCore Kit already set.");
        }
        crashlyticsBuilder.c = core;
        if (crashlyticsBuilder.d != null)
        {
            // At this point c already holds the core set above. Any value in d therefore throws,
            // so the older-style settings can't be combined with an explicit core.
            if (crashlyticsBuilder.c != null)
            {
                throw new IllegalStateException("Must not use Deprecated methods delay(), disabled(), listener(), pinningInfoProvider() with core()");
            }
            crashlyticsBuilder.c = crashlyticsBuilder.d.a();
        }
        // Each slot not set explicitly gets a default instance, so all three constructor arguments
        // are non-null.
        if (crashlyticsBuilder.a == null)
        {
            crashlyticsBuilder.a = new com.b.a.a.a_2();
        }
        if (crashlyticsBuilder.b == null)
        {
            crashlyticsBuilder.b = new c_2();
        }
        if (crashlyticsBuilder.c == null)
        {
            crashlyticsBuilder.c = new f_2();
        }
        kits[0] = new com.b.a.a_2(crashlyticsBuilder.a, crashlyticsBuilder.b, crashlyticsBuilder.c);
        c.a.a.a.c_2.a(this, kits);
        Timber.plant(new AppLogTree());

        Metadata.init();

        RequestManager.init(this);

        // init pseudorandom number generator
        try
        {
            // A SecurityException is logged and startup goes on without the fixes.
            PrngFixer.apply();
        }
        catch (SecurityException exception)
        {
            Timber.e(exception, "prng fixes apply failed");
        }

        com.facebook.m.d();
        com.facebook.m.b(getString(R.string.app_name));
        com.facebook.m.a("YOUR_FACEBOOK_APP_ID");
        com.facebook.m.c("YOUR_FACEBOOK_CLIENT_TOKEN");

        com.facebook.ads.e_2.a("YOUR_FACEBOOK_ADS_DEVICE_HASH_1");
        com.facebook.ads.e_2.a("YOUR_FACEBOOK_ADS_DEVICE_HASH_2");

        com.facebook.appevents.g_2.a(this);

        // Only when no user id is set yet and a cached user is logged in. Only Facebook logins
        // pass their id on.
        if (com.facebook.appevents.g_2.e() == null && DorreraUser.isLoggedIn(this))
        {
            DorreraUser user = DorreraUser.getCached(this);
            if (DorreraUser.LoginProvider.FACEBOOK == user.provider)
            {
                com.facebook.appevents.g_2.a(user.userId);
            }
        }

        // cache app version, signature hash and a per-install id
        if (!AppInfo.initialized)
        {
            // Set before the work below, so a failure partway through is not retried in this
            // process.
            AppInfo.initialized = true;
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo;
            try
            {
                // 64 is PackageManager.GET_SIGNATURES, needed for packageInfo.signatures to be
                // filled.
                packageInfo = packageManager.getPackageInfo(packageName, 64);
            }
            catch (PackageManager.NameNotFoundException exception)
            {
                Timber.e(exception, "app not installed?");
                packageInfo = null;
            }
            if (packageInfo != null)
            {
                AppInfo.versionInfo = packageInfo != null
                        ? new AppInfo.VersionInfo(packageInfo.versionCode, packageInfo.versionName, (byte) 0) : null;
                Signature[] signatures = packageInfo.signatures;
                String signatureHash;
                if (signatures != null && signatures.length != 0)
                {
                    MessageDigest digest = AppInfo.getDigest();
                    if (digest == null)
                    {
                        signatureHash = null;
                    }
                    else
                    {
                        // Only the first signing certificate is hashed.
                        digest.update(packageInfo.signatures[0].toByteArray());
                        // Flags 9 are URL_SAFE | NO_PADDING.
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
            // The per-install id lives in "pref_info" under "tdids" as Base64 of its UTF-8 bytes.
            // It is generated once and reused on later starts. Clearing app data yields a new one.
            SharedPreferences infoPreferences = getSharedPreferences("pref_info", 0);
            String storedId = infoPreferences.getString("tdids", null);
            byte[] idBytes;
            if (storedId == null)
            {
                idBytes = AppInfo.generateId(true).getBytes(Charset.forName("UTF-8"));
                // Flag 0 (DEFAULT) may insert line breaks. Decoding with DEFAULT below accepts
                // them.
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
                // The hash covers packageName followed by the id. The same stored id therefore
                // gives a different deviceId under another package name.
                digest.update((packageName + new String(idBytes, Charset.forName("UTF-8"))).getBytes(Charset.forName("UTF-8")));
                // Flags 11 are URL_SAFE | NO_PADDING | NO_WRAP.
                deviceId = Base64.encodeToString(digest.digest(), 11);
            }
            else
            {
                deviceId = null;
            }
            AppInfo.deviceId = deviceId;
        }

        // Started only after the AppInfo fields above are filled in.
        LocationTracker.start(this);
        WifiMappingSync.start(this);
        ConnectionManager.start(this);

        MetricsCollector.start(this);

        initManagers();
    }

    private void initManagers()
    {
        // initialize the SharedNetworksManager
        SharedNetworksManager.getInstance(this).init();

        OfflineCityManager offlineManager = OfflineCityManager.getInstance(this);
        // Registers the offline manager for connectivity changes on its own context.
        ConnectionMonitor.getInstance(offlineManager.context).addListener(offlineManager);

        // initialize the GamificationManager
        GamificationManager.getInstance(this).init();

        AnalyticsTracker2 analytics = AnalyticsTracker2.getInstance(this);

        SharedPreferences adminPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The gps status event is sent once per install. The flag is written after either event.
        if (!adminPreferences.getBoolean("gps_status_sdk_dorrera", false))
        {
            // Both location permissions must be granted. From M on, location must also be enabled.
            // Below M only the permissions count.
            if((android.support.v4.app.a_2.a(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                    (android.support.v4.app.a_2.a(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                    ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (LocationTracker.isLocationEnabled())))
                com.facebook.appevents.g_2.a((Context) this).a("gps_enable", null);
            else
                com.facebook.appevents.g_2.a((Context) this).a("gps_disable", null);
            adminPreferences.edit().putBoolean("gps_status_sdk_dorrera", true).apply();
        }

        // Assigned last, after the analytics instance exists.
        ServiceHolder.controller = new TrackerServiceController(analytics, this);
    }

}
