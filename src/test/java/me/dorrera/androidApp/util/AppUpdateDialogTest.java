package me.dorrera.androidApp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.WifiManagerActivity;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.requests.data.WimapStatus;
import me.dorrera.stubs.LocalServer;

/**
 * Each time the Wi-Fi manager comes to the front it checks the service status; a status
 * already fetched (served from the cache) shows the suggested update dialog, which can be
 * dismissed or postponed, or the required one, which cannot be dismissed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateDialogTest {

    private static final String STATUS_PATH = "/api.hotspots.example/v1/status";

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void suggestedUpdateCanBePostponedRequiredUpdateCannotBeDismissed() throws Exception {
        int newer = AppInfo.current.versionCode + 1;
        server.seed(STATUS_PATH, status(0, newer));
        ActivityController<WifiManagerActivity> screen = Robolectric.buildActivity(WifiManagerActivity.class).setup();

        MaterialDialog suggested = resumeUntilDialog(screen);
        assertEquals(app.getString(R.string.dialog_update_suggested_title), suggested.getTitleView().getText().toString());
        assertTrue(shadowOf(suggested).isCancelable());
        suggested.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(newer, PreferenceManager.getDefaultSharedPreferences(app).getInt("update_app_postponed_version", 0));

        // The service now requires the newer version; once the checks still under way are
        // done, the status held in the cache expires.
        settle();
        server.seed(STATUS_PATH, status(newer, newer));
        CacheManager.getInstance(app).getStore(WimapStatus.class).delete();
        ShadowDialog.reset();
        MaterialDialog required = resumeUntilDialog(screen);
        assertEquals(app.getString(R.string.dialog_update_required_title), required.getTitleView().getText().toString());
        assertFalse(shadowOf(required).isCancelable());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only the store page counts below
        }
        required.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(screen.get().isFinishing());
    }

    private static void settle() throws InterruptedException {
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String status(int required, int suggested) {
        return "{\"status\":200,\"response\":{\"maintenance\":0,\"version\":{\"required\":" + required
                + ",\"suggested\":" + suggested + "}}}";
    }

    /**
     * The first check fetches the status from the server; a later one finds it in the cache:
     * brings the screen back to the front until a dialog shows, 15 s at most.
     */
    private static MaterialDialog resumeUntilDialog(ActivityController<WifiManagerActivity> screen) throws InterruptedException {
        for (int i = 0; i < 30 && updateDialog() == null; i++) {
            screen.pause().resume();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        MaterialDialog dialog = updateDialog();
        assertNotNull("no update dialog", dialog);
        return dialog;
    }

    /** The screen's other dialogs are alert dialogs. */
    private static MaterialDialog updateDialog() {
        MaterialDialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog) latest = (MaterialDialog) dialog;
        }
        return latest;
    }
}
