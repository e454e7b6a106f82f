package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stands in for the Google Mobile Ads SDK (play-services-ads-lite is served only as an empty
 * shell, play-services-ads-api not at all), with the members the app calls. No ads are loaded.
 */
public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
