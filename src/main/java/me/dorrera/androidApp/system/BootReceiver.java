package me.dorrera.androidApp.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the boot broadcast to BootService, which sets the alarms again.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, BootService.class).setAction(intent.getAction()));
    }
}
