/*
 * Turns Wearable data-layer events from the handheld into the watch's connected-network
 * notification. A changed item at the connected path builds a card with a speed-test action, an
 * optional bind action and an open-on-phone action, records what is shown on ConnectedNotifier,
 * then calls ConnectedHandler. A changed item at the info path passes the rating and an optional
 * background asset on. A deleted item at the connected path cancels the card. Actions that must
 * reach the handheld go through WearActionForwardService, chosen by action string.
 */
package me.dorrera.androidApp.wear;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.WearableListenerService;

import me.dorrera.androidApp.BindVenueWearActivity;
import me.dorrera.androidApp.NotificationActivity;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.SpeedTestWearActivity;

import wa.BackgroundAssetLoader;
import wa.ConnectedHandler;
import wa.ConnectedNotifier;
import wa.TextMeasurer;

public class WearFromHandheldService extends WearableListenerService {

    @Override
    public final void onDataChanged(final DataEventBuffer dataEvents) {
        // Events in one buffer are handled in order, so when one batch changes and deletes the
        // same path, the later event decides the result.
        for (DataEvent event : dataEvents) {
            final DataItem item = event.getDataItem();
            final String path = item.getUri().getPath();

            switch (event.getType()) {
                // 1 and 2 match DataEvent.TYPE_CHANGED and TYPE_DELETED; any other type is
                // skipped.
                case 1: { // changed
                    if ("/dorrera/h/connected".equals(path)) {
                        final DataMap map = DataMapItem.fromDataItem(item).getDataMap();
                        final String ssid = map.getString("ssid");
                        final String bssid = map.getString("bssid");
                        // DataMap.getBoolean returns false for an absent key, so a map without
                        // "hbva" or "bzzz" gives no bind action and no vibration.
                        final boolean bindVenue = map.getBoolean("hbva");
                        final boolean vibrate = map.getBoolean("bzzz");

                        {
                            new StringBuilder("handheld asking for connected notification on ").append(ssid).append(" ").append(bssid);
                        }

                        // ConnectedNotifier.getInstance supplies the object whose context,
                        // notification manager and shown fields this block reads and then updates.
                        final ConnectedNotifier notifications = ConnectedNotifier.getInstance(this);

                        {
                            new StringBuilder("show ").append(ssid).append(" ").append(bssid).append(" bind=").append(bindVenue)
                                    .append(" vibr=").append(vibrate);
                        }

                        // nothing to do when this access point is already shown
                        if (bssid != null && ssid != null && !bssid.equals(notifications.shownBssid)) {
                            // Reached only with a non-null ssid and bssid whose bssid differs from
                            // the one last shown, so a new ssid under the same bssid leaves the
                            // old card in place.
                            final Intent displayIntent = new Intent(notifications.context, NotificationActivity.class);
                            // The display activity receives only the ssid, under "ns".
                            displayIntent.putExtra("ns", ssid);

                            final Notification.WearableExtender extender = new Notification.WearableExtender();
                            // Every PendingIntent here uses FLAG_UPDATE_CURRENT, so a later card
                            // replaces the extras of a matching earlier one. Request codes 1, 2
                            // and 3 keep the speed-test, bind and open-on-phone intents apart. The
                            // display and dismiss intents share code 0 but target different
                            // components.
                            extender.setDisplayIntent(PendingIntent.getActivity(notifications.context, 0, displayIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT));
                            extender.setHintScreenTimeout(0);
                            extender.setBackground(BitmapFactory.decodeResource(notifications.context.getResources(),
                                    R.drawable.notification_background));

                            final Context context = notifications.context;
                            // Converts 20 sp into pixels for this display, so the measured text
                            // width can be compared in pixels with the stored limit.
                            final float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20.0F,
                                    context.getResources().getDisplayMetrics());
                            final Typeface typeface = Typeface.create("sans-serif-condensed-light", Typeface.NORMAL);
                            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setTextSize(textSize);
                            paint.setTypeface(typeface);
                            // With no "wear_tv_w" stored, the limit is Integer.MAX_VALUE, so the
                            // width test below never passes and the small preset is used.
                            final int maxTextWidth = PreferenceManager.getDefaultSharedPreferences(context)
                                    .getInt("wear_tv_w", Integer.MAX_VALUE);
                            // larger card when the network name does not fit
                            extender.setCustomSizePreset(TextMeasurer.measureWidth(paint, ssid) > maxTextWidth
                                    ? Notification.WearableExtender.SIZE_LARGE
                                    : Notification.WearableExtender.SIZE_SMALL);

                            final Intent speedTestIntent = new Intent(notifications.context, SpeedTestWearActivity.class);
                            final PendingIntent speedTestAction = PendingIntent.getActivity(notifications.context, 1,
                                    speedTestIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            extender.addAction(new Notification.Action.Builder(R.drawable.notification_speedtest,
                                    notifications.context.getString(R.string.notification_action_speed_test),
                                    speedTestAction).build());

                            if (bindVenue) {
                                // Extras are read under "bSsid" and "bBssid". The open-on-phone
                                // extras below must match the "oopSsid", "oopBssid" and
                                // "oopSecurity" names that WearActionForwardService reads.
                                final Intent bindIntent = new Intent(notifications.context, BindVenueWearActivity.class);
                                bindIntent.putExtra("bSsid", ssid);
                                bindIntent.putExtra("bBssid", bssid);
                                final PendingIntent bindAction = PendingIntent.getActivity(notifications.context, 2,
                                        bindIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                extender.addAction(new Notification.Action.Builder(R.drawable.notification_bind,
                                        notifications.context.getString(R.string.notification_action_bind),
                                        bindAction).build());
                            }

                            final Intent openOnPhoneIntent = new Intent(notifications.context, WearActionForwardService.class);
                            openOnPhoneIntent.setAction("me.dorrera.androidApp.OPEN_ON_PHONE");
                            openOnPhoneIntent.putExtra("oopSsid", ssid);
                            openOnPhoneIntent.putExtra("oopBssid", bssid);
                            // DataMap.getInt returns 0 for an absent "sec" key, which matches the
                            // 0 default that WearActionForwardService reads.
                            openOnPhoneIntent.putExtra("oopSecurity", map.getInt("sec"));
                            // This starts WearActionForwardService, which serializes the ssid,
                            // bssid and security and sends them to the handheld.
                            final PendingIntent openOnPhoneAction = PendingIntent.getService(notifications.context, 3,
                                    openOnPhoneIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            extender.addAction(new Notification.Action.Builder(R.drawable.common_full_open_on_phone,
                                    notifications.context.getString(R.string.common_open_on_phone),
                                    openOnPhoneAction).build());

                            final Intent dismissIntent = new Intent(notifications.context, WearActionForwardService.class);
                            dismissIntent.setAction("me.dorrera.androidApp.DISMISS_CONNECT");
                            // Used as the delete intent below, so clearing the card starts
                            // WearActionForwardService with the dismiss action.
                            final PendingIntent dismissAction = PendingIntent.getService(notifications.context, 0,
                                    dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            final Notification.Builder builder = new Notification.Builder(notifications.context);
                            builder.setSmallIcon(R.mipmap.ic_launcher);
                            builder.setDeleteIntent(dismissAction);
                            builder.setPriority(Notification.PRIORITY_HIGH);
                            builder.extend(extender).setContentText(ssid);

                            final Notification notification = builder.build();
                            // A null pattern leaves vibration off when the handheld sent "bzzz" as
                            // false.
                            notification.vibrate = vibrate ? ConnectedNotifier.VIBRATE_PATTERN : null;
                            // Posting under a fixed id replaces any earlier card with that id
                            // instead of adding a second one.
                            notifications.notificationManager.notify(523688, notification);

                            // Recorded after posting, so the next event with the same bssid skips
                            // the rebuild; the builder and extender are kept on the notifier with
                            // them.
                            notifications.shownSsid = ssid;
                            notifications.shownBssid = bssid;
                            notifications.builder = builder;
                            notifications.extender = extender;
                        }

                        // Runs for every connected event, including those whose card was skipped
                        // above because of a repeated or null value.
                        new ConnectedHandler(this).handleConnected(ssid, bssid);
                    } else if ("/dorrera/h/connected/info".equals(path)) {
                        final DataMap map = DataMapItem.fromDataItem(item).getDataMap();
                        final String ssid = map.getString("ssid");
                        final String bssid = map.getString("bssid");
                        final float rating = map.getFloat("rati");
                        final Asset backgroundImage = map.getAsset("bagr");

                        // Without an asset, the info is shown at once with a null background.
                        // Otherwise BackgroundAssetLoader is given all four values and started,
                        // and showing the info is left to it.
                        if (backgroundImage == null) {
                            ConnectedNotifier.getInstance(this).showInfo(ssid, bssid, rating, null);
                        } else {
                            final BackgroundAssetLoader resolver = new BackgroundAssetLoader(this, ssid, bssid, rating, backgroundImage);
                            resolver.start();
                        }
                    }
                    break;
                }
                case 2: { // deleted
                    if ("/dorrera/h/connected".equals(path)) {
                        ConnectedNotifier.getInstance(this).cancel();
                    }
                    break;
                }
            }
        }
    }
}
