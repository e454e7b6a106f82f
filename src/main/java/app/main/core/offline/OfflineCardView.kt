package app.main.core.offline

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import me.dorrera.androidApp.models.firestore.User

/**
 * A view of a map's offline state: the selected map, whether it is one of the user's maps, and
 * its region's download. Subclasses draw the state and name their action views.
 */
abstract class OfflineCardView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {

    interface OfflineCardListener {
        fun onCardAction(actionView: View, state: OfflineCardState, map: User.Services.Map?)
    }

    sealed class OfflineCardState(@JvmField val progress: Int) {
        /** Offline, and the map is not available offline. */
        object OfflineState : OfflineCardState(0)

        /** The map is not one of the user's maps yet. */
        object DownloadState : OfflineCardState(0)

        /** One of the user's maps, not downloaded. */
        object ManageMapsState : OfflineCardState(0)

        class DownloadingState(progress: Int) : OfflineCardState(progress)

        /** Downloaded: the map can be searched offline. */
        object SearchState : OfflineCardState(100)
    }

    private var listener: OfflineCardListener? = null
    private var map: User.Services.Map? = null
    private var isOffline = false
    private var userMaps: List<User.Services.Map> = emptyList()
    private var regions: Map<String, OfflineMapsViewModel.Region> = emptyMap()

    private var cardState: OfflineCardState = OfflineCardState.OfflineState

    abstract fun setState(state: OfflineCardState)

    abstract fun getActionViewsIds(): List<Int>

    fun setActionClickListener(listener: OfflineCardListener) {
        this.listener = listener
        getActionViewsIds().forEach { id ->
            findViewById<View>(id)!!.setOnClickListener { view -> this.listener?.onCardAction(view, cardState, map) }
        }
    }

    fun setMap(map: User.Services.Map?) {
        this.map = map
        update()
    }

    fun setIsOffline(isOffline: Boolean) {
        this.isOffline = isOffline
        update()
    }

    fun setUserMaps(maps: List<User.Services.Map>) {
        userMaps = maps
        update()
    }

    fun setOfflineRegions(regions: Map<String, OfflineMapsViewModel.Region>) {
        this.regions = regions
        update()
    }

    /**
     * The store where maps are bought. The free build has none: its maps are got from the map's
     * details, which the card's action opens.
     */
    fun openStore() = Unit

    private fun update() {
        val map = map
        val progress = map?.let { regions[it.id]?.progress }
        cardState = when {
            map == null -> OfflineCardState.OfflineState
            progress == 100 -> OfflineCardState.SearchState
            isOffline -> OfflineCardState.OfflineState
            userMaps.none { it.id == map.id } -> OfflineCardState.DownloadState
            progress != null -> OfflineCardState.DownloadingState(progress)
            else -> OfflineCardState.ManageMapsState
        }
        setState(cardState)
    }
}
