/*
 * Adapts a Kotlin lambda to Mapbox's OnMapReadyCallback, so whenMapReady can queue plain
 * functions.
 */
package me.dorrera.androidApp.home

import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback

class MapReadyCallback(private val callback: (MapboxMap) -> Unit) : OnMapReadyCallback {

    override fun onMapReady(mapboxMap: MapboxMap) {
        callback.invoke(mapboxMap)
    }
}
