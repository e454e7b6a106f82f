/*
 * Shows how far away the selected venue is and, when tapped, asks the listener for directions to
 * the network's location. bind copies the venue distance into distanceMeters, using -1 when there
 * is no venue. refresh turns that number into text and a tinted icon.
 */
package me.dorrera.androidApp.details;

import androidx.core.widget.TextViewCompat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import me.dorrera.androidApp.MapActivity;
import me.dorrera.androidApp.NetworkSectionView;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.VenueDetailsAdapter;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.util.StringUtils;

public final class DirectionsHolder extends NetworkSectionView.SectionViewHolder implements View.OnClickListener {
	private final TextView distanceView;
	/**
	 * A negative value means unknown, and refresh shows the unavailable text for it.
	 */
	private float distanceMeters;

	public DirectionsHolder(View view, VenueDetailsAdapter parent) {
		super(view, parent, 6, 3);

		distanceView = (TextView)view.findViewById(R.id.details_transportation_distance);
		TextView attribution = (TextView)view.findViewById(R.id.details_transportation_attribution);
		attribution.setText(R.string.networks_details_directions_open_map);
		TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(attribution, R.drawable.details_transportation_googlemaps, 0, 0, 0);

		view.setOnClickListener(this);
	}

	@Override
	public void bind() {
		// Assumes the parent section view is a VenueDetailsAdapter. The distance comes from its
		// venue, not from the network.
		MapActivity.NetworkItem venue = ((VenueDetailsAdapter)sectionView).venue;
		if (venue == null) {
			distanceMeters = -1;
			view.setVisibility(View.GONE);
		} else {
			distanceMeters = venue.distance;
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.details_transportation_layout:
				WimapNetwork item = sectionView.network;
				if (item != null) {
					notifyListener(0, item.location);
				}
				break;
		}
	}

	@Override
	public void refresh() {
		int icon = R.drawable.ic_directions_car;
		String text;

		if (distanceMeters < 0) {
			text = view.getResources().getString(R.string.networks_details_directions_unavailable);
		} else if (distanceMeters > 1200) {
			// Above 1200 the formatted distance is shown. Above 800000 the icon becomes a plane,
			// e.g. 900000 shows the flight icon and 5000 shows the car.
			icon = distanceMeters > 800000 ? R.drawable.ic_flight : R.drawable.ic_directions_car;
			text = StringUtils.formatDistance(distanceMeters).toString();
		} else {
			icon = R.drawable.ic_directions_walk;
			// Walking minutes at 5000 per hour, truncated: 1000 gives 1000 * 60 / 5000 = 12, and
			// 1100 gives 13.2, shown as 13.
			int minutes = (int)(distanceMeters * 60 / 5000);
			String numbers = String.format(Locale.getDefault(), "%,d", minutes);
			text = view.getResources().getString(R.string.networks_details_directions_minutes, numbers);
		}

		distanceView.setText(text);

		int color = ContextCompat.getColor(view.getContext(), R.color.dorrera_blue);
		Drawable drawable = ContextCompat.getDrawable(view.getContext(), icon);
		// The icon can change between refreshes, so it is fetched and tinted anew each time.
		// mutate() keeps the tint on this copy only.
		drawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(distanceView, drawable, null, null, null);
	}
}
