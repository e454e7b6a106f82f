/*
 * Authorizes a user on a portal network in two steps. handle resets the state, reads the called,
 * mac and sessionid query parameters from the route's hash URI, and submits a server
 * authentication request with the cached user's key. onResult uses the request tokens to tell the
 * two replies apart. A good server reply leads to the router request, and a good router reply
 * reports success to the listener. Failures, network mismatch and a missing connection all lead to
 * showBlocked.
 */
package me.dorrera.androidApp.router;

import android.content.Context;
import android.net.Uri;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.requests.ApiDorreraAuthenticationRouter;
import me.dorrera.androidApp.requests.ApiDorreraAuthenticationServer;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.util.NetworkUtils;

/**
 * One handler object is reused for every route, so all per-route state is reset at the start of
 * handle.
 */
public final class AuthRouteHandler implements ApiResultCallback, RouteHandler {

    private Context context;
    /**
     * Tokens of the pending requests; onResult compares incoming results against them to find
     * which step replied.
     */
    private RequestToken serverRequest;
    private RequestToken routerRequest;
    private RouteListener listener;
    private NetworkItem route;
    private String calledStation;
    private String macAddress;
    private String sessionId;
    private boolean cancelled;

    public AuthRouteHandler(Context context) {
        if (context == null) {
            throw new NullPointerException();
        }

        this.context = context;
    }

    /**
     * A blocked user gets the blocked title and message; otherwise both ids are 0, which the
     * listener receives as the signal for a generic failure.
     */
    private void showBlocked(boolean blocked) {
        if (listener != null) {
            listener.showMessage(route,
                    blocked ? R.string.authentication_dialog_user_blocked_title : 0,
                    blocked ? R.string.authentication_dialog_user_blocked_message : 0
            );
        }
    }

    @Override
    public final void onResult(ApiResult result) {
        if (RequestManager.matches(serverRequest, result)) {
            if (!cancelled) {
                // A nonzero status from fullMismatchStatus is treated like a failed request, even
                // when the server replied successfully.
                if (NetworkUtils.fullMismatchStatus(context, route) != 0) {
                    showBlocked(false);
                }
                else if (result.isFailed()) {
                    showBlocked(false);
                }
                else if (((Integer) result.getData()).intValue() == 7) { // user is blocked
                    showBlocked(true);
                }
                else if (!cancelled){
                    // The second step takes the session id and called station read in handle, and
                    // its token is kept so the reply can be matched.
                    routerRequest = new ApiDorreraAuthenticationRouter(sessionId, calledStation, "http://ping.hotspot.example/v2/").submit(this);
                }
            }
        }
        else if (RequestManager.matches(routerRequest, result)) {
            if (!cancelled) {
                if (NetworkUtils.fullMismatchStatus(context, route) != 0) {
                    showBlocked(false);
                }
                else if (result.isFailed()) {
                    showBlocked(false);
                }
                else {
                    // getData throws IllegalArgumentException if the result's data has already
                    // been released.
                    result.getData();
                    if (listener != null) {
                        listener.onSuccess(route);
                    }
                }
            }
        }
    }

    @Override
    public final boolean isLoggedIn() {
        return DorreraUser.isLoggedIn(context);
    }

    @Override
    public final void handle(NetworkItem route, RouteListener listener) {
        if (route == null) {
            throw new NullPointerException();
        }

        // Clears the tokens so late results from a previous route no longer match either branch in
        // onResult.
        serverRequest = null;
        routerRequest = null;
        calledStation = null;
        macAddress = null;
        sessionId = null;
        cancelled = false;

        this.route = route;
        this.listener = listener;

        // Without a connection the listener gets the generic failure message right away.
        if (ConnectionManager.getInstance(context).isConnected()) {
            // Missing query parameters come back as null and are passed to the request unchanged.
            Uri hashUri = Uri.parse(route.hash);
            calledStation = hashUri.getQueryParameter("called");
            macAddress = hashUri.getQueryParameter("mac");
            sessionId = hashUri.getQueryParameter("sessionid");

            if (!cancelled) {
                DorreraUser user = DorreraUser.getCached(context);

                // With no cached user no request is sent, so the listener is never called for this
                // route.
                if (user != null) {
                    serverRequest = new ApiDorreraAuthenticationServer(user.cacheKey(), calledStation, macAddress, sessionId).submit(this);
                }
            }
        }
        else {
            showBlocked(false);
        }
    }

    /**
     * All instances are equal to each other, and hashCode matches by also using only the class.
     */
    @Override
    public final boolean equals(Object o) {
        return o != null && getClass().equals(o.getClass());
    }

    @Override
    public final int hashCode() {
        return this.getClass().hashCode();
    }
}
