package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Stands in for Mapbox's Projection (mapbox-android-sdk 9.2.1), which asks the map renderer's
 * native library. Called members only: Web Mercator with 512 px tiles, the camera target at the
 * middle of the map view (no bearing or tilt).
 */
public class Projection {

    private static final double TILE_SIZE = 512;

    private final MapboxMap mapboxMap;
    private final MapView mapView;

    Projection(MapboxMap mapboxMap, MapView mapView) {
        this.mapboxMap = mapboxMap;
        this.mapView = mapView;
    }

    public PointF toScreenLocation(LatLng location) {
        double scale = Math.pow(2, mapboxMap.getCameraPosition().zoom);
        LatLng target = mapboxMap.getCameraPosition().target;
        double x = (worldX(location.getLongitude()) - worldX(target.getLongitude())) * scale + getWidth() / 2;
        double y = (worldY(location.getLatitude()) - worldY(target.getLatitude())) * scale + getHeight() / 2;
        return new PointF((float) x, (float) y);
    }

    public LatLng fromScreenLocation(PointF point) {
        double scale = Math.pow(2, mapboxMap.getCameraPosition().zoom);
        LatLng target = mapboxMap.getCameraPosition().target;
        double x = worldX(target.getLongitude()) + (point.x - getWidth() / 2) / scale;
        double y = worldY(target.getLatitude()) + (point.y - getHeight() / 2) / scale;
        double longitude = x / TILE_SIZE * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / TILE_SIZE))));
        return new LatLng(latitude, longitude);
    }

    float getWidth() {
        return mapView.getWidth();
    }

    float getHeight() {
        return mapView.getHeight();
    }

    /**
     * Pixels from the antimeridian at zoom 0.
     */
    static double worldX(double longitude) {
        return (longitude + 180) / 360 * TILE_SIZE;
    }

    /**
     * Pixels from the top of the world at zoom 0.
     */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE_SIZE;
    }
}
