package me.dorrera.androidApp.rules;

import android.content.Context;

import me.dorrera.androidApp.connect.Filter;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.data.NetworksGreyTested;

/**
 * Checks if a test for a certain BSSID exists in the greylist.
 *
 * @see me.dorrera.androidApp.connect.Filter
 */
public final class GreyTestedRule implements Filter {

    private Context context;

    public GreyTestedRule(Context context) {
        this.context = context;
    }

    @Override
    public boolean accepts(NetworkItem candidate) {
        // Keyed by BSSID only, so other access points sharing the SSID are not matched.
        return NetworksGreyTested.isGreyTested(context, candidate.bssid);
    }

}
