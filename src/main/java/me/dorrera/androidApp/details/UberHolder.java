/*
 * Shows the duration of the first TimedOffer for a trip from the user's current location to the
 * selected network, fetched on a background thread, and passes the offers on when tapped. bind
 * starts an UberThread only when the activity's uberProducts list is non-empty, a current location
 * is known and the network lies within 200000 GeoMath.distance units of it. In every other case
 * the section is hidden. The thread posts its list back into products and clears loadThread, and
 * refresh reads the first offer's duration.
 */
package me.dorrera.androidApp.details;

import androidx.core.widget.TextViewCompat;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.MapActivity;
import me.dorrera.androidApp.NetworkSectionView;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.VenueDetailsAdapter;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.GeoMath;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.requests.ApiUberEstimatesPrice;
import me.dorrera.androidApp.requests.data.TimedOffer;
import me.dorrera.androidApp.requests.data.WimapNetwork;

public final class UberHolder extends NetworkSectionView.SectionViewHolder implements View.OnClickListener {
	private final TextView timeView;
	/**
	 * Set only when a fetch starts. Each other path through bind clears it, so a network that was
	 * hidden is checked again on its next bind.
	 */
	private String lastNetworkId;

	/**
	 * Offers from the last finished fetch. It is null while loading, after a failure and when no
	 * network is bound.
	 */
	List<TimedOffer> products;
	UberThread loadThread;

	public UberHolder(View view, VenueDetailsAdapter parent) {
		super(view, parent, 5, 2);

		Context context = view.getContext();

		timeView = (TextView)view.findViewById(R.id.details_transportation_distance);
		TextView attribution = (TextView)view.findViewById(R.id.details_transportation_attribution);

		int color = ContextCompat.getColor(context, R.color.dorrera_blue);
		Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_local_taxi);
		drawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(timeView, drawable, null, null, null);

		attribution.setText(R.string.networks_details_directions_uber_button);
		TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(attribution, R.drawable.details_transportation_uber, 0, 0, 0);

		view.setOnClickListener(this);
	}

	@Override
	public void bind() {
		WimapNetwork item = sectionView.network;
		if (item == null) {
			// remove
			if (loadThread != null) {
				loadThread.interrupt();
			}
			loadThread = null;
			products = null;
			lastNetworkId = null;
		} else if (item.bssid.equals(lastNetworkId)) {
			// no change
			return;
		} else {
			if (loadThread != null) {
				loadThread.interrupt();
				loadThread = null;
			}
			products = null;
			lastNetworkId = null;
			MapActivity activity = (MapActivity)sectionView.context;
			if (activity.uberProducts != null && !activity.uberProducts.isEmpty()) {
				// load when in range
				Geolocation current = activity.currentLocation;
				// With no current location the section is hidden and lastNetworkId stays null, so
				// a later bind tries again.
				if (current == null) {
					// hang in with no current locations
				} else if (GeoMath.distance(current, item.location) < 200000) {
					// Recorded before the thread starts, so a rebind of the same network while
					// loading or afterwards keeps this fetch.
					lastNetworkId = item.bssid;
					loadThread = new UberThread(current, item.location);
					loadThread.start();
					view.setVisibility(View.VISIBLE);
					return;
				}
			}
		}

		// out of range, probably
		view.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.details_transportation_layout:
				WimapNetwork item = sectionView.network;
				if (item != null) {
					String venueName = item.hasFoursquareBind() && !TextUtils.isEmpty(item.foursquareBind.name) ? item.foursquareBind.name : item.ssid;
					// products may be null here if loading failed or is still running, and it is
					// passed on as is.
					notifyListener(0, venueName, item.location, products);
				}
				break;
		}
	}

	@Override
	public void refresh() {
		// Only the first offer's duration is shown. A missing or empty list gives -1, which shows
		// as unavailable.
		int secs = products != null && !products.isEmpty() ? products.get(0).duration : -1;

		if (loadThread != null) {
			timeView.setText(R.string.networks_details_directions_loading);
		} else if (secs < 0) {
			timeView.setText(R.string.networks_details_directions_unavailable);
		} else {
			// toMinutes truncates, e.g. 330 seconds shows as 5 minutes.
			String numbers = String.format(Locale.getDefault(), "%,d", TimeUnit.SECONDS.toMinutes(secs));
			timeView.setText(view.getResources().getString(R.string.networks_details_directions_minutes, numbers));
		}
	}

	final class UberThread extends Thread {
		private final Geolocation from;
		private final Geolocation to;

		private UberThread(Geolocation from, Geolocation to) {
			this.from = from;
			this.to = to;
		}

		@Override
		public void run() {
			ApiUberEstimatesPrice request = new ApiUberEstimatesPrice(from, to);
			ApiResult result = RequestManager.getInstance().enqueue(request);
			// A failed request is stored as a null list.
			final List<TimedOffer> list = result.success ? (List<TimedOffer>)result.getData() : null;
			// A thread that bind has interrupted posts nothing.
			if (!isInterrupted()) {
				Object[] count = {list};
				view.post(new Runnable() {
					@Override
					public void run() {
						// Results from a replaced or cleared thread are dropped, so they cannot
						// overwrite the offers of a newer network.
						if (UberHolder.this.loadThread != UberThread.this) return;
						UberHolder.this.products = list;
						UberHolder.this.loadThread = null;
						refresh();
					}
				});
			}
		}
	}
}
