package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for play-services-maps' Projection, which asks Play services' renderer. Called members
 * only: Web Mercator with 256 dp tiles, north up (no bearing or tilt), for the camera it was taken
 * at. The camera target sits at the middle of the map view less the map's padding; the visible
 * region is the whole view.
 */
public final class Projection {
    static final double TILE_DP = 256;

    private final GoogleMap map;
    private final CameraPosition camera;

    Projection(GoogleMap map, CameraPosition camera) {
        this.map = map;
        this.camera = camera;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = scale();
        double x = centerX() + (worldX(location.longitude) - worldX(camera.target.longitude)) * scale;
        double y = centerY() + (worldY(location.latitude) - worldY(camera.target.latitude)) * scale;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = scale();
        double x = worldX(camera.target.longitude) + (point.x - centerX()) / scale;
        double y = worldY(camera.target.latitude) + (point.y - centerY()) / scale;
        return toLatLng(x, y);
    }

    public VisibleRegion getVisibleRegion() {
        int width = map.view.getWidth();
        int height = map.view.getHeight();
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds = new LatLngBounds(nearLeft, farRight);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    /** Pixels per world width at the camera's zoom. */
    private double scale() {
        return TILE_DP * map.view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
    }

    private double centerX() {
        return map.paddingLeft + (map.view.getWidth() - map.paddingLeft - map.paddingRight) / 2.0;
    }

    private double centerY() {
        return map.paddingTop + (map.view.getHeight() - map.paddingTop - map.paddingBottom) / 2.0;
    }

    /** Longitude as a fraction of the world's width from the antimeridian. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height from its top. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng toLatLng(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }
}
