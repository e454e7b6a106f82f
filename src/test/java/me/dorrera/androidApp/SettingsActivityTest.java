package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.stubs.LocalServer;

/**
 * The preferences of pref_main and what their listeners do.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // the old backend's requests (the refresh after signing out) go to the local server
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
    public void preferencesDoWhatTheirListenersSay() throws Exception {
        // signed in with Facebook
        AccessToken.setCurrentAccessToken(new AccessToken("token", "YOUR_FACEBOOK_APP_ID", "42",
                null, null, null, null, null, null, null));
        DorreraUser.saveUser(app, DorreraUser.fromFacebook(new JSONObject("{\"id\":\"42\",\"name\":\"Ada\"}")));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivity.SettingsFragment settings =
                (SettingsActivity.SettingsFragment) activity.getFragmentManager().findFragmentByTag("settings_main");

        // The switches accept every change.
        for (String key : new String[] {"pref_connection_autoconnect", "pref_notification_connected",
                "pref_notification_ringtone", "pref_notification_vibrate", "pref_notification_gamification"}) {
            Preference preference = settings.findPreference(key);
            assertTrue(key, preference.getOnPreferenceChangeListener().onPreferenceChange(preference, false));
        }

        // The beta and translate entries open their pages outside, the others in the browser.
        click(settings, "pref_about_beta");
        assertEquals("http://bit.ly/appAndroidBeta", shadowOf(activity).getNextStartedActivity().getDataString());
        click(settings, "pref_about_translate");
        assertEquals("http://bit.ly/app_translate", shadowOf(activity).getNextStartedActivity().getDataString());
        click(settings, "pref_about_third_party");
        assertEquals("file:///android_asset/license.txt", browserUrl(activity));
        click(settings, "pref_about_privacy");
        assertEquals("http://legal.app.example/en/privacy/", browserUrl(activity));
        click(settings, "pref_about_terms");
        assertEquals("http://legal.app.example/en/eula/app", browserUrl(activity));

        // Disconnecting the account asks first; yes signs the user out and disables the entry.
        Preference account = settings.findPreference("pref_account_disconnect");
        assertTrue(account.isEnabled());
        click(settings, "pref_account_disconnect");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DorreraUser.isLoggedIn(app));
        assertFalse(account.isEnabled());
    }

    private static void click(SettingsActivity.SettingsFragment settings, String key) {
        Preference preference = settings.findPreference(key);
        assertTrue(key, preference.getOnPreferenceClickListener().onPreferenceClick(preference));
    }

    private static String browserUrl(SettingsActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getAction());
        return intent.getStringExtra("browser_url");
    }
}
