package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/**
 * Stands in for the ads SDK's NativeAd (play-services-ads-api is not served by the registry): the
 * assets of a loaded native ad, as the app reads them. The stand-in AdLoader loads none.
 */
public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getAdvertiser();

    public abstract String getStore();

    public abstract String getPrice();

    public abstract Image getIcon();

    public abstract Double getStarRating();

    public abstract void destroy();

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
