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
    @Override
    public final ApiResult parseResponse() {
        LoginManager manager = LoginManager.getInstance();
        FacebookSdk.fullyInitialize();
        manager.registerCallback((CallbackManager) null, (FacebookCallback<LoginResult>) null);
        manager.logIn((Activity) null, Arrays.asList((String[]) null));
        // The result is built without any data from the login steps above.
        return new ApiResult();
    }
}
