package app.shared.core.home

import com.mapbox.mapboxsdk.geometry.LatLng

import androidx.lifecycle.ViewModelProvider

import app.shared.core.base.LocationViewModel
import app.shared.core.data.MapState.Source.MapIsIdle
import app.shared.core.data.PlaceLoader
import app.shared.core.places.HomeViewModel

import me.dorrera.androidApp.home.HomeFragment
import me.dorrera.androidApp.home.MapActivity

/**
 * Centres a map on the user: on the Home tab the places around the current location load again;
 * on the full map the area around it becomes the map's scope. Does nothing while no location is
 * known.
 */
class CenterMapAction private constructor(private val fragment: HomeFragment?, private val activity: MapActivity?) : Runnable {

    constructor(fragment: HomeFragment) : this(fragment, null)

    constructor(activity: MapActivity) : this(null, activity)

    override fun run() {
        fragment?.let { fragment ->
            val location = fragment.locationViewModel.location.value ?: return
            ViewModelProvider(fragment.requireActivity()).get(HomeViewModel::class.java)
                .dispatch(MapIsIdle(LatLng(location)))
        }
        activity?.let { activity ->
            val locationViewModel = ViewModelProvider(activity).get(LocationViewModel::class.java)
            locationViewModel.start()
            val location = locationViewModel.location.value ?: return
            activity.mapViewModel().placeLoader.scope.value = PlaceLoader.Scope.Area(LatLng(location), AREA_RADIUS_METERS)
        }
    }

    companion object {
        /**
         * About the half side of an area's box.
         */
        const val AREA_RADIUS_METERS = 2000.0
    }
}
