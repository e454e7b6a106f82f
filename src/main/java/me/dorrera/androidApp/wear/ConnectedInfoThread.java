/*
 * The thread's run() does all lookups on its own thread, using the ApiResult each
 * RequestManager.enqueue call returns, then connects a GoogleApiClient only when it has a rating
 * or a background to send. The rating is taken from the first of these that gives one: a cached
 * WimapRating for the bssid, the server's rating check for a logged-in user, and then the network
 * record from the find-mac request. The photo is taken from the first of these that gives a URL:
 * the network's Facebook cover, the user's own Foursquare bind, and then the network's Foursquare
 * bind. The fields rating, network and background are written in run() and read later by the
 * onConnected callback.
 */
package me.dorrera.androidApp.wear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import logging.Logger;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiFacebookPageInfo;
import me.dorrera.androidApp.requests.ApiFoursquareVenues;
import me.dorrera.androidApp.requests.ApiWimapFindMac;
import me.dorrera.androidApp.requests.ApiWimapFoursquareCheck;
import me.dorrera.androidApp.requests.ApiWimapRatingCheck;
import me.dorrera.androidApp.requests.data.FacebookPageInfo;
import me.dorrera.androidApp.requests.data.FoursquareVenue;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.androidApp.requests.data.WimapNetworkFoursquareBind;
import me.dorrera.androidApp.requests.data.WimapRating;
import me.dorrera.androidApp.requests.data.WimapVenueBind;
import me.dorrera.androidApp.system.AnalyticsTracker2;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.ColorUtils;
import me.dorrera.transform.DesaturateTransformation;

/**
 * Collects a rating and a tinted background photo for the connected network and sends them to the
 * watch on /dorrera/h/connected/info. run() connects, onConnected puts the item, and onResult
 * disconnects.
 */
public final class ConnectedInfoThread extends Thread implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback {
	/**
	 * Built only in run() when there is something to send, so it stays null otherwise; onResult
	 * disconnects it once the put completes.
	 */
	private GoogleApiClient client;
	private final Context context;

	private final String ssid;
	private final String bssid;

	/**
	 * A value of -1 means no rating was found; run() sends to the watch only if the rating is at
	 * least 0 or a background exists.
	 */
	private float rating = -1;
	private WimapNetwork network;
	private Asset background;

	public ConnectedInfoThread(Context context, String ssid, String bssid) {
		if (context == null) throw new NullPointerException();
		if (ssid == null) throw new NullPointerException();
		if (bssid == null) throw new NullPointerException();

		this.context = context;
		this.ssid = ssid;
		// The bssid is kept in dashed form, and that form is what goes into every request, the
		// analytics event and the data map.
		this.bssid = NetworkUtils.toDashedBssid(bssid);
	}

	@Override
	public void onConnected(Bundle bundle) {
		PutDataMapRequest request = PutDataMapRequest.create("/dorrera/h/connected/info");
		DataMap data = request.getDataMap();

		data.putString("ssid", ssid);
		data.putString("bssid", bssid);

		// Either value may be missing here: the rating is -1 when only a background was found, and
		// the background is null when only a rating was found.
		data.putFloat("rati", rating);
		data.putAsset("bagr", background);

		// The changing timestamp makes each put differ from the last one, so the Data Layer treats
		// it as new data even when the network and rating repeat.
		data.putLong("t", System.nanoTime());

		// Passing this as the callback routes the put's outcome to onResult, which ends the
		// connection.
		Wearable.DataApi.putDataItem(client, request.asPutDataRequest()).setResultCallback(this);
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Logger.e("Google Api Client connection failed %s", connectionResult);
	}

	@Override
	public void onResult(Result result) {
		Status status = ((DataApi.DataItemResult) result).getStatus();

		if (!status.isSuccess()) {
			Logger.e("error sending connected info to wearable %s", status);
		}

		// Disconnects whether or not the put succeeded, so each thread's client is used for a
		// single put.
		client.disconnect();
	}

	/**
	 * Each call to accept records any rating whose mac equals the bssid, so a later match
	 * overwrites an earlier one; because matchedRating stays set, accept returns true for that
	 * item and every item after it.
	 */
	private final class RatingMatcher implements IndexedFilter {
		WimapRating matchedRating;
		private final String bssid;

		public RatingMatcher(String bssid) {
			this.bssid = bssid;
		}

		@Override
		public boolean accept(int index, Cacheable cacheable) {
			WimapRating rating = (WimapRating) cacheable;
			if (rating.mac.equals(bssid)) {
				matchedRating = rating;
			}

			return matchedRating != null;
		}
	}

	/**
	 * Returns the URL of the venue's first photo at 600 by 400, or null when the venue request
	 * fails or the venue has no photos.
	 */
	private static String fetchPhotoUrl(String id) {
		final ApiFoursquareVenues request = new ApiFoursquareVenues(id);
		final ApiResult result = RequestManager.getInstance().enqueue(request);

		if (result.success) {
			final FoursquareVenue venue = (FoursquareVenue) result.getData();

			if (!venue.photos.isEmpty()) {
				final FoursquareVenue.FoursquarePhoto photo = venue.photos.get(0);
				return photo.buildUrl(600, 400);
			}
		}

		return null;
	}

	@Override
	public void run() {
		AnalyticsTracker2.getInstance(context).sendEvent("wear_connected_notification", "wear_connected_notification", "ask_info", bssid, 0);

		final RatingMatcher matcher = new RatingMatcher(NetworkUtils.toDashedBssid(bssid));
		// matchedRating is read right after this call, so any match has to be recorded while the
		// store applies the filter here.
		CacheManager.getInstance(context).getStore(WimapRating.class).setIndexFilter(matcher).removeLast();

		// A cached rating takes priority; the server check runs only when there is no cached match
		// and a user is logged in.
		if (matcher.matchedRating != null) {
			rating = matcher.matchedRating.rating;
		} else if (DorreraUser.isLoggedIn(context)) {
			final ApiWimapRatingCheck ratingCheck = new ApiWimapRatingCheck(DorreraUser.getCached(context).cacheKey(), bssid);
			final ApiResult result = RequestManager.getInstance().enqueue(ratingCheck);

			if (result.success) {
				final List<WimapRating> ratings = (List<WimapRating>) result.getData();

				// Only the first rating in the server's list is used; an empty list leaves the
				// rating at -1.
				if (!ratings.isEmpty()) {
					rating = ratings.get(0).rating;
				}
			}
		}

		final ApiWimapFindMac networkCheck = new ApiWimapFindMac(bssid);
		ApiResult networkCheckResult = RequestManager.getInstance().enqueue(networkCheck);

		if (networkCheckResult.success) {
			network = (WimapNetwork) networkCheckResult.getData();

			// Any rating of 0 or less counts as missing here, so a cached rating of 0 is replaced
			// by the network's own rating, while -1 is replaced as well.
			if (rating <= 0 && network != null) {
				rating = network.rating;
			}
		}

		// Each later photo source is tried only while photoUrl is still null.
		String photoUrl = null;

		// Check facebook cover photo
		if (network != null && network.facebookPageId != null) {
			final String fbPageId = network.facebookPageId;

			final ApiFacebookPageInfo fbReq = new ApiFacebookPageInfo(fbPageId);
			final ApiResult fbResult = RequestManager.getInstance().enqueue(fbReq);

			if (fbResult.success) {
				final FacebookPageInfo info = (FacebookPageInfo) fbResult.getData();
				photoUrl = info.coverSource;
			}
		}

		// check dorrera foursquare binds for the current user
		boolean bindChecked = false;

		// Skipped once a Facebook cover URL was found.
		if (photoUrl == null && DorreraUser.isLoggedIn(context)) {
			final ApiWimapFoursquareCheck bindsRequest = new ApiWimapFoursquareCheck(DorreraUser.getCached(context), bssid);
			final ApiResult bindsResult = RequestManager.getInstance().enqueue(bindsRequest);

			if (bindsResult.success) {
				final List<WimapVenueBind> venueBinds = (List<WimapVenueBind>) bindsResult.getData();

				if (!venueBinds.isEmpty()) {
					photoUrl = fetchPhotoUrl(venueBinds.get(0).foursquareId);

					// bindChecked is set only when the user has a bind, and it then blocks the
					// network-bind fallback even if fetchPhotoUrl returned null for that venue.
					bindChecked = true;
				}
			}
		}

		// no user bind found: fall back to the photo of the network's foursquare venue
		if (!bindChecked && photoUrl == null && network != null) {
			final WimapNetworkFoursquareBind bind = network.foursquareBind;
			if (bind != null) photoUrl = fetchPhotoUrl(bind.id);
		}

		if (photoUrl != null) {
			downloadBackground(photoUrl);
		}

		// If the rating is still -1 and no background was built, no client is created and nothing
		// reaches the watch. A rating of 0 counts as present here, although it counted as missing
		// above.
		if (rating >= 0 || background != null) {
			client = new GoogleApiClient.Builder(context).addConnectionCallbacks(this).
					addOnConnectionFailedListener(this).addApi(Wearable.API).build();

			client.connect();
		}
	}

	private void downloadBackground(String photoUrl) {
		// The app's green color with alpha 221 out of 255, so the tint is mostly opaque and lets
		// some of the photo show through.
		final int tint = ColorUtils.withAlpha(ContextCompat.getColor(context, R.color.dorrera_green), 221);

		final Transformation transform = new Transformation() {
			@Override
			public final Bitmap transform(Bitmap source) {
				// Draws the source through a SRC_OVER color filter, which lays the tint color over
				// every pixel of the copy.
				Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(result);
				Paint paint = new Paint();
				paint.setFilterBitmap(false);
				paint.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_OVER));
				canvas.drawBitmap(source, 0, 0, paint);

				// Picasso expects a transformation that returns a new bitmap to recycle its
				// source.
				if (source != result) source.recycle();

				return result;
			}

			@Override
			public String key() {
				// The key includes the tint, so images tinted with different colors are cached
				// apart.
				return "ct" + tint;
			}
		};

		// The photo is desaturated first, and the green tint is applied to the greyscale result.
		final List<Transformation> transforms = Arrays.asList(new DesaturateTransformation(), transform);

		try {
			// Picasso's get() loads synchronously and blocks this thread until the image is ready
			// or fails.
			Bitmap bitmap = Picasso.with(context)
								.load(photoUrl)
								.transform(transforms)
								.get();

			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			Asset asset = Asset.createFromBytes(stream.toByteArray());

			this.background = asset;

		} catch (IOException e) {
			// On a failed download the background stays null, and the data is sent only if a
			// rating was found.
			Logger.e(e, "background download error");
		}
	}
}
