package me.dorrera.androidApp;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;
import java.util.List;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.requests.data.MyVenue;
import me.dorrera.androidApp.requests.data.SharedNetworkSimple;
import me.dorrera.connection.ConnectionManager;

/**
 * The drawer's "my networks" section: the venues the user manages (signed in through
 * MyLoginActivity) followed by the networks whose keys the user shared. A tap opens a venue's
 * dashboard, a long press offers to remove the venue or the shared key, and the fab adds a venue.
 */
public class MyNetworksActivity extends NavigationDrawerActivity
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/** Request code of the venue sign-in started by the fab. */
	private static final int REQUEST_MY_LOGIN = 3883;

	CoordinatorLayout coordinatorLayout;
	FirebaseRemoteConfig remoteConfig;
	FloatingActionButton fab;
	private MyNetworksAdapter adapter;
	private View emptyView;

	/** Whether a cached venue is the one with the given id; RemoveVenueDialogListener drops those. */
	static boolean matchesVenueName(final String venueId, final MyVenue candidate) {
		return venueId.equals(candidate.venueId);
	}

	@Override
	protected int getCurrentSection() {
		return 3;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_networks);
		setupToolbar();
		trackScreen("my_networks");

		remoteConfig = FirebaseRemoteConfig.getInstance();
		remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
		remoteConfig.fetch().addOnSuccessListener(new MyNetworksFetchListener(this));

		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);
		emptyView = findViewById(R.id.my_networks_empty);
		final ListView list = (ListView) findViewById(R.id.my_networks_list);
		adapter = new MyNetworksAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);

		fab = (FloatingActionButton) findViewById(R.id.my_networks_fab);
		fab.setOnClickListener(v -> {
			trackEvent("my_networks", "click", "add_venue");
			startActivityForResult(new Intent(this, MyLoginActivity.class), REQUEST_MY_LOGIN);
		});
		// The fab comes in once the screen has faded in.
		fab.hide();
		fab.postDelayed(new MyNetworksRefreshRunnable(this), 250);

		setupDrawer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		final WifiManager wifiManager = ConnectionManager.getInstance(this).getWifiManager();
		// Shared keys are only of use with Wi-Fi on, so it can be switched on from here.
		if (!wifiManager.isWifiEnabled()) {
			Snackbar.make(coordinatorLayout, R.string.my_networks_wifi_disabled, Snackbar.LENGTH_LONG)
					.setAction(R.string.my_networks_wifi_enable, new EnableWifiClickListener(this))
					.show();
		}
	}

	/** Reads the cached venues and shared networks into the list. */
	final void setupDrawer() {
		final List<MyVenue> venues = CacheManager.getInstance(this).getStore(MyVenue.class)
				.takeFirst(Integer.MAX_VALUE);
		Collections.sort(venues, MyNetworksAdapter::compareByName);
		final List<SharedNetworkSimple> sharedNetworks = CacheManager.getInstance(this)
				.getStore(SharedNetworkSimple.class).takeFirst(Integer.MAX_VALUE);
		adapter.venues = venues;
		adapter.sharedNetworks = sharedNetworks;
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final Object item = adapter.getItem(position);
		if (item instanceof MyVenue) {
			trackEvent("my_networks", "click", "venue");
			final Intent intent = new Intent(this, MyDashboardActivity.class);
			intent.putExtra("my_dashboard_id", ((MyVenue) item).venueId);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final Object item = adapter.getItem(position);
		final MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
				.title(R.string.my_networks_remove_title)
				.positiveText(R.string.my_networks_remove)
				.negativeText(android.R.string.cancel);
		if (item instanceof MyVenue) {
			builder.content(getString(R.string.my_networks_remove_venue, ((MyVenue) item).name))
					.onPositive(new RemoveVenueDialogListener(this, (MyVenue) item))
					.onNegative(new RemoveVenueCancelListener(this));
		} else {
			builder.content(getString(R.string.my_networks_remove_shared_key, ((SharedNetworkSimple) item).ssid))
					.onPositive(new RemoveSharedKeyDialogListener(this, (SharedNetworkSimple) item))
					.onNegative(new RemoveSharedKeyCancelListener(this));
		}
		builder.show();
		return true;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_MY_LOGIN && resultCode == RESULT_OK) {
			setupDrawer();
		}
	}
}
