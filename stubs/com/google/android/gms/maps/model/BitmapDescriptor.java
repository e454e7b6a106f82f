package com.google.android.gms.maps.model;

/**
 * Stand-in for play-services-maps' BitmapDescriptor, which wraps an image handed to Play services'
 * renderer: here it names the image resource BitmapDescriptorFactory was given.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
