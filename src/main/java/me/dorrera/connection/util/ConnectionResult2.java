package me.dorrera.connection.util;

/**
 * Outcome of one connectivity test over the current network: the test failed, the request was
 * redirected to a captive portal, or the internet answered.
 *
 */
public final class ConnectionResult2 {
    /** The test got no usable answer */
    public final boolean failed;
    /** Same as {@link #failed} */
    public final boolean networkError;
    /** The request was redirected to a captive portal, at {@link #redirectUrl} */
    public final boolean captivePortal;
    /** Same as {@link #captivePortal} */
    public final boolean captive;
    /** Same as {@link #captivePortal} */
    public final boolean redirected;
    /** The address the portal redirected to, null when there was no redirect */
    public final String redirectUrl;
    /** Same as {@link #redirectUrl} */
    public final String hash;
    /** Same as {@link #redirectUrl} */
    public final String url;
    /** The test neither failed nor was redirected */
    public final boolean internetAvailable;

    /**
     * @param failed      true when the test got no usable answer
     * @param redirectUrl where the request was redirected to, or null
     */
    public ConnectionResult2(boolean failed, String redirectUrl) {
        this.failed = failed;
        this.networkError = failed;
        this.captivePortal = redirectUrl != null;
        this.captive = this.captivePortal;
        this.redirected = this.captivePortal;
        this.redirectUrl = redirectUrl;
        this.hash = redirectUrl;
        this.url = redirectUrl;
        this.internetAvailable = !failed && !this.captivePortal;
    }
}
