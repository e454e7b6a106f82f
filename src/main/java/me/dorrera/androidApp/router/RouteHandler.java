/*
 * Handles a network route and reports the outcome through a listener.
 */
package me.dorrera.androidApp.router;

import me.dorrera.androidApp.network.status.NetworkItem;

public interface RouteHandler {

    interface RouteListener {
        void onSuccess(NetworkItem item);
        /**
         * title and message are resource ids; AuthRouteHandler passes 0 for both to signal a
         * failure that is not a block.
         */
        void showMessage(NetworkItem item, int title, int message);
    }

    void handle(NetworkItem route, RouteListener listener);

    boolean isLoggedIn();

}
