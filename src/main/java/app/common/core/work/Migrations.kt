package app.common.core.work

import android.content.Context

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import app.core.common.helpers.AppPreferences
import app.main.core.offline.OfflineMapsViewModel
import app.shared.core.common.SingletonHolder

import com.google.firebase.firestore.SetOptions

import me.dorrera.androidApp.models.firestore.Paths
import me.dorrera.androidApp.models.firestore.User
import me.dorrera.androidApp.models.firestore.UserPrivate
import me.dorrera.androidApp.workers.DownloadMapWorker

/**
 * Work that runs in the background once signed in: bringing the user's Firestore documents up to
 * the current layout, and downloading the user's maps.
 */
class Migrations private constructor(context: Context) {

    private val context = context.applicationContext

    private val followedMaps = HashSet<String>()

    /**
     * Runs the steps that the stored firestoreVersion has not had yet; the version is stored once
     * they are written. Version 1: every notification setting that the private document lacks
     * gets its default, so each setting has a stored value.
     */
    fun backgroundRun(uid: String, firestoreVersion: Int) {
        if (firestoreVersion >= FIRESTORE_VERSION) return
        val reference = Paths.INSTANCE.getUserPrivate(uid)
        reference.get().addOnSuccessListener { snapshot ->
            val stored = (snapshot.toObject(UserPrivate::class.java) ?: UserPrivate()).settings.notifications
            val notifications = UserPrivate.Settings.Notification.values().associate { it.key to (stored[it.key] ?: it.default) }
            reference.set(mapOf("settings" to UserPrivate.Settings(notifications).toMap()), SetOptions.merge())
                .addOnSuccessListener {
                    AppPreferences.getInstance(context).preferences.edit().putInt("firestoreVersion", FIRESTORE_VERSION).apply()
                }
        }
    }

    /**
     * Downloads the map's places, suggestions and photos once a network is there; a download of
     * the same map already queued is kept. Called on the main thread.
     */
    fun downloadMap(map: User.Services.Map) {
        val request = OneTimeWorkRequest.Builder(DownloadMapWorker::class.java)
            .setInputData(Data.Builder().putString("mapId", map.id).putString("mapPlaceName", map.place_name).build())
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork("DownloadMap.${map.id}", ExistingWorkPolicy.KEEP, request)
        // The offline cards follow the download through its work's state and progress, once per map.
        if (followedMaps.add(map.id)) WorkManager.getInstance(context).getWorkInfosForUniqueWorkLiveData("DownloadMap.${map.id}")
            .observeForever { works -> works.lastOrNull()?.let { OfflineMapsViewModel.RegionManager.setWork(map.id, it) } }
    }

    companion object : SingletonHolder<Migrations, Context>(::Migrations) {
        private const val FIRESTORE_VERSION = 1
    }
}
