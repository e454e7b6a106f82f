package me.dorrera.androidApp.system;

import android.content.Context;

import java.util.List;
import java.util.Locale;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.requests.ApiGamificationEmit;
import me.dorrera.androidApp.requests.ApiGoogleMapsReverseGeocode;
import me.dorrera.androidApp.requests.data.GamificationEvent;
import me.dorrera.androidApp.requests.data.GoogleReverseGeocode;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.model.ConnectionEvent;
import me.dorrera.util.AppContexts;
import timber.log.Timber;

/**
 * Turns the user's actions (rating, venue bind, speed test) into gamification events. Each event
 * is stored first and sent on a worker thread with the locality of its place; events the server
 * did not take stay stored and go out with the next one. Nothing is sent while logged out.
 */
public final class GamificationEventSender {
    private static final Object SEND_LOCK = new Object();
    public final Context context;

    private GamificationEventSender(Context context) {
        this.context = AppContexts.getApplication(context);
    }

    public static GamificationEventSender create(Context context) {
        return new GamificationEventSender(context);
    }

    public void sendBindEvent(String category, String venueId, int checkins, Geolocation location, String ssid, String bssid, String protection) {
        sendGamificationEvent("bind", String.format(Locale.US, "%s;%d", category, checkins), venueId, ssid, bssid, protection, location);
    }

    /**
     * Credited to the network the device is on.
     */
    public void sendSpeedTestEvent(double download, double upload, int latency) {
        ConnectionEvent connection = ConnectionManager.getInstance(context).getCurrentEvent();
        StoredLocation location = LocationTracker.getStoredLocation();
        sendGamificationEvent("speedtest", String.format(Locale.US, "%f;%f;%d", download, upload, latency), null,
                connection == null ? null : connection.ssid, connection == null ? null : connection.bssid, null,
                location == null ? null : location.geolocation);
    }

    public void sendGamificationEvent(String action, String subject, String venueId, String ssid, String bssid, String status, Geolocation location) {
        DorreraUser user = DorreraUser.getCached(context);
        if (user == null) {
            return;
        }
        CacheManager.getInstance(context).getStore(GamificationEvent.class)
                .insert(GamificationEvent.create(user.cacheKey(), action, subject, venueId, ssid, bssid, status, location));
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (SEND_LOCK) {
                    List<GamificationEvent> events = CacheManager.getInstance(context).getStore(GamificationEvent.class).takeFirst(Integer.MAX_VALUE);
                    for (final GamificationEvent event : events) {
                        GoogleReverseGeocode geocode = null;
                        if (event.hasLocation()) {
                            ApiResult geo = RequestManager.getInstance().enqueue(
                                    new ApiGoogleMapsReverseGeocode(Geolocation.of(event.latitude, event.longitude), "locality"));
                            if (geo.success) {
                                geocode = (GoogleReverseGeocode) geo.getData();
                            }
                        }
                        if (RequestManager.getInstance().enqueue(new ApiGamificationEmit(event, geocode)).success) {
                            CacheManager.getInstance(context).getStore(GamificationEvent.class)
                                    .setItemFilter(stored -> event.compare(stored) == GamificationEvent.ComparisonResult.EQUAL)
                                    .removeUpTo(1);
                        } else {
                            Timber.e("gamification event %s not sent", event.action);
                        }
                    }
                }
            }
        }).start();
    }
}
