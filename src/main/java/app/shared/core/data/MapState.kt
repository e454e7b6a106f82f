package app.shared.core.data

import android.content.Context

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.mapbox.mapboxsdk.geometry.LatLng

import app.main.core.places.PlacesResult

import me.dorrera.androidApp.database.DorreraDatabase
import me.dorrera.androidApp.models.Resource
import me.dorrera.androidApp.models.api.responses.Place
import me.dorrera.androidApp.models.firestore.User

/**
 * What the maps of the main screen show, shared by its screens: the map's source (an idle point or
 * a downloaded map) and the places loaded for it.
 */
object MapState {

    sealed class Source {
        /**
         * The map rests at a point, usually the user's location.
         */
        class MapIsIdle(val latLng: LatLng) : Source()

        /**
         * One of the user's downloaded maps is selected.
         */
        class MapDownloaded(val map: User.Services.Map) : Source()
    }

    /**
     * Null until a source is dispatched.
     */
    val state = MutableLiveData<Source?>()

    /**
     * Null until places are requested, then Loading and Success as they arrive.
     */
    val placesResult = MediatorLiveData<Resource<PlacesResult>?>()

    /**
     * A place that got its network: the maps show it from the database.
     */
    fun addPlace(context: Context, place: Place) {
        (DorreraDatabase.Companion).getInstance(context).placeDao().insert(place)
    }

    /**
     * A place that lost its last network leaves the maps.
     */
    fun removePlace(context: Context, placeId: String) {
        (DorreraDatabase.Companion).getInstance(context).placeDao().delete(placeId)
    }
}
