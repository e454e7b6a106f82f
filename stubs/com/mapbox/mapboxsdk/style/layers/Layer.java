package com.mapbox.mapboxsdk.style.layers;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Mapbox's Layer (mapbox-android-sdk 9.2.1), whose members call the map renderer's
 * native library (not loadable here). Called members only: it keeps its id and its properties by
 * name.
 */
public abstract class Layer {

    private final String id;
    final Map<String, PropertyValue<?>> properties = new HashMap<>();

    Layer(String id) {
        this.id = id;
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value);
        }
    }

    public String getId() {
        return id;
    }
}
