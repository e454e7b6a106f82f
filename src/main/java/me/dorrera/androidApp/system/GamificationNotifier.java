/*
 * Handles an incoming gamification popup. It builds a GamificationPopup from the message bundle,
 * stamped with the current time, and does nothing more if GamificationPush already has that
 * objective registered for the current user. Otherwise it stores the popup, registers it and
 * alerts the user. While a NavigationDrawerActivity is resumed, the alert is BadgePopupActivity
 * started in a new task; if not, and the gamification preference allows it, a high-priority
 * notification is posted that opens the profile and offers a disable action. clearPopups empties
 * the same popup store that showPopup fills.
 */
package me.dorrera.androidApp.system;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import me.dorrera.androidApp.BadgePopupActivity;
import me.dorrera.androidApp.ProfileActivity;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.data.GamificationPopup;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.data.GamificationObjective;
import me.dorrera.androidApp.requests.data.GamificationPush;

/**
 * Triggers the popup activity / notification when a new popup is received.
 */
final class GamificationNotifier {

    /**
     * Serialises showPopup calls so the registered check and the store-and-register steps run as
     * one unit. Two popups for the same objective arriving together cannot both pass the check.
     */
    private static final Object LOCK = new Object();

    /**
     * Deletes the GamificationPopup store through the cache manager and leaves the
     * GamificationPush registrations as they are.
     */
    public static void clearPopups(Context context) {
        me.dorrera.androidApp.cache.CacheManager.getInstance(context).getStore(GamificationPopup.class).delete();
    }

    public static void showPopup(final Context context, Bundle popupData) {

        final GamificationPopup popup = GamificationPopup.fromBundle(System.currentTimeMillis(), popupData);

        synchronized (LOCK) {
            String objectiveId = popup.objectiveId;
            // A logged-out user gives a null cache key, so the duplicate check and the
            // registration are then made without a user key.
            String cacheKey = DorreraUser.isLoggedIn(context) ? DorreraUser.getCached(context).cacheKey() : null;
            // An objective already registered for this user means the popup was handled before, so
            // nothing is stored or shown.
            if (!GamificationPush.isRegistered(context, objectiveId, cacheKey)) {

                me.dorrera.androidApp.cache.CacheManager.getInstance(context).getStore(GamificationPopup.class).insert(popup);
                GamificationPush.send(context, objectiveId, cacheKey);
                GamificationManager.getInstance(context).getObjective(popup.objectiveId);

                // When any NavigationDrawerActivity reports itself resumed, the popup is shown as
                // an activity instead of a notification. SINGLE_TOP avoids a second copy when
                // BadgePopupActivity is already on top.
                if (me.dorrera.androidApp.NavigationDrawerActivity.isAnyResumed()) {
                    Intent intent = new Intent(context, BadgePopupActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                } else {
                    GamificationObjective objective = GamificationManager.getInstance(context).getObjective(popup.objectiveId);
                    // A missing objective counts as not a badge. The flag only selects the
                    // ringtone passed to setSound.
                    boolean isBadge = objective != null && objective.kind == 0;
                    NotificationHelper notificationHelper = NotificationHelper.getInstance(context);

                    // The preference defaults to true, so notifications are posted until the user
                    // turns them off.
                    if (notificationHelper.preferences.getBoolean("pref_notification_gamification", true)) {
                        Intent intent = new Intent(notificationHelper.context, ProfileActivity.class);
                        // Opens ProfileActivity on tab index 2 with the badge flag set.
                        intent.putExtra("profile_tab", 2);
                        intent.putExtra("profile_badge", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // With FLAG_UPDATE_CURRENT, a later notification reuses the PendingIntent
                        // for request code 0 and refreshes its extras.
                        PendingIntent pendingIntent = PendingIntent.getActivity(notificationHelper.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // A background color of 0 means unset and falls back to dorrera_blue.
                        int color = popup.backgroundColor == 0 ? ContextCompat.getColor(notificationHelper.context, R.color.dorrera_blue) : popup.backgroundColor;

                        Intent disableIntent = new Intent(notificationHelper.context, GamificationPushRegistrationService.class)
                                .setAction("disable_notification");
                        // Request code 1 keeps this service PendingIntent apart from the content
                        // intent. Tapping the action sends the disable_notification action to
                        // GamificationPushRegistrationService.
                        PendingIntent disablePendingIntent = PendingIntent.getService(notificationHelper.context, 1, disableIntent, PendingIntent
                                .FLAG_UPDATE_CURRENT);
                        NotificationCompat.Action disablePushAction = new NotificationCompat.Action.Builder(0, notificationHelper.context.getText(R.string.notification_push_disable),
                                disablePendingIntent).build();

                        NotificationCompat.Builder gamificationNotif = new NotificationCompat.Builder(notificationHelper.context).setAutoCancel(true);
                        gamificationNotif.addAction(disablePushAction);
                        gamificationNotif.setPriority(NotificationCompat.PRIORITY_HIGH);
                        gamificationNotif
                                .setTicker(popup.title)
                                .setContentTitle(popup.title)
                                .setContentText(popup.description);
                        gamificationNotif.setContentIntent(pendingIntent);
                        gamificationNotif = gamificationNotif.setSmallIcon(R.drawable.notification_gamification);
                        gamificationNotif.setColor(color);
                        // Re-posting under the same id updates the shown notification without
                        // sounding or vibrating again.
                        gamificationNotif = gamificationNotif.setOnlyAlertOnce(true);
                        gamificationNotif.setSound(NotificationHelper.getRingtoneUri(notificationHelper.context, isBadge));
                        gamificationNotif.setDefaults(2);

                        // A fixed id means each new gamification notification replaces the
                        // previous one instead of adding another.
                        notificationHelper.notificationManager.notify(
                                523697, gamificationNotif.build());
                    }
                }
            }
        }
    }
}
