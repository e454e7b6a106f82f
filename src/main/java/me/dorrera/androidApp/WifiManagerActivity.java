package me.dorrera.androidApp;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.data.NetworkStatus;
import me.dorrera.androidApp.data.SuggestedNetwork;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.NetworkStatus2;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.androidApp.util.AppUpdateDialog;
import me.dorrera.androidApp.util.BottomBanner;
import me.dorrera.androidApp.util.NetworkStatusCache;
import me.dorrera.androidApp.util.WifiUpdateManager;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.model.ConnectionEvent;

/**
 * The older app's home: the drawer's first section, with the list of nearby networks in its
 * sections. Opened by the drawer, by LoginActivity and OnboardingActivity after sign-in, and by
 * notifications and the watch (from_notification).
 */
public class WifiManagerActivity extends NavigationDrawerActivity implements NetworkListAdapter.Listener,
		WifiUpdateManager.UpdateListener {
	/** Request code of the location settings resolution (LocationSettingsCallback3). */
	static final int REQUEST_LOCATION_SETTINGS = 3423;
	private static final int REQUEST_LOCATION_PERMISSION = 3424;

	private final Handler handler = new Handler();
	/** Set by a user's request to turn location on; cleared once location settings are satisfied. */
	boolean locationRequested;
	/** True while the quit dialog is showing. */
	boolean backConfirmShown;
	FirebaseRemoteConfig remoteConfig;
	NetworkListAdapter listAdapter;
	RecyclerView networksList;
	View locationButton;
	GoogleApiClient googleApiClient;
	private BottomBanner bottomBanner;

	@Override
	protected int getCurrentSection() {
		return 0;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_manager);
		setupToolbar();
		trackScreen("wifi_manager");

		remoteConfig = FirebaseRemoteConfig.getInstance();
		remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

		networksList = (RecyclerView) findViewById(R.id.wifi_manager_list);
		networksList.setLayoutManager(new LinearLayoutManager(this));
		// Rows follow horizontal swipes through the list's touch listener.
		listAdapter = new NetworkListAdapter(this, remoteConfig, this, new SwipeTouchListener(networksList));
		networksList.setAdapter(listAdapter);
		remoteConfig.fetch().addOnSuccessListener(new FetchSuccessListener(this));

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The privacy banner shows until it is dismissed once.
		if (!preferences.getBoolean("show_tos", false)) {
			findViewById(R.id.banner_privacy).setVisibility(View.VISIBLE);
			findViewById(R.id.banner_privacy_dismiss).setOnClickListener(
					new BannerDismissClickListener(this, preferences));
		}

		final boolean loggedIn = DorreraUser.isLoggedIn(this);
		findViewById(R.id.wifi_manager_toolbar_user).setOnClickListener(new ToolbarClickListener(this,
				loggedIn, !preferences.getBoolean("pref_learned_login", false)));

		final BottomBanner.Builder bannerBuilder = BottomBanner.builder(this)
				.withRemoteConfig(remoteConfig, "wifi_manager_ad_show");
		bannerBuilder.placementId = "YOUR_AD_PLACEMENT_ID";
		bannerBuilder.analyticsId = "wifi_manager";
		bannerBuilder.listener = new WifiPaddingListener(this);
		bottomBanner = bannerBuilder.inflateInto((ViewStub) findViewById(R.id.wifi_manager_bottom_banner));
		bottomBanner.inflate();

		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(final Intent intent) {
		if (intent.getBooleanExtra("from_notification", false)) {
			trackEvent("notification_connected", "click", "wifi_manager");
		}
		// The share action of the connected notification goes on to the connect dialog with the
		// notification's connect_* extras.
		if (intent.getBooleanExtra("wifi_manager_open_and_share", false)) {
			intent.removeExtra("wifi_manager_open_and_share");
			final Intent connect = new Intent(this, ConnectDialogActivity.class);
			connect.putExtras(intent);
			startActivity(connect);
		}
		// Coming from the tutorial, the offline networks prompt follows once the list is shown.
		if (intent.getBooleanExtra("wifi_manager_fromtutorial", false)) {
			intent.removeExtra("wifi_manager_fromtutorial");
			handler.postDelayed(new ShowRunnable(this), 750);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		listAdapter.refreshSections();
		// The scanned networks come from WifiUpdateManager while the list is on screen.
		WifiUpdateManager.getInstance(this).addListener(this);
		WifiUpdateManager.getInstance(this).requestUpdate();
		showCaptiveLogin();
		AppUpdateDialog.checkForUpdates(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WifiUpdateManager.getInstance(this).removeListener(this);
	}

	@Override
	public final void onUpdate(final WifiUpdateManager.UpdateType type, final ConnectionEvent connection,
			final List<NetworkItem> networks) {
		listAdapter.updateNetworks(networks);
	}

	/** A captive current network gets a snackbar that opens its login. */
	private void showCaptiveLogin() {
		final NetworkItem current = NetworkItem.create(this,
				ConnectionManager.getInstance(this).getCurrentNetwork());
		// the status and portal address of its last test, as the list shows them
		final NetworkStatus tested = (current == null || current.bssid == null) ? null : NetworkStatusCache.lookupStatus(this, current);
		if (tested != null) {
			current.hash = tested.redirect;
			current.status = tested.state;
		}
		if (current != null && (current.status == NetworkStatus2.CAPTIVE_MANAGED
				|| current.status == NetworkStatus2.CAPTIVE_UNMANAGED)) {
			Snackbar.make(findViewById(R.id.main_content), R.string.manager_captive_login, Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.manager_captive_login_action, new LoginOrBrowserClickListener(this, current))
					.show();
		}
	}

	@Override
	public void onBackPressed() {
		if (isDrawerOpen()) {
			closeDrawer();
			return;
		}
		if (!backConfirmShown) {
			backConfirmShown = true;
			trackEvent("dialog_quit", "open", null);
			new MaterialDialog.Builder(this)
					.content(R.string.manager_quit_message)
					.positiveText(R.string.manager_quit)
					.negativeText(android.R.string.cancel)
					.onPositive(new QuitOkListener(this))
					.onNegative(new QuitCancelListener(this))
					.cancelListener(dialog -> backConfirmShown = false)
					.show();
		}
	}

	@Override
	public final void onItemEvent(final int viewType, final int event, final Object... extra) {
		// The network sections send (sectionName, item): 1 selects, 2 is a long click, 3 removes.
		if (extra.length >= 2 && extra[1] instanceof NetworkItem) {
			final String sectionName = (String) extra[0];
			final NetworkItem network = (NetworkItem) extra[1];
			switch (event) {
			case 1:
				onNetworkSelected(sectionName, network);
				break;
			case 2:
				showLongClickDialog(network);
				break;
			case 3:
				new MaterialDialog.Builder(this)
						.title(network.ssid)
						.content(R.string.manager_remove_message)
						.positiveText(R.string.manager_remove)
						.negativeText(android.R.string.cancel)
						.onPositive(new RemoveNetworkOkListener(this, network))
						.show();
				break;
			}
			return;
		}
		if (event == 12 && extra.length == 1 && extra[0] instanceof SuggestedNetwork) {
			showSuggestedDialog((SuggestedNetwork) extra[0]);
		} else if (viewType == 1 && event == 0) {
			// the location card's switch
			trackEvent("wifi_manager", "location_card", null);
			locationRequested = true;
			enableLocation();
		}
	}

	private void showLongClickDialog(final NetworkItem network) {
		trackEvent("dialog_longclick", "open", null);
		final MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
				.title(network.ssid)
				.neutralText(R.string.manager_network_settings)
				.onNeutral(new SettingsNetworkListener(this, network));
		// Only a saved network can be forgotten.
		if (network.remembered) {
			builder.positiveText(android.R.string.ok)
					.onPositive(new LongClickOkListener(this))
					.negativeText(R.string.manager_remove)
					.onNegative(new LongClickRemoveListener(this, network));
		} else {
			builder.positiveText(android.R.string.ok)
					.onPositive(new LongClickOkListener2(this));
		}
		builder.show();
	}

	private void showSuggestedDialog(final SuggestedNetwork network) {
		trackEvent("dialog_suggested", "open", null);
		new MaterialDialog.Builder(this)
				.title(network.ssid)
				.content(network.address == null ? "" : network.address)
				.positiveText(android.R.string.ok)
				.onPositive(new SuggestedOkListener(this))
				.negativeText(android.R.string.cancel)
				.onNegative(new SuggestedCancelListener(this))
				.neutralText(R.string.manager_suggested_directions)
				.onNeutral(new SuggestedDirectionsListener(this, network))
				.show();
	}

	/** Opens the map on a suggested network's place. */
	final void showSuggestedOnMap(final SuggestedNetwork network) {
		final Intent intent = new Intent(this, MapActivity.class);
		if (network.location != null) {
			intent.putExtra("map_lmac", network.ssid);
			intent.putExtra("map_llat", network.location.latitude);
			intent.putExtra("map_llng", network.location.longitude);
		}
		startActivity(intent);
	}

	/** A network picked in a section (or from its settings) opens the connect dialog for it. */
	final void onNetworkSelected(final String origin, final NetworkItem network) {
		trackEvent("wifi_manager", "select_network", origin);
		final Intent intent = new Intent(this, ConnectDialogActivity.class);
		intent.putExtra("connect_scn", origin);
		intent.putExtra("connect_ssid", network.ssid);
		intent.putExtra("connect_sec", network.security.securityType.ordinal());
		startActivity(intent);
	}

	/** Shows the network the device is on. */
	final void connectCurrentNetwork() {
		trackEvent("wifi_manager", "current_network", null);
		startActivity(new Intent(this, ResultActivity.class));
	}

	/** The current network is disconnected after a confirmation; any other one is forgotten. */
	final void disconnectNetwork(final NetworkItem network) {
		if (network.current) {
			new MaterialDialog.Builder(this)
					.title(network.ssid)
					.content(R.string.manager_disconnect_message)
					.positiveText(R.string.manager_disconnect)
					.negativeText(android.R.string.cancel)
					.onPositive(new NetworkDisconnectConfirmListener(this))
					.show();
		} else {
			forgetNetwork(network, true);
		}
	}

	/** Removes the network's saved configuration; refresh redraws the list afterwards. */
	final void forgetNetwork(final NetworkItem network, final boolean refresh) {
		final ConnectionManager connectionManager = ConnectionManager.getInstance(this);
		if (network.networkId != -1) {
			connectionManager.getWifiManager().removeNetwork(network.networkId);
		}
		if (refresh) {
			listAdapter.refreshSections();
		}
	}

	/**
	 * With show true, offers offline networks: with location off the dialog asks to turn it on
	 * first, with location on the offline cities open. With show false the offer is declined.
	 */
	final void scheduleOfflineNetwork(final boolean show) {
		if (!show) {
			trackEvent("dialog_schedule_offline", "no", null);
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putBoolean("pref_schedule_offline_declined", true).apply();
			return;
		}
		if (LocationTracker.isLocationEnabled()) {
			startActivity(new Intent(this, OfflineCitiesActivity.class));
			return;
		}
		trackEvent("dialog_schedule_offline", "open", null);
		final MaterialDialog dialog = new MaterialDialog.Builder(this)
				.title(R.string.manager_offline_title)
				.customView(R.layout.dialog_schedule_offline, false)
				.negativeText(R.string.manager_offline_no)
				.onNegative(new NoConfirmListener(this))
				.cancelListener(new ScheduleOfflineCancelListener(this))
				.build();
		locationButton = dialog.getCustomView().findViewById(R.id.schedule_offline_location);
		locationButton.setOnClickListener(new EnableLocationClickListener(this));
		dialog.show();
	}

	/**
	 * Asks for the location permission, then checks the location settings; the result goes to
	 * LocationSettingsCallback3.
	 */
	final void enableLocation() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_LOCATION_PERMISSION);
			return;
		}
		if (locationButton != null) {
			locationButton.setClickable(false);
		}
		googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
		googleApiClient.connect();
		final LocationSettingsRequest request = new LocationSettingsRequest.Builder()
				.addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY))
				.build();
		LocationServices.SettingsApi.checkLocationSettings(googleApiClient, request)
				.setResultCallback(new LocationSettingsCallback3(this));
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
			@NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_LOCATION_PERMISSION) {
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			handler.post(this::enableLocation);
		} else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			// Denied for good: only the app's system settings can grant it now.
			new MaterialDialog.Builder(this)
					.content(R.string.manager_location_permission)
					.positiveText(R.string.manager_open_settings)
					.negativeText(android.R.string.cancel)
					.onPositive(new AppSettingsOpenListener(this))
					.show();
		} else {
			handler.post(new CallbackRunnable(this));
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_LOCATION_SETTINGS) {
			if (resultCode == RESULT_OK && locationRequested) {
				locationRequested = false;
				LocationTracker.start(this);
				handler.postDelayed(new ShowDelayedRunnable(this), 750);
			}
			setupDrawer();
		}
	}

	/** Re-reads the list after the location state changed. */
	final void setupDrawer() {
		if (locationButton != null) {
			locationButton.setClickable(true);
		}
		listAdapter.refreshSections();
	}
}
