/*
 * Mutable point with float coordinates, built from two floats or from a Location.
 */
package me.dorrera.geometry;

import android.location.Location;

public final class Point2 {

    /** x coordinate */
    public float x;

    /** y coordinate */
    public float y;

    public Point2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * x takes latitude and y longitude, each narrowed from double to float.
     */
    public Point2(Location location) {
        this.x = (float) location.getLatitude();
        this.y = (float) location.getLongitude();
    }

    @Override
    public final String toString() {
        // Uses the default locale, so (1.5, 7) prints as (1.50,7.00) or, with a comma locale,
        // (1,50,7,00).
        return String.format("(%.2f,%.2f)", x, y);
    }
}
