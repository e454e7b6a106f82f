package me.dorrera.androidApp.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dorrera.androidApp.LoginActivity;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.requests.ApiSharedPwdFind;
import me.dorrera.androidApp.requests.data.ReportPwd;
import me.dorrera.androidApp.requests.data.SharedNetworkSimple;
import me.dorrera.androidApp.util.AppInfo;
import me.dorrera.connection.model.AccessPoint;
import me.dorrera.connection.model.Security;
import me.dorrera.processing.meta.Metadata;
import me.dorrera.stubs.LocalServer;

import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class SharedNetworksManagerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Metadata.init();
        RequestManager.init(app);
        LocationTracker.start(app);
    }

    @Test
    public void aLoggedOutUserNearASharedNetworkIsAskedOnceToLogIn() throws Exception {
        // The last lookup found one shared network nearby.
        List<SharedNetworkSimple> found = new ArrayList<>();
        found.add(SharedNetworkSimple.fromJson(JsonParser.parseString(
                "{\"mac\":\"02-00-00-00-00-07\",\"ssid\":\"Station\",\"state\":1}").getAsJsonObject()));
        CacheManager.getInstance(app).getStore(SharedNetworkSimple.class).insertAll(found);
        SharedNetworksManager manager = SharedNetworksManager.getInstance(app);
        manager.init();
        CountDownLatch loaded = new CountDownLatch(1);
        synchronized (manager.loadWaiters) {
            if (manager.loading) manager.loadWaiters.add(loaded);
            else loaded.countDown();
        }
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        List<AccessPoint> scan = Collections.singletonList(accessPoint("Station", "02:00:00:00:00:07"));

        SharedNetworksManager.refreshLoginNotifications(app, scan);

        NotificationManager notifications = NotificationHelper.getInstance(app).notificationManager;
        Notification login = shadowOf(notifications).getNotification(523689);
        assertNotNull(login);
        assertEquals("Log in to Dorrera", shadowOf(login).getContentTitle().toString());
        Intent tap = shadowOf(login.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());

        // Later scans of the same network don't ask again, until the login screen is left without
        // logging in.
        notifications.cancelAll();
        SharedNetworksManager.refreshLoginNotifications(app, scan);
        assertNull(shadowOf(notifications).getNotification(523689));
        SharedNetworksManager.notifySharedNetworkConnected(app, null);
        SharedNetworksManager.refreshLoginNotifications(app, scan);
        assertNotNull(shadowOf(notifications).getNotification(523689));

        // Logging in clears it.
        NotificationHelper.getInstance(app).clearNotification(NotificationHelper.NotificationType.LOGIN);
        assertNull(shadowOf(notifications).getNotification(523689));
    }

    @Test
    public void aKeyProvedRightIsKeptEncryptedAndDecryptsBack() throws Exception {
        AppInfo.deviceId = "device-1";
        // Salt and stretch factor of the last lookup.
        ApiSharedPwdFind.saveParams("45.1;9.2", 1L, "c2FsdA", 1000, null, 1L, 200, false, 0, 1L, app);
        SharedNetworksManager manager = SharedNetworksManager.getInstance(app);

        assertTrue(manager.addSharedKey("02:00:00:00:00:08", "Office", "correct horse"));
        // A later lookup brings a new salt and stretch factor.
        ApiSharedPwdFind.saveParams("45.1;9.2", 2L, "bmV3", 500, null, 2L, 200, false, 0, 2L, app);
        SharedNetworksManager.LookupResult stored = manager.buildLookupResult("02-00-00-00-00-08", "Office");
        assertFalse(stored.password.contains("correct horse"));

        final String[] plain = new String[1];
        manager.new PasswordDecryptTask(decrypted -> plain[0] = decrypted).execute(stored).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("correct horse", plain[0]);
    }

    @Test
    public void aPendingReportIsSentWithThePosition() throws Exception {
        LocalServer server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        try {
            Location fix = new Location("network");
            fix.setLatitude(45.1);
            fix.setLongitude(9.2);
            CacheManager.getInstance(app).getStore(StoredLocation.class).insert(StoredLocation.fromLocation(fix));
            ReportPwd.save(app, "u1", "02:00:00:00:00:09", "ok", "Office", "secret", "greenlist", 0);

            SharedNetworksManager.sendPendingReports(app);

            String path = "/api.hotspots.example/v2/report";
            for (int i = 0; i < 200 && server.posted(path).isEmpty(); i++) Thread.sleep(50);
            JsonObject sent = JsonParser.parseString(server.posted(path).get(0)).getAsJsonObject();
            assertEquals(45.1, sent.get("lat").getAsDouble(), 0);
            assertEquals(9.2, sent.get("lng").getAsDouble(), 0);
        } finally {
            System.clearProperty("dorrera.server.url");
            server.stop();
        }
    }

    private static AccessPoint accessPoint(String ssid, String bssid) {
        ScanResult scan = ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP][ESS]", -50, 2437);
        return new AccessPoint(ssid, bssid, -50, 90, Security.fromScanResult(scan), -1);
    }
}
