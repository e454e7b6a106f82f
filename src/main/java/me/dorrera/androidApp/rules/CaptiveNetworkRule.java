package me.dorrera.androidApp.rules;

import android.content.Context;

import me.dorrera.androidApp.connect.Filter;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.NetworkStatus2;
import me.dorrera.androidApp.network.status.SecurityState;
import me.dorrera.androidApp.data.NetworkStatus;
import me.dorrera.androidApp.util.NetworkStatusCache;

/**
 * Matches open networks whose known status is an unmanaged captive portal,
 * except the network recorded in {@link #lastSsid}.
 */
public final class CaptiveNetworkRule implements Filter {

    private Context context;

    /** SSID excluded from this rule, absent by default */
    public String lastSsid;

    public CaptiveNetworkRule(Context context) {
        this.context = context;
    }

    @Override
    public boolean accepts(NetworkItem candidate) {
        if (candidate.getSecurityState() == SecurityState.OPEN) {
            // A null lastSsid excludes nothing; a match on SSID skips the rule for every BSSID of
            // that network.
            if (lastSsid == null || !lastSsid.equals(candidate.ssid)) {
                NetworkStatus status = NetworkStatusCache.lookupStatus(context, candidate);
                // A network with no cached status is not matched.
                if (status != null) {
                    Object[] logArgs = new Object[] { candidate.bssid, candidate.ssid, status };
                    // Only CAPTIVE_UNMANAGED matches; every other status falls through to false.
                    if (status.state == NetworkStatus2.CAPTIVE_UNMANAGED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
