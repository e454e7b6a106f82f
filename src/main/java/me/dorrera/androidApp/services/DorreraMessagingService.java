/*
 * Turns incoming push messages into notifications and keeps the session's messaging token current.
 * Only "reaction_add" messages are handled: their data map goes through Gson into a ReactionAdd
 * model, then the reacting user's public profile is fetched and awaited to get a display name. A
 * notification on the suggestions-activity channel is then shown, keyed by suggestion and user,
 * grouped by suggestion, and opening that suggestion when tapped.
 */
package me.dorrera.androidApp.services;

import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;

import app.core.common.helpers.NotificationHelper;
import app.shared.core.extensions.ResourceUtils;
import app.shared.core.intent.IntentRequest;
import app.common.core.session.AppSession;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.models.api.responses.Reaction;
import me.dorrera.androidApp.models.firestore.Paths;
import me.dorrera.androidApp.models.firestore.UserPublic;
import me.dorrera.androidApp.models.notification.Channel;
import me.dorrera.androidApp.models.notification.RemoteMessageData;

import timber.log.Timber;

public final class DorreraMessagingService extends FirebaseMessagingService {

    /**
     * One Gson instance serves both steps of the conversion, map to JSON tree and tree to model.
     */
    public final Gson gson = new Gson();

    @Override
    public void onNewToken(String token) {
        Timber.d("onNewToken: token updated");
        // Each refreshed token replaces the one held in AppSession.
        AppSession.INSTANCE.setToken(token);
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Timber.d("onMessageReceived: from = " + remoteMessage.getFrom() + ", data = " + remoteMessage.getData());
        Object reactionAdd;
        String event = remoteMessage.getData().get("event");
        // Messages without an "event" key are dropped before any parsing.
        if (event == null) {
            return;
        }
        // The hash test is a fast pre-check; equals decides. Any other event value falls through
        // and nothing happens.
        if (event.hashCode() == -1715714677 && event.equals("reaction_add")) {
            try {
                // convert the message data map into a JSON tree before mapping it to the model
                Map<String, String> map = remoteMessage.getData();
                JsonElement tree;
                if (map == null) {
                    // Gson maps a JsonNull tree to a null model, so a missing map ends up in the
                    // same no-notification path as a parse failure.
                    tree = JsonNull.INSTANCE;
                } else {
                    tree = gson.toJsonTree(map);
                }
                reactionAdd = gson.fromJson(tree, RemoteMessageData.ReactionAdd.class);
            } catch (JsonParseException exception) {
                Timber.e(exception);
                // Malformed data is logged and treated as absent rather than crashing the service.
                reactionAdd = null;
            }
            final RemoteMessageData.ReactionAdd data = (RemoteMessageData.ReactionAdd) reactionAdd;
            if (data != null) {
                final Reaction.Type type = data.getTypeEnum();
                // Types that do not map to the enum, and VIEW reactions, produce no notification.
                if (type == null || type == Reaction.Type.VIEW) return;

                final Task<DocumentSnapshot> task = Paths.INSTANCE.getUserPublic(data.getUser_id()).get();

                final UserPublic userPublic;
                final String nameArg;

                // The messaging service calls this off the main thread, where the wait is allowed.
                final DocumentSnapshot snapshot = ResourceUtils.awaitResult(task);
                // A snapshot that exists but holds no document is treated like a failed fetch, so
                // the name falls back to the "unknown" string.
                DocumentSnapshot existingSnapshot = snapshot == null ? null : snapshot.exists() ? snapshot : null;
                userPublic = existingSnapshot == null ? null : (UserPublic) existingSnapshot.toObject(UserPublic.class);
                if (userPublic != null) {
                    String display_name = userPublic.getDisplay_name();
                    if (display_name == null) {
                        nameArg = getString(R.string.unknown);
                    } else {
                        // Null, empty and whitespace-only names all show as "unknown".
                        nameArg = StringsKt.isBlank(display_name) ? getString(R.string.unknown) : display_name;
                    }
                } else {
                    nameArg = getString(R.string.unknown);
                }

                // one notification per suggestion and reacting user
                final int notificationId = (data.getSuggestion_id() + "_" + data.getUser_id()).hashCode();
                ((NotificationHelper) NotificationHelper.Companion.getInstance(getApplicationContext())).show(notificationId, Channel.SUGGESTIONS_ACTIVITY.newNotification(getApplicationContext(), new Function1<NotificationCompat.Builder, Unit>() {
                    @Override public Unit invoke(NotificationCompat.Builder builder) {
                        builder.setSmallIcon(2131231198);  // small icon drawable

                        builder.setContentTitle(getString(R.string.notification_reaction_add_title, getString(type.getNameRes())));
                        // LIKE picks the like text. Every other type that got this far uses the
                        // dislike text.
                        builder.setContentText(getString(type == Reaction.Type.LIKE ? R.string.notification_reaction_add_text_like : R.string.notification_reaction_add_text_dislike, nameArg));

                        // opens the suggestions tab on this suggestion
                        Bundle arguments = new Bundle();
                        arguments.putString("reaction_add.suggestion_id", data.getSuggestion_id());
                        // The same notificationId is handed to the pending intent builder along
                        // with the suggestion id argument.
                        builder.setContentIntent(new IntentRequest(R.id.mySuggestionsFragment, arguments).pendingIntent(getApplicationContext(), notificationId));

                        // Notifications for one suggestion share a group, so several reactions to
                        // it are bundled.
                        builder.setGroup(data.getSuggestion_id());

                        builder.setAutoCancel(true);  // cancel after press
                        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

                        return Unit.INSTANCE;
                    }
                }));
            }
        }
    }
}
