/*
 * Lists network statuses in the order the network list sorts them, since NetworkItem.compareTo
 * compares them by declaration order; fromItem derives a status for untested items and isUsable
 * tells which statuses count as usable.
 */
package me.dorrera.androidApp.network.status;

import me.dorrera.androidApp.requests.data.WimapNetwork;

public enum  NetworkStatus2 {
    ONLINE,
    CAPTIVE_MANAGED,
    CAPTIVE_UNMANAGED,
    OPEN_NOT_TESTED,
    NOT_TESTED,
    CLOSED_NOT_TESTED,
    TEST_INTERRUPTED,
    ERROR_NETWORK,
    ERROR_WRONG_PASSWORD,
    ERROR_CONNECT;

    public static NetworkStatus2 fromItem(NetworkItem item) {
        if (item == null)
            return NetworkStatus2.NOT_TESTED;
        // Only NOT_TESTED is refined: a known password counts as ONLINE and any other closed state
        // as CLOSED_NOT_TESTED, while every other status is returned unchanged.
        if (item.status == NetworkStatus2.NOT_TESTED)
            switch (item.getSecurityState()) {
                case CLOSED_NO_PASSWORD:
                case CLOSED_NOT_HANDLED:
                    return NetworkStatus2.CLOSED_NOT_TESTED;
                case CLOSED_SAVED:
                case CLOSED_SHARED:
                    return NetworkStatus2.ONLINE;
                case OPEN:
                    return NetworkStatus2.OPEN_NOT_TESTED;
            }
        return item.status;
    }

    public static NetworkStatus2 fromWimapNetwork(WimapNetwork wimapNetwork) {
        if (wimapNetwork != null && wimapNetwork.tested)
            return NetworkStatus2.ONLINE;
        return NetworkStatus2.NOT_TESTED;
    }

    /**
     * The three not-tested statuses and TEST_INTERRUPTED return false.
     */
    public static boolean isUsable(NetworkStatus2 status) {
        switch (status) {
            case ONLINE:
            case CAPTIVE_MANAGED:
            case CAPTIVE_UNMANAGED:
            case ERROR_NETWORK:
            case ERROR_WRONG_PASSWORD:
            case ERROR_CONNECT:
                return true;
        }
        return false;
    }
}
