package app.shared.core.data

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds

import me.dorrera.androidApp.database.DorreraDatabase
import me.dorrera.androidApp.models.Resource
import me.dorrera.androidApp.models.api.responses.Place
import me.dorrera.androidApp.models.firestore.User

/**
 * The places of the full map's scope, from the downloaded maps in the database: a user's map (its
 * bounds) or an area around a point.
 */
class PlaceLoader(context: Context) {

    sealed class Scope(val center: LatLng, val radius: Double) {

        abstract val bounds: LatLngBounds

        class Region(val map: User.Services.Map) : Scope(map.center, map.centerRadius.toDouble()) {
            override val bounds: LatLngBounds
                get() = map.bounds
        }

        class Area(center: LatLng, radius: Double) : Scope(center, radius) {
            override val bounds: LatLngBounds
                get() = LatLngBounds.from(
                    center.latitude + AREA_DEGREES,
                    center.longitude + AREA_DEGREES,
                    center.latitude - AREA_DEGREES,
                    center.longitude - AREA_DEGREES
                )
        }
    }

    private val placeDao = (DorreraDatabase.Companion).getInstance(context).placeDao()

    private var source: LiveData<List<Place>>? = null

    val scope = MutableLiveData<Scope?>()

    /**
     * Null until a scope is set, then Loading and Success as the places arrive.
     */
    val places = MediatorLiveData<Resource<List<Place>>?>().apply {
        addSource(scope) { scope ->
            source?.let { removeSource(it) }
            if (scope == null) return@addSource
            value = Resource.Loading(null)
            val bounds = scope.bounds
            source = placeDao.getByBBox(bounds.latNorth, bounds.lonEast, bounds.latSouth, bounds.lonWest).also {
                addSource(it, Observer { list -> value = Resource.Success(list) })
            }
        }
    }

    private companion object {
        /**
         * Half the side of an area's box, about 2 km of latitude.
         */
        const val AREA_DEGREES = 0.02
    }
}
