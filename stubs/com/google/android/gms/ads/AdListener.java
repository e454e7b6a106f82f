package com.google.android.gms.ads;

/**
 * Stands in for the ads SDK's AdListener (play-services-ads-lite is served only as an empty
 * shell): the events of an ad load that the app overrides.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
