package me.dorrera.androidApp.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowScanResult;

import me.dorrera.androidApp.JobTests;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.data.NetworkHistory;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.connection.model.AccessPoint;
import me.dorrera.connection.model.Security;
import me.dorrera.stubs.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class RatingNotificationServiceTest {

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        // The Application's start (GamificationManager) has already started its own services.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void weeklyAlarmAsksAnActiveUserOnceToRateTheApp() throws Exception {
        // The Play Store can open the app's page; the user joined three networks and has 1200
        // points on the game server.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "StoreActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())), store);
        for (String ssid : new String[] {"Home", "Office", "Cafe"}) {
            NetworkHistory.record(app, NetworkItem.create(app, accessPoint(ssid)), NetworkHistory.Outcome.SUCCESS);
        }
        DorreraUser user = DorreraUser.fromFacebook(new JSONObject("{\"id\":\"42\",\"name\":\"Ada\"}"));
        DorreraUser.saveUser(app, user);
        server.seed("/gamification-api.example/v1/gamification/" + user.cacheKey(),
                "{\"_status\":\"success\",\"_payload\":{\"id\":\"42\",\"points\":1200,\"user_details\":{\"name\":\"Ada\"}}}");

        RatingNotificationService.scheduleWeeklyAlarm(app);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(Calendar.SATURDAY, due.get(Calendar.DAY_OF_WEEK));
        assertEquals(11, due.get(Calendar.HOUR_OF_DAY));

        // The alarm reaches the receiver, which starts the service.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new RatingNotificationReceiver().onReceive(app, fired);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RatingNotificationService.class.getName(), started.getComponent().getClassName());
        RatingNotificationService service = Robolectric.buildIntentService(RatingNotificationService.class, started).create().get();
        service.onHandleIntent(started);

        NotificationManager manager = NotificationHelper.getInstance(app).notificationManager;
        ShadowNotificationManager notifications = shadowOf(manager);
        Notification shown = notifications.getNotification(523702);
        assertNotNull(shown);
        assertEquals("Enjoying Dorrera?", shadowOf(shown).getContentTitle().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("open_ps", tap.getAction());

        // Shown once only: the next alarm posts nothing.
        manager.cancelAll();
        service.onHandleIntent(started);
        assertEquals(0, notifications.size());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("rat_notif_showed_ts", 0) > 0);
    }

    @Test
    @Config(shadows = AdvertisingIdGiven.class)
    public void bootSetsTheWeeklyRatingAlarmAndTheAdsLocationAlarmAgain() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(BootService.class, started).create().handleIntent();

        Set<String> receivers = new HashSet<>();
        Intent adsAlarm = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            receivers.add(fired.getComponent().getClassName());
            if (fired.getComponent().getClassName().equals(AlarmAdsReceiver.class.getName())) adsAlarm = fired;
        }
        assertEquals(new HashSet<>(Arrays.asList(RatingNotificationReceiver.class.getName(), AlarmAdsReceiver.class.getName())), receivers);

        // The ads alarm reports the advertising id and where the device is.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        JobTests.locatedAt(app, 45.4642, 9.19);
        new AlarmAdsReceiver().onReceive(app, adsAlarm);
        JobTests.waitUntil(() -> !server.posted("/api.hotspots.example/v1/ads/location").isEmpty());
        assertEquals("{\"ads_id\":\"38400000-8cf0-11bd-b23e-10b96e40000d\",\"lat\":45.4642,\"lng\":9.19}",
                server.posted("/api.hotspots.example/v1/ads/location").get(0));
    }

    /** The device has an advertising id and ad tracking is not limited. */
    @Implements(value = AdvertisingIdClient.class, isInAndroidSdk = false)
    public static class AdvertisingIdGiven {
        @Implementation
        protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            return new AdvertisingIdClient.Info("38400000-8cf0-11bd-b23e-10b96e40000d", false);
        }
    }

    private static AccessPoint accessPoint(String ssid) {
        ScanResult scan = ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + ssid.length(), "[WPA2-PSK-CCMP][ESS]", -50, 2437);
        return new AccessPoint(ssid, scan.BSSID, -50, 90, Security.fromScanResult(scan), 1);
    }
}
