package app.shared.core.data

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.WorkManager

import app.core.common.helpers.NotificationHelper

import me.dorrera.androidApp.database.DorreraDatabase
import me.dorrera.androidApp.models.api.responses.Reaction

/**
 * The reactions shown on a screen, kept in step with the reactions the user adds and deletes.
 */
class SuggestionDismisser {

    private val mutableReactions = MutableLiveData<List<Reaction>>(emptyList())

    private var currentReactions: List<Reaction> = emptyList()

    val reactions: LiveData<List<Reaction>> = mutableReactions

    /**
     * Replaces a shown reaction with the same id.
     */
    fun addReaction(reaction: Reaction) {
        synchronized(mutableReactions) {
            currentReactions = currentReactions.filter { it.id != reaction.id } + reaction
            mutableReactions.postValue(currentReactions)
        }
    }

    fun deleteReaction(reactionId: String) {
        synchronized(mutableReactions) {
            currentReactions = currentReactions.filter { it.id != reactionId }
            mutableReactions.postValue(currentReactions)
        }
    }

    companion object {

        /**
         * Drops what is left of a deleted suggestion: its reactions, its pending reaction and the
         * notification asking about it, shown or still to come.
         */
        @JvmStatic
        fun dismiss(context: Context, suggestionId: String) {
            val database = (DorreraDatabase.Companion).getInstance(context)
            database.reactionDao().deleteBySuggestionId(suggestionId)
            database.pendingReactionDao().deleteBySuggestionId(suggestionId)
            WorkManager.getInstance(context).cancelUniqueWork(String.format("NotifyPendingReaction.%s", suggestionId))
            NotificationHelper.getInstance(context).manager.cancel(suggestionId.hashCode())
        }
    }

    object Primary {
        @JvmField
        val holder = InstanceHolder<SuggestionDismisser>()
    }

    object Secondary {
        @JvmField
        val holder = InstanceHolder<SuggestionDismisser>()
    }
}
