package me.dorrera.androidApp.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import me.dorrera.androidApp.models.api.responses.Place;

public interface PlaceDao {

    /**
     * Box bounds are given with the minimum latitude and longitude first, then the maxima.
     */
    LiveData<List<Place>> getByBBox(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude);

    Place get(String id);

    List<Long> insert(Place... place);

    int delete(String id);
}
