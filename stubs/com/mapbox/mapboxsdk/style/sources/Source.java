package com.mapbox.mapboxsdk.style.sources;

/**
 * Stands in for Mapbox's Source (mapbox-android-sdk 9.2.1), whose members call the map renderer's
 * native library (not loadable here). Called members only: it keeps its id.
 */
public abstract class Source {

    private final String id;

    Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
