package me.dorrera.androidApp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.util.ContextUtils;

/**
 * One page of the map's network list: the network's name, its distance or last connection, its
 * community figures and its venue details (detailsController). NetworkPagerAdapter creates one per
 * position and hands it the item.
 */
public final class NetworkDetailFragment extends Fragment {
	int position;
	MapActivity.NetworkItem item;
	VenueDetailsAdapter detailsController;
	private View header;
	private TextView nameText;
	private TextView labelText;
	private TextView infoText;
	private ScrollView scrollView;

	static NetworkDetailFragment newInstance(int position) {
		NetworkDetailFragment fragment = new NetworkDetailFragment();
		fragment.position = position;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_network_detail, container, false);
		header = view.findViewById(R.id.network_detail_header);
		nameText = (TextView) view.findViewById(R.id.network_detail_name);
		labelText = (TextView) view.findViewById(R.id.network_detail_label);
		infoText = (TextView) view.findViewById(R.id.network_detail_info);
		scrollView = (ScrollView) view.findViewById(R.id.network_detail_scroll);
		// The map handles the sections' actions.
		detailsController = new VenueDetailsAdapter(getActivity(), (ViewGroup) view.findViewById(R.id.network_detail_content),
				(MapActivity) getActivity());
		updateDetailColors();
		bind();
		return view;
	}

	/** A null item (a position past the list) leaves the page empty. */
	final void setNetwork(MapActivity.NetworkItem item) {
		this.item = item;
		bind();
	}

	private void bind() {
		if (nameText == null) {
			return;
		}
		detailsController.setVenue(item);
		if (item == null) {
			nameText.setText(null);
			labelText.setText(null);
			infoText.setText(null);
			return;
		}
		WimapNetwork network = item.network;
		nameText.setText(network.ssid);
		labelText.setText(item.label);
		infoText.setText(getString(R.string.map_details_info, network.connections, network.users,
				String.format(Locale.getDefault(), "%.1f", network.rating), network.ratingCount));
	}

	/** The page goes back to its top whenever the list sheet settles or moves. */
	final void updateScrollEffects() {
		if (scrollView != null) {
			scrollView.scrollTo(0, 0);
		}
	}

	/**
	 * The header and the venue details follow the map's toolbar: primary color online, orange for
	 * an offline city.
	 */
	final void updateDetailColors() {
		MapActivity activity = (MapActivity) getActivity();
		if (header == null || activity == null) {
			return;
		}
		int color = activity.storedCity == null
				? ContextUtils.getThemeColor(activity, R.attr.colorPrimary)
				: ContextCompat.getColor(activity, R.color.dorrera_orange);
		header.setBackgroundColor(color);
		detailsController.setBackgroundColors(color, color);
	}
}
