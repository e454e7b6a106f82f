package me.dorrera.androidApp.cache;

import me.dorrera.processing.Cacheable;

/**
 * Cacheable item that also has a position, for geospatially indexed stores.
 */
public interface CacheableGeospatial<T> extends Cacheable<T> {

    /**
     * Get the geolocated position of this object
     */
    Geolocation getGeolocation();
}
