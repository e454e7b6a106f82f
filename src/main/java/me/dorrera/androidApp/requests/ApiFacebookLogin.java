/*
 * Starts a Facebook login instead of parsing a server response: parseResponse registers the stored
 * callback with the shared LoginManager and launches the login for the given activity and
 * permissions. The login outcome arrives later through the callback, routed via callbackManager,
 * not through the returned ApiResult.
 */
package me.dorrera.androidApp.requests;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;

public class ApiFacebookLogin extends Request {
    private Activity activity;
    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;
    private String[] permissions;

    public ApiFacebookLogin(Activity activity, CallbackManager callbackManager,
                            FacebookCallback<LoginResult> callback, String... permissions) {
        this.activity = activity;
        this.callbackManager = callbackManager;
        this.callback = callback;
        this.permissions = permissions;
    }

    @Override
    public final ApiResult parseResponse() {
        LoginManager manager = LoginManager.getInstance();
        // SDK initialization is forced before the callback is registered and the login is
        // launched.
        FacebookSdk.fullyInitialize();
        manager.registerCallback(this.callbackManager, this.callback);
        manager.logIn(this.activity, Arrays.asList(this.permissions));
        // An empty ApiResult only signals that the login flow was started; it carries no login
        // data.
        return new ApiResult();
    }
}
