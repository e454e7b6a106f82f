package me.dorrera.androidApp.rules;

import me.dorrera.androidApp.connect.Filter;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.SecurityState;

/**
 * Rejects networks that have been marked as requiring a password but the information is missing.
 *
 * @see me.dorrera.androidApp.connect.Filter
 */
public final class NoPasswordClosedRule implements Filter {

    @Override
    public boolean accepts(NetworkItem network) {
        // Only CLOSED_NO_PASSWORD matches; other closed states, including saved or shared, do not.
        return network.getSecurityState() == SecurityState.CLOSED_NO_PASSWORD;
    }

}
