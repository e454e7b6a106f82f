package me.dorrera.androidApp.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.WearableDataLayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dorrera.androidApp.JobTests;
import me.dorrera.androidApp.ResultActivity;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.processing.meta.Metadata;
import me.dorrera.stubs.LocalServer;

/**
 * W1: the connected network's info goes from the phone to the watch card through the data-layer
 * stand-in, each item and message handed to the other side's listener service as Play services
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public class WearBridgeTest {

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        Metadata.init();
        RequestManager.init(app);
        WearableDataLayer.takeDataEvents();
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void connectedNetworkRatingReachesTheWatchCardWhichOpensItOnThePhone() throws Exception {
        server.seed("/api.hotspotmap.example/v1/find/mac", "{\"status\":200,\"message\":\"ok\",\"data\":[{"
                + "\"mac\":\"00-11-22-33-44-55\",\"ssid\":\"Cafe\",\"rating\":4.5,\"rating_count\":2,"
                + "\"position\":{\"coordinates\":[9.19,45.46]}}]}");
        WearToHandheldService phone = Robolectric.buildService(WearToHandheldService.class).create().get();
        WearFromHandheldService watch = Robolectric.buildService(WearFromHandheldService.class).create().get();

        // the phone tells the watch which network it joined, as NotificationHelper does
        WearNotifier.SendCallback connected = new WearNotifier.SendCallback(app);
        connected.ssid = "Cafe";
        connected.bssid = "00:11:22:33:44:55";
        connected.security = SecurityType.PSK;
        connected.client.connect();
        watch.onDataChanged(new DataEventBuffer(sentEvents()));
        // the watch card asks the phone for the network's info, the phone answers with its rating
        phone.onDataChanged(new DataEventBuffer(sentEvents()));
        watch.onDataChanged(new DataEventBuffer(sentEvents()));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification card = shadowOf(manager).getNotification(523688);
        Intent display = shadowOf(new Notification.WearableExtender(card).getDisplayIntent()).getSavedIntent();
        assertEquals("Cafe", display.getStringExtra("ns"));
        assertEquals(4.5f, display.getFloatExtra("nr", 0f), 0.01f);

        // "Open on phone" on the card (after the speed test action) opens the network's result on the phone
        Intent open = shadowOf(new Notification.WearableExtender(card).getActions().get(1).actionIntent).getSavedIntent();
        WearActionForwardService forward = Robolectric.buildIntentService(WearActionForwardService.class, open).create().get();
        Thread worker = new Thread(() -> forward.onHandleIntent(open));
        worker.start();
        JobTests.waitUntil(() -> !worker.isAlive());
        phone.onMessageReceived(WearableDataLayer.takeMessages().get(0));
        Intent result;
        do {
            result = shadowOf(app).getNextStartedActivity();
        } while (!ResultActivity.class.getName().equals(result.getComponent().getClassName()));
        assertEquals("00:11:22:33:44:55", result.getStringExtra("result_bssid"));
        assertEquals(SecurityType.PSK.ordinal(), result.getIntExtra("result_security", -1));
    }

    /** Waits for the data items one side puts; the phone answers from a thread of its own. */
    private static List<DataEvent> sentEvents() throws InterruptedException {
        List<DataEvent> events = new ArrayList<>();
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            events.addAll(WearableDataLayer.takeDataEvents());
            if (events.isEmpty()) Thread.sleep(50);
        }
        assertFalse(events.isEmpty());
        return events;
    }
}
