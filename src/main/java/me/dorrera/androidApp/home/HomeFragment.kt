/*
 * Drives a home screen that shows nearby or offline-map places, a collapsing toolbar and an
 * offline-maps card, all fed by LiveData observers registered in onViewCreated on shared
 * activity-scoped view models and the app session. Map state decides the title and whether places
 * reload; the places result drives the pulsing "exploring" animation, the counters and the
 * category views; connectivity and the selected map together set the showOffline flag, whose
 * setter swaps the visible panels. While started, an app bar offset listener blends the toolbar,
 * status bar, map card and menu icon tint by collapse fraction. Views looked up from listeners and
 * animators go through a small id cache that onDestroyView empties.
 */
package me.dorrera.androidApp.home

import android.animation.ArgbEvaluator
import android.animation.FloatEvaluator
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Rect
import android.location.Location
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.OnClickListener
import android.view.View.VISIBLE
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.NestedScrollView.OnScrollChangeListener
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.mapbox.mapboxsdk.geometry.LatLng

import app.shared.core.data.MapState.Source.MapDownloaded
import app.shared.core.data.MapState.Source.MapIsIdle
import app.common.core.session.AppSession
import app.shared.core.dialog.MapDetailsDialog
import app.shared.core.extensions.ResourceUtils
import app.shared.core.home.CenterMapAction
import app.shared.core.home.PlacesLoadedAction
import app.shared.core.home.OfflinePlacesAdapter
import app.shared.core.home.OfflinePlacesAdapter.OfflineMapListener
import app.shared.core.base.BaseFragment
import app.main.core.location.LocationProvider.SuggestionLauncher
import app.main.core.offline.OfflineCardView
import app.main.core.offline.OfflineCardView.OfflineCardListener
import app.main.core.offline.OfflineCardView.OfflineCardState
import app.main.core.offline.OfflineCardView.OfflineCardState.DownloadState
import app.main.core.offline.OfflineCardView.OfflineCardState.ManageMapsState
import app.main.core.offline.OfflineCardView.OfflineCardState.SearchState
import app.main.core.offline.OfflineMapsViewModel
import app.shared.core.places.HomeViewModel
import app.shared.core.util.FeedbackUtils
import app.shared.common.utils.Dimens

import me.dorrera.androidApp.R
import me.dorrera.androidApp.components.AdTemplate
import me.dorrera.androidApp.components.EmptyState
import me.dorrera.androidApp.models.Ads
import me.dorrera.androidApp.models.Analytics
import me.dorrera.androidApp.models.Resource
import me.dorrera.androidApp.models.api.Category
import me.dorrera.androidApp.models.api.responses.Place
import me.dorrera.androidApp.models.firestore.User
import me.dorrera.androidApp.offline.OfflineCard
import me.dorrera.androidApp.place.PlaceDetailActivity
import me.dorrera.androidApp.place.PlaceListActivity
import me.dorrera.androidApp.search.SearchActivity
import me.dorrera.androidApp.suggestion.add.AddSuggestionActivity

import kotlin.math.abs
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Acts as its own listener for clicks, scrolling, pull-to-refresh, offline card actions, offline
 * map items and category events, so each callback below is wired to a view in onViewCreated.
 */
class HomeFragment : BaseFragment(R.layout.fragment_home), OnClickListener, OnScrollChangeListener, OnRefreshListener, OfflineCardListener, OfflineMapListener, HomeCategory.Listener {

    /**
     * These colors are zero until onViewCreated reads them from resources, so the offset listener
     * should only run after that, which onStart registration ensures.
     */
    private var primaryColor = 0
    private var onPrimaryColor = 0
    private var toolbarBackgroundColor = 0
    /**
     * Captured once at view creation; later connectivity changes do not update it, so the tint
     * behaviour stays fixed for the life of the view.
     */
    private var isOffline = false
    /**
     * Tint applied to menu icons in onPrepareOptionsMenu; the initial -1 is used until an offset
     * is blended or the offline branch sets it.
     */
    private var toolbarIconTint = -1
    /**
     * Last app bar offset handled; null forces the next callback through even if the offset equals
     * the one seen before resetStatusBar cleared it.
     */
    private var lastScrollOffset: Int? = null
    private val argbEvaluator = ArgbEvaluator()
    private val floatEvaluator = FloatEvaluator()
    /**
     * Turns the app bar's collapse distance into a fraction from 0 to 1 and blends several views
     * by it.
     */
    private val appBarOffsetListener = OnOffsetChangedListener { appBarLayout, verticalOffset ->

        if (lastScrollOffset == null || lastScrollOffset != verticalOffset) {

            // Remembering the offset skips duplicate callbacks, which would otherwise recolor
            // views and invalidate the menu repeatedly.
            lastScrollOffset = verticalOffset
            val verticalOffsetAbsolute = abs(verticalOffset)
            // For example, a total scroll range of 300 px and an offset of -150 gives 0.5, so the
            // card alpha becomes 0.5 and its translation sits halfway between 16 dp and -48 dp,
            // which is -16 dp.
            val normalizedOffset = verticalOffsetAbsolute / appBarLayout.totalScrollRange.toFloat()
            // Blends from the expanded toolbar background color toward the primary color as the
            // bar collapses.
            val argb = argbEvaluator.evaluate(normalizedOffset, toolbarBackgroundColor, primaryColor) as Int

            // Update the map card alpha
            (findCachedView(R.id.home_map_card) as MaterialCardView?)
                ?.alpha = floatEvaluator.evaluate(normalizedOffset, 1f, 0f)

            // Update the map card Y position
            (findCachedView(R.id.home_map_card) as MaterialCardView?)
                ?.translationY = floatEvaluator.evaluate(normalizedOffset, Dimens.dpToPx(appBarLayout.context, 16), Dimens.dpToPx(appBarLayout.context, -48)).toFloat()

            // Update the color of the toolbar background
            findCachedView(R.id.home_toolbar_background)
                ?.setBackgroundColor(argb)

            activity?.run {
                // Window.statusBarColor exists only from API 21, hence the version check.
                if (SDK_INT >= LOLLIPOP) window?.statusBarColor = argb
                // Offline the icons keep the fixed tint set in onViewCreated; online the tint is
                // blended and invalidateOptionsMenu makes the system call onPrepareOptionsMenu to
                // repaint the icons.
                if (!isOffline) {
                    toolbarIconTint = argbEvaluator.evaluate(normalizedOffset, primaryColor, onPrimaryColor) as Int
                    invalidateOptionsMenu()
                }
            }
        }
    }

    /**
     * Opacity curve for the "exploring" text: 1 down to 0.3 and back over 1.4 s, looping until
     * end() is called from the result observer, resetStatusBar or onStop.
     */
    private val pulseAnimator = ValueAnimator.ofFloat(1f, 0.4f, 0.3f, 0.4f, 1f).apply {
        duration = 1400L
        repeatCount = ValueAnimator.INFINITE
        // The start listener swaps in the exploring text and attaches the alpha updater; the end
        // listener swaps the counters back and detaches it, so the two must stay paired.
        addListener(ShowPlacesAnimatorListener(this, this@HomeFragment))
        addListener(HidePlacesAnimatorListener(this, this@HomeFragment))
    }

    /**
     * Lazy so the adapter is built on first use, when the fragment can serve as its listener.
     */
    private val placesAdapter: OfflinePlacesAdapter by lazy { OfflinePlacesAdapter(this) }
    /**
     * Reused rectangle: filled from the scroll view at setup, then overwritten on every scroll
     * with the offline card's visible part.
     */
    private val hitRect = Rect()
    /**
     * Setting this flag immediately toggles the map card and the connectivity switcher, so it may
     * only be assigned while the fragment has a view; requireView throws otherwise.
     */
    private var showOffline by object : ObservableProperty<Boolean>(false) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            when {
                newValue -> {
                    requireView().findViewById<MaterialCardView>(R.id.home_map_card)!!.visibility = GONE
                    // Child 1 of the connectivity switcher is the offline panel, child 0 the
                    // online one.
                    requireView().findViewById<ViewSwitcher>(R.id.home_connectivity_view_switcher)!!.displayedChild = 1
                }
                else -> {
                    requireView().findViewById<MaterialCardView>(R.id.home_map_card)!!.visibility = VISIBLE
                    requireView().findViewById<ViewSwitcher>(R.id.home_connectivity_view_switcher)!!.displayedChild = 0
                }
            }
        }
    }

    /**
     * Both view models come from the activity's ViewModelProvider, so other fragments of the same
     * activity get the same instances and state.
     */
    private val offlineMapsViewModel: OfflineMapsViewModel by lazy { ViewModelProvider(requireActivity()).get(OfflineMapsViewModel::class.java) }
    private val homeViewModel: HomeViewModel by lazy { ViewModelProvider(requireActivity()).get(HomeViewModel::class.java) }
    /**
     * Maps view ids to looked-up views; created on first lookup and emptied when the view is
     * destroyed so no view from an old hierarchy is returned.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.home_toolbar))
        setHasOptionsMenu(true)


        // Colors are read here, before any observer or the offset listener needs them.
        isOffline = FeedbackUtils.isOffline(view.context)
        primaryColor = ResourceUtils.getColor(view.context, R.color.color_primary)
        onPrimaryColor = ResourceUtils.getColor(view.context, R.color.color_on_primary)
        toolbarBackgroundColor = ResourceUtils.getColor(
            view.context,
            R.color.home_toolbar_background
        )

        // Offline, the icon tint is fixed to the on-primary color and never blended.
        if (isOffline) {
            toolbarIconTint = onPrimaryColor
        }

        requireView().findViewById<OfflineCard>(R.id.home_offline_card)!!.setActionClickListener(this)
        requireView().findViewById<NestedScrollView>(R.id.home_scroll_view)!!.setOnScrollChangeListener(this)
        // Gives hitRect a starting value; onScrollChange replaces it before reading it.
        requireView().findViewById<NestedScrollView>(R.id.home_scroll_view)!!.getHitRect(hitRect)
        requireView().findViewById<SwipeRefreshLayout>(R.id.home_swipe_refresh_layout)!!.setOnRefreshListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.home_map_card_content)!!.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.home_map_offline_bar)!!.setOnClickListener(this)
        requireView().findViewById<HomeCategory>(R.id.home_category_cafe)!!.setEventsListener(this)
        requireView().findViewById<HomeCategory>(R.id.home_category_restaurant)!!.setEventsListener(this)
        requireView().findViewById<HomeCategory>(R.id.home_category_store)!!.setEventsListener(this)
        requireView().findViewById<HomeCategory>(R.id.home_category_hotel)!!.setEventsListener(this)
        requireView().findViewById<HomeCategory>(R.id.home_category_other)!!.setEventsListener(this)
        requireView().findViewById<HomeCategory>(R.id.home_category_none)!!.setEventsListener(this)
        requireView().findViewById<MaterialButton>(R.id.home_add_wifi)!!.setOnClickListener(this)

        // Fixed size lets the RecyclerView skip re-measuring itself when adapter content changes;
        // the grid has four columns.
        requireView().findViewById<RecyclerView>(R.id.home_offline_rv)!!.apply {
            setHasFixedSize(true)
            layoutManager = GridLayoutManager(context, 4)
            adapter = placesAdapter
        }

        requireView().findViewById<EmptyState>(R.id.home_online_empty_state)!!.button.setOnClickListener { NavHostFragment.findNavController(this).navigate(R.id.action_homeFragment_to_contributeFragment) }
        requireView().findViewById<EmptyState>(R.id.home_offline_empty_state)!!.button.setOnClickListener(EmptyOfflineClickListener)

        // Each map state change resets the layout: the card and title follow the selected map,
        // then the page scrolls to the top and the app bar expands.
        homeViewModel.mapState.state.observe(viewLifecycleOwner) {
            if (it != null) {
                // Only a downloaded map counts as selected; every other state falls back to the
                // nearby title and no card map.
                val hasMapBeenSelected = it is MapDownloaded
                if (hasMapBeenSelected) {
                    requireView().findViewById<OfflineCardView>(R.id.home_offline_card)!!
                        .setMap((it as MapDownloaded).map)
                    requireView().findViewById<CollapsingToolbarLayout>(R.id.home_collapsing_toolbar)!!.title = it.map.text
                    locationCoordinator.showChild(2)
                } else {
                    requireView().findViewById<OfflineCard>(R.id.home_offline_card)!!.setMap(null)
                    requireView().findViewById<CollapsingToolbarLayout>(R.id.home_collapsing_toolbar)!!.title = getString(R.string.nearby)
                }

                requireView().findViewById<NestedScrollView>(R.id.home_scroll_view)!!.smoothScrollTo(0, 0)
                requireView().findViewById<AppBarLayout>(R.id.home_app_bar)!!.setExpanded(true)

                // Offline mode needs no selected map and an isOnline value that is exactly false;
                // a null value counts as online.
                showOffline = !hasMapBeenSelected && homeViewModel.isOnline.value == false
            }
        }

        // Null means nothing has been requested yet, so categories are disabled and a load is
        // attempted from the last known location, which loadPlaces ignores when it is null.
        homeViewModel.mapState.placesResult.observe(viewLifecycleOwner) {
            when (it) {
                null -> {
                    forEachCategoryView { child ->
                        child.isEnabled = false
                    }
                    loadPlaces(locationViewModel.location.value)
                }
                is Resource.Loading -> {
                    // Loading starts the pulse, enables the categories and asks for the "home"
                    // native ad that observeNativeAd below renders.
                    pulseAnimator.start()
                    forEachCategoryView { child ->
                        child.isEnabled = true
                    }
                    Ads.requestNativeAd(context, "home")
                }
                is Resource.Success -> if (it.data != null) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.home_swipe_refresh_layout)!!.isRefreshing = false
                    pulseAnimator.end()
                    requireView().findViewById<TextView>(R.id.home_map_places_counter)!!.text = it.data!!.allPlaces.size.toString()
                    // The plural form follows the count, so for 1 place the singular label is used
                    // and for 0 or 5 the plural one.
                    requireView().findViewById<TextView>(R.id.home_map_places_label)!!.text = resources.getQuantityString(R.plurals.places_available, it.data!!.allPlaces.size)

                    if (it.data!!.allPlaces.isNotEmpty()) {
                        // Each category view receives the loaded result through
                        // PlacesLoadedAction.
                        forEachCategoryView(PlacesLoadedAction(it))
                        // Respects the offline flag so a successful load does not bring back a
                        // card hidden by offline mode.
                        requireView().findViewById<MaterialCardView>(R.id.home_map_card)!!.visibility = if (showOffline) GONE else VISIBLE
                        requireView().findViewById<MaterialButton>(R.id.home_add_wifi)!!.visibility = VISIBLE
                        requireView().findViewById<ViewSwitcher>(R.id.home_online_view_switcher)!!.displayedChild = 0
                    } else {
                        requireView().findViewById<MaterialButton>(R.id.home_add_wifi)!!.visibility = GONE
                        requireView().findViewById<MaterialCardView>(R.id.home_map_card)!!.visibility = GONE
                        // Child 1 of the online switcher shows the empty state whose button
                        // navigates to the contribute screen.
                        requireView().findViewById<ViewSwitcher>(R.id.home_online_view_switcher)!!.displayedChild = 1
                    }
                }
                // Resource.Error, the one other state
                else -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.home_swipe_refresh_layout)!!.isRefreshing = false
                    pulseAnimator.end()
                    context?.let { context -> ResourceUtils.toast(context, R.string.something_went_wrong) }
                }
            }
        }

        // Pull-to-refresh is enabled only while online, and the add-wifi button and offline bar
        // swap places.
        homeViewModel.isOnline.observe(viewLifecycleOwner) {
            requireView().findViewById<OfflineCardView>(R.id.home_offline_card)!!.setIsOffline(!it)
            requireView().findViewById<SwipeRefreshLayout>(R.id.home_swipe_refresh_layout)!!.isEnabled = it
            if (it) {
                requireView().findViewById<MaterialButton>(R.id.home_add_wifi)!!.visibility = VISIBLE
                requireView().findViewById<TextView>(R.id.home_map_offline_bar)!!.visibility = GONE
            } else {
                requireView().findViewById<MaterialButton>(R.id.home_add_wifi)!!.visibility = GONE
                requireView().findViewById<TextView>(R.id.home_map_offline_bar)!!.visibility = VISIBLE
            }

            // Mirrors the map state observer's rule, so whichever of the two fires last sets the
            // same flag from the same two inputs.
            showOffline = !it && homeViewModel.mapState.state.value !is MapDownloaded
        }

        offlineMapsViewModel.regionManager.regions.observe(viewLifecycleOwner) {
            requireView().findViewById<OfflineCardView>(R.id.home_offline_card)!!.setOfflineRegions(it)
            // Keeps only regions whose progress is 100; regions {a: 100, b: 40} give the adapter
            // the set {a}.
            placesAdapter.downloadedIds = it.filter { entry -> entry.value.progress == 100 }.keys
        }

        AppSession.user.observe(viewLifecycleOwner) {
            if (it != null) {
                requireView().findViewById<OfflineCardView>(R.id.home_offline_card)!!.setUserMaps(it.services.maps)
                placesAdapter.setMaps(it.services.maps)
                // Child 1 is the offline empty state, shown when the user has no maps.
                requireView().findViewById<ViewSwitcher>(R.id.home_offline_view_switcher)!!.displayedChild = if (it.services.maps.isEmpty()) 1 else 0
            }
        }

        AppSession.greeting.observe(viewLifecycleOwner) { greeting ->
            if (greeting != null) {
                // Consumes a non-null greeting by posting the default back; postValue delivers
                // later on the main thread, so the current greeting still reaches setGreeting
                // first.
                AppSession.greeting.postValue(AppSession.defaultGreeting)
            }
            locationCoordinator.setGreeting(greeting)
        }

        Ads.observeNativeAd(
            "home",
            viewLifecycleOwner,
            requireView().findViewById<AdTemplate>(R.id.home_ad_template)!!
        )

        // Logged on every view creation, not once per install.
        Analytics.Event.Onboarding.FirstOpenHome.INSTANCE.log(view.context)
    }

    override fun onStart() {
        super.onStart()
        // Listener lives only between onStart and onStop; the layout request makes the app bar lay
        // out again with the listener attached.
        requireView().findViewById<AppBarLayout>(R.id.home_app_bar)!!.addOnOffsetChangedListener(appBarOffsetListener)
        requireView().findViewById<AppBarLayout>(R.id.home_app_bar)!!.requestLayout()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<AppBarLayout>(R.id.home_app_bar)!!.removeOnOffsetChangedListener(appBarOffsetListener)
        // Restores the status bar because the offset listener may have tinted it, and clears the
        // stored offset so the next start recomputes everything.
        resetStatusBar()
    }

    override fun onLocationChanged(location: Location?) {
        // Child 1 is chosen only when there is no location and no downloaded map; a downloaded map
        // can be shown without a location.
        if (location == null && homeViewModel.mapState.state.value !is MapDownloaded) {
            locationCoordinator.showChild(1)
        } else {
            locationCoordinator.showChild(2)
        }

        when {
            // Places load from a location only once, while the result is still null; later
            // location updates do not reload.
            location != null -> if (homeViewModel.mapState.placesResult.value == null) loadPlaces(location)
            else -> resetStatusBar()
        }
    }

    /**
     * Returns null when the fragment has no view; a lookup that finds nothing is not remembered as
     * a hit and is repeated next time.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) viewCache = hashMapOf()
        var cached = viewCache!![viewId]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById(viewId)
            viewCache!![viewId] = cached
        }
        return cached
    }

    override fun onCardAction(actionView: View, state: OfflineCardState, map: User.Services.Map?) {
        when (state) {
            // Both map states need a map to open the details dialog; without one the user only
            // sees an error toast.
            ManageMapsState, DownloadState -> {
                when (map) {
                    null -> context?.let { ResourceUtils.toast(it, R.string.something_went_wrong) }
                    else -> MapDetailsDialog::class.java
                        .newInstance()
                        .apply {
                            // The dialog reads the map from its arguments under the "args" key,
                            // and its class name is the fragment tag.
                            arguments = Bundle().apply { putParcelable("args", map) }
                        }
                        .show(childFragmentManager, MapDetailsDialog::class.java.simpleName)
                }
            }
            SearchState -> {
                context?.run { this@HomeFragment.startActivity(Intent(this, SearchActivity::class.java)) }
            }
            else -> Unit
        }
    }

    /**
     * Refresh depends on the map state: none shows an error and stops the spinner, a downloaded
     * map is re-dispatched to the view model, and any other state is handed to a posted
     * CenterMapAction.
     */
    override fun onRefresh() {
        context?.let { FeedbackUtils.vibrate(it, R.raw.swipe_to_refresh) }
        when (val state = homeViewModel.mapState.state.value) {
            null -> {
                requireView().findViewById<SwipeRefreshLayout>(R.id.home_swipe_refresh_layout)!!.isRefreshing = false
                context?.let { ResourceUtils.toast(it, R.string.something_went_wrong) }
            }
            is MapDownloaded -> homeViewModel.dispatch(state)
            else -> requireView().post(CenterMapAction(this@HomeFragment))
        }
    }

    /**
     * Shared by onStop, onHiddenChanged and onLocationChanged so leaving or losing context always
     * stops the pulse and returns the status bar to the primary color.
     */
    private fun resetStatusBar() {
        lastScrollOffset = null
        pulseAnimator.end()
        activity?.let {
            val color = ResourceUtils.getColor(it, R.color.color_primary)
            if (SDK_INT >= LOLLIPOP) it.window?.statusBarColor = color
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Opens the full map screen.
            R.id.home_map_card_content -> startActivity(Intent(v!!.context, MapActivity::class.java))
            // Tapping the offline bar switches to the offline panel without any connectivity
            // check.
            R.id.home_map_offline_bar -> showOffline = true
            // Runs later through the view's message queue, not inside the click.
            R.id.home_add_wifi -> requireView().post {
                FeedbackUtils.click(v)
                SuggestionLauncher.launch(requireActivity(), AddSuggestionLauncher(requireActivity()))
            }
        }
    }

    /**
     * Returns true for handled items so the menu stops dispatching; unknown items return false.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.menu_home_search -> {
            context?.run { this@HomeFragment.startActivity(Intent(this, SearchActivity::class.java)) }
            true
        }
        R.id.menu_home_center_map -> {
            requireView().post(CenterMapAction(this@HomeFragment))
            true
        }
        else -> false
    }

    /**
     * Called after invalidateOptionsMenu; each icon is mutated before tinting so the tint does not
     * spread to other users of the same drawable. Every menu item must have an icon.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        for (index in 0 until menu.size()) {
            val item = menu.getItem(index)
            item.icon = item.icon!!.mutate().apply { DrawableCompat.setTint(this, toolbarIconTint) }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_home, menu)
    }

    /**
     * The place is passed under the "args" key that the detail screen reads.
     */
    override fun onPlaceClick(place: Place) {
        context?.run {
            Intent(this, PlaceDetailActivity::class.java).apply {
                putExtra("args", place)
            }.also { intent -> this@HomeFragment.startActivity(intent) }
        }
    }

    /**
     * Wraps the category in the list screen's own argument type and passes it under "args".
     */
    override fun onCategoryClick(category: Category) {
        PlaceListActivity.CategoryArgs(category).also { args ->
            context?.run {
                Intent(this, PlaceListActivity::class.java).apply {
                    putExtra("args", args)
                }.also { intent -> this@HomeFragment.startActivity(intent) }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views so findCachedView cannot hand out views of the destroyed hierarchy.
        clearViewCache()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only when shown again; hiding needs no reset.
        if (!hidden) {
            resetStatusBar()
        }
    }

    /**
     * Marks the offline card fully visible once its whole height is on screen; it is never set
     * back to false from here.
     */
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        (findCachedView(R.id.home_offline_card) as OfflineCard?)?.takeIf {
            // getLocalVisibleRect writes the visible part of the card into hitRect; a card 200 px
            // tall with 200 px visible passes, one with 150 px does not.
            it.getLocalVisibleRect(hitRect) && hitRect.height() >= it.height
        }?.setFullyVisible(true)
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * A null location is ignored; otherwise an idle map state centred on it is dispatched, which
     * drives the places observers above.
     */
    private fun loadPlaces(location: Location?) {
        location?.let {
            homeViewModel.dispatch(MapIsIdle(LatLng(it)))
        }
    }

    /**
     * Picking a map dispatches a downloaded-map state, which the map state observer turns into the
     * card, title and scroll reset.
     */
    override fun onMapSelected(map: User.Services.Map) {
        homeViewModel.dispatch(MapDownloaded(map))
    }

    /**
     * Stateless object, so one instance serves every view it is set on.
     */
    private object EmptyOfflineClickListener : OnClickListener {
        override fun onClick(v: View) {
            ResourceUtils.toast(v.context, R.string.home_offline_empty_button_toast)
        }
    }

    private class ShowPlacesAnimatorListener(private val animator: ValueAnimator, private val fragment: HomeFragment) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) = Unit
        override fun onAnimationEnd(animation: Animator) = Unit
        override fun onAnimationCancel(animation: Animator) = Unit
        override fun onAnimationStart(animation: Animator) {
            (fragment.findCachedView(R.id.home_map_places_counter) as TextView?)?.visibility = INVISIBLE
            (fragment.findCachedView(R.id.home_map_places_label) as TextView?)?.visibility = INVISIBLE
            (fragment.findCachedView(R.id.home_map_open) as TextView?)?.visibility = INVISIBLE
            (fragment.findCachedView(R.id.home_map_exploring) as TextView?)?.visibility = VISIBLE
            // Attached on each start and removed in the end listener so listeners do not pile up
            // across runs.
            animator.addUpdateListener {
                (fragment.findCachedView(R.id.home_map_exploring) as TextView?)?.alpha = it.animatedValue as Float
            }
        }
    }

    private class HidePlacesAnimatorListener(private val animator: ValueAnimator, private val fragment: HomeFragment) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) = Unit
        override fun onAnimationStart(animation: Animator) = Unit
        override fun onAnimationCancel(animation: Animator) = Unit
        override fun onAnimationEnd(animation: Animator) {
            (fragment.findCachedView(R.id.home_map_exploring) as TextView?)?.visibility = INVISIBLE
            (fragment.findCachedView(R.id.home_map_places_counter) as TextView?)?.visibility = VISIBLE
            (fragment.findCachedView(R.id.home_map_places_label) as TextView?)?.visibility = VISIBLE
            (fragment.findCachedView(R.id.home_map_open) as TextView?)?.visibility = VISIBLE
            animator.removeAllUpdateListeners()
        }
    }

    /**
     * Callback given to the suggestion launcher; once a location arrives it opens the
     * add-suggestion screen with it.
     */
    private class AddSuggestionLauncher(private val activity: FragmentActivity) : (Location) -> Unit {
        override fun invoke(location: Location) {
            val args = LatLng(location).run {
                // Capacity hint only; the bundle holds the single "userLatLng" entry.
                Bundle(2).apply {
                    putParcelable("userLatLng", this@run)
                }
            }
            activity.startActivity(Intent(activity, AddSuggestionActivity::class.java).putExtras(args))
        }
    }

}

/**
 * Visits only direct HomeCategory children of the online content layout; nested ones and other
 * view types are skipped, and it needs the fragment's view to exist.
 */
private fun HomeFragment.forEachCategoryView(action: (HomeCategory) -> Unit) {
    val layout = requireView().findViewById<LinearLayout>(R.id.home_online_content_layout)!!
    for (index in 0 until layout.childCount) {
        val child = layout.getChildAt(index)
        if (child is HomeCategory) {
            action(child)
        }
    }
}
