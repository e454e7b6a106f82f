/*
 * Builds the action buttons of a pending-reaction notification and handles their taps.
 * createReactionAction puts the notification id, suggestion id and reaction type into both the
 * intent action and its extras, wrapped in an immutable broadcast PendingIntent aimed at this
 * receiver. onReceive reads the extras back and cancels the notification. It then either posts a
 * like or dislike through ReactionRepository or, for the dismiss button, deletes the pending
 * reaction from the local database.
 */
package me.dorrera.androidApp.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import app.core.common.helpers.NotificationHelper;
import app.core.common.repository.ReactionRepository;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.database.DorreraDatabase;
import me.dorrera.androidApp.models.api.responses.Reaction;

import timber.log.Timber;

public final class NotificationActionReceiver extends BroadcastReceiver {
    public NotificationActionReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            String action = intent.getAction();
            Timber.d("action = " + action);
            if (action == null) {
                return;
            }
            // Every action built by createReactionAction starts with this prefix; the ids in the
            // suffix are ignored here because the extras carry the same data.
            if (action.startsWith("notification.action.PENDING_REACTION")) {
                int notificationId = intent.getIntExtra("notificationId", -1);
                // -1 is the fallback when the extra is absent, so no notification is cancelled in
                // that case.
                if (notificationId != -1) {
                    ((NotificationHelper) NotificationHelper.Companion.getInstance(context)).getManager().cancel(notificationId);
                }

                String suggestionId = intent.getStringExtra("suggestionId");
                if (suggestionId == null) {
                    Timber.e("suggestionId is null");
                    return;
                }

                String reactionTypeString = intent.getStringExtra("reactionType");
                Reaction.Type reactionType;
                if (reactionTypeString != null) {
                    Reaction.Type.Companion companion = Reaction.Type.Companion;
                    reactionType = companion.fromPrimitive(reactionTypeString);
                } else {
                    reactionType = null;
                }

                Timber.d("suggestionId = " + suggestionId + ", reactionType = " + reactionType);
                // A type that fromPrimitive maps to anything other than LIKE, DISLIKE or null
                // falls through with no effect.
                if (reactionType != Reaction.Type.LIKE && reactionType != Reaction.Type.DISLIKE) {
                    // no reaction type means the notification was dismissed
                    if (reactionType == null) {
                        DorreraDatabase database = DorreraDatabase.Companion.getInstance(context);
                        database.pendingReactionDao().deleteBySuggestionId(suggestionId);
                    }
                } else {
                    ReactionRepository reactionRepository = ReactionRepository.Companion.getInstance(context);
                    reactionRepository.post(suggestionId, reactionType);
                }
            }
        }

    }

    /**
     * A null reactionType builds the dismiss button with a close icon and the dismiss label; its
     * reactionType extra is then null, which onReceive treats as dismissal.
     */
    public static final NotificationCompat.Action createReactionAction(Context context, int notificationId, String suggestionId, Reaction.Type reactionType) {
        String reactionTypeString = null;
        int reactionTypeIcon;
        int reactionTypeName;
        if (reactionType != null) {
            reactionTypeString = reactionType.toPrimitive();
            reactionTypeIcon = reactionType.getIconRes();
            reactionTypeName = reactionType.getNameRes();
        } else {
            reactionTypeIcon = R.drawable.ic_twotone_close_24;
            reactionTypeName = R.string.dismiss;
        }

        // Putting the ids in the action keeps each button's Intent distinct, so the PendingIntents
        // sharing request code 0 don't replace one another; for dismiss the type reads null, e.g.
        // notification.action.PENDING_REACTION.42.null.
        String notificationAction = "notification.action.PENDING_REACTION." + suggestionId + "." + reactionTypeString;
        Intent intent = new Intent(notificationAction, (Uri) null, context, NotificationActionReceiver.class);
        Intent pendingIntent = intent.putExtra("notificationId", notificationId);
        Intent withSuggestion = pendingIntent.putExtra("suggestionId", suggestionId);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, withSuggestion.putExtra("reactionType", reactionTypeString), PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Action(reactionTypeIcon, context.getString(reactionTypeName), broadcast);
    }
}
