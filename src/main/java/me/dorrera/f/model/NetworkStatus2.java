/*
 * Lists test outcomes for a network; statusOf returns a network's own test status once set,
 * otherwise a default derived from its type.
 */
package me.dorrera.f.model;

public enum NetworkStatus2 {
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

    public static NetworkStatus2 statusOf(NetworkItem network) {
        if (network == null) {
            return NOT_TESTED;
        } else if (network.testStatus != NetworkStatus2.NOT_TESTED) {
            return network.testStatus;
        }

        // Reached only while untested, e.g. an untested CLOSED_SAVED network yields ONLINE.
        switch (network.getType()) {
            case CLOSED_SAVED:
            case CLOSED_SHARED:
                return ONLINE;
            case CLOSED_NOT_HANDLED:
            case CLOSED_NO_PASSWORD:
                return CLOSED_NOT_TESTED;
            case OPEN:
                return OPEN_NOT_TESTED;
            default:
                return network.testStatus;
        }
    }
}
