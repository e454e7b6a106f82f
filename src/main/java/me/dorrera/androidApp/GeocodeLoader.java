/*
 * Runs on a background thread from LeaderboardFragment.startGeocodeThread to give a logged-in user
 * a location on the gamification profile. It reverse-geocodes the stored device location at
 * locality level, adds that geocode to the profile, then reloads the profile. Each request only
 * runs if the one before it succeeded. On success the fragment's user and adapter are updated and
 * the user's place name is fetched. Whatever the outcome, a FriendsSectionUpdater is posted to the
 * UI thread with the success flag, and geocodeThread is cleared.
 */
package me.dorrera.androidApp;

import android.content.Context;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiGamificationProfile;
import me.dorrera.androidApp.requests.ApiGamificationProfileAdd;
import me.dorrera.androidApp.requests.ApiGoogleMapsReverseGeocode;
import me.dorrera.androidApp.requests.data.GamificationUser;
import me.dorrera.androidApp.requests.data.GoogleReverseGeocode;
import me.dorrera.androidApp.system.LocationTracker;

@SuppressWarnings("Convert2Lambda")
final class GeocodeLoader implements Runnable {
    private final LeaderboardFragment fragment;
    private final Context context;
    GeocodeLoader(final LeaderboardFragment fragment, final Context context) {
        this.fragment = fragment;
        this.context = context;
    }
    @Override
    public final void run() {
        final LeaderboardFragment f = this.fragment;
        final Context context = this.context;
        GamificationUser user = null;
        boolean loaded = false;
        // A logged-out user, no stored location or a stored location without coordinates skips
        // every request, so loaded stays false.
        if (DorreraUser.isLoggedIn(context)) {
            final DorreraUser wu = DorreraUser.getCached(context);
            final StoredLocation sl = LocationTracker.getStoredLocation();
            if (sl != null) {
                final Geolocation location = sl.geolocation;
                if (location != null) {
                    final ApiGoogleMapsReverseGeocode geocode = new ApiGoogleMapsReverseGeocode(location, "locality");
                    final ApiResult result = RequestManager.getInstance().enqueue(geocode);
                    if (result.success) {
                        final GoogleReverseGeocode reverseGeocode = (GoogleReverseGeocode) result.getData();
                        // The null friends argument sends only the geocode; FriendsLoader makes
                        // the matching call with friends and no geocode.
                        final ApiGamificationProfileAdd add = new ApiGamificationProfileAdd(wu, reverseGeocode, null, true);
                        final ApiResult addResult = RequestManager.getInstance().enqueue(add);
                        if (addResult.success) {
                            // The profile is fetched again so that the user object carries the
                            // geocode the server just stored.
                            final Request profile = new ApiGamificationProfile(wu.cacheKey()).setCacheable(true);
                            final ApiResult profileResult = RequestManager.getInstance().enqueue(profile);
                            loaded = profileResult.success;
                            if (loaded) {
                                // f.user is written from this thread; loadLeaderboard reads it to
                                // decide between the status 3 prompt and a real request.
                                user = (GamificationUser) profileResult.getData();
                                f.user = user;
                                f.adapter.setUser(user);
                                // loadGeocode needs a non-null geocode to look up the place name
                                // shown in the adapter's first row.
                                if (user.geocode != null) {
                                    f.loadGeocode(user);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (f.activity != null) {
            f.activity.runOnUiThread(new FriendsSectionUpdater(f, loaded));
        }
        // A null geocodeThread tells loadLeaderboard that no location load is pending, so it may
        // show status 3.
        f.geocodeThread = null;
    }
}
