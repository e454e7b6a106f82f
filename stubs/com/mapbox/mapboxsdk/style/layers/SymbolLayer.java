package com.mapbox.mapboxsdk.style.layers;

/**
 * Stands in for Mapbox's SymbolLayer (mapbox-android-sdk 9.2.1), which is made in the map
 * renderer's native library (not loadable here). Called members only: it keeps its source id and
 * properties.
 */
public class SymbolLayer extends Layer {

    private final String sourceId;

    public SymbolLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public SymbolLayer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }

    @SuppressWarnings("unchecked")
    public PropertyValue<String> getIconImage() {
        PropertyValue<String> value = (PropertyValue<String>) properties.get("icon-image");
        return value != null ? value : new PropertyValue<>("icon-image", null);
    }
}
