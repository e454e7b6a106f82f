/*
 * Handles three kinds of work on the IntentService worker thread, chosen by the intent action.
 * "delete" clears every cached gamification store, forgets when the token was last sent and
 * deletes the push token. "disable_notification" turns off the gamification notification
 * preference, reports the change, cancels the reminder and shows a toast. Any other action, for a
 * logged-in user, creates the game profile on the server and then registers the push token.
 * Registration is throttled by the "token_sent" timestamp in the "pref_gamification" preferences.
 */
package me.dorrera.androidApp.system;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.GamificationPopup;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiGamificationLeaderboard;
import me.dorrera.androidApp.requests.ApiGamificationProfile;
import me.dorrera.androidApp.requests.ApiGamificationProfileAdd;
import me.dorrera.androidApp.requests.ApiGamificationTokenAdd;
import me.dorrera.androidApp.requests.ApiGoogleMapsReverseGeocode;
import me.dorrera.androidApp.requests.data.GamificationEvent;
import me.dorrera.androidApp.requests.data.GamificationLeaderboardItem;
import me.dorrera.androidApp.requests.data.GamificationUser;
import me.dorrera.androidApp.requests.data.GoogleReverseGeocode;

public class GamificationPushRegistrationService extends IntentService {
    /**
     * 18 days is 1,555,200,000 ms; this interval spaces out successful token uploads.
     */
    private final static long RESEND_INTERVAL_MS = TimeUnit.DAYS.toMillis(18);

    public GamificationPushRegistrationService() {
        super("Dorrera Gamification Registration Service");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if(intent == null)
            return;
        final String action = intent.getAction();

        if("delete".equals(action)) {
            // delete path
            CacheManager.getInstance(this).getStore(GamificationPopup.class).delete();
            CacheManager.getInstance(this).getStore(ApiGamificationLeaderboard.class).delete();
            CacheManager.getInstance(this).getStore(ApiGamificationProfile.class).delete();
            CacheManager.getInstance(this).getStore(GamificationEvent.class).delete();
            CacheManager.getInstance(this).getStore(GamificationLeaderboardItem.class).delete();
            CacheManager.getInstance(this).getStore(GamificationUser.class).delete();

            // Removing "token_sent" makes the next registration intent pass the throttle check at
            // once.
            getSharedPreferences("pref_gamification", MODE_PRIVATE).edit().remove("token_sent").apply();
            GcmTokenManager.create(this).deleteToken2();

        } else if("disable_notification".equals(action)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("pref_notification_gamification", false).apply();

            // Push disabled event: track and fire toast on ui thread.
            AnalyticsTracker2.getInstance(this).sendEvent(null, "push_notification", "disable", "gamification", 0);
            NotificationHelper.getInstance(this).cancelReminder();
            // onHandleIntent runs off the main thread, so the toast is posted to a Handler on the
            // main looper.
            new Handler(getMainLooper()).post(new PushDisableToast(this));

        } else if (DorreraUser.isLoggedIn(this)) {
            // send gcm token path
            SharedPreferences sp = getSharedPreferences("pref_gamification", MODE_PRIVATE);
            // A missing timestamp reads as 0, so the first run always sends, because 0 +
            // 1,555,200,000 ms is far below any current time. After a send at time T, runs before
            // T + 18 days are skipped.
            if(System.currentTimeMillis() > sp.getLong("token_sent", 0) + RESEND_INTERVAL_MS) { // send at most every 18 days
                try {
                    boolean success = false;

                    final GamificationManager manager = GamificationManager.getInstance(this);
                    final DorreraUser user = DorreraUser.getCached(manager.context);
                    if(user == null) {
                        Logger.e("error making profile, user not found!");
                    } else {
                        final StoredLocation storedLocation = LocationTracker.getStoredLocation();
                        Geolocation lastKnownLocation = null;
                        if(storedLocation != null){
                            lastKnownLocation = storedLocation.geolocation;
                        }

                        GoogleReverseGeocode address = null;
                        if(lastKnownLocation != null){
                            final ApiGoogleMapsReverseGeocode geo = new ApiGoogleMapsReverseGeocode(lastKnownLocation, "locality");
                            // The ApiResult is read right away. When geocoding fails, the address
                            // stays null and the profile is still created without it.
                            final ApiResult result = RequestManager.getInstance().enqueue(geo);
                            if(result.success){
                                address = (GoogleReverseGeocode) result.getData();
                            }
                        }

                        // create the game profile
                        final ApiGamificationProfileAdd addRequest = new ApiGamificationProfileAdd(user, address, null, false);
                        final ApiResult addUserResult = RequestManager.getInstance().enqueue(addRequest);

                        success = addUserResult.success;
                        // When the add succeeds with a false payload, the cached user is refreshed
                        // through a UserLoginListener. The token step still runs because success
                        // is already true.
                        if(success && !(Boolean) addUserResult.getData()) {
                            final UserLoginListener userLoginListener = new UserLoginListener(manager);
                            DorreraUser.refresh(manager.context, user, userLoginListener);
                        }
                    }

                    // success stays false when there is no cached user or the profile add fails.
                    // In that case no token is sent and "token_sent" is left unchanged, so a later
                    // intent retries.
                    if(success) {
                        final GcmTokenManager tokenManager = GcmTokenManager.create(this);
                        String token = tokenManager.prefs.getString("tk", null);
                        // If we have a token, check if it's still OK or if we should refresh it.
                        if(token == null) {
                            token = tokenManager.refreshToken();
                        } else if(System.currentTimeMillis() > tokenManager.prefs.getLong("ts", 0) + GcmTokenManager.TOKEN_MAX_AGE_MILLIS) {
                            tokenManager.deleteToken2();
                            token = tokenManager.refreshToken();
                        }

                        if(token != null) {
                            // Send the token to the server and if we succeed, note the time we
                            // did so, so that we can renew it periodically later.
                            final String uid = DorreraUser.getCached(this).cacheKey();
                            final ApiGamificationTokenAdd request = new ApiGamificationTokenAdd(uid, token);
                            ApiResult addTokenResult = RequestManager.getInstance().enqueue(request);
                            if(addTokenResult.success) {
                                // Only a successful upload advances the throttle; a failed upload
                                // leaves the old time, so the next intent tries again.
                                sp.edit().putLong("token_sent", System.currentTimeMillis()).apply();
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e, "failed to complete token add");
                    // Any exception anywhere in the flow drops the timestamp, so the next intent
                    // retries instead of waiting out the interval.
                    sp.edit().remove("token_sent").apply();
                }

            }
        }
    }

}
