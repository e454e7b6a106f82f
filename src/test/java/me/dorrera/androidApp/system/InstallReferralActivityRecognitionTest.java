package me.dorrera.androidApp.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dallero.advertiser.sdk.CampaignService;
import com.galrator.sdk.locationsdk.DetectedActivitiesIntentService;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import timber.log.Timber;

/**
 * The install-referrer broadcast reaches the manifest's CampaignReceiver, which hands it on
 * to CampaignService; an activity recognition result handled by DetectedActivitiesIntentService
 * is posted on the EventBus as one summary activity.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReferralActivityRecognitionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> logged = new ArrayList<>();
    private final Timber.Tree logTree = new Timber.Tree() {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            logged.add(message);
        }
    };
    private final Subscriber subscriber = new Subscriber();

    @Before
    public void plantLogTree() {
        Timber.plant(logTree);
    }

    @After
    public void tearDown() {
        Timber.uproot(logTree);
        if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber);
    }

    @Test
    public void installReferrerBroadcastReachesCampaignService() {
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=friend"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("CampaignService not started", started);
        assertEquals(CampaignService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.android.vending.INSTALL_REFERRER", started.getAction());
        Robolectric.buildIntentService(CampaignService.class, started).create().handleIntent();
        assertTrue(logged.contains("Campaign referrer: utm_source=friend"));
    }

    @Test
    public void installReferrerBroadcastWithoutExtrasReachesCampaignService() {
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("CampaignService not started", started);
        assertEquals(CampaignService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void walkingWinsOverDrivingInOneSummary() {
        EventBus.getDefault().register(subscriber);
        ActivityRecognitionResult result = new ActivityRecognitionResult(Arrays.asList(
                new DetectedActivity(DetectedActivity.IN_VEHICLE, 95),
                new DetectedActivity(DetectedActivity.WALKING, 60),
                new DetectedActivity(DetectedActivity.STILL, 50)), 1000L, 1000L);
        Intent intent = new Intent(app, DetectedActivitiesIntentService.class)
                .putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", result);

        Robolectric.buildIntentService(DetectedActivitiesIntentService.class, intent).create().handleIntent();

        assertEquals(1, subscriber.posted.size());
        assertEquals(DetectedActivity.ON_FOOT, subscriber.posted.get(0).getType());
        assertEquals(100, subscriber.posted.get(0).getConfidence());
    }

    public static class Subscriber {
        final List<DetectedActivity> posted = new ArrayList<>();

        @Subscribe
        public void onActivity(DetectedActivity activity) {
            posted.add(activity);
        }
    }
}
