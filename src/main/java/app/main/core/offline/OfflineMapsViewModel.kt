package app.main.core.offline

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.work.WorkInfo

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
            mutableRegions.value = mutableRegions.value.orEmpty() + (mapId to Region(mapId, progress))
        }

        /**
         * Follows the work that downloads a map (on the main thread): queued or running, the region
         * downloads with the progress the work reports; succeeded, it is downloaded; failed or
         * cancelled, the map has no region.
         */
        fun setWork(mapId: String, work: WorkInfo) {
            when (work.state) {
                WorkInfo.State.SUCCEEDED -> setProgress(mapId, 100)
                WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> mutableRegions.value = mutableRegions.value.orEmpty() - mapId
                else -> setProgress(mapId, work.progress.getInt("progress", 0))
            }
        }
    }
}
