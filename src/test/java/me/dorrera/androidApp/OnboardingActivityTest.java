package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.stubs.LocalServer;
import me.dorrera.wifi.ConnectionStatus;

/**
 * A new user goes through the onboarding, signs in, and the Wi-Fi manager opens; a failed
 * sign-in shows the code's error.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        // no location is known: the sign-in goes on without a geocode
        // not on Wi-Fi
        WifiManager wifiManager = ConnectionStatus.getInstance(app).getWifiManager();
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
        shadowOf(info).setNetworkId(-1);
        shadowOf(wifiManager).setConnectionInfo(info);
        ConnectionStatus.getInstance(app).updateConnectionStatus();
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void aNewUserSignsInWithFacebookAndTheWifiManagerOpens() throws Exception {
        // A new user opening the Wi-Fi manager is sent to the onboarding.
        Activity manager = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();
        Intent onboardingIntent = shadowOf(manager).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), onboardingIntent.getComponent().getClassName());
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, onboardingIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Once on a Wi-Fi network, "Continue with Facebook" opens the SDK's login screen.
        JobTests.onWifi(app, "Cafe", "02:00:00:00:05:02", -1, -127);
        onboarding.findViewById(R.id.onboarding_facebook).performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());

        // The Facebook login answers with a token; the profile and the user add come from the
        // local server.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "YOUR_FACEBOOK_APP_ID", "100",
                null, null, null, null, null, null, null));
        server.seed("/graph.facebook.com/me",
                "{\"id\":\"100\",\"name\":\"Ada Lovelace\",\"email\":\"ada@example.org\",\"gender\":\"female\"}");
        server.seed("/api.hotspots.example/v1/users", "{\"status\":200,\"message\":\"ok\",\"response\":\"\"}");
        server.seed("/api.hotspots.example/v1/auth/user", "{\"status\":200,\"message\":\"ok\",\"response\":\"\"}");
        loginCallback(onboarding).onSuccess(null);

        waitFor(() -> shadowOf(onboarding).peekNextStartedActivity() != null);
        Intent next = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(WifiManagerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(DorreraUser.isLoggedIn(app));
        assertEquals("Ada Lovelace", DorreraUser.getCached(app).name);
        assertEquals(1, server.posted("/api.hotspots.example/v1/users").size());
        // The hotspot login account is named after the user.
        waitFor(() -> server.posted("/api.hotspots.example/v1/auth/user").size() == 1);
        String userAdd = server.posted("/api.hotspots.example/v1/auth/user").get(0);
        assertEquals("Ada Lovelace", JsonParser.parseString(userAdd).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void aNewUserSignsInWithGoogleAndTheWifiManagerOpens() throws Exception {
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        // The People API and the user add answer from the local server.
        server.seed("/people.googleapis.com/v1/people/me", "{\"resourceName\":\"people/7788\","
                + "\"metadata\":{\"objectType\":\"PERSON\"},"
                + "\"names\":[{\"metadata\":{\"primary\":true},\"displayName\":\"Ada Lovelace\"}]}");
        server.seed("/api.hotspots.example/v1/users", "{\"status\":200,\"message\":\"ok\",\"response\":\"\"}");

        // The sign-in activity answers with the account.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("7788", null, "ada@example.org", "Ada Lovelace",
                null, null, null, 0L, "7788", new HashSet<>());
        onboarding.onActivityResult(4953, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        waitFor(() -> shadowOf(onboarding).peekNextStartedActivity() != null);
        Intent next = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(WifiManagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ada Lovelace", DorreraUser.getCached(app).name);
    }

    @Test
    public void aFailedGoogleSignInShowsItsError() throws Exception {
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ShadowToast.reset();

        // The sign-in activity answers without an account.
        onboarding.onActivityResult(4953, Activity.RESULT_OK, new Intent());

        assertEquals(app.getString(R.string.login_error_google), ShadowToast.getTextOfLatestToast());
        assertFalse(DorreraUser.isLoggedIn(app));
    }

    /** The callback the onboarding hands to the Facebook login (the SDK calls it with the result). */
    @SuppressWarnings("unchecked")
    private static FacebookCallback<Object> loginCallback(OnboardingActivity onboarding) throws Exception {
        Field field = OnboardingActivity.class.getDeclaredField("loginCallback");
        field.setAccessible(true);
        return (FacebookCallback<Object>) field.get(onboarding);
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
