package com.google.android.gms.maps.model;

/**
 * Stand-in for play-services-maps' Marker, a handle on a marker in Play services' renderer. Called
 * members only: the marker keeps its options (position, icon, anchor, flat), which the GoogleMap
 * stand-in reads, and its setters change them.
 */
public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
    }

    public void setAnchor(float anchorU, float anchorV) {
        options.anchor(anchorU, anchorV);
    }

    public void setFlat(boolean flat) {
        options.flat(flat);
    }
}
