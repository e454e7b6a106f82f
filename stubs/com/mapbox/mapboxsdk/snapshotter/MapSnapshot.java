package com.mapbox.mapboxsdk.snapshotter;

import android.graphics.Bitmap;

/**
 * Stands in for Mapbox's MapSnapshot (mapbox-android-sdk 9.2.1), the rendered image that
 * MapSnapshotter hands over; the stand-in MapSnapshotter makes none. Called members only.
 */
public class MapSnapshot {

    private MapSnapshot() {
    }

    public Bitmap getBitmap() {
        return null;
    }
}
