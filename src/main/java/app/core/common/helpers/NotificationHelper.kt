package app.core.common.helpers

import android.app.Notification
import android.content.Context

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat

import app.common.core.session.AppSession
import app.shared.core.common.SingletonHolder
import app.shared.core.extensions.ResourceUtils

import com.google.firebase.auth.FirebaseAuth

import me.dorrera.androidApp.models.firestore.Paths
import me.dorrera.androidApp.models.firestore.UserPrivate
import me.dorrera.androidApp.models.notification.Channel

/**
 * Posts the main app's notifications, on the channels of Channel, which it creates.
 */
class NotificationHelper private constructor(context: Context) {

    val manager: NotificationManagerCompat = NotificationManagerCompat.from(context.applicationContext)

    init {
        Channel.values().forEach { channel ->
            manager.createNotificationChannel(
                NotificationChannelCompat.Builder(channel.name, channel.importance)
                    .setName(context.getString(channel.nameRes))
                    .build()
            )
        }
    }

    /**
     * Posts the notification under the id, unless its channel follows a notification setting that
     * the signed-in user turned off (a setting never stored counts as its default). The user's
     * private document is read from Firestore when the session doesn't hold it, so a notification
     * on such a channel is shown off the main thread.
     */
    fun show(id: Int, notification: Notification) {
        val setting = Channel.fromId(notification.channelId)?.setting
        if (setting != null) {
            val notifications = userPrivate()?.settings?.notifications
            if (notifications?.get(setting.key) ?: setting.default == false) return
        }
        manager.notify(id, notification)
    }

    private fun userPrivate(): UserPrivate? {
        AppSession.userPrivate.value?.let { return it }
        val uid = FirebaseAuth.getInstance().uid ?: return null
        val snapshot = ResourceUtils.awaitResult(Paths.INSTANCE.getUserPrivate(uid).get())
        return if (snapshot != null && snapshot.exists()) snapshot.toObject(UserPrivate::class.java) else null
    }

    companion object : SingletonHolder<NotificationHelper, Context>(::NotificationHelper)
}
