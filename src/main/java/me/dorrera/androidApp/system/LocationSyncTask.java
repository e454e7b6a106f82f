/*
 * Decides whether to send an ApiSharedPwdFind request for the device's area and submits it with
 * the SharedNetworksManager as its callback. It first may request a fresh single location fix.
 * Then, given a recent and accurate stored fix, it works out backoff (true means a request is
 * prepared) from the saved SharedParams status. It also picks coordinates, either the device's own
 * or those held in the params hash. The manager's refreshPending, lastReportTime, lastDownload,
 * sharedNetworks and agent fields are read and written directly.
 */
package me.dorrera.androidApp.system;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiSharedPwdFind;
import me.dorrera.androidApp.util.AppInfo;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.model.AccessPoint;

final class LocationSyncTask implements Runnable {
    private final SharedNetworksManager tracker;
    private final boolean forced;

    LocationSyncTask(SharedNetworksManager tracker, boolean forced) {
        this.tracker = tracker;
        this.forced = forced;
    }

    @Override
    public final void run() {
        SharedNetworksManager tracker = this.tracker;
        boolean forced = this.forced;
        List<AccessPoint> persistence = ConnectionManager.getInstance(tracker.context).getConfiguredNetworks();
        // Nothing runs while a request is pending or when the configured network list is null or
        // empty.
        if (!tracker.refreshPending && persistence != null && !persistence.isEmpty()) {
            StoredLocation location = LocationTracker.getStoredLocation();
            // With a stored fix, a new one is requested only if GPS and scanning are on, the fix
            // is older than TEN_MINUTES and the last request is older than ONE_HOUR. Without a
            // fix, only the GPS, scan and one-hour checks apply.
            if ((location != null? tracker.isGpsEnabled() && ConnectionManager.getInstance(tracker.context).isScanEnabled() && System.currentTimeMillis() - location.time > SharedNetworksManager.TEN_MINUTES && System.currentTimeMillis() - tracker.lastReportTime > SharedNetworksManager.ONE_HOUR: tracker.isGpsEnabled() && ConnectionManager.getInstance(tracker.context).isScanEnabled() && System.currentTimeMillis() - tracker.lastReportTime > TimeUnit.HOURS.toMillis(1))) {
                // Stamped before the request, so runs within the next hour do not ask again.
                tracker.lastReportTime = System.currentTimeMillis();
                LocationTracker.requestSingleFix();
            }

            // The lookup needs Wi-Fi on, a stored fix newer than TWENTY_MINUTES, and an accuracy
            // value below 1000.
            if (ConnectionManager.getInstance(tracker.context).isWifiEnabled() && location != null && System.currentTimeMillis() - SharedNetworksManager.TWENTY_MINUTES < location.time && location.accuracy < 1000.0f) {
                boolean backoff = false;
                SharedNetworksManager.SharedParams sharedParams = tracker.loadParams();
                double latitude = location.geolocation.latitude;
                double longitude = location.geolocation.longitude;
                if (SharedNetworksManager.canSendReport(tracker.context)) {
                    SharedNetworksManager.sendPendingReports(tracker.context);
                }

                // A forced run skips every status check below and treats the lookup as due.
                if (forced) {
                    backoff = true;
                } else {
                    int STATUS_OK = 200;
                    int STATUS_NONE = 0;
                    int STATUS_NO_LOGIN = 507;
                    int STATUS_EMPTY = 404;
                    int STATUS_NOT_AUTHORIZED = 401;
                    (new Object[1])[0] = sharedParams.cacheId;
                    // Status rules apply only to a logged-in user with a cacheId other than 200 or
                    // 0. A cacheId of 200 or 0, or a logged-out user, makes backoff true at once.
                    if (sharedParams.cacheId != STATUS_OK && sharedParams.cacheId != STATUS_NONE && DorreraUser.isLoggedIn(tracker.context)) {
                        if (sharedParams.cacheId == STATUS_NO_LOGIN && sharedParams.lastUsed != 0L && sharedParams.attempts > 0) {
                            // Any one of three cases is enough. First: more than 12 attempts, far
                            // from the stored point, good accuracy and five minutes since
                            // lastUsed. Second: exactly one attempt, once attempts ×
                            // THIRTY_SECONDS has passed; with lastUsed at T, that is after T + 30
                            // s. Third: shouldRefreshKey says so.
                            backoff = sharedParams.attempts > 12 && SharedNetworksManager.isFarFromStored(location, sharedParams) && SharedNetworksManager.isAccuracyGood() && System.currentTimeMillis() > sharedParams.lastUsed + SharedNetworksManager.FIVE_MINUTES || sharedParams.attempts == 1 && System.currentTimeMillis() > sharedParams.lastUsed + (long)sharedParams.attempts * SharedNetworksManager.THIRTY_SECONDS || SharedNetworksManager.shouldRefreshKey(sharedParams, location);
                        } else if (sharedParams.cacheId == STATUS_EMPTY && sharedParams.stretchFactor != 0) {
                            // fileId is compared as a millisecond time: the lookup waits until
                            // backoffMillis(stretchFactor) after it, near the stored point, with
                            // good accuracy.
                            backoff = SharedNetworksManager.isNearStored(location, sharedParams) && SharedNetworksManager.isAccuracyGood() && System.currentTimeMillis() > sharedParams.fileId + SharedNetworksManager.backoffMillis(sharedParams.stretchFactor);
                        } else if (sharedParams.cacheId == STATUS_NOT_AUTHORIZED) {
                            // Status 401 waits six hours after fileId, whatever the location.
                            backoff = System.currentTimeMillis() > sharedParams.fileId + SharedNetworksManager.SIX_HOURS;
                        } else if (sharedParams.lastUsed != 0L && sharedParams.attempts > 0) {
                            // Any other status with a recorded use defers to shouldRefreshKey.
                            backoff = SharedNetworksManager.shouldRefreshKey(sharedParams, location);
                        } else {
                            // No recorded use yet: the params are written back with false, 1 and
                            // the current time. backoff stays false, so this run ends in
                            // onLookupSkipped.
                            ApiSharedPwdFind.saveParams(sharedParams.hash, sharedParams.fileId, sharedParams.salt, sharedParams.stretchFactor, sharedParams.mac, sharedParams.timestamp, sharedParams.cacheId, false, 1, System.currentTimeMillis(), tracker.context);
                        }
                    } else {
                        backoff = true;
                    }
                }

                boolean forceFilter = false;
                if (backoff) {
                    // Every case needs a non-null hash. Its coordinates replace the device's when
                    // any of these holds: the run is forced and away from the stored point; the
                    // run is away from it with stretchFactor set and backoffMillis passed since
                    // lastDownload; stretchFactor is 0 and cacheId is neither 404 nor 200; or
                    // cacheId is 506, away from the stored point, with stretchFactor set. All
                    // cases except the stretchFactor-0 one also need a location away from the
                    // stored point, and all need good accuracy.
                    if (sharedParams.hash != null && (forced && !SharedNetworksManager.isNearStored(location, sharedParams) && SharedNetworksManager.isAccuracyGood() || sharedParams.hash != null && !SharedNetworksManager.isNearStored(location, sharedParams) && SharedNetworksManager.isAccuracyGood() && sharedParams.stretchFactor != 0 && System.currentTimeMillis() > tracker.lastDownload + SharedNetworksManager.backoffMillis(sharedParams.stretchFactor) || sharedParams.hash != null && SharedNetworksManager.isAccuracyGood() && sharedParams.stretchFactor == 0 && sharedParams.cacheId != 404 && sharedParams.cacheId != 200 || sharedParams.cacheId == 506 && !SharedNetworksManager.isNearStored(location, sharedParams) && SharedNetworksManager.isAccuracyGood() && sharedParams.stretchFactor != 0)) {
                        // The hash must hold at least two numeric fields separated by ';', read as
                        // latitude and then longitude.
                        String[] bounds = sharedParams.hash.split(";");
                        latitude = Double.parseDouble(bounds[0]);
                        longitude = Double.parseDouble(bounds[1]);
                        forceFilter = false;
                    } else if (forced || sharedParams.hash == null && sharedParams.fileId == 0L && sharedParams.salt == null && sharedParams.stretchFactor == 0 || SharedNetworksManager.isNearStored(location, sharedParams) && SharedNetworksManager.isAccuracyGood() || sharedParams.stretchFactor != 0 && System.currentTimeMillis() > tracker.lastDownload + SharedNetworksManager.backoffMillis(sharedParams.stretchFactor) && SharedNetworksManager.isAccuracyGood()) {
                        // Integer division drops the remainder. With stretchFactor 250, 250 / 100
                        // = 2 and 2 × 15 = 30, so the filter is forced beyond a distance of 30 +
                        // 250 = 280. With 99 the margin is 0.
                        int fuzzyRadius = sharedParams.stretchFactor / 100 * 15;
                        forceFilter = SharedNetworksManager.computeDistance(location, sharedParams) > fuzzyRadius + sharedParams.stretchFactor;
                    } else {
                        // No case matched: the cached list is emptied and the lookup is cancelled.
                        tracker.sharedNetworks = Collections.emptyList();
                        backoff = false;
                    }
                }

                (new Object[1])[0] = backoff;
                (new Object[1])[0] = forceFilter;
                if (backoff) {
                    // The saved fileId goes to the request in its oldStretchFactor slot.
                    long oldStretchFactor = sharedParams.fileId;
                    long timestamp = System.currentTimeMillis();
                    SecureRandom sessionId = new SecureRandom();
                    String nonce;
                    if (DorreraUser.isLoggedIn(tracker.context)) {
                        // 130 random bits in base 32 give at most 26 characters. A logged-out user
                        // starts with an empty nonce.
                        nonce = (new BigInteger(130, sessionId)).toString(32);
                    } else {
                        nonce = "";
                    }

                    // When connected, the SSID and the absolute network id are appended, so the
                    // nonce also varies with the current connection.
                    if (ConnectionManager.getInstance(tracker.context).isConnected()) {
                        nonce = nonce + ConnectionManager.getInstance(tracker.context).getConnectedSsid() + Math.abs(ConnectionManager.getInstance(tracker.context).getConnectedNetworkId());
                    }

                    // A zero latitude or longitude sends nothing. refreshPending stays false and
                    // onLookupSkipped is not called.
                    if (latitude != 0.0D && longitude != 0.0D && timestamp != 0L) {
                        // Set before submitting, so later runs return at the first check while it
                        // stays true.
                        tracker.refreshPending = true;
                        String newMac = DorreraUser.isLoggedIn(tracker.context) ? DorreraUser.getCached(tracker.context).getToken() : null;
                        ApiSharedPwdFind agent = new ApiSharedPwdFind(tracker.context, newMac, timestamp, AppInfo.getAppVersion(false), nonce, String.valueOf(latitude), String.valueOf(longitude), oldStretchFactor, forceFilter);
                        // The manager is passed as the callback, and the returned handle is kept
                        // in its agent field.
                        tracker.agent = agent.submit(tracker);
                    }
                } else {
                    // Runs whenever backoff ended false, including the empty-list case above.
                    tracker.onLookupSkipped();
                }
            }

        }
    }
}
