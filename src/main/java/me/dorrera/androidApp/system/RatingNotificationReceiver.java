/*
 * Turns each broadcast, such as the weekly rating alarm, into a start of
 * RatingNotificationService, which runs the checks.
 */
package me.dorrera.androidApp.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RatingNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, RatingNotificationService.class));
    }
}
