package me.dorrera.androidApp.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.requests.ApiAdsLocationSend;
import me.dorrera.util.AppContexts;
import timber.log.Timber;

/**
 * Reports the device location for location-based ads, twice a day by alarm (AlarmAdsReceiver),
 * unless the user limited ad tracking.
 */
public final class AdsLocationManager {
    private final Context context;

    public AdsLocationManager(Context context) {
        this.context = AppContexts.getApplication(context);
    }

    /**
     * Replaces any earlier alarm, since the PendingIntent is the same.
     */
    public static void scheduleAdvertisingIdUpdates(Context context) {
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmAdsReceiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_DAY,
                AlarmManager.INTERVAL_HALF_DAY, alarmIntent);
    }

    /**
     * Works on its own thread: reading the advertising id blocks.
     */
    public void start5() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (info == null || info.isLimitAdTrackingEnabled()) {
                        return;
                    }
                    StoredLocation location = LocationTracker.getStoredLocation();
                    if (location != null) {
                        RequestManager.getInstance().enqueue(new ApiAdsLocationSend(info.getId(), location.geolocation));
                    }
                } catch (Exception e) {
                    Timber.e(e, "ads location update failed");
                }
            }
        }).start();
    }
}
