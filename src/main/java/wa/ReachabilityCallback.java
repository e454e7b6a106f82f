package wa;

/**
 * Told whether the phone answered the start message.
 */
public interface ReachabilityCallback {
    void onReachabilityChecked(boolean connected);
}
