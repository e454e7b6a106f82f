package app.shared.core.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import app.core.common.helpers.NotificationHelper
import app.shared.core.common.SingletonHolder

import java.util.concurrent.TimeUnit

import me.dorrera.androidApp.R
import me.dorrera.androidApp.database.DorreraDatabase
import me.dorrera.androidApp.models.api.responses.Reaction
import me.dorrera.androidApp.models.notification.Channel
import me.dorrera.androidApp.reaction.PendingReactionsActivity
import me.dorrera.androidApp.receivers.NotificationActionReceiver

/**
 * Notifications shown later through WorkManager: the one asking the user to rate a network they
 * used.
 */
class NotificationScheduler private constructor(context: Context) {

    @JvmField
    val workManager: WorkManager = WorkManager.getInstance(context.applicationContext)

    /**
     * Asks about the pending reaction of the suggestion in "suggestionId", with like, dislike and
     * dismiss buttons, unless the user has reacted or dismissed it in the meantime.
     */
    class PendingReactionWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

        override fun doWork(): Result {
            val suggestionId = inputData.getString("suggestionId") ?: return Result.failure()
            val pendingReaction = (DorreraDatabase.Companion).getInstance(applicationContext).pendingReactionDao().get(suggestionId)
                ?: return Result.success()
            val context = applicationContext
            val notificationId = suggestionId.hashCode()
            val contentIntent = PendingIntent.getActivity(
                context, notificationId, Intent(context, PendingReactionsActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            NotificationHelper.getInstance(context).show(notificationId, Channel.PENDING_REACTIONS.newNotification(context) { builder: NotificationCompat.Builder ->
                builder.setSmallIcon(R.drawable.ic_notification_small)
                    .setContentTitle(context.getString(R.string.notification_pending_reaction_title, pendingReaction.place_name))
                    .setContentText(pendingReaction.suggestion_ssid)
                    .setContentIntent(contentIntent)
                    .addAction(NotificationActionReceiver.createReactionAction(context, notificationId, suggestionId, Reaction.Type.LIKE))
                    .addAction(NotificationActionReceiver.createReactionAction(context, notificationId, suggestionId, Reaction.Type.DISLIKE))
                    .addAction(NotificationActionReceiver.createReactionAction(context, notificationId, suggestionId, null))
                    .setAutoCancel(true)
                Unit
            })
            return Result.success()
        }
    }

    companion object : SingletonHolder<NotificationScheduler, Context>(::NotificationScheduler) {

        /**
         * The request of PendingReactionWorker, half an hour after the network was used; the caller
         * sets its input before each build.
         */
        @JvmField
        val pendingReactionRequestBuilder: OneTimeWorkRequest.Builder =
            OneTimeWorkRequest.Builder(PendingReactionWorker::class.java).setInitialDelay(30, TimeUnit.MINUTES)
    }
}
