package me.dorrera.androidApp.suggestion.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.SavedStateHandle;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import app.base.common.features.suggestion.AddSuggestionViewModel;
import app.base.common.features.suggestion.SuggestionResultDialog;
import app.core.common.helpers.AppPreferences;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import me.dorrera.androidApp.JobTests;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.models.Resource;
import me.dorrera.androidApp.models.api.responses.Suggestion;
import me.dorrera.androidApp.suggestion.MySuggestionsFragment;
import me.dorrera.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * A suggestion added in four steps from the user's location (what Home's "Add Wi-Fi" passes),
 * posted by PostSuggestionWorker to the local server; My suggestions lists it as the
 * signed-in user's.
 */
@RunWith(RobolectricTestRunner.class)
public class AddSuggestionActivityTest {

    private static final String BSSID = "aa:bb:cc:dd:ee:ff";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void start() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        server.seed(LocalServer.MISSIONS_PATH, "[{\"id\":\"place1\",\"name\":\"Bar Roma\",\"category\":4,"
                + "\"latitude\":45.0,\"longitude\":9.0,\"street\":\"Via Roma 1\"}]");
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException notInitialized) {
            // Robolectric leaves the app's process name in its ApplicationInfo unset (on a device it is the
            // package name): WorkManager is told which process is the app's, else it runs no work here.
            WorkManager.initialize(app, new Configuration.Builder().setTaskExecutor(Executors.newSingleThreadExecutor())
                    .setDefaultProcessName(app.getPackageName()).build());
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stop() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void addsSuggestionForPickedPlaceInFourSteps() {
        JobTests.signIn(app, "adder");
        connectTo("[WPA2-PSK-CCMP][ESS]");
        AddSuggestionActivity activity = open();
        assertTrue("network step", activity.findViewById(R.id.add_suggestion_continue).isEnabled());
        activity.findViewById(R.id.add_suggestion_continue).performClick();
        idle();

        EditText password = activity.findViewById(R.id.add_suggestion_password);
        password.setText("short");
        assertFalse("short password accepted", activity.findViewById(R.id.add_suggestion_continue).isEnabled());
        password.setText("longenough");
        activity.findViewById(R.id.add_suggestion_continue).performClick();
        idle();

        RadioGroup places = activity.findViewById(R.id.add_suggestion_place_list);
        waitUntil(() -> places.getChildCount() == 1);
        places.getChildAt(0).performClick();
        activity.findViewById(R.id.add_suggestion_continue).performClick();

        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(SuggestionResultDialog.class.getSimpleName()) != null);
        List<String> posted = server.posted(LocalServer.MAIN_API_PATH + "suggestions");
        assertEquals(1, posted.size());
        assertTrue(posted.get(0), posted.get(0).contains("\"place_id\":\"place1\"") && posted.get(0).contains("\"password\":\"longenough\""));
        assertEquals(1, AppPreferences.Companion.getInstance(app).getRecentSuggestions());

        MySuggestionsFragment mine = new MySuggestionsFragment();
        Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, mine).commitNow();
        waitUntil(() -> mine.getViewModel().store.getSuggestions().getValue() instanceof Resource.Success);
        List<Suggestion> listed = mine.getViewModel().store.getSuggestions().getValue().getData();
        assertEquals(1, listed.size());
        assertEquals("Bar Roma", listed.get(0).getPlace_name());
    }

    /**
     * An open network skips the password; a place entered by hand goes out as a pending suggestion
     * (api 2).
     */
    @Test
    public void newPlaceIsPostedAsPendingSuggestion() {
        connectTo("[ESS]");
        AddSuggestionActivity activity = open();
        activity.findViewById(R.id.add_suggestion_continue).performClick();
        idle();
        activity.findViewById(R.id.add_suggestion_place_new).performClick();
        idle();

        ((EditText) activity.findViewById(R.id.add_suggestion_place_name)).setText("New Bar");
        ((Spinner) activity.findViewById(R.id.add_suggestion_place_category)).setSelection(1);
        ((EditText) activity.findViewById(R.id.add_suggestion_place_address)).setText("Via Nuova 2");
        idle();
        activity.findViewById(R.id.add_suggestion_continue).performClick();

        waitUntil(() -> !server.posted(LocalServer.MAIN_API_PATH + "pending_suggestions").isEmpty());
        String posted = server.posted(LocalServer.MAIN_API_PATH + "pending_suggestions").get(0);
        assertTrue(posted, posted.contains("\"place_name\":\"New Bar\"") && posted.contains("\"place_latitude\":45.0003"));
        assertTrue(server.posted(LocalServer.MAIN_API_PATH + "suggestions").isEmpty());
    }

    @Test
    public void passwordStepRefusesEmptyOrShortPassword() {
        AddSuggestionViewModel viewModel = new AddSuggestionViewModel(app, new SavedStateHandle());
        viewModel.password.setValue("");
        assertFalse(StepValidator.PASSWORD.invoke(viewModel));
        viewModel.password.setValue("1234567");
        assertFalse(StepValidator.PASSWORD.invoke(viewModel));
        viewModel.password.setValue("12345678");
        assertTrue(StepValidator.PASSWORD.invoke(viewModel));
    }

    private void connectTo(String capabilities) {
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("CafeNet");
        shadowOf(info).setBSSID(BSSID);
        shadowOf(info).setNetworkId(1);
        shadowOf(wifiManager).setConnectionInfo(info);
        shadowOf(wifiManager).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("CafeNet", BSSID, capabilities, -50, 2412)));
    }

    private AddSuggestionActivity open() {
        Intent intent = new Intent(app, AddSuggestionActivity.class).putExtra("userLatLng", new LatLng(45.0003, 9.0));
        AddSuggestionActivity activity = Robolectric.buildActivity(AddSuggestionActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
