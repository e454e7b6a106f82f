package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for Mapbox's MapboxMap (mapbox-android-sdk 9.2.1), which is built on the map renderer's
 * native library (not loadable here). Called members only: a style is built at once from its uri,
 * the camera keeps its position (camera updates apply at once; an update's zoom of -1 keeps the
 * current zoom, as the renderer does), and rendered features are
 * answered from the features the style's GeoJSON sources hold, where their layer's icon covers the
 * point.
 */
public final class MapboxMap {

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnMoveListener {
        void onMoveBegin(MoveGestureDetector detector);

        void onMove(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    private final Projection projection;
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent();
    private final List<OnMapClickListener> onMapClickListeners = new ArrayList<>();
    private final List<OnMoveListener> onMoveListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(0).build();
    private Style style;

    MapboxMap(MapView mapView) {
        projection = new Projection(this, mapView);
    }

    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        style = new Style(uri);
        callback.onStyleLoaded(style);
    }

    public Style getStyle() {
        return style;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final void animateCamera(CameraUpdate update) {
        CameraPosition position = update.getCameraPosition(this);
        if (position != null) {
            cameraPosition = (position.zoom == -1) ? new CameraPosition.Builder(position).zoom(cameraPosition.zoom).build() : position;
        }
    }

    /**
     * The camera centred on the bounds, at the highest zoom that shows them whole inside the
     * padding (the current zoom while the view has no size).
     */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        double width = projection.getWidth() - padding[0] - padding[2];
        double height = projection.getHeight() - padding[1] - padding[3];
        double zoom = cameraPosition.zoom;
        if (width > 0 && height > 0) {
            double spanX = Projection.worldX(bounds.getLonEast()) - Projection.worldX(bounds.getLonWest());
            double spanY = Projection.worldY(bounds.getLatSouth()) - Projection.worldY(bounds.getLatNorth());
            zoom = Math.min(log2(width / Math.max(spanX, 1e-9)), log2(height / Math.max(spanY, 1e-9)));
        }
        return new CameraPosition.Builder().target(bounds.getCenter()).zoom(zoom).build();
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        onMapClickListeners.add(listener);
    }

    public void addOnMoveListener(OnMoveListener listener) {
        onMoveListeners.add(listener);
    }

    /**
     * The features of the named layers (all layers when none is named) whose icon covers the
     * point, the top layer's first.
     */
    public List<Feature> queryRenderedFeatures(PointF coordinates, String... layerIds) {
        List<Feature> features = new ArrayList<>();
        if (style == null) {
            return features;
        }
        List<String> ids = Arrays.asList(layerIds);
        for (int i = style.layers.size() - 1; i >= 0; i--) {
            Layer layer = style.layers.get(i);
            if (!(layer instanceof SymbolLayer) || (!ids.isEmpty() && !ids.contains(layer.getId()))) {
                continue;
            }
            SymbolLayer symbolLayer = (SymbolLayer) layer;
            Bitmap icon = symbolLayer.getIconImage().value == null ? null : style.images.get(symbolLayer.getIconImage().value);
            Object source = style.sources.get(symbolLayer.getSourceId());
            if (icon == null || !(source instanceof GeoJsonSource)) {
                continue;
            }
            for (Feature feature : ((GeoJsonSource) source).querySourceFeatures(null)) {
                if (feature.geometry() instanceof Point) {
                    Point point = (Point) feature.geometry();
                    PointF screen = projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
                    if (Math.abs(screen.x - coordinates.x) <= icon.getWidth() / 2f
                            && Math.abs(screen.y - coordinates.y) <= icon.getHeight() / 2f) {
                        features.add(feature);
                    }
                }
            }
        }
        return features;
    }

    /**
     * A tap on the map view: the click listeners get its place until one consumes it.
     */
    void onTap(PointF tapPoint) {
        LatLng point = projection.fromScreenLocation(tapPoint);
        for (OnMapClickListener listener : new ArrayList<>(onMapClickListeners)) {
            if (listener.onMapClick(point)) {
                return;
            }
        }
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
