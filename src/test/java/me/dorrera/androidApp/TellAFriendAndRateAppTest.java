package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


/**
 * The Wi-Fi manager's drawer items "rate the app" (5) and "tell a friend" (7).
 */
@RunWith(RobolectricTestRunner.class)
public class TellAFriendAndRateAppTest {

    private Application app;
    private WifiManagerActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the onboarding was seen
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_tutorial_v2", false).commit();
        home = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateTheAppOpensTheStorePageOfTheApp() {
        // Items in drawer order, with the divider after item 4: item 5 is the seventh view.
        ((ViewGroup) home.findViewById(R.id.navigation_drawer_items)).getChildAt(6).performClick();

        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void tellAFriendSignsInFirstThenSendsTheInvitation() {
        ((ViewGroup) home.findViewById(R.id.navigation_drawer_items)).getChildAt(8).performClick();
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        // Signed in with Google.
        JobTests.signIn(app, "u1");
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult invite = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.intent.getAction());
        assertEquals("Try this app", invite.intent.getStringExtra("com.google.android.gms.appinvite.TITLE"));
        assertEquals("Find free Wi-Fi wherever you go", invite.intent.getStringExtra("com.google.android.gms.appinvite.MESSAGE"));
        assertEquals(5050, invite.requestCode);
    }
}
