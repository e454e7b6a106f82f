package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.system.GamificationManager;
import me.dorrera.stubs.LocalServer;

/**
 * O14: the profile's trophies from the gamification answers of the local server; a trophy opens
 * its details.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        // the onboarding was seen
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_tutorial_v2", false).commit();
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void trophiesTabShowsTheTrophyAndOpensItsDetails() throws Exception {
        // signed in with Facebook
        AccessToken.setCurrentAccessToken(new AccessToken("token", "YOUR_FACEBOOK_APP_ID", "42",
                null, null, null, null, null, null, null));
        DorreraUser user = DorreraUser.fromFacebook(new JSONObject("{\"id\":\"42\",\"name\":\"Ada\"}"));
        DorreraUser.saveUser(app, user);
        server.seed("/gamification-api.example/v1/gamification/objectives",
                "{\"_status\":\"success\",\"_payload\":["
                        + "{\"name\":\"explorer\",\"type\":\"trophy\",\"title\":\"Explorer\",\"description\":\"Find networks\"},"
                        + "{\"name\":\"explorer_1\",\"type\":\"objective\",\"parent\":\"explorer\",\"point\":10,"
                        + "\"title\":\"First network\",\"description\":\"Connect once\"}]}");
        server.seed("/gamification-api.example/v1/gamification/" + user.cacheKey(),
                "{\"_status\":\"success\",\"_payload\":{\"id\":\"" + user.cacheKey() + "\",\"points\":10,"
                        + "\"user_details\":{\"name\":\"Ada\"},\"archivements\":{\"explorer_1\":"
                        + "{\"status\":\"complete\",\"completed_at\":\"2024-01-01T10:00:00.000Z\"}}}}");
        GamificationManager manager = GamificationManager.getInstance(app);
        manager.init();
        waitFor(() -> !manager.objectives.isEmpty());

        // The gamification notification opens the profile on its trophies tab.
        Intent intent = new Intent(app, ProfileActivity.class).putExtra("profile_tab", 2);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // The pager adds its pages on its first layout.
        shadowOf(Looper.getMainLooper()).idle();
        ProfileTrophiesFragment trophies = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileTrophiesFragment) {
                trophies = (ProfileTrophiesFragment) fragment;
            }
        }
        assertNotNull(trophies);
        RecyclerView list = trophies.requireView().findViewById(R.id.profile_trophies_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileTrophyDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("explorer", details.getStringExtra("profile_trophy_deatils_name"));
    }

    /** Runs the main looper until the condition holds; the requests answer on other threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
