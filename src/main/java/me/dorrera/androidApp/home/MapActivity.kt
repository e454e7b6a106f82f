/*
 * Shows places on a Mapbox map, one symbol layer per Category, along with filter buttons, an
 * offline bar, a reload control and a bottom sheet with place details. onCreate wires the views
 * and observes MapViewModel and AppSession LiveData; any work that needs the MapboxMap goes
 * through whenMapReady. onMapReady sets the style, and onStyleLoaded builds the category sources,
 * images and layers, the icon animator and the location component. Map taps pass the top rendered
 * category feature to selectFeature, and camera moves can reveal the reload control. Lifecycle
 * calls are forwarded to the MapView, and views are found through an id-keyed cache.
 */
package me.dorrera.androidApp.home

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelLazy

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import app.shared.core.data.PlaceLoader
import app.shared.core.home.CenterMapAction
import app.shared.core.home.EnableLocationAction
import app.shared.core.home.IconScaleUpdateListener
import app.shared.core.home.MapViewModel
import app.shared.core.home.MoveCameraToScopeAction
import app.shared.core.home.SelectFeatureAction
import app.shared.core.home.ShowFallbackDataAction
import app.shared.core.home.ShowPlacesAction
import app.shared.core.permission.PermissionHandler
import app.common.core.session.AppSession
import app.main.core.offline.OfflineCardView
import app.main.core.offline.OfflineCardView.OfflineCardState
import app.main.core.places.PlaceDetailFragment
import app.shared.core.dialog.MapDetailsDialog
import app.shared.core.util.FeedbackUtils
import app.shared.common.utils.Dimens as Dimensions
import app.shared.core.extensions.getBackgroundRoundDrawable
import app.shared.core.extensions.getColorCompat
import app.shared.core.extensions.tError
import app.shared.core.extensions.tint

import me.dorrera.androidApp.R
import me.dorrera.androidApp.models.Resource
import me.dorrera.androidApp.models.api.Category
import me.dorrera.androidApp.models.api.responses.Place
import me.dorrera.androidApp.models.firestore.User
import me.dorrera.androidApp.offline.OfflineBar
import me.dorrera.androidApp.search.SearchActivity

import timber.log.Timber

class MapActivity : AppCompatActivity(R.layout.activity_map), OnMapReadyCallback, View.OnClickListener,
        OfflineCardView.OfflineCardListener, Style.OnStyleLoaded, MapboxMap.OnMapClickListener, MapboxMap.OnMoveListener {

    /**
     * Created on first use by findViewCached. Only views that were found are stored, so an id with
     * no view is searched again on every call.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Assigned in onCreate; onStart, onStop and showPlaceSheet read it, so none of them may run
     * before onCreate.
     */
    lateinit var bottomSheet: BottomSheetBehavior<FrameLayout>
    /**
     * Latest fragment placed in the sheet by showPlaceSheet; the sheet callbacks recolor it and
     * enable its transitions.
     */
    var detailFragment: PlaceDetailFragment? = null

    /**
     * Compared with the requested feature in selectFeature so that choosing the same feature twice
     * does nothing.
     */
    var selectedFeature: Feature? = null
    /**
     * Null until onStyleLoaded builds it for the category layers.
     */
    var layerAnimator: ValueAnimator? = null

    lateinit var permissionHandler: PermissionHandler

    /**
     * Resolved on first access from the activity's ViewModelStore with its default factory, so the
     * same MapViewModel outlives configuration changes.
     */
    private val viewModel: MapViewModel by ViewModelLazy(
            MapViewModel::class,
            ViewModelStoreProvider(this),
            ViewModelFactoryProvider(this)
    )

    /**
     * The same names serve as image, source and layer ids in onStyleLoaded. onMapClick queries
     * only these layers, so the selected-symbol layer is never hit by a tap.
     */
    val layerIds = Category.values()
        .map { category -> category.name }
        .toTypedArray()

    val argbEvaluator = ArgbEvaluator()
    val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {

        override fun onSlide(bottomSheetView: View, slideOffset: Float) {
            // slideOffset runs from -1 when hidden to 1 when expanded, so only the
            // collapsed-to-expanded range recolors the stop bar. An offset of 0 gives
            // color_primary, 1 gives gray_fill and 0.5 blends each ARGB channel halfway.
            if (slideOffset >= 0) {
                detailFragment?.run {
                    val startColor = bottomSheetView.context.getColorCompat(R.color.color_primary)
                    val endColor = bottomSheetView.context.getColorCompat(R.color.gray_fill)

                    val stopBarColor = argbEvaluator.evaluate(slideOffset, startColor, endColor) as Int
                    setStopBarColor(stopBarColor)
                }
            }
        }

        // When the sheet is hidden, any selection is cleared. This is also reached through
        // showPlaceSheet(null).
        override fun onStateChanged(bottomSheetView: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_EXPANDED -> {
                    detailFragment?.adTemplate?.setTransitionEnabled(true)
                }
                BottomSheetBehavior.STATE_HIDDEN -> {
                    selectFeature(null)
                }
            }
        }
    }

    /**
     * Fades the map overlay from opaque to clear over 500 ms after a 500 ms delay. The alpha
     * update listener is attached in onStart.
     */
    val mapOverlayAnimator: ValueAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
        duration = 500
        startDelay = 500
        addListener(object : Animator.AnimatorListener {

            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                // Only the end callback hides the overlay, so a cancelled fade leaves it in place.
                findViewCached<View>(R.id.map_map_overlay)?.visibility = View.GONE
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // findViewCached works here because the layout passed to the AppCompatActivity constructor
        // is inflated during super.onCreate.
        permissionHandler = PermissionHandler.Default(this, findViewCached<CoordinatorLayout>(R.id.map_coordinator)!!)

        setSupportActionBar(findViewCached<Toolbar>(R.id.map_toolbar))

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // The MapView needs its onCreate before getMapAsync; the async call later leads to
        // onMapReady.
        findViewCached<MapView>(R.id.map_map)!!.run {
            onCreate(savedInstanceState)
            getMapAsync(this@MapActivity)
        }

        findViewCached<OfflineBar>(R.id.map_offline_bar)!!.setActionClickListener(this)

        // Each filter button is handled in onClick, which toggles its Category in the view model.
        findViewCached<ImageButton>(R.id.map_filter_cafe)!!.setOnClickListener(this)
        findViewCached<ImageButton>(R.id.map_filter_restaurant)!!.setOnClickListener(this)
        findViewCached<ImageButton>(R.id.map_filter_hotel)!!.setOnClickListener(this)
        findViewCached<ImageButton>(R.id.map_filter_store)!!.setOnClickListener(this)
        findViewCached<ImageButton>(R.id.map_filter_other)!!.setOnClickListener(this)

        findViewCached<ProgressBar>(R.id.map_reload_progress)!!
            .tint(R.color.color_primary)

        // The rounded background is colored color_primary. The consuming touch listener keeps
        // touches on the sheet from reaching the map underneath.
        findViewCached<FrameLayout>(R.id.map_bottom_sheet)!!.apply {
            background = getBackgroundRoundDrawable(
                    this@MapActivity,
                    R.color.color_primary,
                    16,
                    16,
                    0
            )
            setOnTouchListener(ConsumeTouchListener.instance)
        }

        // The sheet starts hidden; showPlaceSheet collapses it when a place is shown.
        bottomSheet = BottomSheetBehavior.from(findViewCached<FrameLayout>(R.id.map_bottom_sheet)!!).apply {
            state = BottomSheetBehavior.STATE_HIDDEN
        }

        // A null user is ignored, so the bar keeps the maps it was given last.
        AppSession.user.observe(this@MapActivity) { user ->
            if (user != null) {
                findViewCached<OfflineBar>(R.id.map_offline_bar)!!.setUserMaps(user.services.maps)
            }
        }

        mapViewModel().offlineRepository.regions.observe(this@MapActivity) { regions ->
            findViewCached<OfflineBar>(R.id.map_offline_bar)!!.setOfflineRegions(regions)
        }

        // A Region scope shows its map's name in the toolbar and offline bar, while any other
        // scope shows "nearby" and clears the bar's map. In both cases the sheet is hidden and the
        // camera moves to the scope; a null scope changes nothing.
        mapViewModel().placeLoader.scope.observe(this@MapActivity) { geoJsonScope ->
            if (geoJsonScope != null) {
                when (geoJsonScope) {
                    is PlaceLoader.Scope.Region -> {
                        findViewCached<OfflineBar>(R.id.map_offline_bar)!!
                                .setMap(geoJsonScope.map)
                        findViewCached<Toolbar>(R.id.map_toolbar)!!
                                .title = geoJsonScope.map.text
                    }
                    else -> {
                        findViewCached<OfflineBar>(R.id.map_offline_bar)!!.setMap(null)
                        findViewCached<Toolbar>(R.id.map_toolbar)!!
                                .title = getString(R.string.nearby)
                    }
                }
                showPlaceSheet(null)
                whenMapReady(MoveCameraToScopeAction(geoJsonScope))
            }
        }

        // A null value asks for location permission and centers the map. Loading shows the
        // spinner, and Success with data hides it and draws the places; Success without data
        // leaves the screen as it is.
        mapViewModel().placeLoader.places.observe(this@MapActivity) { geoJsonData ->
            when (geoJsonData) {
                null -> permissionHandler.withLocationPermission(CenterMapAction(this))
                is Resource.Loading -> {
                    // Removing the listener keeps a tap from asking for another reload while one
                    // is loading.
                    findViewCached<Button>(R.id.map_reload_btn)!!.run {
                        setOnClickListener(null)
                        text = null
                    }
                    findViewCached<ProgressBar>(R.id.map_reload_progress)!!.visibility = View.VISIBLE
                    findViewCached<ViewGroup>(R.id.map_reload_layout)!!.visibility = View.VISIBLE
                }
                is Resource.Success -> {
                    if (geoJsonData.data != null) {
                        findViewCached<ViewGroup>(R.id.map_reload_layout)!!.visibility = View.GONE
                        findViewCached<ProgressBar>(R.id.map_reload_progress)!!.visibility = View.GONE
                        findViewCached<Button>(R.id.map_reload_btn)!!.run {
                            text = getString(R.string.reload)
                            setOnClickListener(this@MapActivity)
                        }
                        whenMapReady(
                            ShowPlacesAction(this, geoJsonData)
                        )
                    }
                }
                // Resource.Error, the one other state
                else -> tError(R.string.something_went_wrong)
            }
        }

        mapViewModel().isOnline.observe(this@MapActivity) { isOnline ->
            findViewCached<OfflineBar>(R.id.map_offline_bar)!!
                    .setIsOffline(isOnline.not())
        }

        // Null fallback data is skipped; otherwise it is drawn once the map exists.
        mapViewModel().fallbackData.observe(this@MapActivity) { fallbackGeoJsonData ->
            if (fallbackGeoJsonData != null) {
                whenMapReady(
                        ShowFallbackDataAction(this, fallbackGeoJsonData)
                )
            }
        }
    }

    /**
     * Image, source and layer all use category.name, so each SymbolLayer reads its own
     * GeoJsonSource and draws its own marker. Overlap is allowed so that crowded markers stay
     * visible. Layers are stacked in enum order, with later categories drawn above earlier ones.
     */
    override fun onStyleLoaded(style: Style) {
        val layers = ArrayList<Layer>()
        Category.values().forEach { category ->
            style.addImage(category.name, category.getMapMarker(this), false)
            style.addSource(GeoJsonSource(category.name))
            layers.add(
                    SymbolLayer(category.name, category.name).withProperties(
                            PropertyFactory.iconImage(category.name),
                            PropertyFactory.iconAllowOverlap(true)
                    )
            )
            style.addLayer(layers.last())
        }

        Timber.d("setting up layers animator")
        // Built but not started here. From -20 to 0 over 500 ms, IconAnimationUpdater drops every
        // category icon into place while fading it in.
        layerAnimator = ValueAnimator.ofFloat(-20f, 0f).apply {
            duration = 500
            addUpdateListener(IconAnimationUpdater(layers))
        }

        // Added last, so it draws above all category layers. It is left out of layerIds and so
        // ignored by tap queries.
        style.addSource(GeoJsonSource("selected-symbol-layer"))
        style.addLayer(
                SymbolLayer("selected-symbol-layer", "selected-symbol-layer")
                        .withProperties(PropertyFactory.iconAllowOverlap(true))
        )

        // Runs through whenMapReady because the location component belongs to the MapboxMap.
        // CameraMode.NONE keeps the camera from following the user, and COMPASS shows the bearing.
        // Location is enabled only once permission is granted.
        whenMapReady { mapboxMap ->
            val color = getColorCompat(R.color.blue)
            val locationComponent = mapboxMap.locationComponent

            val optionsBuilder = LocationComponentOptions
                    .createFromAttributes(this, R.style.mapbox_LocationComponent)
                    .toBuilder()
            optionsBuilder.foregroundTintColor(color)
            optionsBuilder.bearingTintColor(color)
            optionsBuilder.accuracyColor(color)
            val options = optionsBuilder.build()

            locationComponent.activateLocationComponent(
                    LocationComponentActivationOptions.builder(this, style)
                            .locationComponentOptions(options)
                            .build()
            )
            locationComponent.cameraMode = CameraMode.NONE
            locationComponent.renderMode = RenderMode.COMPASS

            permissionHandler.withLocationPermission(EnableLocationAction(locationComponent))
        }
    }

    override fun onMapReady(mapboxMap: MapboxMap) {
        mapboxMap.run {
            // Passing the activity as the OnStyleLoaded callback makes style loading end in
            // onStyleLoaded.
            setStyle(FeedbackUtils.getMapStyle(this@MapActivity), this@MapActivity)

            addOnMapClickListener(this@MapActivity)
            addOnMoveListener(this@MapActivity)

            // 16 dp in pixels, used as both the right and bottom compass margin so the compass
            // clears the offline bar's action.
            val offlineBarActionSize = Dimensions.dpToPx(this@MapActivity, 16)

            with(mapboxMap.uiSettings) {
                setCompassGravity(Gravity.BOTTOM or Gravity.END)
                setLogoEnabled(false)
                setAttributionEnabled(false)

                setCompassMargins(0, 0, offlineBarActionSize, offlineBarActionSize)
            }
        }
    }

    /**
     * Search opens SearchActivity, and the download and manage states open MapDetailsDialog with
     * the map under "args". Any other state is ignored.
     */
    override fun onCardAction(actionView: View, state: OfflineCardState, map: User.Services.Map?) {
        when (state) {
            OfflineCardState.SearchState -> {
                startActivity(Intent(this@MapActivity, SearchActivity::class.java))
            }
            OfflineCardState.DownloadState,
            OfflineCardState.ManageMapsState -> {
                // Getting and downloading a map both need a map; without one only an error is
                // shown.
                if (map != null) {
                    // Reflective creation requires MapDetailsDialog to have a public no-argument
                    // constructor.
                    val fragment = MapDetailsDialog::class.java.newInstance()
                    fragment.arguments = Bundle().apply { putParcelable("args", map) }
                    fragment.show(supportFragmentManager, MapDetailsDialog::class.java.simpleName)
                } else {
                    tError(R.string.something_went_wrong)
                }
            }
            else -> Unit
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_map, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled item returns true. Unknown ids go to the superclass.
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.menu_map_center_map -> {
                permissionHandler.withLocationPermission(CenterMapAction(this))
                true
            }
            R.id.menu_map_filter -> {
                // Each press of the filter item toggles the filter layout between visible and
                // gone.
                with(findViewCached<ConstraintLayout>(R.id.map_filter_layout)!!) {
                    visibility = if (visibility == View.VISIBLE)
                        View.GONE
                    else
                        View.VISIBLE
                }
                true
            }
            R.id.menu_map_search -> {
                startActivity(Intent(this@MapActivity, SearchActivity::class.java))
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the handler can act on the results of the permission requests it made.
        permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()
        findViewCached<MapView>(R.id.map_map)?.onStart()

        // Added here and removed in onStop, so sheet events are handled only while the activity is
        // started.
        bottomSheet.addBottomSheetCallback(bottomSheetCallback)

        // Each onStart, unless the fade is already running, adds another alpha listener and starts
        // the fade from the beginning.
        if (!mapOverlayAnimator.isRunning) {
            mapOverlayAnimator.apply {
                addUpdateListener { animator ->
                    findViewCached<View>(R.id.map_map_overlay)?.run {
                        alpha = animator.animatedValue as Float
                    }
                }
            }.start()
        }
    }

    override fun onResume() {
        super.onResume()
        findViewCached<MapView>(R.id.map_map)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewCached<MapView>(R.id.map_map)?.onPause()
    }

    override fun onStop() {
        super.onStop()
        findViewCached<MapView>(R.id.map_map)?.onStop()
        bottomSheet.removeBottomSheetCallback(bottomSheetCallback)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        findViewCached<MapView>(R.id.map_map)?.onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewCached<MapView>(R.id.map_map)?.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewCached<MapView>(R.id.map_map)?.onSaveInstanceState(outState)
    }

    /**
     * The tap is converted to a screen point and only the category layers are queried. A tap on
     * empty map passes null, which clears the selection. Returning true consumes the click.
     */
    override fun onMapClick(point: LatLng): Boolean {
        whenMapReady { mapboxMap ->
            mapboxMap.projection.toScreenLocation(point).let { screenLocation ->
                selectFeature(
                        feature =
                        mapboxMap.queryRenderedFeatures(screenLocation, *layerIds).firstOrNull()
                )
            }
        }
        return true
    }

    override fun onMoveBegin(detector: MoveGestureDetector) {
    }

    override fun onMove(detector: MoveGestureDetector) {
    }

    /**
     * Uses the camera target once a drag ends. The offline bar is given the first of the user's
     * maps whose bounds contain the target, or null.
     */
    override fun onMoveEnd(detector: MoveGestureDetector) {
        whenMapReady { mapboxMap ->
            mapboxMap.cameraPosition.target?.let { latLng ->
                val scope = mapViewModel().placeLoader.scope.value
                // Offer a reload once the camera has left a quarter of the loaded radius
                if (scope != null && latLng.distanceTo(scope.center) > (scope.radius / 4)) {
                    findViewCached<ViewGroup>(R.id.map_reload_layout)!!.visibility = View.VISIBLE
                }

                findViewCached<OfflineBar>(R.id.map_offline_bar)?.setMap(
                        AppSession.user.value
                                ?.services
                                ?.maps
                                ?.firstOrNull { mapData ->
                                    mapData.bounds.contains(latLng)
                                }
                )
            }
        }
    }

    /**
     * as? returns null for a missing view and for a view of another type, and callers using !!
     * then throw.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(resId: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view: View? = viewCache!![resId]
        if (view == null) {
            view = findViewById(resId)
            if (view != null)
                viewCache!![resId] = view
        }

        return view as? T
    }

    /**
     * Each call wraps the action in a new MapReadyCallback, which the MapView runs once the map
     * exists. If the MapView is not found, the action is dropped.
     */
    fun whenMapReady(action: (MapboxMap) -> Unit) {
        findViewCached<MapView>(R.id.map_map)?.getMapAsync(MapReadyCallback(action))
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.map_filter_cafe -> mapViewModel().toggleCategory(Category.CAFE)
            R.id.map_filter_restaurant -> mapViewModel().toggleCategory(Category.RESTAURANT)
            R.id.map_filter_hotel -> mapViewModel().toggleCategory(Category.HOTEL)
            R.id.map_filter_store -> mapViewModel().toggleCategory(Category.STORE)
            R.id.map_filter_other -> mapViewModel().toggleCategory(Category.OTHER)
            R.id.map_reload_btn -> {
                // A new Area scope around the camera target triggers the scope observer. That
                // observer hides the sheet and moves the camera, and the view model then reloads
                // places.
                whenMapReady { mapboxMap ->
                    mapViewModel().placeLoader.scope.setValue(
                            PlaceLoader.Scope.Area(
                                    center = mapboxMap.cameraPosition.target,
                                    radius = CenterMapAction.AREA_RADIUS_METERS
                            )
                    )
                }
            }
        }
    }

    fun mapViewModel(): MapViewModel = viewModel

    /**
     * Searches only inside the filter layout; a null id returns null without a lookup.
     */
    fun filterButton(id: Int?): View? {
        return if (id != null)
            findViewCached<ConstraintLayout>(R.id.map_filter_layout)!!.findViewById<View>(id)
        else
            null
    }

    /**
     * The caller must start the returned animator. Over 200 ms it passes 1.0 to 1.5 to
     * IconScaleUpdateListener for the one layer.
     */
    fun createIconAnimator(layer: SymbolLayer): ValueAnimator {
        return ValueAnimator().apply {
            duration = 200
            setObjectValues(1.0f, 1.5f)
            addUpdateListener(IconScaleUpdateListener(layer))
        }
    }

    /**
     * A null feature is valid and asks to clear the selection. Equal features are skipped, so
     * repeated taps on the same feature do no work.
     */
    fun selectFeature(feature: Feature?) {
        if (selectedFeature != feature) {
            Timber.d("selectedFeature = $selectedFeature")
            Timber.d("feature = $feature")
            whenMapReady(
                    SelectFeatureAction(this, feature)
            )
        } else {
            Timber.d("selectedFeature unchanged")
        }
    }

    /**
     * A non-null place collapses a hidden sheet but leaves an expanded one expanded, then replaces
     * the sheet's fragment. A null place hides the sheet, and the callback then clears the
     * selected feature.
     */
    fun showPlaceSheet(place: Place?) {
        if (place != null) {
            if (bottomSheet.state == BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            val args = PlaceDetailFragment.Args(place, true)
            val fragment = PlaceDetailFragment::class.java.newInstance()
            fragment.arguments = Bundle().apply { putParcelable("args", args) }
            detailFragment = fragment
            supportFragmentManager.beginTransaction()
                    .replace(R.id.map_bottom_sheet, fragment)
                    .commit()
        } else {
            bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Maps each Category to the id of its filter button, the same ids that onClick handles.
     */
    companion object {
        @JvmField
        val filterButtons: Map<Category, Int> = hashMapOf(
                Category.CAFE to R.id.map_filter_cafe,
                Category.RESTAURANT to R.id.map_filter_restaurant,
                Category.HOTEL to R.id.map_filter_hotel,
                Category.STORE to R.id.map_filter_store,
                Category.OTHER to R.id.map_filter_other
        )
    }
}
