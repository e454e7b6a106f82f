/*
 * A WorkManager worker that sends one of four suggestion requests, chosen by the integer "api"
 * input, and then copies the server's answer into local stores. Code 0 adds a network to an
 * existing place, 1 deletes a suggestion, 2 adds a network together with a new place as a pending
 * suggestion, and 3 deletes a pending suggestion. Each request's execute() result is read directly
 * inside doWork. Missing required input throws rather than returning failure.
 */
package me.dorrera.androidApp.workers

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.shared.base.data.PendingSuggestionRepository
import app.shared.common.repository.SuggestedPlaceCache
import app.shared.core.data.MapState
import app.shared.core.data.SuggestionDismisser
import app.shared.core.data.SuggestionStore
import app.core.common.helpers.AppPreferences
import app.core.common.api.ServiceLocator
import me.dorrera.androidApp.models.api.requests.SuggestionRequestBody

class PostSuggestionWorker(
    context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    override fun doWork(): Result {
        // When "api" is absent it reads as -1, which falls to the else branch and throws.
        return when (inputData.getInt("api", -1)) {
            // Suggest a network for an existing place
            0 -> {
                val placeId = inputData.getString("suggestionPlaceId") ?: throw IllegalArgumentException("suggestionPlaceId value is null")
                // Numeric fields are checked with hasKeyWithValueOfType first, because getInt
                // would quietly return its default of 0 for a missing key. requireNotNull throws
                // when body() is null, so a missing body ends the work by exception, not by
                // Result.failure().
                val response = requireNotNull(ServiceLocator.api.addSuggestion(
                    SuggestionRequestBody.ForPlace(
                        inputData.getString("suggestionMac") ?: throw IllegalArgumentException("suggestionMac value is null"),
                        inputData.getString("suggestionSSID") ?: throw IllegalArgumentException("suggestionSSID value is null"),
                        if (inputData.hasKeyWithValueOfType("suggestionProtection", Int::class.javaObjectType)) inputData.getInt("suggestionProtection", 0) else throw IllegalArgumentException("suggestionProtection value is null"),
                        inputData.getString("suggestionPassword"),
                        placeId
                    )
                ).execute().body())

                // The response is classified by which fields it carries, and only the first
                // matching case runs.
                when {
                    response.suggestion_id != null -> {
                        // A non-null suggestion_id is returned to the caller as
                        // "duplicatedSuggestionId", and no local state is changed.
                        val outputData = Data.Builder().putString("duplicatedSuggestionId", response.suggestion_id).build()
                        Result.success(outputData)
                    }
                    // Both suggestion and place must be present; if either is null, the worker
                    // falls through to failure.
                    response.suggestion != null && response.place != null -> {
                        SuggestedPlaceCache.onSuggestionAdded(placeId)
                        MapState.addPlace(applicationContext, response.place)
                        // The stored suggestion takes its place name and photo from the returned
                        // place, so it can be shown without looking the place up again.
                        SuggestionStore.save(
                            applicationContext,
                            response.suggestion.copy(
                                place_name = response.place.name,
                                place_photo = response.place.photo
                            )
                        )
                        val prefs = AppPreferences.getInstance(applicationContext)
                        // The counter is read, incremented and written back, so a stored 4 becomes
                        // 5.
                        val recentSuggestions = prefs.recentSuggestions + 1
                        // The key must match the one that prefs.recentSuggestions reads. apply()
                        // saves the value in the background.
                        prefs.preferences.edit().putInt("recentSuggestions", recentSuggestions).apply()
                        Result.success()
                    }
                    else -> Result.failure()
                }
            }
            // Delete a suggestion
            1 -> {
                val suggestionId = inputData.getString("suggestionId") ?: throw IllegalArgumentException("suggestionId value is null")
                val response = requireNotNull(ServiceLocator.api.deleteSuggestion(suggestionId).execute().body())
                // The map is changed only when the server names a place_id for the deleted
                // suggestion.
                if (response.place_id != null) MapState.removePlace(applicationContext, response.place_id)
                // The local stored copy and any dismissal record are cleared even when no place
                // was removed.
                SuggestionStore.delete(applicationContext, suggestionId)
                SuggestionDismisser.dismiss(applicationContext, suggestionId)
                Result.success()
            }
            // Suggest a network together with a new place
            2 -> {
                val response = requireNotNull(ServiceLocator.api.addPendingSuggestion(
                    SuggestionRequestBody.NewPlace(
                        inputData.getString("suggestionMac") ?: throw IllegalArgumentException("suggestionMac value is null"),
                        inputData.getString("suggestionSSID") ?: throw IllegalArgumentException("suggestionSSID value is null"),
                        if (inputData.hasKeyWithValueOfType("suggestionProtection", Int::class.javaObjectType)) inputData.getInt("suggestionProtection", 0) else throw IllegalArgumentException("suggestionProtection value is null"),
                        inputData.getString("suggestionPassword"),
                        inputData.getString("suggestionPlaceName") ?: throw IllegalArgumentException("suggestionPlaceName value is null"),
                        if (inputData.hasKeyWithValueOfType("suggestionPlaceCategory", Int::class.javaObjectType)) inputData.getInt("suggestionPlaceCategory", 0) else throw IllegalArgumentException("suggestionPlaceCategory value is null"),
                        inputData.getString("suggestionPlaceStreet") ?: throw IllegalArgumentException("suggestionPlaceStreet value is null"),
                        if (inputData.hasKeyWithValueOfType("suggestionPlaceLatitude", Double::class.javaObjectType)) inputData.getDouble("suggestionPlaceLatitude", 0.0) else throw IllegalArgumentException("suggestionPlaceLatitude value is null"),
                        if (inputData.hasKeyWithValueOfType("suggestionPlaceLongitude", Double::class.javaObjectType)) inputData.getDouble("suggestionPlaceLongitude", 0.0) else throw IllegalArgumentException("suggestionPlaceLongitude value is null")
                    )
                ).execute().body())
                // Only the pending repository is updated here; the map is left unchanged for a
                // place that is still pending.
                PendingSuggestionRepository.add(response)
                Result.success()
            }
            // Delete a pending suggestion
            3 -> {
                val pendingId = inputData.getString("suggestionId") ?: throw IllegalArgumentException("suggestionId value is null")
                val response = ServiceLocator.api.deletePendingSuggestion(pendingId).execute()
                // This branch checks isSuccessful and returns failure, instead of requiring a
                // body. The pending entry is removed locally only after the server confirms the
                // delete.
                if (!response.isSuccessful) return Result.failure()
                PendingSuggestionRepository.remove(pendingId)
                Result.success()
            }
            else -> throw IllegalArgumentException("api not valid")
        }
    }

}
