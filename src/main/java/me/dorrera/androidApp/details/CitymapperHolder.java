/*
 * Shows a public transport travel time from the activity's coverage point to the selected
 * network's location, fetched on a background thread. bind decides whether the section is shown
 * and, for a network not yet fetched, starts a CitymapperThread. The thread posts its result back
 * to the view, where it is stored in travelTime and shown by refresh. loadThread is both the
 * running fetch and the sign that a result is still pending, and lastNetworkId stops a rebind of
 * the same network from fetching again.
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

import java.util.Locale;

import me.dorrera.androidApp.MapActivity;
import me.dorrera.androidApp.NetworkSectionView;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.VenueDetailsAdapter;
import me.dorrera.androidApp.cache.GeoMath;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.requests.ApiCitymapperTravelTime;
import me.dorrera.androidApp.requests.data.CitymapperCoverage;
import me.dorrera.androidApp.requests.data.TravelTime;
import me.dorrera.androidApp.requests.data.WimapNetwork;

public final class CitymapperHolder extends NetworkSectionView.SectionViewHolder implements View.OnClickListener {
	private final TextView timeView;
	/**
	 * Id of the network whose fetch was last started. It is kept after the fetch finishes so the
	 * same network is not fetched twice, and it is reset to null whenever the section is hidden.
	 */
	private String lastNetworkId;

	TravelTime travelTime;
	CitymapperThread loadThread;

	public CitymapperHolder(View view, VenueDetailsAdapter parent) {
		super(view, parent, 4, 1);

		Context context = view.getContext();

		timeView = (TextView)view.findViewById(R.id.details_transportation_distance);
		TextView attribution = (TextView)view.findViewById(R.id.details_transportation_attribution);

		int color = ContextCompat.getColor(context, R.color.dorrera_blue);
		Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_directions_bus);
		// mutate() gives this holder its own drawable state, so tinting the bus icon leaves other
		// users of the same resource untinted.
		drawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(timeView, drawable, null, null, null);

		attribution.setText(R.string.networks_details_directions_open_citymapper);
		TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(attribution, R.drawable.details_transportation_citymapper, 0, 0, 0);

		view.setOnClickListener(this);
	}

	@Override
	public void bind() {
		WimapNetwork item = sectionView.network;
		// A null network falls through past the other branches to the code at the end that clears
		// lastNetworkId and hides the section.
		if (item == null) {
			// remove
			if (loadThread != null) {
				loadThread.interrupt();
			}
			loadThread = null;
			travelTime = null;
		} else if (item.bssid.equals(lastNetworkId)) {
			// no change
			return;
		} else {
			if (loadThread != null) {
				loadThread.interrupt();
				loadThread = null;
			}
			travelTime = null;
			CitymapperCoverage coverage = ((MapActivity)sectionView.context).coverage;
			if (coverage != null) {
				// Loads only when coverage is marked covered and the coverage point lies less than
				// 100000 GeoMath.distance units from the network. Every other case falls through
				// and hides the section.
				if (coverage.covered && GeoMath.distance(coverage.coord, item.location) < 100000) {
					// covered, load
					lastNetworkId = item.bssid;
					loadThread = new CitymapperThread(coverage.coord, item.location);
					loadThread.start();
					view.setVisibility(View.VISIBLE);
					return;
				}
			}
		}

		// couldn't load, not covered
		lastNetworkId = null;
		view.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.details_transportation_layout:
				WimapNetwork item = sectionView.network;
				if (item != null) {
					// Prefers a non-empty bound venue name and falls back to the SSID.
					String venueName = item.hasFoursquareBind() && !TextUtils.isEmpty(item.foursquareBind.name) ? item.foursquareBind.name : item.ssid;
					notifyListener(0, venueName, item.location);
				}
				break;
		}
	}

	@Override
	public void refresh() {
		// A pending thread takes precedence over any older result, so the loading text stays until
		// the posted result clears loadThread.
		if (loadThread != null) {
			timeView.setText(R.string.networks_details_directions_loading);
		} else if (travelTime != null && travelTime.minutes >= 0) {
			// %,d adds locale grouping, e.g. 1234 minutes shows as "1,234" in an English locale. A
			// negative minutes value falls to the unavailable text.
			String numbers = String.format(Locale.getDefault(), "%,d", travelTime.minutes);
			timeView.setText(view.getResources().getString(R.string.networks_details_directions_minutes, numbers));
		} else {
			timeView.setText(R.string.networks_details_directions_unavailable);
		}
	}

	final class CitymapperThread extends Thread {
		private final Geolocation from;
		private final Geolocation to;

		private CitymapperThread(Geolocation from, Geolocation to) {
			this.from = from;
			this.to = to;
		}

		@Override
		public void run() {
			ApiCitymapperTravelTime request = new ApiCitymapperTravelTime(from, to);
			ApiResult result = RequestManager.getInstance().enqueue(request);
			// A failed request becomes a null travelTime, which refresh shows as unavailable.
			final TravelTime travelTime = result.success ? (TravelTime)result.getData() : null;
			// A thread that bind has interrupted posts nothing, so its result is dropped.
			if (!isInterrupted()) {
				view.post(new Runnable() {
					@Override
					public void run() {
						// Ignores results from a thread that bind has since replaced or cleared,
						// so only the current loadThread can write travelTime.
						if (CitymapperHolder.this.loadThread != CitymapperThread.this) {
							return;
						}
						CitymapperHolder.this.travelTime = travelTime;
						CitymapperHolder.this.loadThread = null;
						refresh();
					}
				});
			}
		}
	}
}
