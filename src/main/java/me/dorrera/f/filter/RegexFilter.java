/*
 * Excludes open networks whose SSID has at least nine characters, is not saved and matches any
 * configured pattern. The matched BSSID is recorded so the session list filter keeps excluding it.
 */
package me.dorrera.f.filter;

import android.content.Context;

import java.util.regex.Pattern;

import me.dorrera.settings.AutoConnectAgent;
import me.dorrera.settings.NetworkFilter;
import me.dorrera.settings.SdkSettings;
import me.dorrera.f.model.NetworkItem;
import me.dorrera.wifi.security.SecurityType;

public final class RegexFilter implements NetworkFilter {
    private Context context;

    public RegexFilter(Context context) {
        if (context == null) throw new NullPointerException();
        this.context = context;
    }

    @Override
    public final boolean shouldExclude(NetworkItem network) {
        if (network != null && network.security.type == SecurityType.OPEN && network.ssid != null && network.ssid.length() >= 9) {

            // Unsaved open networks whose SSID matches one of the configured patterns are excluded and recorded
            if (!AutoConnectAgent.isSavedNetwork(context, network.ssid)
                    && SdkSettings.filterSsids != null
                    && SdkSettings.filterSsids.size() > 0) {

                // True here means a pattern matched, which excludes the network.
                boolean ssidAllowed = false;

                for (String currentRegex : SdkSettings.filterSsids) {
                    // find() accepts a match anywhere in the SSID; patterns are compiled on every
                    // call and the loop stops at the first hit.
                    ssidAllowed = Pattern.compile(currentRegex).matcher(network.ssid).find();
                    if (ssidAllowed) break;
                }
                // Feeds SessionListFilter, which then excludes this BSSID without rerunning the
                // patterns.
                if (ssidAllowed) SessionListFilter.addSsid(network.bssid);
                return ssidAllowed;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
