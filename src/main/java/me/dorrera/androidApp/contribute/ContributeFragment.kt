/*
 * Screen that lists suggested missions in a three-column grid with a full-width first row, driven
 * by the SuggestedPlaceCache.missions LiveData. A refresh can come from a swipe, the empty-state
 * button, a null missions value or a first known location. It writes the current location into
 * SuggestedPlaceCache.searchLocation and requests a native ad. Results arrive only through the
 * observer set up in onViewCreated. Each Resource state toggles the refresh indicator and two
 * ViewSwitchers, and showContributions fills the adapter. Connectivity is checked before
 * refreshing and before opening a mission dialog.
 */
package me.dorrera.androidApp.contribute

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ViewSwitcher
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.shared.common.adapters.ContributionsAdapter
import app.shared.common.repository.ConnectivityRepository
import app.shared.common.repository.PendingReactionRepository
import app.shared.common.repository.SuggestedPlaceCache
import app.shared.core.base.BaseFragment
import app.shared.core.extensions.isOnline
import app.shared.core.extensions.showMessage
import app.shared.core.util.FeedbackUtils
import com.mapbox.mapboxsdk.geometry.LatLng
import me.dorrera.androidApp.R
import me.dorrera.androidApp.components.AdTemplate
import me.dorrera.androidApp.components.CenteredToolbar
import me.dorrera.androidApp.components.EmptyState
import me.dorrera.androidApp.models.Ads
import me.dorrera.androidApp.models.Resource
import me.dorrera.androidApp.models.api.responses.MissionFromUser
import me.dorrera.androidApp.reaction.PendingReactionsActivity
import timber.log.Timber

class ContributeFragment : BaseFragment(R.layout.fragment_contribute), SwipeRefreshLayout.OnRefreshListener,
  ContributionsAdapter.Listener {
  /**
   * Set in onViewCreated; isConnected, and so onRefresh and onMissionClick, must not run before
   * that.
   */
  lateinit var connectivityRepository: ConnectivityRepository

  /**
   * Created on first use with this fragment as the click and ad-binding listener.
   */
  val adapter by lazy {
    ContributionsAdapter(
      this
    )
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The cast requires the host activity to be an AppCompatActivity; the toolbar then carries the
    // menu inflated in onCreateOptionsMenu.
    requireView().findViewById<CenteredToolbar>(R.id.contribute_toolbar)!!
      .let { (activity as AppCompatActivity).setSupportActionBar(it) }
    setHasOptionsMenu(true)

    connectivityRepository = ConnectivityRepository.getInstance(view.context)

    locationCoordinator.emptyPermissionSearch.visibility = View.GONE
    locationCoordinator.emptyNull.button.visibility = View.GONE
    locationCoordinator.setGreeting(null)

    FeedbackUtils.startShimmer(requireView().findViewById(R.id.contribute_shimmer)!!)

    requireView().findViewById<SwipeRefreshLayout>(R.id.contribute_swipe_refresh_layout)!!
      .setOnRefreshListener(this)

    requireView().findViewById<EmptyState>(R.id.contribute_empty)!!.button
      .setOnClickListener { onRefresh() }

    // setHasFixedSize assumes item changes never change the RecyclerView's own size.
    requireView().findViewById<RecyclerView>(R.id.contribute_rv)!!.apply {
      setHasFixedSize(true)
      layoutManager = GridLayoutManager(context, 3).apply {
        spanSizeLookup = headerSpanSizeLookup
      }
      adapter = this@ContributeFragment.adapter
    }

    // Observed with viewLifecycleOwner, so updates stop once the view is destroyed, which keeps
    // the requireView calls below valid.
    SuggestedPlaceCache.missions.observe(
      viewLifecycleOwner,
      Observer { resource ->
        when (resource) {
          // No value yet triggers the first load.
          null -> onRefresh()
          is Resource.Loading -> {
            // Loading without data hides the pull indicator and shows child 0 of both switchers.
            // Loading with cached data keeps that data visible and shows the indicator over it.
            if (resource.data == null) {
              requireView().findViewById<SwipeRefreshLayout>(R.id.contribute_swipe_refresh_layout)!!
                .isRefreshing = false
              requireView().findViewById<ViewSwitcher>(R.id.contribute_view_switcher)!!
                .displayedChild = 0
              requireView().findViewById<ViewSwitcher>(R.id.contribute_shimmer_switcher)!!
                .displayedChild = 0
            } else {
              requireView().findViewById<SwipeRefreshLayout>(R.id.contribute_swipe_refresh_layout)!!
                .isRefreshing = true
              showContributions(this@ContributeFragment, resource.data as List<*>?)
            }
          }
          is Resource.Success -> {
            requireView().findViewById<SwipeRefreshLayout>(R.id.contribute_swipe_refresh_layout)!!
              .isRefreshing = false
            showContributions(this@ContributeFragment, resource.data as List<*>?)
          }
          is Resource.Error -> {
            // On error, child 0 of the view switcher and child 1 of the shimmer switcher are
            // shown, so earlier items stay visible under the message.
            requireView().findViewById<SwipeRefreshLayout>(R.id.contribute_swipe_refresh_layout)!!
              .isRefreshing = false
            requireView().findViewById<ViewSwitcher>(R.id.contribute_view_switcher)!!
              .displayedChild = 0
            requireView().findViewById<ViewSwitcher>(R.id.contribute_shimmer_switcher)!!
              .displayedChild = 1
            activity?.showMessage(R.string.something_went_wrong)
          }
        }
      }
    )

    // PendingReactionsObserver only logs the number of new reactions here.
    PendingReactionRepository.getInstance(view.context).pendingReactions.observe(
      viewLifecycleOwner, PendingReactionsObserver(view)
    )
  }

  override fun onLocationChanged(location: Location?) {
    locationCoordinator.apply {
      // Child 1 is shown without a location and child 2 with one.
      if (location == null) showChild(1)
      else showChild(2)
    }

    // Only a fix that arrives while missions has no value triggers a load; later fixes do not
    // refetch.
    if (location != null && SuggestedPlaceCache.missions.value == null) {
      onRefresh()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // open the pending reactions when a suggestionId argument is present
    arguments?.getString("suggestionId")?.let { suggestionId ->
      goToPendingReactions(suggestionId)
    }
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.menu_contribute, menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      // let { true } reports the item as handled after starting the activity.
      R.id.menu_contribute_notification -> goToPendingReactions().let { true }
      else -> false
    }
  }

  /**
   * The id is only logged; the Intent carries no extras.
   */
  fun goToPendingReactions(suggestionId: String? = null) {
    Timber.d("goToPendingReactions: suggestionId = $suggestionId")
    context?.apply {
      startActivity(Intent(this, PendingReactionsActivity::class.java))
    }
  }

  override fun onRefresh() {
    // isConnected shows the offline message itself when it returns false.
    if (isConnected()) {
      // Without a known location the search location is left unchanged.
      locationViewModel.location.value?.let {
        SuggestedPlaceCache.searchLocation.value = LatLng(it)
      }
      // Uses the same "contribute" key that onBindAd observes.
      Ads.requestNativeAd(context, "contribute")
    } else {
      // Offline, the swipe's spinner is stopped here, since this path starts no request.
      requireView().findViewById<SwipeRefreshLayout>(R.id.contribute_swipe_refresh_layout)!!
        .isRefreshing = false
    }
  }

  fun isConnected(): Boolean {
    return connectivityRepository.networkState.isOnline().also { isConnected ->
      if (!isConnected) {
        activity?.showMessage(R.string.you_are_offline)
      }
    }
  }

  override fun onMissionClick(mission: MissionFromUser) {
    if (isConnected()) {
      // Passes the mission as the "mission" parcelable argument of the dialog destination; offline
      // taps only show the message.
      NavHostFragment.findNavController(this)
        .navigate(
          R.id.action_contributeFragment_to_missionDialog,
          Bundle(1).apply {
            putParcelable("mission", mission)
          },
          null
        )
    }
  }

  override fun onBindAd(adTemplate: AdTemplate) {
    Ads.observeNativeAd("contribute", viewLifecycleOwner, adTemplate)
  }

  companion object {
    val headerSpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
      // With 3 columns, position 0 fills a whole row and later items take one cell each, so items
      // 1 to 3 share the second row.
      override fun getSpanSize(position: Int): Int = if (position == 0) 3 else 1
    }

    /**
     * Child 1 of the shimmer switcher is shown whenever data arrives. A null or empty list shows
     * child 1 of the view switcher and leaves the adapter's old items in place; otherwise the
     * items are set and child 0 is shown. The fragment's view must exist.
     */
    fun showContributions(fragment: ContributeFragment, list: List<*>?) {
      fragment.requireView().findViewById<ViewSwitcher>(R.id.contribute_shimmer_switcher)!!
        .displayedChild = 1
      if (list.isNullOrEmpty()) {
        fragment.requireView().findViewById<ViewSwitcher>(R.id.contribute_view_switcher)!!
          .displayedChild = 1
      } else {
        fragment.adapter.setItems(list)
        fragment.requireView().findViewById<ViewSwitcher>(R.id.contribute_view_switcher)!!
          .displayedChild = 0
      }
    }
  }
}
