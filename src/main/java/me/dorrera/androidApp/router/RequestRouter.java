/*
 * Process-wide singleton that maps portal URL patterns to route handlers. The constructor
 * registers one AuthRouteHandler. findHandler returns the first registered handler whose pattern
 * matches the whole hash and whose user is logged in.
 */
package me.dorrera.androidApp.router;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import me.dorrera.connection.util.FreeNetworks;

public final class RequestRouter {
    /**
     * Guards the lazy creation so concurrent callers all get the same instance.
     */
    private static final Object lock = new Object();

    private static RequestRouter instance;

    public static RequestRouter getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                // Only the context from the first call is kept; later contexts are ignored.
                instance = new RequestRouter(context);
            }

            return instance;
        }
    }

    private Context context;
    private Map<Pattern, RouteHandler> routes;

    private RequestRouter(Context context) {
        this.context = context;

        // Insertion order is preserved, so patterns are tried in the order they are registered.
        routes = new LinkedHashMap<>();
        routes.put(FreeNetworks.PORTAL_URL_PATTERN, new AuthRouteHandler(this.context));
    }

    /**
     * Returns the first handler whose pattern matches and which has a logged in user, or null.
     */
    public final RouteHandler findHandler(String parentHash) {
        if (parentHash != null) {
            for (Pattern pattern : routes.keySet()) {
                // matches() needs the whole string to match the pattern; a match whose handler has
                // no logged in user is skipped and the search goes on.
                if (pattern.matcher(parentHash).matches() && routes.get(pattern).isLoggedIn()) {
                    return routes.get(pattern);
                }
            }
        }

        return null;
    }

}
