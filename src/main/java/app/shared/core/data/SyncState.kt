package app.shared.core.data

import androidx.lifecycle.MutableLiveData

/**
 * When the user's data was last asked for again.
 */
class SyncState private constructor() {

    /**
     * The time of the last refresh, in milliseconds.
     */
    @JvmField
    val lastRefresh = MutableLiveData<Long>()

    companion object {
        @JvmField
        val instance = SyncState()
    }
}
