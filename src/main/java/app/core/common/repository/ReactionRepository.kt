package app.core.common.repository

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

import app.shared.core.common.SingletonHolder

import me.dorrera.androidApp.models.api.responses.Reaction
import me.dorrera.androidApp.workers.PostReactionWorker

/**
 * Sends the user's reactions to suggestions, through PostReactionWorker once a network is there.
 */
class ReactionRepository private constructor(context: Context) {

    private val workManager = WorkManager.getInstance(context.applicationContext)

    /**
     * Adds the reaction to the suggestion, as the unique work "PostReaction.<suggestionId>": a
     * later reaction to the same suggestion replaces one not yet sent.
     */
    fun post(suggestionId: String, type: Reaction.Type) {
        val request = OneTimeWorkRequest.Builder(PostReactionWorker::class.java)
            .setInputData(
                Data.Builder()
                    .putInt("api", 0)
                    .putString("suggestionId", suggestionId)
                    .putString("reactionType", type.toPrimitive())
                    .build()
            )
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        workManager.enqueueUniqueWork(String.format("PostReaction.%s", suggestionId), ExistingWorkPolicy.REPLACE, request)
    }

    /**
     * The state of the unique work with this name, each state once; null while there is none.
     */
    fun observe(workName: String): LiveData<WorkInfo.State?> =
        Transformations.distinctUntilChanged(
            Transformations.map(workManager.getWorkInfosForUniqueWorkLiveData(workName)) { infos -> infos.firstOrNull()?.state }
        )

    companion object : SingletonHolder<ReactionRepository, Context>(::ReactionRepository)
}
