package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Mapbox's GeoJsonSource (mapbox-android-sdk 9.2.1), which hands its data to the map
 * renderer's native library (not loadable here). Called members only: it keeps its features.
 */
public class GeoJsonSource extends Source {

    private List<Feature> features = new ArrayList<>();

    public GeoJsonSource(String id) {
        super(id);
    }

    public void setGeoJson(FeatureCollection featureCollection) {
        features = new ArrayList<>(featureCollection.features());
    }

    /**
     * All the source's features; the stand-in map asks with no filter (it evaluates none).
     */
    public List<Feature> querySourceFeatures(Expression filter) {
        return new ArrayList<>(features);
    }
}
