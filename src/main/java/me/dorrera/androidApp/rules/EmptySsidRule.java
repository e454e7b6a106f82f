package me.dorrera.androidApp.rules;

import android.text.TextUtils;

import me.dorrera.androidApp.connect.Filter;
import me.dorrera.androidApp.network.status.NetworkItem;

/**
 * Matches networks with a null or empty SSID.
 *
 * @see me.dorrera.androidApp.connect.Filter
 */
public final class EmptySsidRule implements Filter {

    @Override
    public boolean accepts(NetworkItem network) {
        // TextUtils.isEmpty is true for both null and the empty string.
        return TextUtils.isEmpty(network.ssid);
    }

}
