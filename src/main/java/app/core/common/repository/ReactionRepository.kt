package app.core.common.repository

import android.content.Context
import android.location.Location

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

import me.dorrera.androidApp.models.api.responses.Place
import me.dorrera.androidApp.models.api.responses.Reaction
import me.dorrera.androidApp.models.api.responses.Suggestion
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
    fun post(suggestionId: String, type: Reaction.Type) = post(suggestionId, type, Data.Builder())

    /**
     * Adds a view of the suggestion: the user picked its network at the place. Near the place
     * (userLocation within 100 m), the worker keeps it as a pending reaction to be rated later.
     */
    fun postView(suggestion: Suggestion, place: Place, userLocation: Location?) = post(
        suggestion.id, Reaction.Type.VIEW, Data.Builder()
            .putString("suggestionSSID", suggestion.ssid)
            .putInt("suggestionProtection", suggestion.protection)
            .putString("suggestionPassword", suggestion.data)
            .putInt("placeCategory", place.category)
            .putDouble("placeLatitude", place.latitude)
            .putDouble("placeLongitude", place.longitude)
            .putString("placeName", place.name)
            .putString("placePhoto", place.photo)
            .putLong("timestamp", System.currentTimeMillis())
            .apply { if (userLocation != null) putDoubleArray("userLocation", doubleArrayOf(userLocation.latitude, userLocation.longitude)) }
    )

    private fun post(suggestionId: String, type: Reaction.Type, input: Data.Builder) {
        val request = OneTimeWorkRequest.Builder(PostReactionWorker::class.java)
            .setInputData(
                input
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
