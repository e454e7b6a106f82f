package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.data.WimapRating;
import me.dorrera.stubs.LocalServer;

/**
 * ResultActivity opened for a network shows what the local server knows of it (venue,
 * rating summary) and sends the user's rating of it; a rating the server refuses is told in a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    private static final String RATING_PATH = "/api.hotspots.example/v1/rating";

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        // the onboarding was seen
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_tutorial_v2", false).commit();
        // on the network "Cafe"
        JobTests.onWifi(app, "Cafe", "00:11:22:33:44:55", 3, -127);
        // A network rated 4.5 by two users, bound to a Foursquare venue
        server.seed("/api.hotspotmap.example/v1/find/mac", "{\"status\":200,\"message\":\"ok\",\"data\":[{"
                + "\"mac\":\"00-11-22-33-44-55\",\"ssid\":\"Cafe\",\"rating\":4.5,\"rating_count\":2,"
                + "\"position\":{\"coordinates\":[9.19,45.46]},\"fsq\":{\"id\":\"4b0fsq\",\"name\":\"Caffe Nero\"}}]}");
        server.seed("/api.foursquare.com/v2/venues/4b0fsq", "{\"meta\":{\"code\":200},\"response\":{\"venue\":"
                + PickerVenueActivityTest.VENUE + "}}");
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void detailsOfTheNetworkAreShown() throws Exception {
        ResultActivity activity = open().get();

        waitFor(() -> "Caffe Nero".equals(((TextView) activity.findViewById(R.id.result_venue)).getText().toString()));
        assertEquals("4.5", ((TextView) activity.findViewById(R.id.details_rating_show_average)).getText().toString());
        assertEquals("2 ratings", ((TextView) activity.findViewById(R.id.details_rating_show_count)).getText().toString());
    }

    @Test
    public void ratingIsSentAndTheEarlierOneReplaced() throws Exception {
        ActivityController<ResultActivity> controller = rateFour("{\"status\":200,\"message\":\"ok\"}");
        ResultActivity activity = controller.get();
        // The summary counts the new 4 in place of the 3: (4.5 * 2 - 3 + 4) / 2
        assertEquals("5.0", ((TextView) activity.findViewById(R.id.details_rating_show_average)).getText().toString());
        assertEquals("2 ratings", ((TextView) activity.findViewById(R.id.details_rating_show_count)).getText().toString());

        controller.pause();
        waitFor(() -> !server.posted(RATING_PATH).isEmpty());
        JSONObject sent = new JSONObject(server.posted(RATING_PATH).get(0));
        assertEquals("00-11-22-33-44-55", sent.getString("mac"));
        assertEquals(4, sent.getInt("rating"));
        List<WimapRating> cached = CacheManager.getInstance(app).getStore(WimapRating.class).takeFirst(Integer.MAX_VALUE);
        assertEquals(4, cached.get(cached.size() - 1).rating);
    }

    @Test
    public void ratingTheServerRefusesIsToldInAToast() throws Exception {
        rateFour("{\"status\":403,\"message\":\"refused\"}").pause();
        waitFor(() -> app.getString(R.string.result_rating_add_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A user signed in with Facebook, whose 3 for the network the server holds, slides to the
     * fourth star and lets go; the server gives the answer to the new rating.
     */
    private ActivityController<ResultActivity> rateFour(String answer) throws Exception {
        // nothing rated on this device yet
        CacheManager.getInstance(app).getStore(WimapRating.class).delete();
        AccessToken.setCurrentAccessToken(new AccessToken("token", "YOUR_FACEBOOK_APP_ID", "42",
                null, null, null, null, null, null, null));
        DorreraUser.saveUser(app, DorreraUser.fromFacebook(new JSONObject("{\"id\":\"42\",\"name\":\"Ada\"}")));
        server.seed(RATING_PATH + "/", "{\"status\":200,\"response\":[{\"mac\":\"00-11-22-33-44-55\",\"rating\":3}]}");
        server.seed(RATING_PATH, answer);
        ActivityController<ResultActivity> controller = open();
        ResultActivity activity = controller.get();
        waitFor(() -> activity.header.ratingEdit.serverRating == 3);

        ViewGroup stars = activity.findViewById(R.id.details_rating_edit_stars);
        long now = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, stars.getWidth() * 0.7f, 1f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private ActivityController<ResultActivity> open() {
        Intent intent = new Intent(app, ResultActivity.class)
                .putExtra("result_ssid", "Cafe")
                .putExtra("result_bssid", "00:11:22:33:44:55")
                .putExtra("result_security", 0);
        ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class, intent).setup();
        // The window's enter animation is over: the details slide in
        controller.get().onEnterAnimationComplete();
        return controller;
    }

    /** Runs the main looper, clock included, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
