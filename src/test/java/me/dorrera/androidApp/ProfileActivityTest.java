package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;

import java.time.Duration;
import java.util.Collections;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.details.GraphViewHolder;
import me.dorrera.androidApp.details.LeaderboardPodiumViewHolder;
import me.dorrera.androidApp.system.GamificationManager;
import me.dorrera.androidApp.system.PushListenerService;
import me.dorrera.stubs.LocalServer;

/**
 * The profile's points, timeline, trophies and leaderboard from the gamification answers of
 * the local server; a trophy opens its details; a new badge pushed while a drawer screen is open
 * pops up. The profile tutorial and the leaderboard's spinner coachmark are shown once.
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
        // The gamification manager keeps the Application it was first asked with; each test has its own.
        ReflectionHelpers.setStaticField(GamificationManager.class, "instance", null);
        // the onboarding and the profile tutorial were seen
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_tutorial_v2", false)
                .putInt("ptuts", 1).commit();
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void summaryShowsThePointsOfTheGamificationProfile() throws Exception {
        DorreraUser user = signIn();
        seedProfile(user);

        // The profile opens from the Wi-Fi manager's drawer, on its summary.
        WifiManagerActivity home = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.navigation_drawer_items)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = tab(activity, ProfileSummaryFragment.class).requireView()
                .findViewById(R.id.profile_summary_list);

        waitFor(() -> {
            layout(list);
            TextView points = list.findViewById(R.id.profile_summary_user_points);
            return points != null && "1,250 points".contentEquals(points.getText());
        });
    }

    @Test
    public void timelineListsTheFeed() throws Exception {
        DorreraUser user = signIn();
        seedObjectives();
        GamificationManager manager = GamificationManager.getInstance(app);
        manager.init();
        waitFor(() -> !manager.objectives.isEmpty());
        server.seed("/gamification-api.example/v1/gamification/" + user.cacheKey() + "/feed",
                "{\"_status\":\"success\",\"_payload\":["
                        + "{\"objective_name\":\"explorer_1\",\"point\":10,\"date\":\"2024-01-01T10:00:00.000Z\"},"
                        + "{\"objective_name\":\"explorer\",\"point\":0,\"date\":\"2024-01-01T10:00:00.000Z\"}]}");

        ProfileActivity activity = openProfile(1);
        RecyclerView list = tab(activity, ProfileTimelineFragment.class).requireView()
                .findViewById(R.id.profile_timeline_list);
        TimelineAdapter adapter = (TimelineAdapter) list.getAdapter();

        // the two events under one date
        waitFor(() -> adapter.items.size() == 2 && adapter.dates.size() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void leaderboardShowsTheCountryBoardAndAsksForFacebookFriends() throws Exception {
        // signed in with Facebook, the friends list declined
        DorreraUser user = signIn(Collections.singletonList("user_friends"));
        seedProfile(user);
        seedLeaderboard(user);

        ProfileActivity activity = openProfile(3);
        LeaderboardFragment leaderboard = tab(activity, LeaderboardFragment.class);
        RecyclerView list = leaderboard.requireView().findViewById(R.id.profile_leaderboard_list);
        ProfileLeaderboardAdapter adapter = (ProfileLeaderboardAdapter) list.getAdapter();

        // the board of the user's country: the podium, the fourth and, after a gap, the user
        waitFor(() -> adapter.status == 1 && adapter.items.size() == 5);
        assertEquals("country", leaderboard.leaderboardType);
        layout(list);
        LeaderboardPodiumViewHolder podium = (LeaderboardPodiumViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Bea", ((TextView) podium.podiumItems[0].itemView
                .findViewById(R.id.profile_leaderboard_name)).getText().toString());

        // The friends list was declined: the friends board asks for it.
        waitFor(() -> leaderboard.friendsDenied && leaderboard.friendsThread == null);
        podium.spinner.setSelection(2);
        waitFor(() -> {
            layout(list);
            return adapter.status == 5;
        });
        TextView title = list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.profile_leaderboard_empty_title);
        assertEquals(app.getString(R.string.profile_leaderboard_facebook_permission_title), title.getText().toString());
    }

    @Test
    public void trophiesTabShowsTheTrophyAndOpensItsDetails() throws Exception {
        DorreraUser user = signIn();
        seedObjectives();
        seedProfile(user);
        GamificationManager manager = GamificationManager.getInstance(app);
        manager.init();
        waitFor(() -> !manager.objectives.isEmpty());

        // The gamification notification opens the profile on its trophies tab.
        ProfileActivity activity = openProfile(2);
        RecyclerView list = tab(activity, ProfileTrophiesFragment.class).requireView()
                .findViewById(R.id.profile_trophies_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        layout(list);
        list.getChildAt(0).performClick();

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileTrophyDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("explorer", details.getStringExtra("profile_trophy_deatils_name"));

        // The details show how much of the trophy is done, as a percent.
        ProfileTrophyDetailsActivity detailsActivity = Robolectric.buildActivity(ProfileTrophyDetailsActivity.class, details)
                .setup().get();
        RecyclerView badges = detailsActivity.findViewById(R.id.profile_trophy_details_list);
        waitFor(() -> {
            layout(badges);
            TextView progress = badges.findViewById(R.id.profile_trophy_details_progress);
            return progress != null && "100% completed".contentEquals(progress.getText());
        });
    }

    @Test
    public void newBadgePushedWhileTheProfileIsOpenPopsUp() throws Exception {
        DorreraUser user = signIn();
        seedObjectives();
        seedProfile(user);
        GamificationManager manager = GamificationManager.getInstance(app);
        manager.init();
        waitFor(() -> !manager.objectives.isEmpty());
        // a drawer screen is open
        openProfile(0);

        Bundle push = new Bundle();
        push.putString("topic", "progress");
        push.putString("objective_id", "explorer_1");
        push.putString("title", "First network");
        push.putString("description", "You connected once");
        push.putString("background_image", "stars");
        Robolectric.setupService(PushListenerService.class).onMessageReceived("sender", push);

        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(BadgePopupActivity.class.getName(), popup.getComponent().getClassName());
        Robolectric.buildActivity(BadgePopupActivity.class, popup).setup();
        TextView title = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.dialog_badge_title) != null) {
                title = dialog.findViewById(R.id.dialog_badge_title);
            }
        }
        assertEquals("First network", title.getText().toString());
    }

    @Test
    public void profileTutorialIsShownOnce() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("ptuts").commit();
        signIn();

        openProfile(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(1, tutorialsShown());
        assertEquals(218, PreferenceManager.getDefaultSharedPreferences(app).getInt("ptuts", 0));

        // The next visit has no tutorial.
        openProfile(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(1, tutorialsShown());
    }

    @Test
    public void leaderboardSpinnerCoachmarkIsShownOnce() throws Exception {
        DorreraUser user = signIn();
        seedProfile(user);
        seedLeaderboard(user);

        // The first visit of the board only counts; the second points at its spinner.
        assertNull(openLeaderboard());
        ShadowActivity.IntentForResult coachmark = openLeaderboard();
        assertEquals(CoachmarkActivity.class.getName(), coachmark.intent.getComponent().getClassName());
        assertEquals(ProfileActivity.REQUEST_COACHMARK, coachmark.requestCode);
        CoachmarkActivity screen = Robolectric.buildActivity(CoachmarkActivity.class, coachmark.intent).setup().get();
        assertEquals(app.getString(R.string.profile_coachmark_leaderboards_title),
                ((TextView) screen.findViewById(R.id.coachmark_title)).getText().toString());
        // The text goes below the hole, over the dimmed background.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((FrameLayout.LayoutParams) screen.textLayout.getLayoutParams()).topMargin > 0);
        assertNotNull(screen.background);

        // The next visit has no coachmark.
        assertNull(openLeaderboard());
    }

    /** Opens the profile on its board; returns the coachmark the board started, if any. */
    private ShadowActivity.IntentForResult openLeaderboard() throws InterruptedException {
        ProfileActivity activity = openProfile(3);
        RecyclerView list = tab(activity, LeaderboardFragment.class).requireView()
                .findViewById(R.id.profile_leaderboard_list);
        waitFor(() -> ((ProfileLeaderboardAdapter) list.getAdapter()).status == 1);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static int tutorialsShown() {
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.dialog_profile_tutorial_layout) != null) {
                shown++;
            }
        }
        return shown;
    }

    private DorreraUser signIn() throws Exception {
        return signIn(null);
    }

    /** Signs in with Facebook; the access token lacks the declined permissions. */
    private DorreraUser signIn(List<String> declined) throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("token", "YOUR_FACEBOOK_APP_ID", "42",
                null, declined, null, null, null, null, null));
        DorreraUser user = DorreraUser.fromFacebook(new JSONObject("{\"id\":\"42\",\"name\":\"Ada\"}"));
        DorreraUser.saveUser(app, user);
        return user;
    }

    @Test
    public void touchAtTheRightEndOfTheSummaryGraphSelectsTheLastDay() {
        // The summary's 30 days on a chart 240 px wide, touched at its right edge.
        FrameLayout parent = new FrameLayout(app);
        View item = LayoutInflater.from(app).inflate(R.layout.list_profile_summary_graph, parent, false);
        parent.addView(item);
        GraphViewHolder holder = new GraphViewHolder(item);
        holder.chartView.setData(new long[30]);
        holder.chartView.layout(0, 0, 240, 120);
        holder.chartView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 239.5f, 60, 0));
        assertEquals(29, holder.selectedIndex);
    }

    private void seedObjectives() {
        server.seed("/gamification-api.example/v1/gamification/objectives",
                "{\"_status\":\"success\",\"_payload\":["
                        + "{\"name\":\"explorer\",\"type\":\"trophy\",\"title\":\"Explorer\",\"description\":\"Find networks\"},"
                        + "{\"name\":\"explorer_1\",\"type\":\"objective\",\"parent\":\"explorer\",\"point\":10,"
                        + "\"title\":\"First network\",\"description\":\"Connect once\"}]}");
    }

    /**
     * The user's gamification profile: points, the place, the first network done. The same in
     * every test, as the request cache outlives a test.
     */
    private void seedProfile(DorreraUser user) {
        server.seed("/gamification-api.example/v1/gamification/" + user.cacheKey(),
                "{\"_status\":\"success\",\"_payload\":{\"id\":\"" + user.cacheKey() + "\",\"points\":1250,"
                        + "\"geo\":{\"lat\":45.46,\"lng\":9.19,\"placeId\":\"p1\",\"country\":\"IT\"},"
                        + "\"user_details\":{\"name\":\"Ada\"},\"archivements\":{\"explorer_1\":"
                        + "{\"status\":\"complete\",\"completed_at\":\"2024-01-01T10:00:00.000Z\"}}}}");
    }

    /** The country board: the podium, the fourth and, after a gap, the user. */
    private void seedLeaderboard(DorreraUser user) {
        server.seed("/gamification-api.example/v1/gamification/" + user.cacheKey() + "/leaderboard",
                "{\"_status\":\"success\",\"_payload\":{\"top\":["
                        + "{\"id\":\"F1\",\"username\":\"Bea\",\"points\":5000,\"position\":1},"
                        + "{\"id\":\"F2\",\"username\":\"Cy\",\"points\":4000,\"position\":2},"
                        + "{\"id\":\"F3\",\"username\":\"Dan\",\"points\":3000,\"position\":3},"
                        + "{\"id\":\"F4\",\"username\":\"Eve\",\"points\":2000,\"position\":4}],"
                        + "\"player\":[{\"id\":\"" + user.cacheKey() + "\",\"username\":\"Ada\",\"points\":1250,\"position\":9}]}}");
    }

    private ProfileActivity openProfile(int tab) {
        Intent intent = new Intent(app, ProfileActivity.class).putExtra("profile_tab", tab);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // The pager adds its pages on its first layout.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static <T extends Fragment> T tab(ProfileActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not added");
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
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
