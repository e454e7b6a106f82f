package app.shared.core.mysuggestions

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import app.shared.base.data.PendingSuggestionRepository
import app.shared.core.data.SuggestionStore

import me.dorrera.androidApp.models.Resource
import me.dorrera.androidApp.models.api.responses.PendingSuggestion
import me.dorrera.androidApp.models.api.responses.Suggestion
import me.dorrera.androidApp.models.remote.RemoteConfig
import me.dorrera.androidApp.models.remote.RemoteConfigParam

/**
 * The suggestions tab: the user's pending suggestions, then their suggestions, newest first
 * within each; an item is a pair of which one half is set.
 */
class SuggestionsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The tab's store, which the reactions sent meanwhile update.
     */
    @JvmField
    val store = SuggestionStore(application).also { SuggestionStore.Primary.holder.instance = it }

    /**
     * Null until the store was asked to load.
     */
    private val mutableSuggestions = MediatorLiveData<Resource<List<Pair<PendingSuggestion?, Suggestion?>>>?>().apply { value = null }

    @JvmField
    val suggestions: LiveData<Resource<List<Pair<PendingSuggestion?, Suggestion?>>>?> = mutableSuggestions

    private val mutableShowMissingPlaces = MutableLiveData(false)

    /**
     * Whether to offer the review of places missing since the old app (remote config
     * user_old_places_review_enabled).
     */
    @JvmField
    val showMissingPlaces: LiveData<Boolean> = mutableShowMissingPlaces

    init {
        mutableSuggestions.addSource(store.suggestions) { combine() }
        mutableSuggestions.addSource(PendingSuggestionRepository.pendingSuggestions) { combine() }
        RemoteConfig.INSTANCE.getFromRemote(RemoteConfigParam.UserOldPlacesReviewEnabled.INSTANCE) { enabled ->
            mutableShowMissingPlaces.value = enabled == true
        }
    }

    /**
     * Keeps the state of the store's resource.
     */
    private fun combine() {
        val resource = store.suggestions.value ?: return
        val data = resource.data?.let { list ->
            PendingSuggestionRepository.pendingSuggestions.value.orEmpty().sortedByDescending { it.created_at }.map { Pair(it, null) } +
                list.sortedByDescending { it.created_at }.map { Pair(null, it) }
        }
        mutableSuggestions.value = when (resource) {
            is Resource.Success -> Resource.Success(data)
            is Resource.Loading -> Resource.Loading(data)
            else -> Resource.Error.INSTANCE
        } as Resource<List<Pair<PendingSuggestion?, Suggestion?>>>
    }

    override fun onCleared() {
        if (SuggestionStore.Primary.holder.instance === store) SuggestionStore.Primary.holder.instance = null
    }
}
