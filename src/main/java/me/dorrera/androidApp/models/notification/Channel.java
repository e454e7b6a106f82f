package me.dorrera.androidApp.models.notification;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.models.firestore.UserPrivate;

/**
 * The notification channels of the main app. A channel that follows one of the user's
 * notification settings names it; the others are always shown.
 */
public enum Channel {
    APP_INFO(R.string.notification_channel_app_info, NotificationManagerCompat.IMPORTANCE_DEFAULT, null),
    SUGGESTIONS_ACTIVITY(R.string.notification_channel_suggestions_activity, NotificationManagerCompat.IMPORTANCE_DEFAULT, UserPrivate.Settings.Notification.SUGGESTIONS_ACTIVITY),
    PENDING_REACTIONS(R.string.notification_channel_pending_reactions, NotificationManagerCompat.IMPORTANCE_DEFAULT, UserPrivate.Settings.Notification.PENDING_REACTIONS);

    public final int nameRes;
    public final int importance;
    public final UserPrivate.Settings.Notification setting;

    Channel(int nameRes, int importance, UserPrivate.Settings.Notification setting) {
        this.nameRes = nameRes;
        this.importance = importance;
        this.setting = setting;
    }

    /**
     * A notification on this channel (its id is the constant's name), filled in by block.
     */
    public final Notification newNotification(Context context, Function1<? super NotificationCompat.Builder, Unit> block) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, this.name());
        block.invoke(builder);
        return builder.build();
    }

    /**
     * The channel with this id, null for a channel that is not the app's.
     */
    public static Channel fromId(String id) {
        for (Channel channel : values()) {
            if (channel.name().equals(id)) {
                return channel;
            }
        }
        return null;
    }
}
