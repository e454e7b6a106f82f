package app.shared.core.home

import android.animation.ValueAnimator

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.location.LocationComponent
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import app.shared.core.data.PlaceLoader

import me.dorrera.androidApp.home.MapActivity
import me.dorrera.androidApp.models.Resource
import me.dorrera.androidApp.models.api.Category
import me.dorrera.androidApp.models.api.responses.Place

/**
 * Draws places on the full map: each category's source gets the features of its places (none for
 * a category filtered out), and the filter buttons show which categories are on.
 */
private fun MapActivity.drawPlaces(mapboxMap: MapboxMap, places: List<Place>) {
    val style = mapboxMap.style ?: return
    val hidden = mapViewModel().hiddenCategories
    Category.values().forEach { category ->
        val features = if (category in hidden) emptyList() else places.filter { it.categoryEnum == category }.map { place ->
            Feature.fromGeometry(Point.fromLngLat(place.longitude, place.latitude)).apply { addStringProperty("id", place.id) }
        }
        style.getSourceAs<GeoJsonSource>(category.name)?.setGeoJson(FeatureCollection.fromFeatures(features))
        filterButton(MapActivity.filterButtons[category])?.alpha = if (category in hidden) 0.4f else 1f
    }
    layerAnimator?.start()
}

/**
 * The places of the map's scope.
 */
class ShowPlacesAction(private val activity: MapActivity, private val places: Resource<List<Place>>) : (MapboxMap) -> Unit {
    override fun invoke(mapboxMap: MapboxMap) {
        activity.drawPlaces(mapboxMap, places.data.orEmpty())
    }
}

/**
 * The Home tab's places, shown until the map's own have loaded.
 */
class ShowFallbackDataAction(private val activity: MapActivity, private val places: List<Place>) : (MapboxMap) -> Unit {
    override fun invoke(mapboxMap: MapboxMap) {
        if (activity.mapViewModel().placeLoader.places.value !is Resource.Success) {
            activity.drawPlaces(mapboxMap, places)
        }
    }
}

/**
 * Moves the camera onto a scope: a map's bounds, or an area's centre.
 */
class MoveCameraToScopeAction(private val scope: PlaceLoader.Scope) : (MapboxMap) -> Unit {
    override fun invoke(mapboxMap: MapboxMap) {
        when (scope) {
            is PlaceLoader.Scope.Region -> mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(scope.bounds, 0))
            is PlaceLoader.Scope.Area -> mapboxMap.animateCamera(CameraUpdateFactory.newLatLng(scope.center))
        }
    }
}

/**
 * Marks a feature as selected and opens its place's sheet; null clears the selection and closes it.
 */
class SelectFeatureAction(private val activity: MapActivity, private val feature: Feature?) : (MapboxMap) -> Unit {
    override fun invoke(mapboxMap: MapboxMap) {
        activity.selectedFeature = feature
        val features = listOfNotNull(feature)
        mapboxMap.style?.getSourceAs<GeoJsonSource>("selected-symbol-layer")?.setGeoJson(FeatureCollection.fromFeatures(features))
        val id = feature?.getStringProperty("id")
        val place = activity.mapViewModel().placeLoader.places.value?.data?.firstOrNull { it.id == id }
            ?: activity.mapViewModel().fallbackData.value?.firstOrNull { it.id == id }
        activity.showPlaceSheet(place)
    }
}

/**
 * Shows the user's location on the map.
 */
class EnableLocationAction(private val locationComponent: LocationComponent) : Runnable {
    @android.annotation.SuppressLint("MissingPermission")
    override fun run() {
        locationComponent.isLocationComponentEnabled = true
    }
}

/**
 * Scales a layer's icons with the animator's value.
 */
class IconScaleUpdateListener(private val layer: SymbolLayer) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        layer.setProperties(PropertyFactory.iconSize(animator.animatedValue as Float))
    }
}
