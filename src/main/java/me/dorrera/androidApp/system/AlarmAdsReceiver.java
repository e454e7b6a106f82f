/*
 * On each alarm broadcast, builds an AdsLocationManager around the receiving context and calls its
 * start5 method, keeping no state between broadcasts.
 */
package me.dorrera.androidApp.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmAdsReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(final Context context, final Intent intent) {

        AdsLocationManager adsLocationManager = new AdsLocationManager(context);
        adsLocationManager.start5();
    }
}
