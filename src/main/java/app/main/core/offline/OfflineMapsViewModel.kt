package app.main.core.offline

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The offline regions of the user's maps, by map id.
 */
class OfflineMapsViewModel : ViewModel() {

    val regionManager = RegionManager

    /**
     * A map's offline region and how far its download has got (0 to 100).
     */
    class Region(val mapId: String, val progress: Int)

    object RegionManager {

        private val mutableRegions = MutableLiveData<Map<String, Region>>(emptyMap())

        val regions: LiveData<Map<String, Region>> = mutableRegions

        /**
         * Records the download progress of a map's region.
         */
        fun setProgress(mapId: String, progress: Int) {
            mutableRegions.postValue(mutableRegions.value.orEmpty() + (mapId to Region(mapId, progress)))
        }
    }
}
