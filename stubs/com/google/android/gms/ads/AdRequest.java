package com.google.android.gms.ads;

/**
 * Stands in for the ads SDK's AdRequest (play-services-ads-lite is served only as an empty shell):
 * a request with no targeting.
 */
public final class AdRequest {

    /** The ad server answered, but had no ad for the unit. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
