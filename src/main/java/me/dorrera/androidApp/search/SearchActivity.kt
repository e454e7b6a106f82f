/*
 * Runs a screen where the user picks a map from three lists: owned maps, recent searches and
 * geocoding results for typed text. Each list is fed by a LiveData observed in onCreate, which
 * toggles between a RecyclerView and its empty-state view. Typing of three or more characters
 * cancels any pending request and enqueues a new geocoding call through the ViewModel's builder,
 * whose callback fills the results LiveData. Picking an item from any list ends in selectMap,
 * which may record the pick in the search DAO, publishes it as the downloaded map state and closes
 * the activity.
 */
package me.dorrera.androidApp.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mapbox.api.geocoding.v5.models.CarmenFeature

import app.common.core.search.PurchasesAdapter
import app.common.core.search.RecentAdapter
import app.common.core.search.ResultsAdapter
import app.common.core.search.SearchViewModel
import app.core.common.api.ServiceLocator
import app.common.core.session.AppSession
import app.common.core.dialogs.MapEditDialog
import app.shared.core.data.MapState
import app.shared.core.dialog.MapDetailsDialog
import app.shared.core.extensions.ResourceUtils

import me.dorrera.androidApp.R
import me.dorrera.androidApp.components.EmptyState
import me.dorrera.androidApp.components.RowItem
import me.dorrera.androidApp.database.Search
import me.dorrera.androidApp.models.Analytics
import me.dorrera.androidApp.models.firestore.User.Services.Map

import timber.log.Timber

/**
 * Acts as the text watcher for the search field and as the click listener for all three adapters,
 * so every user action comes back into this class.
 */
class SearchActivity : AppCompatActivity(R.layout.activity_search), TextWatcher,
                       PurchasesAdapter.Listener, RecentAdapter.Listener, ResultsAdapter.Listener {

    // ViewModel
    private val viewModel: SearchViewModel by lazy { ViewModelProvider(this).get(SearchViewModel::class.java) }
    private val purchasesAdapter by lazy { PurchasesAdapter(this) }
    private val recentAdapter by lazy { RecentAdapter(this) }
    private val resultsAdapter by lazy {    ResultsAdapter(this) }

    // Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Toolbar
        setSupportActionBar(findViewById<Toolbar>(R.id.search_toolbar)!!)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // Offline
        findViewById<TextView>(R.id.search_offline)!!.background = ResourceUtils.createBackground(this, R.color.red_light, 4)

        // Empty states
        findViewById<RowItem>(R.id.search_empty_purchases)!!.apply {
            primaryTV.apply {
                setText(R.string.empty_purchases)
                setTextColor(ResourceUtils.getColorCompat(context, R.color.gray))
            }
        }
        findViewById<RowItem>(R.id.search_empty_recent)!!.apply {
            primaryTV.apply {
                setText(R.string.empty_recent)
                setTextColor(ResourceUtils.getColorCompat(context, R.color.gray))
            }
        }

        // Purchases recycler
        findViewById<RecyclerView>(R.id.search_purchases_rv)!!.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this.context)
            adapter = purchasesAdapter
        }

        // Recent recycler
        findViewById<RecyclerView>(R.id.search_recent_rv)!!.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this.context)
            adapter = recentAdapter
        }

        // Results recycler
        findViewById<RecyclerView>(R.id.search_results_rv)!!.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this.context)
            adapter = resultsAdapter
        }

        // Listeners
        viewModel.results.observe(this, { results ->
            if (results.isNullOrEmpty()) {
                // A null list is treated as a failed call and also shows an error message, while
                // an empty list only shows the empty state.
                if (results == null) ResourceUtils.showMessage(this, R.string.something_went_wrong)
                findViewById<RecyclerView>(R.id.search_results_rv)!!.visibility = View.GONE
                findViewById<EmptyState>(R.id.search_results_empty)!!.visibility = View.VISIBLE
            } else {
                resultsAdapter.items = results
                findViewById<EmptyState>(R.id.search_results_empty)!!.visibility = View.GONE
                findViewById<RecyclerView>(R.id.search_results_rv)!!.visibility = View.VISIBLE
            }
        })
        viewModel.searchDao.getAll().observe(this, { recent ->
            if (recent.isNullOrEmpty()) {
                findViewById<RecyclerView>(R.id.search_recent_rv)!!.visibility = View.GONE
                findViewById<RowItem>(R.id.search_empty_recent)!!.visibility = View.VISIBLE
            } else {
                // Limitate results to a desired amount.
                val limit = 3
                // For example, five entries delete those at indices 3 and 4 of the order getAll
                // returns; that emission updates neither the adapter nor the views, only the
                // deletion is requested.
                if (recent.size > limit) {
                    val toRemove = recent.subList(limit, recent.size).toTypedArray()
                    viewModel.searchDao.delete(*toRemove)
                } else {
                    recentAdapter.items = recent
                    findViewById<RowItem>(R.id.search_empty_recent)!!.visibility = View.GONE
                    findViewById<RecyclerView>(R.id.search_recent_rv)!!.visibility = View.VISIBLE
                }
            }
        })
        // A null selection is ignored, so the adapter keeps whatever map it last received.
        viewModel.selectedMap.data.observe(this, { selectedMap ->
            selectedMap?.let {
                purchasesAdapter.selectedMap = it
            }
        })
        // While offline the search field is disabled and the offline banner is shown, so no query
        // can be typed.
        viewModel.online.data.observe(this, { online ->

            // Views
            findViewById<EditText>(R.id.search_input)!!.isEnabled = online
            findViewById<TextView>(R.id.search_offline)!!.visibility = if (online) View.GONE else View.VISIBLE

            // Adapter
            purchasesAdapter.online = online
        })
        AppSession.user.observe(this, { user ->
            if (user?.services?.maps.isNullOrEmpty()) {
                findViewById<RecyclerView>(R.id.search_purchases_rv)!!.visibility = View.GONE
                findViewById<RowItem>(R.id.search_empty_purchases)!!.visibility = View.VISIBLE
            } else {
                purchasesAdapter.items = user?.services?.maps.orEmpty()
                findViewById<RowItem>(R.id.search_empty_purchases)!!.visibility = View.GONE
                findViewById<RecyclerView>(R.id.search_purchases_rv)!!.visibility = View.VISIBLE
            }
        })
    }

    /**
     * The watcher is added here and removed in onStop so each start registers it exactly once;
     * adding it again without removal would run the query once per registration for each edit.
     */
    override fun onStart() {
        super.onStart()

        // Add listeners
        findViewById<EditText>(R.id.search_input)!!.addTextChangedListener(this)
    }

    override fun onStop() {
        super.onStop()

        // Remove listeners
        findViewById<EditText>(R.id.search_input)!!.removeTextChangedListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The home arrow is routed through the back dispatcher so it behaves like the system back
     * action.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> run {
            onBackPressedDispatcher.onBackPressed(); true
        }
        R.id.menu_search_clear_history -> run {
            // Clearing history only touches the DAO; the recent list then updates through the
            // getAll observer.
            viewModel.searchDao.deleteAll(); true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Not needed
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Not needed
    }

    /**
     * Switches between the empty-input and filled-input layouts and starts a geocoding query once
     * the text is long enough.
     */
    override fun afterTextChanged(s: Editable?) {

        // Views
        val sequence = s?.toString()
        // Blank text or text under three characters skips the query; for example "ab" shows the
        // empty layout, while "abc" starts a request.
        if (sequence.isNullOrBlank() || sequence.length < 3) {
            findViewById<LinearLayout>(R.id.search_filled_input_layout)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.search_empty_input_layout)!!.visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.search_empty_input_layout)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.search_filled_input_layout)!!.visibility = View.VISIBLE

            // Query
            viewModel.currentRequest?.cancelCall()

            // The builder is reused across keystrokes with only the query replaced, and build
            // returns the request object handled below.
            viewModel.builder.run {
                query(s.toString())
                build()
            }.also {
                viewModel.currentRequest = it
                // The app's client sends the request to the local server in runs and tests.
                it.setCallFactory(ServiceLocator.client)
                it.enqueueCall(viewModel.callback)
            }
        }
    }

    // PurchasesAdapter Listener
    override fun onOwnedMapSelected(map: Map) {
        Analytics.Event.MapSearch.Owned.INSTANCE.log(map)
        // Owned maps are never written to the recent history.
        selectMap(map, saveToRecent = false)
    }

    override fun showDetailsDialog(map: Map) {
        // Creating the dialog by reflection needs a public no-argument constructor; the map
        // reaches it only through the "args" bundle entry.
        val fragment = MapDetailsDialog::class.java.newInstance()
        fragment.arguments = Bundle().apply { putParcelable("args", map) }
        fragment.show(supportFragmentManager, MapDetailsDialog::class.java.simpleName)
    }

    override fun showEditDialog(map: Map) {
        // Same pattern as the details dialog, with the map passed under the "args" key.
        val fragment = MapEditDialog::class.java.newInstance()
        fragment.arguments = Bundle().apply { putParcelable("args", map) }
        fragment.show(supportFragmentManager, MapEditDialog::class.java.simpleName)
    }

    // Recent adapter listener
    override fun onRecentSearchSelected(search: Search) {
        Analytics.Event.MapSearch.Recent.INSTANCE.log(search.map)
        // Re-selecting a recent search saves it again, which moves its entry to a new timestamp.
        selectMap(search.map, saveToRecent = true)
    }

    // Search adapter listener
    override fun onGeocodedFeature(carmenFeature: CarmenFeature) {

        // Create data map
        with(carmenFeature) {
            val placeName = placeName()
            val id = id()
            val title = text()
            val boundingBox = bbox()
            val location = center()
            // All five fields are needed to build a map; if any is null the pick is logged, an
            // error is shown and nothing is selected.
            if (placeName == null ||
                    id == null ||
                    title == null ||
                    boundingBox == null ||
                    location == null) {
                Timber.e("incomplete CarmenFeature: ${toJson()}")
                ResourceUtils.showMessage(this@SearchActivity, R.string.something_went_wrong)
                // Because with is inline, this return leaves onGeocodedFeature itself.
                return
            }
            // The bounding box edges go in north, east, south, west order, followed by the
            // center's latitude and longitude.
            Map(id, title, placeName, boundingBox.north(),
                    boundingBox.east(), boundingBox.south(),
                    boundingBox.west(), location.latitude(),
                    location.longitude()).also {
                Analytics.Event.MapSearch.Geocoding.INSTANCE.log(it)
                selectMap(it, saveToRecent = true)
            }
        }
    }

    // Utils
    private fun selectMap(map: Map, saveToRecent: Boolean) {
        // The old entry for the same map id is deleted before the insert so the history holds a
        // single entry per map; only the entries currently shown by the recent adapter are
        // checked.
        if (saveToRecent) {
            viewModel.searchDao.run {

                // First delete the previous register
                with(map.id) {
                    recentAdapter.items.find { search -> search.map.id == this }?.also {
                        delete(it)
                    }
                }

                // Then insert it as the first item
                insert(Search(System.currentTimeMillis(), map))
            }
        }
        // Publishing the map state before finish lets whatever observes mapState receive the
        // selection after this screen closes.
        viewModel.mapState.state.value = MapState.Source.MapDownloaded(map)
        finish()
    }

    // Companion
    companion object {
        const val DEFAULT_POSITION = 0
    }
}
