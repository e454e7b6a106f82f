package wa;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import me.dorrera.androidApp.NotificationActivity;
import me.dorrera.connection.util.NetworkUtils;

/**
 * Holds the watch's connected-network card (id 523688): what it shows, and the builder and extender
 * it was built with, so the handheld's info (rating, background) can be put on the same card.
 */
public final class ConnectedNotifier {
    public static final long[] VIBRATE_PATTERN = {0, 200};

    private static final int NOTIFICATION_ID = 523688;

    private static ConnectedNotifier instance;

    public final Context context;
    public final NotificationManager notificationManager;

    public String shownSsid;
    public String shownBssid;
    public Notification.Builder builder;
    public Notification.WearableExtender extender;

    private ConnectedNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized ConnectedNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectedNotifier(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Puts the rating and background on the card shown for this access point. Info for a card that
     * is no longer shown is dropped. The handheld sends the card's bssid with colons and the info's
     * with dashes, so both are compared in one form.
     */
    public synchronized void showInfo(String ssid, String bssid, float rating, Bitmap background) {
        if (builder == null || bssid == null
                || !NetworkUtils.toColonBssid(bssid).equals(NetworkUtils.toColonBssid(shownBssid))) {
            return;
        }

        final Intent displayIntent = new Intent(context, NotificationActivity.class);
        displayIntent.putExtra("ns", ssid);
        displayIntent.putExtra("nr", rating);
        extender.setDisplayIntent(PendingIntent.getActivity(context, 0, displayIntent,
                PendingIntent.FLAG_UPDATE_CURRENT));

        if (background != null) {
            extender.setBackground(background);
        }

        builder.extend(extender);
        final Notification notification = builder.build();
        // the info update must not buzz a second time
        notification.vibrate = null;
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public synchronized void cancel() {
        notificationManager.cancel(NOTIFICATION_ID);
        shownSsid = null;
        shownBssid = null;
        builder = null;
        extender = null;
    }
}
