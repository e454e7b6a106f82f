/*
 * Lists the cached offline cities and drives adding, updating and removing them. Adding a city
 * starts at the floating button, which opens a city picker. The picked city, or coordinates saved
 * for a notification, is reverse-geocoded and checked against stored cities for duplicates. It is
 * then handed to OfflineCityManager for a size estimate, and onRequestReady shows a confirm dialog
 * that leads to startDownload. A single progress dialog opened by resetUserState and closed by
 * updateProfileTip spans the wait between these steps. Manager events received while the activity
 * is resumed rebuild the list through setupDrawer.
 */
package me.dorrera.androidApp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.data.WimapStoredCity;
import me.dorrera.androidApp.offline.OfflineCityManager;
import me.dorrera.androidApp.requests.ApiGoogleMapsReverseGeocode;
import me.dorrera.androidApp.requests.data.GoogleReverseGeocode;
import me.dorrera.androidApp.requests.data.Image500px;
import me.dorrera.androidApp.requests.data.PanoramioImage;
import me.dorrera.androidApp.requests.data.DorreraPartialGeocode;
import me.dorrera.androidApp.util.BottomBanner;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.processing.CacheLocation;
import me.dorrera.util.StringUtils;
import timber.log.Timber;

public class OfflineCitiesActivity extends NavigationDrawerActivity implements
	View.OnClickListener, ApiResultCallback, OfflineCityManager.RequestCallback, OfflineCityManager.OfflineListener,
	OfflineCitiesAdapter.OfflineCityClickCallback {

	/**
	 * Defaults are loaded in onCreate and a fetch runs on every resume; the bottom banner reads
	 * its show flag from here.
	 */
	FirebaseRemoteConfig remoteConfig;

	private BottomBanner adBanner;
	private CoordinatorLayout coordinator;
	private RecyclerView recyclerView;
	private ViewGroup emptyView;
	private FloatingActionButton fab;
	private OfflineCitiesAdapter adapter;
	/**
	 * Token of the latest reverse-geocode request; onResult ignores results that do not match it,
	 * so only the newest request is acted on.
	 */
	private RequestToken geocodeRequest;
	/**
	 * Never reset to null once created, so after the first resetUserState onRequestReady always
	 * passes its null check.
	 */
	ProgressDialog progressDialog;
	/**
	 * Download held back while the user logs in; onActivityResult enqueues it and clears it.
	 */
	public OfflineCityManager.DownloadRequest pendingDownload;

	/**
	 * Set by onCityUpdate from the city being refreshed.
	 */
	PanoramioImage panoramioImage;
	Image500px image500px;

	/**
	 * City popped from the search history in onActivityResult; used for the duplicate check by
	 * geoname id and for the bounds error message.
	 */
	private DorreraPartialGeocode searchResult;
	/**
	 * Kept from the last intent that had one, since handleIntent only overwrites it when the
	 * intent is non-null.
	 */
	private boolean fromNotification;

	/**
	 * Chooses a unit by size and divides with integer division, grouping digits for the default
	 * locale. Negatives are clamped to 0. For example, 2,500,000 tiles uses the million plural
	 * with "2", 75,000 uses the thousand plural with "75", and exactly 60,000 falls through to the
	 * plain string as "60,000".
	 */
	public static String formatCardCount(Resources res, int tiles) {
		if (tiles < 0) tiles = 0;
		return tiles > 1000 * 1000 * 1000 ?
			res.getQuantityString(R.plurals.offline_card_count_million, tiles / 1000000,
				String.format(Locale.getDefault(),"%,d",tiles / 1000000))
			: tiles > 1000* 1000 ?
			res.getQuantityString(R.plurals.offline_card_count_million, tiles / 1000000,
				String.format(Locale.getDefault(),"%,d",tiles / 1000000))
			: tiles > 60 * 1000 ?
			res.getQuantityString(R.plurals.offline_card_count_thousand, tiles / 1000,
				String.format(Locale.getDefault(), "%,d", tiles / 1000))
			: res.getString(R.string.offline_card_count,
				String.format(Locale.getDefault(), "%,d", tiles));
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			fromNotification = intent.getBooleanExtra("from_notification", false);
		}
		// The coordinates default to 0 when absent. They are removed along with the dismissal flag
		// so that a later intent cannot replay the same location.
		if (fromNotification) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
				OfflineCityManager.getInstance(this).appContext);
			float lat = prefs.getFloat("offline_scheduled_lat", 0f), lng = prefs.getFloat("offline_scheduled_lng", 0f);
			prefs.edit()
				.remove("offline_scheduled_lat").remove("offline_scheduled_lng")
				.remove("offline_scheduled_notification_dismissed").apply();

			Geolocation location = Geolocation.of(lat, lng);
			// Shows the wait dialog before the asynchronous reverse geocode; onResult answers the
			// request.
			resetUserState();
			geocodeRequest = new ApiGoogleMapsReverseGeocode(location).submit(this);
		}
	}

	@SuppressLint("InflateParams")
	private void resetUserState() {
		// Reuses a dialog that is still showing so repeated calls don't stack dialogs; otherwise a
		// new cancelable one is built.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.offline_computing_download_size));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new OfflineCancelDismissListener(this));
			// show() can throw when the activity window is no longer valid; the error is only
			// logged.
			try {
				progressDialog.show();
			} catch (Exception ex) {
				Timber.e(ex, "progress dialog leaked window");
			}
		}
	}

	@Override public final void onResult(final ApiResult result) {
		if (RequestManager.matches(geocodeRequest, result)) {
			// On failure the dialog is closed, and a toast names the city only when the request
			// came from the picker.
			if (result.isFailed()) {
				updateProfileTip();

				if (searchResult != null) {
					CharSequence txt = getString(R.string.offline_error_city_bounds, searchResult.getName());
					Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_SHORT).show();
				}
			} else {
				GoogleReverseGeocode data = (GoogleReverseGeocode) result.getData();

				WimapStoredCity existing = OfflineCityManager.getInstance(this).findCity(data.placeId);
				// The city is looked up by place id first, then by the picked city's geoname id;
				// the second lookup is skipped for notification requests.
				if (existing == null && !fromNotification) existing = OfflineCityManager.getInstance(this).findCity(searchResult.getGeonameId());
				if (existing == null) {
					// Estimation continues in the manager, which calls back onRequestReady on this
					// activity.
					OfflineCityManager.getInstance(this).enqueueGeocode(data, this);
				} else {
					updateProfileTip();

					CharSequence txt = getString(R.string.offline_error_duplicate, existing.name);
					Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override public final void onStarted() {
		OfflineCitiesAdapter adapter = this.adapter;
		// refresh the first row while a download is running
		if (OfflineCityManager.getInstance(adapter.context).current != null) {
			adapter.notifyItemChanged(0);
		}
	}

	@Override public final void onStopped() {
		setupDrawer();
	}

	@Override public final void onCityClick(WimapStoredCity city) {
		Intent intent = new Intent(OfflineCitiesActivity.this, MapActivity.class);
		intent.putExtra("map_offlineid", city.cityId);
		trackEvent("offline_networks", "click_city", city.name);
		startActivity(intent);
	}

	@Override public final void onRequestReady(OfflineCityManager.DownloadRequest request) {
		if (progressDialog != null) {
			updateProfileTip();

			// An unestimated size gives a count error. An estimate with zero tiles means no
			// networks, so no dialog is shown.
			if (request.sizeEstimated) {
				if (request.tilesDone == 0) {
					CharSequence txt = getString(R.string.offline_error_no_networks, request.cityName);
					Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_SHORT).show();
				} else {
					@SuppressLint("InflateParams") final View dialogView =
						getLayoutInflater().inflate(R.layout.dialog_offline_download, null, false);
					((TextView) dialogView.findViewById(R.id.offline_title)).setText(request.cityName);
					((TextView) dialogView.findViewById(R.id.offline_size)).setText(
						StringUtils.formatBytes(request.totalBytes()));
					// Requests above 2,097,152 bytes (2 MiB) start with the Wi-Fi-only box
					// checked; the user can still uncheck it.
					if (request.totalBytes() > 2097152) {
						((CheckBox) dialogView.findViewById(R.id.offline_wifi)).setChecked(true);
					}

					new MaterialDialog.Builder(this).customView(dialogView, false)
						.positiveText(android.R.string.ok).negativeText(android.R.string.cancel).autoDismiss(true).cancelable(true)
						.onPositive(new OfflineCityActionDialogListener(this, request, dialogView)).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.offline_error_count, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressWarnings("ConstantConditions")
	final void startDownload(OfflineCityManager.DownloadRequest request, @SuppressLint("InflateParams") View dialogView) {
		// A logged-out user is sent to log in. The stored request is later enqueued from
		// onActivityResult with the Wi-Fi flag forced to true, whatever the checkbox said.
		if (!DorreraUser.isLoggedIn(getApplicationContext())) {
			pendingDownload = request;
			startLogin();
		} else {
			boolean checked = ((CheckBox) dialogView.findViewById(R.id.offline_wifi)).isChecked();
			// enqueue reports whether the download began immediately, which picks the "started" or
			// "enqueued" message below.
			boolean started = OfflineCityManager.getInstance(this).enqueue(checked, request);
			// When Wi-Fi only is checked and the device is not on Wi-Fi, the message says the
			// download will start on Wi-Fi instead.
			if (checked && !ConnectionManager.getInstance(this).isOnWifi()) {
				Toast.makeText(getApplicationContext(), R.string.offline_download_start_on_wifi, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), started ?
					getString(R.string.offline_download_start) : getString(R.string.offline_download_enqueued), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressLint("InflateParams")
	@Override public final void showImageCredits(Image500px photo) {
		// The photo's url and username are appended to the site root to build the links in the
		// credit text.
		String text = getString(R.string.manager_dialog_500px, "https://500px.com" + photo.url,
			photo.name, photo.description, "https://500px.com/" + photo.username, photo.fullname);

		TextView view = (TextView) LayoutInflater.from(this).inflate(R.layout.dialog_500px, null, false);
		// Html.fromHtml turns the formatted resource into spans, and LinkMovementMethod makes its
		// links clickable.
		view.setText(Html.fromHtml(text));
		view.setMovementMethod(LinkMovementMethod.getInstance());
		new MaterialDialog.Builder(this).customView(view, false).cancelable(true).positiveText(android.R.string.ok).show();
	}

	@SuppressLint("InflateParams")
	@Override public final void showImageCredits(PanoramioImage photo) {
		// PanoramioImage keeps the owner's page to itself, so the owner's name links to the photo's
		// page.
		String text = getResources().getString(R.string.manager_dialog_panoramio, photo.photoUrl, photo.title,
			photo.photoUrl, photo.owner);

		TextView view = (TextView) LayoutInflater.from(this).inflate(R.layout.dialog_panoramio, null, false);
		view.setText(Html.fromHtml(text));
		view.setMovementMethod(LinkMovementMethod.getInstance());
		new MaterialDialog.Builder(this).customView(view, false).cancelable(true).positiveText(android.R.string.ok).show();
	}

	@Override public final void onFinished(boolean noop) {
		setupDrawer();
	}

	@Override public final void onCityUpdate(final WimapStoredCity city) {
		trackEvent("offline_networks", "click", "update");
		// A completed city, or one with a negative size, is re-estimated from its stored id,
		// bounds and location. Any other city goes back to the manager's failed-item queue without
		// a network check.
		if (city.completed || city.sizeBytes < 0) {
			if (ConnectionManager.getInstance(this).isConnected()) {
				panoramioImage = city.panoramioImage;
				image500px = city.image;

				// Opens the wait dialog that onRequestReady later closes through updateProfileTip.
				resetUserState();
				new OfflineCityManager.DownloadRequest(this, city.cityId, city.name, city.bounds, city.location,
					new OfflineDownloadCallback2(this)).prepare();
			} else {
				Toast.makeText(getApplicationContext(), R.string.offline_error_offline, Toast.LENGTH_SHORT).show();
			}
		} else {
			OfflineCityManager.getInstance(this).returnFailedToQueue(city);
		}
	}

	@Override public final void onCityRemove(final WimapStoredCity city) {
		trackEvent("dialog_remove", "open", null);
		// Removal only happens in the positive-button listener; cancel has its own listener.
		new MaterialDialog.Builder(this).title(getString(R.string.offline_remove_city_title, city.name))
			.cancelable(true).negativeText(android.R.string.cancel).positiveText(android.R.string.yes)
			.onPositive(new OfflineCityRemoveDialogListener(this, city))
			.onNegative(new OfflineCityRemoveCancelListener(this)).show();
	}

	@Override protected final int getCurrentSection() {
		return 4;
	}

	@Override public void onClick(View view) {
		//noinspection ConstantConditions
		switch (view.getId()) {
			case R.id.main_fab:
				// Adding is refused while the manager has a current city, and a snackbar names it.
				WimapStoredCity currentCity = OfflineCityManager.getInstance(OfflineCitiesActivity.this).currentCity;
				if (currentCity != null) {
					CharSequence txt = getString(R.string.offline_error_removal_in_progress, currentCity.name);
					Snackbar.make(coordinator, txt, Snackbar.LENGTH_LONG).show();
				} else {
					trackEvent("offline_networks", "click", "add");

					if (ConnectionManager.getInstance(this).isConnected()) {
						Intent pickerCity = new Intent(OfflineCitiesActivity.this, PickerCityActivity.class);
						pickerCity.putExtra("picker_city_theme",
							R.style.AppTheme_NoActionBar_Orange_WhiteBackground);
						// The picked city comes back in onActivityResult under this same request
						// code.
						startActivityForResult(pickerCity, 3392);
					} else {
						Snackbar.make(coordinator, R.string.offline_error_offline, Snackbar.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		trackScreen("offline_networks");
		setContentView(R.layout.activity_offline);
		setupToolbar();

		overridePendingTransition(0, 0);

		this.remoteConfig = FirebaseRemoteConfig.getInstance();
		this.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

		coordinator = (CoordinatorLayout) findViewById(R.id.main_content);
		recyclerView = (RecyclerView) findViewById(R.id.offline_list);
		emptyView = (ViewGroup) findViewById(R.id.offline_empty);
		fab = (FloatingActionButton) findViewById(R.id.main_fab);
		BottomBanner.Builder bannerBuilder = BottomBanner.builder(this)
			.withRemoteConfig(this.remoteConfig, "offline_ad_show");
		bannerBuilder.placementId = "YOUR_AD_PLACEMENT_ID";
		bannerBuilder.analyticsId = "offline_networks";
		adBanner = bannerBuilder.inflateInto((ViewStub) findViewById(R.id.offline_bottom_banner));

		// Both the list and the empty view start hidden; setupDrawer, run from onResume, decides
		// which one to show.
		recyclerView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		fab.setOnClickListener(this);

		adapter = new OfflineCitiesAdapter(recyclerView);
		// Stable ids let the animator match rows across the full list refreshes posted by
		// setupDrawer.
		adapter.setHasStableIds(true);
		adapter.listener = this;

		@SuppressLint("InflateParams")
		LinearLayoutManager layout = new LinearLayoutManager(this);
		layout.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layout);
		recyclerView.setHasFixedSize(true);

		DefaultItemAnimator animator = new DefaultItemAnimator();
		// Without change animations, the frequent notifyItemChanged calls from onStarted don't
		// cross-fade the row.
		animator.setSupportsChangeAnimations(false);
		recyclerView.setItemAnimator(animator);
		recyclerView.setAdapter(adapter);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Set once a scroll starts after the ad has loaded and never cleared, so later
			// downward scrolls hide the banner and upward scrolls cancel the hide.
			private boolean userMoved;

			@Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState != RecyclerView.SCROLL_STATE_IDLE && adBanner.adLoaded) this.userMoved = true;
			}

			@Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (dy > 0) {
					if (userMoved) {
						adBanner.hide();
					}
				} else if (dy < 0) {
					adBanner.cancelHide();
				}
			}
		});

		// Only a fresh launch handles the intent, so a recreated activity does not repeat the
		// notification flow.
		if (savedInstanceState == null) handleIntent(getIntent());
	}

	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes a download that startDownload held back behind the login step.
		if (requestCode == 22644 && resultCode == RESULT_OK
			&& pendingDownload != null) {
			OfflineCityManager.getInstance(this).enqueue(true, pendingDownload);
			pendingDownload = null;
		}
		if (requestCode == 3392 && resultCode == RESULT_OK) {
			// The picker leaves its choice as the last entry in the city search history;
			// removeLast pops it, and a null result ends the flow.
			searchResult = (DorreraPartialGeocode) CacheManager.getInstance(this).getStore(DorreraPartialGeocode.class)
				.setFile(CacheLocation.DATA, "city_search_history").removeLast();

			if (searchResult != null) {
				resetUserState();
				Geolocation loc = Geolocation.of(searchResult.getLatitude(), searchResult.getLongitude());
				geocodeRequest = new ApiGoogleMapsReverseGeocode(loc).submit(this);
			}
		}
	}

	@Override protected void onResume() {
		super.onResume();
		// The listener is held only between resume and pause; setupDrawer then rebuilds the list
		// to pick up any changes made while paused.
		OfflineCityManager.getInstance(this).addListener((OfflineCityManager.OfflineListener) this);
		setupDrawer();
	}

	@Override protected void onPause() {
		super.onPause();
		OfflineCityManager.getInstance(this).removeListener(this);
	}

	@Override protected void onStart() {
		super.onStart();
		adBanner.inflate();
	}

	@Override protected void onPostResume() {
		super.onPostResume();
		// Remote config is refetched on each resume. Failures are only logged, and throttling gets
		// its own log line.
		remoteConfig.fetch().addOnSuccessListener(new OfflineFetchListener(this))
			.addOnFailureListener((e) -> {
				Timber.e(e, "remote configs update failure: %s", e.getMessage());
				if (e instanceof FirebaseRemoteConfigFetchThrottledException) {
					Timber.e("remote configs failed due to throttling");
				}
			});
	}

	final void setupDrawer() {
		// Reads every stored city, with Integer.MAX_VALUE as the limit, then drops those flagged
		// deleted before choosing the list or the empty view.
		List<WimapStoredCity> cities = CacheManager.getInstance(this)
			.getStore(WimapStoredCity.class)
			.takeFirst(Integer.MAX_VALUE);

		Iterator<WimapStoredCity> iter = cities.iterator();
		while (iter.hasNext()) if (iter.next().deleted) iter.remove();

		if (cities.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			adBanner.hide();
		} else {
			// The refresh is posted to the adapter's handler rather than applied inline.
			adapter.handler.post(new CityListRefresher(adapter));
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			adBanner.cancelHide();
		}
		// The button is shown in both branches so a city can always be added.
		fab.show();
	}

	final void updateProfileTip() {
		// Dismissal can throw when the window is gone; the error is logged and the dialog
		// reference is kept.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception x) {
				Timber.e(x, "exception closing dialog");
			}
		}
	}
}
