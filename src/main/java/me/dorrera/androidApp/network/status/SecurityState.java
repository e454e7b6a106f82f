package me.dorrera.androidApp.network.status;

public enum SecurityState {
    /** Shared password known */
    CLOSED_SHARED,
    /** Private password known */
    CLOSED_SAVED,
    /** No password needed */
    OPEN,
    /** Closed network but we have no password */
    CLOSED_NO_PASSWORD,
    CLOSED_NOT_HANDLED;

    /**
     * True only when the network can be joined without asking for a password; null counts as
     * inaccessible.
     */
    public static boolean isAccessible(NetworkItem item) {
        if (item != null)
            switch (item.getSecurityState()) {
                case OPEN:
                case CLOSED_SHARED:
                case CLOSED_SAVED:
                    return true;
            }
        return false;
    }
}
