package app.lib.core.data.store

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * State the screens of the main app share while it runs. lastRefresh is when the user last asked
 * for fresh data (a pull to refresh), at first when it was first read; the screens showing server
 * data observe it and load again.
 */
object AppState {

    private val lastRefreshData = MutableLiveData(System.currentTimeMillis())

    val lastRefreshes: LiveData<Long> = lastRefreshData

    var lastRefresh: Long
        get() = lastRefreshData.value ?: 0L
        set(value) {
            lastRefreshData.value = value
        }
}
