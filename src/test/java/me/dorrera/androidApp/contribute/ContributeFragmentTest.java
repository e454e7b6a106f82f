package me.dorrera.androidApp.contribute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static me.dorrera.androidApp.JobTests.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigStorageClient;

import java.util.Collections;
import java.util.concurrent.Executors;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.components.EmptyState;
import me.dorrera.androidApp.models.Ads;
import me.dorrera.androidApp.models.api.responses.MissionFromUser;
import me.dorrera.androidApp.suggestion.add.AddSuggestionActivity;
import me.dorrera.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A mission near the user, from the Contribute tab (hosted here in the main navigation graph
 * started at the tab, until MainActivity can start), gives directions and opens the add-suggestion
 * steps from MissionDialog's step 3. The tab's location state greets without a name; its ad slot
 * asks for remote config's unit and is hidden when the ads stand-in reports that none loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ContributeFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void start() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
    }

    /**
     * Remote Config keeps what it activated for the whole process: cleared for the tests after.
     */
    @After
    public void stop() {
        System.clearProperty("dorrera.server.url");
        server.stop();
        Task<Void> reset = FirebaseRemoteConfig.getInstance().reset();
        waitUntil(reset::isComplete);
    }

    @Test
    public void missionStep3OpensAddSuggestionNearThePlace() throws Exception {
        server.seed(LocalServer.MISSIONS_PATH, "[{\"id\":\"place1\",\"name\":\"Bar Roma\",\"category\":4,"
                + "\"latitude\":45.0003,\"longitude\":9.0,\"street\":\"Via Roma 1\"}]");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.0);
        here.setLongitude(9.0);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(locationManager).setProviderEnabled(provider, true);
            shadowOf(locationManager).setLastKnownLocation(provider, here);
        }
        FirebaseRemoteConfig.getInstance();
        ConfigCacheClient activated = ConfigCacheClient.getInstance(Executors.newSingleThreadExecutor(),
                ConfigStorageClient.getInstance(app, "frc_" + FirebaseApp.getInstance().getOptions().getApplicationId() + "_firebase_activate.json"));
        Task<ConfigContainer> put = activated.put(ConfigContainer.newBuilder()
                .replaceConfigsWith(Collections.singletonMap("ad_unit_ids", "{\"contribute\":\"unit-contribute\"}")).build());
        waitUntil(put::isComplete);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.main_fragment_container);
        activity.setContentView(container);
        NavHostFragment navHost = new NavHostFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, navHost).setPrimaryNavigationFragment(navHost).commitNow();
        NavController navController = navHost.getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.xml.nav_main);
        graph.setStartDestination(R.id.contributeFragment);
        navController.setGraph(graph);

        waitUntil(() -> {
            RecyclerView missions = activity.findViewById(R.id.contribute_rv);
            return missions != null && missions.getAdapter().getItemCount() == 2 && missions.findViewHolderForAdapterPosition(1) != null;
        });
        assertEquals("Hello!", ((EmptyState) activity.findViewById(R.id.location_coordinator_empty_permission)).getPrimaryTV().getText().toString());
        ((RecyclerView) activity.findViewById(R.id.contribute_rv)).findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> missionDialog(navHost) != null);
        MissionDialog dialog = missionDialog(navHost);
        assertEquals("place1", dialog.getMission().place.getId());
        dialog.requireView().findViewById(R.id.mission_step_1_button).performClick();
        assertEquals("geo:45.0003,9.0?q=45.0003,9.0", shadowOf(activity).getNextStartedActivity().getDataString());

        dialog.requireView().findViewById(R.id.mission_step_3_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddSuggestionActivity.class.getName(), started.getComponent().getClassName());
        MissionFromUser mission = started.getParcelableExtra("mission");
        assertTrue(mission.getDistance() < 100);

        // The ad slot, shown by hand, is hidden again when a new request for its unit fails.
        View ad = activity.findViewById(R.id.contribute_ad_template);
        ad.setVisibility(View.VISIBLE);
        Ads.INSTANCE.requestNativeAd(activity, "contribute");
        waitUntil(() -> ad.getVisibility() == View.GONE);
    }

    /**
     * Farther than 100 m, step 3 only says so.
     */
    @Test
    public void farMissionDoesNotOpenAddSuggestion() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MissionFromUser far = new MissionFromUser("place2", "Far Bar", 4, 45.01, 9.0, 1100f, null, null);
        AddSuggestionActivity.start(activity, far);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.add_suggestion_too_far), ShadowToast.getTextOfLatestToast());
    }

    private static MissionDialog missionDialog(NavHostFragment navHost) {
        for (Fragment fragment : navHost.getChildFragmentManager().getFragments()) {
            if (fragment instanceof MissionDialog && fragment.getView() != null) return (MissionDialog) fragment;
        }
        return null;
    }
}
