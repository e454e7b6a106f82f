package app.core.common.reactions

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.work.WorkInfo

import app.core.common.repository.ReactionRepository
import app.shared.common.repository.PendingReactionRepository

/**
 * The pending reactions screen: the reactions waiting for the user, and the state of each
 * reaction being sent, by suggestion id.
 */
class PendingReactionsViewModel(application: Application) : AndroidViewModel(application) {

    val repository: PendingReactionRepository = PendingReactionRepository.getInstance(application)

    val reactionRepo: ReactionRepository = ReactionRepository.getInstance(application)

    private val states = HashMap<String, WorkInfo.State?>()

    val pendingLiveData = MediatorLiveData<Map<String, WorkInfo.State?>>()

    fun setState(suggestionId: String, state: WorkInfo.State?) {
        states[suggestionId] = state
        pendingLiveData.value = HashMap(states)
    }

    /**
     * Forgets the reactions whose sending has ended.
     */
    fun removePendingSuggestions(suggestionIds: List<String>) {
        suggestionIds.forEach { states.remove(it) }
    }
}
