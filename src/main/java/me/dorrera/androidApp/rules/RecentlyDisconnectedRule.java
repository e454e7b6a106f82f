/*
 * Matches candidates that NetworksDisconnect reports as recently disconnected, keyed by SSID and
 * security type rather than by BSSID.
 */
package me.dorrera.androidApp.rules;

import android.content.Context;

import me.dorrera.androidApp.connect.Filter;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.data.NetworksDisconnect;

/**
 * Matches networks that {@link NetworksDisconnect} reports as recently disconnected.
 *
 * @see me.dorrera.androidApp.connect.Filter
 */
public final class RecentlyDisconnectedRule implements Filter {

    private Context context;

    public RecentlyDisconnectedRule(Context context) {
        this.context = context;
    }

    @Override
    public boolean accepts(NetworkItem candidate) {
        // Every access point sharing the SSID and security type matches alike, and
        // candidate.security must not be null.
        return NetworksDisconnect.isRecentlyDisconnected(context, candidate.ssid, candidate.security.securityType);
    }

}
