package com.google.android.gms.ads;

/**
 * Stands in for the ads SDK's LoadAdError (play-services-ads-lite is served only as an empty
 * shell): why an ad did not load.
 */
public final class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
