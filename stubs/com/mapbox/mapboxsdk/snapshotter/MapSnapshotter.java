package com.mapbox.mapboxsdk.snapshotter;

import android.content.Context;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

/**
 * Stands in for Mapbox's MapSnapshotter (mapbox-android-sdk 9.2.1), whose native renderer can't
 * load here: it takes the options and requests, and no snapshot arrives. Called members only.
 */
public class MapSnapshotter {

    public interface SnapshotReadyCallback {
        void onSnapshotReady(MapSnapshot snapshot);
    }

    public interface ErrorHandler {
        void onError(String error);
    }

    public static class Options {
        public Options(int width, int height) {
        }

        public Options withStyle(String uri) {
            return this;
        }

        public Options withRegion(LatLngBounds region) {
            return this;
        }

        public Options withLogo(boolean showLogo) {
            return this;
        }
    }

    public MapSnapshotter(Context context, Options options) {
    }

    public void start(SnapshotReadyCallback callback, ErrorHandler errorHandler) {
    }

    public void cancel() {
    }
}
