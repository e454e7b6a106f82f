/*
 * Fills in a notification builder for the app-update notice: launcher icon, a title and text
 * resolved from the given string resources, a tap action that opens MainActivity, and default
 * priority. PackageReplacedReceiver passes it to Channel.APP_INFO.newNotification. The Object
 * overload is the Function1 entry point that casts its argument and returns Unit.
 */
package me.dorrera.androidApp.receivers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import me.dorrera.androidApp.MainActivity;
import me.dorrera.androidApp.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class UpdateNotificationBuilder extends Lambda implements Function1 {
    public final Context context;
    public final int titleRes;
    public final int textRes;

    public UpdateNotificationBuilder(Context context, int titleRes, int textRes) {
        super(1);
        this.context = context;
        this.titleRes = titleRes;
        this.textRes = textRes;
    }

    public final void invoke(NotificationCompat.Builder it) {
        it.setSmallIcon(R.drawable.ic_launcher_foreground);
        it.setContentTitle(this.context.getString(this.titleRes));
        it.setContentText(this.context.getString(this.textRes));
        Intent intent = new Intent(this.context, MainActivity.class);
        // Request code 0 with the same explicit intent, so every update notice shares one
        // PendingIntent, updated in place and immutable.
        it.setContentIntent(PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Auto-cancel removes the notice once it is tapped, so it does not stay after the app
        // opens.
        it.setAutoCancel(true);
        it.setPriority(NotificationCompat.PRIORITY_DEFAULT);
    }

    @Override
    public Object invoke(Object it) {
        this.invoke((NotificationCompat.Builder) it);
        return Unit.INSTANCE;
    }
}
