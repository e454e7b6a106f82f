package app.shared.base.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import me.dorrera.androidApp.models.api.responses.PendingSuggestion

/**
 * The user's suggestions of new places, waiting for review, as the server answered them. The
 * workers change them off the main thread.
 */
object PendingSuggestionRepository {

    private var list: List<PendingSuggestion> = emptyList()

    private val mutablePendingSuggestions = MutableLiveData(list)

    val pendingSuggestions: LiveData<List<PendingSuggestion>> = mutablePendingSuggestions

    @Synchronized
    fun add(pendingSuggestion: PendingSuggestion) {
        list = list.filter { it.id != pendingSuggestion.id } + pendingSuggestion
        mutablePendingSuggestions.postValue(list)
    }

    @Synchronized
    fun remove(pendingId: String) {
        list = list.filter { it.id != pendingId }
        mutablePendingSuggestions.postValue(list)
    }
}
