package me.dorrera.androidApp.requests;

import java.util.Arrays;

import common.ApiRequest;
import common.ApiResult;
import common.CallbackRegistry;
import common.FacebookLoginManager;
import common.LoginCallback;

public class ApiFacebookLogin extends ApiRequest {
    @Override
    public final ApiResult fetch() {
        FacebookLoginManager manager = FacebookLoginManager.getInstance();
        FacebookLoginManager.init();
        manager.registerCallback((CallbackRegistry) null, (LoginCallback) null);
        manager.logIn(null, Arrays.asList((String[]) null));
        // The result is built without any data from the login steps above.
        return new ApiResult();
    }
}
