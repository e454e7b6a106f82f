package app.shared.core.places

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.mapbox.mapboxsdk.geometry.LatLngBounds

import app.main.core.places.PlacesResult
import app.shared.core.data.MapState
import app.shared.core.data.MapState.Source.MapDownloaded
import app.shared.core.data.MapState.Source.MapIsIdle
import app.shared.core.util.FeedbackUtils

import me.dorrera.androidApp.database.DorreraDatabase
import me.dorrera.androidApp.models.Resource
import me.dorrera.androidApp.models.api.responses.Place

/**
 * The Home tab's map. Each source the map state gets (dispatched here, or a map picked in the
 * search) has its places loaded from the downloaded maps in the database: around the point for an
 * idle map, inside the bounds for a downloaded one.
 */
class HomeViewModel(application: Application) : AndroidViewModel(application) {

    val mapState = MapState

    /**
     * Sampled when the view model is created.
     */
    val isOnline: LiveData<Boolean> = MutableLiveData(!FeedbackUtils.isOffline(application))

    private val placeDao = (DorreraDatabase.Companion).getInstance(application).placeDao()

    private var places: LiveData<List<Place>>? = null

    private val sourceObserver = Observer<MapState.Source?> { source -> if (source != null) loadPlaces(source) }

    init {
        mapState.state.observeForever(sourceObserver)
    }

    fun dispatch(source: MapState.Source) {
        mapState.state.value = source
    }

    private fun loadPlaces(source: MapState.Source) {
        val bounds = when (source) {
            is MapIsIdle -> LatLngBounds.from(
                source.latLng.latitude + NEARBY_DEGREES,
                source.latLng.longitude + NEARBY_DEGREES,
                source.latLng.latitude - NEARBY_DEGREES,
                source.latLng.longitude - NEARBY_DEGREES
            )
            is MapDownloaded -> source.map.bounds
        }
        places?.let { mapState.placesResult.removeSource(it) }
        mapState.placesResult.value = Resource.Loading(null)
        places = placeDao.getByBBox(bounds.latNorth, bounds.lonEast, bounds.latSouth, bounds.lonWest).also {
            mapState.placesResult.addSource(it, Observer { list -> mapState.placesResult.value = Resource.Success(PlacesResult(list)) })
        }
    }

    override fun onCleared() {
        mapState.state.removeObserver(sourceObserver)
        places?.let { mapState.placesResult.removeSource(it) }
    }

    private companion object {
        /**
         * Half the side of the box counted as near a point, about 2 km of latitude.
         */
        const val NEARBY_DEGREES = 0.02
    }
}
