package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for Mapbox's Style (mapbox-android-sdk 9.2.1), which keeps its sources, layers and
 * images in the map renderer's native library (not loadable here). Called members only: it keeps
 * them itself, the layers in the order added; it loads nothing from its uri.
 */
public class Style {

    public static final String MAPBOX_STREETS = "mapbox://styles/mapbox/streets-v11";
    public static final String DARK = "mapbox://styles/mapbox/dark-v10";

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    private final String uri;
    final Map<String, Source> sources = new HashMap<>();
    final List<Layer> layers = new ArrayList<>();
    final Map<String, Bitmap> images = new HashMap<>();

    Style(String uri) {
        this.uri = uri;
    }

    public void addImage(String name, Bitmap image, boolean sdf) {
        images.put(name, image);
    }

    public void addSource(Source source) {
        sources.put(source.getId(), source);
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String id) {
        return (T) sources.get(id);
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    /**
     * Asked by LocationComponentActivationOptions; a stand-in style is whole once made.
     */
    public boolean isFullyLoaded() {
        return true;
    }
}
