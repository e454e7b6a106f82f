package me.dorrera.androidApp.requests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiFacebookLoginTest {

    @Test
    public void theLoginOpensTheFacebookLoginScreenOfTheGivenActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
            @Override public void onSuccess(LoginResult result) { }
            @Override public void onCancel() { }
            @Override public void onError(FacebookException error) { }
        };

        new ApiFacebookLogin(activity, CallbackManager.Factory.create(), callback, "public_profile", "email").parseResponse();

        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
