/*
 * onDataChanged sends each data item to a handler by its path: connected info starts a
 * ConnectedInfoThread and a bind starts a VenueBindThread. onMessageReceived handles four message
 * paths: loading venues, clearing the persistent notification, opening a network on the phone and
 * starting a speed test. Network work is started on new threads, so these callbacks return without
 * waiting for it. Paths that match no case are ignored.
 */
package me.dorrera.androidApp.wear;

import android.content.Intent;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import logging.Logger;
import me.dorrera.androidApp.ResultActivity;
import me.dorrera.androidApp.WifiManagerActivity;
import me.dorrera.androidApp.system.AnalyticsTracker2;
import me.dorrera.androidApp.system.NotificationHelper;
import me.dorrera.connection.util.SecurityType;

/**
 * Handles watch requests: data items under /dorrera/w/ and messages whose paths start with "wear:".
 * Replies go back to the watch as data items under /dorrera/h/.
 */
public class WearToHandheldService extends WearableListenerService {
	@Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
		// The event type is not checked, so every event whose item path matches a case is handled.
		for (final DataEvent event : dataEventBuffer) {
			final DataItem item = event.getDataItem();

			switch (item.getUri().getPath()) {
                case "/dorrera/w/connected/info": {
                    DataMapItem dataItem = DataMapItem.fromDataItem(item);
                    DataMap map = dataItem.getDataMap();

                    final String ssid = map.getString("ssid");
                    final String bssid = map.getString("bssid");

                    // Both values are required, because the ConnectedInfoThread constructor throws
                    // on null.
                    if (ssid != null && bssid != null) {
                        new ConnectedInfoThread(this, ssid, bssid).start();
                    } else {
                        Logger.e("connected info error: network not received %s %s", ssid, bssid);
                    }

                    break;
                }

					case "/dorrera/w/bind": {
						final DataMapItem dataItem = DataMapItem.fromDataItem(item);
						final DataMap map = dataItem.getDataMap();

						// The bssid arrives under "b" and is passed as the thread's network
						// argument.
						final String bssid = map.getString("b");
						final String venueId = map.getString("v_id");
						final String venueName = map.getString("v_name");
						// A missing coordinate reads as 0.0, since DataMap returns that default
						// for absent doubles.
						final double venueLat = map.getDouble("v_lat");
						final double venueLng = map.getDouble("v_lng");
						final String categoryKey = map.getString("v_cat");

						// The category is optional, while the bssid, venue id and name must all be
						// present.
						if (bssid == null || venueId == null || venueName == null) {
							Logger.e("bind add error: %s %s %s", bssid, venueId, venueName);
							break;
						}

						new VenueBindThread(this, bssid, venueId, venueName, venueLat, venueLng, categoryKey).start();
						break;
					}
				}
        }
    }

    @Override
    public void onMessageReceived(MessageEvent message) {
        switch (message.getPath()) {
            case "wear:/dorrera/w/bind_venue": {
                new VenueLoadThread(this).start();
                break;
            }

            case "wear:/dorrera/w/connected/dismiss": {
                NotificationHelper.getInstance(this).clearNotification(NotificationHelper.NotificationType.PERSISTENT);
                break;
            }

            case "wear:/dorrera/w/open_on_phone": {
                // The payload is read in a fixed order, two UTF strings, an int and a long, which
                // must match the order in which the sender wrote it.
                final byte[] data = message.getData();

                try {
                    final ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                    final ObjectInputStream objectStream = new ObjectInputStream(byteStream);

                    String ssid = objectStream.readUTF();
                    String bssid = objectStream.readUTF();
                    // The int is used as a position in SecurityType's constants, so both sides
                    // must share the enum's order.
                    SecurityType security = SecurityType.values()[objectStream.readInt()];
                    // The long is read only to consume it, and its value is discarded.
                    objectStream.readLong();

                    objectStream.close();
                    byteStream.close();

                    AnalyticsTracker2.getInstance(this).sendEvent("open_on_phone_wear", "open_on_phone_wear", "open", null, 0);

                    final Intent wifiIntent = new Intent(this, WifiManagerActivity.class);
                    wifiIntent.putExtra("from_notification", true);
                    // A service has no task of its own, so starting an activity from it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    final Intent startIntent = new Intent(this, ResultActivity.class);
                    startIntent.putExtra("result_ssid", ssid);
                    startIntent.putExtra("result_bssid", bssid);
                    startIntent.putExtra("result_security", security.ordinal());

                    // startActivities builds a back stack with ResultActivity on top and
                    // WifiManagerActivity beneath it.
                    startActivities(new Intent[] {wifiIntent, startIntent});

                } catch (IOException e) {
                    // If the payload cannot be read, no activity is opened.
                    Logger.e(e, "error reading open on phone data");
                }

                break;
            }

            case "wear:/dorrera/w/speedtest": {
                final Intent serviceIntent = new Intent(this, SpeedTestService.class);
                // SpeedTestService receives the action "speedtest" and a "type" extra of "watch".
                serviceIntent.setAction("speedtest");
                serviceIntent.putExtra("type", "watch");
                startService(serviceIntent);
                break;
            }
        }
    }
}
