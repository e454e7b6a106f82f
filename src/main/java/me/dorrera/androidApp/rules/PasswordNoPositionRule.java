/*
 * Matches a candidate only when it is remembered and NetworksWithPasswordNoPosition reports a
 * recent password for its BSSID.
 */
package me.dorrera.androidApp.rules;

import android.content.Context;

import me.dorrera.androidApp.connect.Filter;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.data.NetworksWithPasswordNoPosition;

/**
 * Matches remembered networks listed in {@link NetworksWithPasswordNoPosition}.
 *
 * @see me.dorrera.androidApp.connect.Filter
 */
public final class PasswordNoPositionRule implements Filter {

    private Context context;

    public PasswordNoPositionRule(Context context) {
        this.context = context;
    }

    @Override
    public boolean accepts(NetworkItem candidate) {
        // The remembered flag is checked first, so the store lookup is skipped for networks that
        // are not remembered.
        return candidate.remembered && NetworksWithPasswordNoPosition.hasRecentPassword(context, candidate.bssid);
    }

}
