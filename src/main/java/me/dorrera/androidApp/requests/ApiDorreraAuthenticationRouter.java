package me.dorrera.androidApp.requests;

import android.os.Bundle;

import java.io.IOException;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;

/**
 * Tells the hotspot's router that the session was authorized, at the router address given by the
 * caller (the base url ends with a slash). The result data is the router's answer.
 */
public class ApiDorreraAuthenticationRouter extends Request {

    private final String sessionId;
    private final String calledStation;
    private final String routerUrl;

    public ApiDorreraAuthenticationRouter(String sessionId, String calledStation, String routerUrl) {
        this.sessionId = sessionId;
        this.calledStation = calledStation;
        this.routerUrl = routerUrl;
    }

    @Override
    public final ApiResult parseResponse() {
        Bundle params = new Bundle(2);
        params.putString("session", sessionId);
        params.putString("called", calledStation);

        String answer = null;
        try {
            // A status other than 200 gives no body.
            answer = get().setParams(params)
                    .execute(routerUrl + "login")
                    .readString();
        } catch (IOException e) {
            Logger.e(e, "exception during authentication router processing");
        }

        return new ApiResult(answer, answer != null);
    }
}
