package com.mapbox.mapboxsdk.maps;

/**
 * Stands in for Mapbox's UiSettings (mapbox-android-sdk 9.2.1), which lays out the compass, logo
 * and attribution widgets that the native-backed MapView makes. Called members only: it keeps the
 * settings; the stand-in MapView draws no widgets.
 */
public final class UiSettings {

    private int compassGravity;
    private final int[] compassMargins = new int[4];
    private boolean logoEnabled = true;
    private boolean attributionEnabled = true;

    UiSettings() {
    }

    public void setCompassGravity(int gravity) {
        compassGravity = gravity;
    }

    public void setCompassMargins(int left, int top, int right, int bottom) {
        compassMargins[0] = left;
        compassMargins[1] = top;
        compassMargins[2] = right;
        compassMargins[3] = bottom;
    }

    public void setLogoEnabled(boolean enabled) {
        logoEnabled = enabled;
    }

    public void setAttributionEnabled(boolean enabled) {
        attributionEnabled = enabled;
    }
}
