/*
 * Downloads a map in the background: it saves a cover photo found through a Places text search,
 * stores the map's places, suggestions and reactions in the local database, then fetches photos
 * for places that have none stored. Map photo errors are caught and logged, so they never stop the
 * map download. A missing input or a null map response throws out of doWork.
 */
package me.dorrera.androidApp.workers

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.core.common.api.ServiceLocator
import app.core.common.util.PhotoStorage
import app.core.common.util.PhotoUtil
import com.bumptech.glide.Glide
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.File
import java.net.URLEncoder
import me.dorrera.androidApp.database.DorreraDatabase
import me.dorrera.androidApp.models.api.responses.GooglePlace
import me.dorrera.androidApp.models.api.responses.Place
import okhttp3.Request
import okhttp3.ResponseBody
import okio.buffer
import okio.source
import timber.log.Timber

class DownloadMapWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    @JvmField
    val gson = Gson()

    /**
     * Runs the request synchronously. On a successful status the caller owns the returned body and
     * must close it; otherwise the response is closed here and null is returned.
     */
    fun fetchBody(url: String): ResponseBody? {
        val request = Request.Builder().url(url).build()
        return with(FirebasePerfOkHttpClient.execute(ServiceLocator.client.newCall(request))) {
            if (isSuccessful) body else {
                close(); null
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun doWork(): Result {
        val mapId = inputData.getString("mapId") ?: throw IllegalArgumentException("mapId value is null")

        // URL-encoded in UTF-8 before going into the query string, so a space becomes a plus sign.
        val placeName = inputData.getString("mapPlaceName")?.let {
            URLEncoder.encode(it, Charsets.UTF_8.displayName())
        } ?: throw IllegalArgumentException("mapPlaceName value is null")

        try {
            // The file is named after the map id, so an existing file skips the whole lookup.
            val mapPhotoFile = File(applicationContext.getDir("maps", Context.MODE_PRIVATE), mapId)
            if (!mapPhotoFile.exists()) {
                // Look up the place by name, then fetch its first photo
                val findPlaceUrl = String.format(
                    "https://maps.googleapis.com/maps/api/place/findplacefromtext/json?input=%s&inputtype=textquery&fields=photos&key=YOUR_GOOGLE_API_KEY",
                    placeName
                )
                // A failed response, a parse error, or a missing candidate or photo turns the
                // chain into null instead of throwing.
                val photoSource = fetchBody(findPlaceUrl)?.string()?.let {
                    try {
                        gson.fromJson(it, GooglePlace::class.java)
                    } catch (e: JsonParseException) {
                        Timber.e(e); null
                    }
                }?.candidates?.getOrNull(0)?.photos?.getOrNull(0)?.photo_reference
                    ?.let {
                        String.format(
                            "https://maps.googleapis.com/maps/api/place/photo?maxwidth=256&photoreference=%s&key=YOUR_GOOGLE_API_KEY",
                            it
                        )
                    }?.let { fetchBody(it)?.source() }

                // The failure is logged whenever this chain ends in null, including when no photo
                // source was obtained.
                photoSource?.use {
                    PhotoStorage.save(applicationContext, "maps", mapId, it)
                }?.close() ?: Timber.e("Map[$mapId]: map's photo download failed")

            } else Timber.d("Map[$mapId]: map's photo exists")
        } catch (e: Exception) {
            Timber.e(e, "Map[$mapId]: map's photo download failed")
        }

        // A null body throws here, outside the try block, so the exception leaves doWork.
        val downloadMap = ServiceLocator.api.downloadMap(mapId).execute().body()
            ?: throw IllegalArgumentException("Map[$mapId]: DownloadMap is null")

        (DorreraDatabase.Companion).getInstance(applicationContext).apply {
            placeDao().insert(*downloadMap.places.toTypedArray())
            suggestionDao().insert(*downloadMap.suggestions.toTypedArray())
            reactionDao().insert(*downloadMap.reactions.toTypedArray())
        }

        val placesList = downloadMap.places
        // Stored file names are place ids. list() can return null, which is treated like an empty
        // directory, so every place counts as missing.
        val placesPhotos = applicationContext.getDir("places", Context.MODE_PRIVATE).list()
        Timber.d("Map[$mapId]: places' photos stored = ${placesPhotos?.size}")
        // Only places whose id has no stored photo file yet
        val missingPhotos: List<Place> = if (placesPhotos.isNullOrEmpty()) placesList else placesList.filter { place ->
            placesPhotos.none { it == place.id }
        }

        Timber.d("Map[$mapId]: places' photos missing = ${missingPhotos.size}")
        if (missingPhotos.isNotEmpty()) {
            val requests = Glide.with(applicationContext)
            var downloadedCount = 0
            for (place in missingPhotos) {
                if (place.photo != null) {
                    try {
                        // get() blocks until the download finishes.
                        val photoFile = requests.downloadOnly()
                            .load(PhotoUtil.uris.toUri(place.photo))
                            .submit(100, 100)
                            .get()
                        photoFile.source().buffer().use {
                            PhotoStorage.save(applicationContext, "places", place.id, it)
                        }?.close()
                        // Progress is an integer percentage of all missing places, including those
                        // without a photo. For example, 3 done of 7 gives 300 / 7 = 42, so it can
                        // end below 100.
                        downloadedCount++
                        setProgressAsync(Data.Builder().putInt("progress", downloadedCount * 100 / missingPhotos.size).build())
                        Timber.d("Map[$mapId]: downloaded $downloadedCount/${missingPhotos.size} photos")
                    } catch (e: Exception) {
                        Timber.e(e, "Map[$mapId]: Place[${place.id}] photo download failed")
                    }
                } else {
                    Timber.w("Map[$mapId]: Place[${place.id}] photo is null")
                }
            }
        }

        // Returned even when some photos failed, since each failure is only logged.
        return Result.success()
    }
}
