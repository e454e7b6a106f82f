package me.dorrera.androidApp.rules;

import me.dorrera.androidApp.connect.Filter;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.SecurityState;

/**
 * Rejects closed networks whose security is not handled.
 *
 * @see me.dorrera.androidApp.connect.Filter
 */
public final class UnhandledClosedRule implements Filter {

    @Override
    public boolean accepts(NetworkItem network) {
        // Only CLOSED_NOT_HANDLED matches; open and other closed states return false.
        return network.getSecurityState() == SecurityState.CLOSED_NOT_HANDLED;
    }

}
