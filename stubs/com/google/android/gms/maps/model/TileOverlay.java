package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Stand-in for play-services-maps' TileOverlay, a handle on a tile layer in Play services'
 * renderer. Called members only: the overlay keeps its options (with the TileProvider) and
 * remove() takes it off the map that holds it.
 */
public final class TileOverlay {
    private final TileOverlayOptions options;
    private final Collection<TileOverlay> map;

    public TileOverlay(TileOverlayOptions options, Collection<TileOverlay> map) {
        this.options = options;
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
