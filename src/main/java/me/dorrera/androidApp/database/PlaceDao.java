package me.dorrera.androidApp.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import me.dorrera.androidApp.models.api.responses.Place;

public interface PlaceDao {

    /**
     * Box bounds are given north, east, south, west (the order of Mapbox's LatLngBounds.from).
     */
    LiveData<List<Place>> getByBBox(double latNorth, double lngEast, double latSouth, double lngWest);

    Place get(String id);

    List<Long> insert(Place... place);

    int delete(String id);
}
