/*
 * Posts and clears the login and connected-Wi-Fi notifications, and mirrors the Wi-Fi one to a
 * wearable through WearNotifier. One lazily created instance keeps the application context, the
 * default preferences and the latest NotificationsHistory and NotificationsVenueHistory records
 * read from CacheManager stores. Each post writes a new history record before calling notify.
 * clearNotification acts only when its type matches the in-memory record. Before the Wi-Fi
 * notification may play sound or vibrate, ThrottleFilter looks through the stored history for the
 * same SSID. Fixed ids keep the notifications apart: 523689 for login and 523688 for Wi-Fi; the
 * other ids are only cancelled here.
 */
package me.dorrera.androidApp.system;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.LoginActivity;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.ResultActivity;
import me.dorrera.androidApp.WifiManagerActivity;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.data.NotificationsHistory;
import me.dorrera.androidApp.data.NotificationsVenueHistory;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.SecurityState;
import me.dorrera.androidApp.wear.WearNotifier;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.AppContexts;

public final class NotificationHelper {
    public static final long VENUE_VALIDITY_MILLIS = TimeUnit.HOURS.toMillis(1);
    public static final long RATE_WINDOW_MILLIS = TimeUnit.HOURS.toMillis(6);
    /**
     * On and off durations in milliseconds: no delay, 400 on, 100 off, 220 on.
     */
    public static final long[] VIBRATE_PATTERN = {0, 400, 100, 220};
    /**
     * 45 minutes: the window within which a renewed Wi-Fi notification for the same SSID stays
     * silent.
     */
    private static final long THROTTLE_MILLIS = TimeUnit.MINUTES.toMillis(45);
    private static final Object LOCK = new Object();
    public final Context context;
    public final NotificationManager notificationManager;
    public final SharedPreferences preferences;
    public NotificationCompat.Builder builder;
    /**
     * The latest notification record; showWifiNotification compares its details with a BSSID and
     * clearNotification compares its type.
     */
    public NotificationsHistory history;
    public NotificationsVenueHistory venueHistory;
    private static NotificationHelper instance;
    private NotificationHelper(Context context) {
        this.context = AppContexts.getApplication(context);
        this.notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.history = this.loadHistory();
        // The store returns the latest venue record, or null when it has none.
        NotificationsVenueHistory notificationsVenueHistory = (NotificationsVenueHistory)CacheManager.getInstance(this.context).getStore(NotificationsVenueHistory.class).removeLast();
        (new Object[1])[0] = notificationsVenueHistory;
        // Falls back to an EMPTY record stamped now, so venueHistory is never null.
        this.venueHistory = notificationsVenueHistory == null ? NotificationsVenueHistory.create(System.currentTimeMillis(), NotificationType.EMPTY) : notificationsVenueHistory;
    }

    public static Uri getRingtoneUri(Context context, boolean large) {
        return Uri.parse(new StringBuilder().append("android.resource://").append(context.getPackageName()).append("/").append(large ? R.raw.ringtone_trophy : R.raw.ringtone_badge).toString());
    }

    /**
     * The first context's application context is kept; later contexts only pass the null check.
     * The lock keeps two threads from building two instances.
     */
    public static NotificationHelper getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException();
        } else {
            Object object = LOCK;
            synchronized (object) {
                if (instance == null) {
                    instance = new NotificationHelper(context);
                }

                return instance;
            }
        }
    }

    public final void showLoginNotification() {
        // The setting defaults to true, so a missing preference still shows the notification.
        if (this.preferences.getBoolean("pref_notification_connected", true)) {
            boolean ringtoneEnabled = this.preferences.getBoolean("pref_notification_ringtone", true);
            boolean vibrateEnabled = this.preferences.getBoolean("pref_notification_vibrate", true);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.context);
            Intent loginIntent = new Intent(this.context, LoginActivity.class);
            loginIntent.putExtra("from_notification", true);
            loginIntent.putExtra("login_dorrera", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = notificationBuilder.setTicker(this.context.getString(R.string.notification_login_title)).setContentTitle(this.context.getString(R.string.notification_login_title)).setContentText(this.context.getString(R.string.notification_login_content)).setSmallIcon(R.drawable.ic_logo);
            builder.setColor(ContextCompat.getColor(this.context, R.color.dorrera_azure));
            // Builder setters return the same object, so builder, shownBuilder and
            // notificationBuilder are one builder carrying every setting.
            NotificationCompat.Builder shownBuilder = builder.setAutoCancel(false).setOnlyAlertOnce(true);
            shownBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            shownBuilder.setContentIntent(pendingIntent);
            // Notification defaults are flags: 1 is sound and 2 is vibrate, so 3 is both. With
            // both settings off, no defaults are set.
            if (ringtoneEnabled && vibrateEnabled) {
                notificationBuilder.setDefaults(3);
            } else {
                if (ringtoneEnabled) {
                    notificationBuilder.setDefaults(1);
                } else {
                    if (vibrateEnabled) {
                        notificationBuilder.setDefaults(2);
                    }
                }
            }

            // Recording LOGIN first lets a later clearNotification(LOGIN) see it as the current
            // type.
            this.saveHistory(NotificationsHistory.create(System.currentTimeMillis(), NotificationType.LOGIN));
            this.notificationManager.notify(523689, notificationBuilder.build());
        }
    }

    public final void showWifiNotification(NetworkItem resultItem) {
        if (resultItem == null) {
            throw new NullPointerException();
        } else {
            if (this.preferences.getBoolean("pref_notification_connected", true)) {
                int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context);
                // Any Play services status other than success or update-required shows nothing.
                if (playServicesStatus == ConnectionResult.SUCCESS || playServicesStatus == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    boolean ringtoneEnabled = false;
                    boolean result = false;
                    // A muted item leaves both alert flags false, so neither sound nor vibration
                    // is set.
                    if (!resultItem.noNotification) {
                        ringtoneEnabled = this.preferences.getBoolean("pref_notification_ringtone", true);
                        result = this.preferences.getBoolean("pref_notification_vibrate", true);
                    }

                    // A repeat for the BSSID already in the latest record's details does nothing,
                    // so the same network is not notified twice in a row.
                    if (this.history.details == null || !this.history.details.equals(resultItem.bssid)) {
                        // A missing SSID or BSSID clears any shown Wi-Fi notification instead.
                        if (resultItem.ssid != null && resultItem.bssid != null) {
                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.context);
                            Intent showIntent = new Intent(this.context, WifiManagerActivity.class);
                            showIntent.putExtra("from_notification", true);
                            Intent resultIntent = new Intent(this.context, ResultActivity.class);
                            resultIntent.putExtra("result_ssid", resultItem.ssid);
                            resultIntent.putExtra("result_bssid", resultItem.bssid);
                            resultIntent.putExtra("result_security", resultItem.security.securityType.ordinal());
                            resultIntent.putExtra("from_notification", true);
                            // Tapping opens WifiManagerActivity with ResultActivity on top, so
                            // Back returns to the manager.
                            TaskStackBuilder taskAids = TaskStackBuilder.create(this.context).addNextIntent(showIntent).addNextIntent(resultIntent);
                            PendingIntent pendingIntent = taskAids.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                            (new Object[1])[0] = resultItem.ssid;
                            Intent dismissIntent = new Intent(this.context, NotificationDismissedService.class);
                            dismissIntent.setAction("me.dorrera.androidApp.DISMISS_CONNECT");
                            // Dismissal starts NotificationDismissedService with the
                            // DISMISS_CONNECT action.
                            PendingIntent deletePending = PendingIntent.getService(this.context, 0, dismissIntent, 0);
                            NotificationCompat.Builder builder = notificationBuilder.setContentTitle(this.context.getString(R.string.notification_wifi_persistent_title)).setContentText(this.context.getString(R.string.notification_wifi_persistent_content, NetworkUtils.stripQuotes(resultItem.ssid))).setSmallIcon(R.drawable.ic_logo);
                            Resources resources = this.context.getResources();
                            int size = this.context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
                            int color = ContextCompat.getColor(this.context, R.color.dorrera_green);
                            Bitmap glyph = BitmapFactory.decodeResource(resources, R.drawable.notification_tick);
                            // Centring offset: with a 128 px icon and a 64 px glyph, (128 − 64) >>
                            // 1 = 32 on each side.
                            int glyphLeft = (size - glyph.getWidth()) >> 1;
                            int glyphTop = (size - glyph.getHeight()) >> 1;
                            Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(icon);
                            // Before Lollipop the whole square is filled; from Lollipop on, a
                            // circle of radius size / 2 is drawn on a transparent bitmap.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                canvas.drawColor(color);
                            } else {
                                Paint paint = new Paint();
                                paint.setStyle(Paint.Style.FILL);
                                paint.setAntiAlias(true);
                                paint.setColor(color);
                                canvas.drawCircle(size / 2.0f, size / 2.0f, size / 2.0f, paint);
                            }
                            canvas.drawBitmap(glyph, glyphLeft, glyphTop, null);
                            builder.setLargeIcon(icon);
                            NotificationCompat.Builder shownBuilder = builder.setAutoCancel(false);
                            shownBuilder.setLocalOnly(true);
                            shownBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                            shownBuilder.setDeleteIntent(deletePending).setContentIntent(pendingIntent);
                            boolean alertAndVibrate = false;
                            ThrottleFilter throttleFilter = new ThrottleFilter(THROTTLE_MILLIS, resultItem.ssid);
                            // The store runs the filter over its records. accept returns false for
                            // each one and only updates lastSeen on the way.
                            CacheManager.getInstance(this.context).getStore(NotificationsHistory.class).setIndexFilter(throttleFilter).removeLast();
                            Object[] objectArray;
                            objectArray = new Object[2];
                            objectArray[0] = resultItem.ssid;
                            objectArray[1] = !throttleFilter.isThrottled();
                            // Within the throttle window no sound or vibration is added, so the
                            // notification updates silently.
                            if (!throttleFilter.isThrottled()) {
                                if (ringtoneEnabled) {
                                    // The sound is a fixed android.resource URI in this package.
                                    notificationBuilder.setSound(Uri.parse("android.resource://" + this.context.getPackageName() + "/2131755033"));
                                }

                                if (result) {
                                    // The wear message's vibrate flag is set only when vibration
                                    // is set; sound alone does not set it.
                                    notificationBuilder.setVibrate(VIBRATE_PATTERN);
                                    alertAndVibrate = true;
                                }
                            }

                            // The action toggles: a muted item offers "sound", otherwise "mute".
                            // Both share request code 0 with FLAG_UPDATE_CURRENT. A service intent
                            // must name its class since Android 5, so the action goes with it.
                            if (resultItem.noNotification) {
                                Intent triggerSound = new Intent("me.dorrera.androidApp.SOUND").setClass(this.context, NotificationMuteService.class);
                                PendingIntent soundIntent = PendingIntent.getService(this.context, 0, triggerSound, PendingIntent.FLAG_UPDATE_CURRENT);
                                notificationBuilder.addAction(R.drawable.ic_notifications, this.context.getString(R.string.notification_wifi_persistent_sound), soundIntent);
                            } else {
                                Intent triggerMute = new Intent("me.dorrera.androidApp.MUTE").setClass(this.context, NotificationMuteService.class);
                                PendingIntent muteIntent = PendingIntent.getService(this.context, 0, triggerMute, PendingIntent.FLAG_UPDATE_CURRENT);
                                notificationBuilder.addAction(R.drawable.ic_notifications_off, this.context.getString(R.string.notification_wifi_persistent_mute), muteIntent);
                            }

                            // True only when the bind action is added. It is sent to wear in the
                            // message's "hbva" flag (bypassVpn).
                            boolean key = false;
                            // Extra actions need a logged-in user; otherwise key stays false.
                            if (DorreraUser.isLoggedIn(this.context)) {
                                (new Object[1])[0] = !resultItem.remembered;
                                // A closed, saved network the user has not remembered gets a share
                                // action that opens WifiManagerActivity with the share extras,
                                // under request code 3432.
                                if (resultItem.getSecurityState() == SecurityState.CLOSED_SAVED && !resultItem.remembered) {
                                    String shareLabel = this.context.getString(R.string.notification_wifi_persistent_share);
                                    Intent shareIntent = new Intent(this.context, WifiManagerActivity.class);
                                    shareIntent.putExtra("wifi_manager_open_and_share", true);
                                    shareIntent.putExtra("connect_scn", "notification_connected");
                                    shareIntent.putExtra("connect_explain", true);
                                    shareIntent.putExtra("connect_sha", true);
                                    shareIntent.putExtra("connect_ssid", resultItem.ssid);
                                    shareIntent.putExtra("connect_sec", resultItem.security.securityType.ordinal());
                                    shareIntent.putExtra("from_notification", true);
                                    PendingIntent sharePendingIntent = PendingIntent.getActivity(this.context, 3432, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    notificationBuilder.addAction(R.drawable.notification_key, shareLabel, sharePendingIntent);
                                } else {
                                    // An open network with a stored location gets a bind action
                                    // instead, with the same back stack as the tap intent plus
                                    // result_bind, under request code 3.
                                    if (resultItem.getSecurityState() == SecurityState.OPEN && LocationTracker.getStoredLocation() != null) {
                                        String bindLabel = this.context.getString(R.string.notification_wifi_persistent_bind);
                                        Intent bindIntent = new Intent(this.context, WifiManagerActivity.class);
                                        bindIntent.putExtra("from_notification", true);
                                        Intent bindResultIntent = new Intent(this.context, ResultActivity.class);
                                        bindResultIntent.putExtra("result_ssid", resultItem.ssid);
                                        bindResultIntent.putExtra("result_bssid", resultItem.bssid);
                                        bindResultIntent.putExtra("result_security", resultItem.security.securityType.ordinal());
                                        bindResultIntent.putExtra("result_bind", true);
                                        taskAids = TaskStackBuilder.create(this.context).addNextIntent(bindIntent).addNextIntent(bindResultIntent);
                                        PendingIntent bindPendingIntent = taskAids.getPendingIntent(3, PendingIntent.FLAG_UPDATE_CURRENT);
                                        notificationBuilder.addAction(R.drawable.notification_bind, bindLabel, bindPendingIntent);
                                        key = true;
                                    }
                                }
                            }

                            // Recorded as PERSISTENT with this SSID and BSSID before posting, so
                            // the BSSID check above and clearNotification(PERSISTENT) both see it.
                            this.saveHistory(NotificationsHistory.create(System.currentTimeMillis(), NotificationType.PERSISTENT, resultItem.ssid, resultItem.bssid));
                            this.notificationManager.notify(523688, notificationBuilder.build());
                            Context wearContext = this.context;
                            String ssid = resultItem.ssid;
                            String bssid = resultItem.bssid;
                            SecurityType securityType = resultItem.security.securityType;
                            if (wearContext == null) {
                                throw new NullPointerException();
                            }
                            // The message carries the SSID, the BSSID in colon form, the security
                            // type and both flags. client.connect starts delivery to the wearable.
                            WearNotifier.SendCallback message = new WearNotifier.SendCallback(wearContext);
                            message.ssid = ssid;
                            message.bssid = NetworkUtils.toColonBssid(bssid);
                            message.security = securityType;
                            message.bypassVpn = key;
                            message.vibrate = alertAndVibrate;
                            Object[] wearArgs = {ssid, key};
                            message.client.connect();
                        } else {
                            this.clearNotification(NotificationType.PERSISTENT);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes to the store and to the in-memory field together, so later checks here and reads
     * after refresh agree. A null record throws.
     */
    public final void saveHistory(NotificationsHistory history) {
        if (history == null) {
            throw new NullPointerException();
        } else {
            CacheManager.getInstance(this.context).getStore(NotificationsHistory.class).insert(history);
            this.history = history;
        }
    }

    /**
     * LOGIN always cancels the login id. Any non-EMPTY type that matches the latest record writes
     * an EMPTY record, cancels the Wi-Fi id and notifies the wearable, so clearing LOGIN while
     * LOGIN is latest also cancels 523688. EMPTY only records nothing and cancels nothing.
     */
    public final synchronized void clearNotification(NotificationType type) {
        (new Object[1])[0] = type;
        if (type == NotificationType.LOGIN) {
            this.notificationManager.cancel(523689);
        }

        if (type != NotificationType.EMPTY) {
            if (this.history.type == type) {
                this.saveHistory(NotificationsHistory.create(System.currentTimeMillis(), NotificationType.EMPTY));
                this.notificationManager.cancel(523688);
                WearNotifier.connect(this.context);
            }
        }
    }

    public final synchronized void cancelOffline() {
        this.notificationManager.cancel(523699);
    }

    public final void cancelRefresh() {
        this.notificationManager.cancel(523696);
    }

    public final void cancelWarning() {
        this.notificationManager.cancel(523690);
    }

    public final void cancelReminder() {
        this.notificationManager.cancel(523697);
    }

    public final synchronized void cancelRating() {
        this.notificationManager.cancel(523700);
    }

    public final synchronized void clearLoginState() {
        this.notificationManager.cancel(523701);
        // Besides cancelling its notification, this drops the "notifications_login_shared_mac" key
        // from its own preferences file.
        SharedPreferences.Editor editor = this.context.getSharedPreferences("prefs_notifications_login_shared", Context.MODE_PRIVATE).edit();
        editor.remove("notifications_login_shared_mac");
        editor.apply();
    }

    final NotificationsHistory loadHistory() {
        NotificationsHistory result = (NotificationsHistory)CacheManager.getInstance(this.context).getStore(NotificationsHistory.class).removeLast();
        (new Object[1])[0] = result;
        // An empty store yields an EMPTY record stamped now, so history is never null.
        return result == null ? NotificationsHistory.create(System.currentTimeMillis(), NotificationType.EMPTY) : result;
    }

    /**
     * Reads both history records back from the store, so records another component wrote or
     * cleared take effect here.
     */
    public final synchronized void refresh() {
        this.history = this.loadHistory();
        NotificationsVenueHistory notificationsVenueHistory = (NotificationsVenueHistory)CacheManager.getInstance(this.context).getStore(NotificationsVenueHistory.class).removeLast();
        this.venueHistory = notificationsVenueHistory == null ? NotificationsVenueHistory.create(System.currentTimeMillis(), NotificationType.EMPTY) : notificationsVenueHistory;
    }

    /**
     * EMPTY marks that nothing is shown; it is written when a notification is cleared and used
     * when a store is empty.
     */
    public enum NotificationType {
        EMPTY,
        LOGIN,
        PERSISTENT
    }

    /**
     * Scans stored NotificationsHistory records to judge whether a notification for one SSID was
     * posted recently.
     */
    private final class ThrottleFilter implements IndexedFilter {
        private final long createdAt;
        private final long windowMillis;
        private final String key;
        /**
         * 0 means no matching record was seen; −1 means the last match was not yet followed by an
         * EMPTY record; a positive value is the timestamp of that EMPTY record.
         */
        private long lastSeen;

        public ThrottleFilter(long windowMillis, String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                this.createdAt = System.currentTimeMillis();
                this.windowMillis = windowMillis;
                this.key = key;
            }
        }

        public final boolean isThrottled() {
            // Example with a 45-minute window: an EMPTY record 30 minutes before creation gives 30
            // < 45, so throttled. −1 is throttled. 0 gives a gap larger than the window, so not
            // throttled.
            return this.lastSeen < 0L || this.createdAt - this.lastSeen < this.windowMillis;
        }

        @Override
        public final boolean accept(int hash, Cacheable data) {
            NotificationsHistory history = (NotificationsHistory)data;
            // Quotes are stripped on both sides, so "\"Cafe\"" and "Cafe" count as the same SSID.
            if (NetworkUtils.stripQuotes(this.key).equals(NetworkUtils.stripQuotes(history.connection))) {
                this.lastSeen = -1L;
            } else {
                // Only the first EMPTY record after a match sets the time, since lastSeen is no
                // longer negative once set.
                if (history.type == NotificationType.EMPTY && this.lastSeen < 0L) {
                    this.lastSeen = history.timestamp;
                }
            }

            return false;
        }
    }
}
