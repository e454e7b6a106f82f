/*
 * Lists suggested networks for a suggested-networks card, leaving out any whose label matches the
 * SSID of a saved network. refresh() filters the owner's network list and trims it so that
 * suggested plus saved rows stay within the owner's maxSuggestedNetworks. It then notifies the row
 * differences and reports the count once when loadState is 1. bindViewHolder() fills in the label,
 * the address or an open-status text, and a formatted distance when both the current and the
 * network location exist.
 */
package me.dorrera.androidApp;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.dorrera.androidApp.cache.GeoMath;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.SuggestedNetwork;
import me.dorrera.androidApp.details.SuggestedNetworkViewHolder;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.util.InitialSnapshotThread;
import me.dorrera.util.StringUtils;

public final class SuggestedNetworksSection extends SectionAdapter.Section {

	protected List<SuggestedNetwork> networks = Collections.emptyList();

	public SuggestedNetworksSection(WifiSectionCard section) {
		super(section, 0x3);
	}

	@Override
	public final void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final SuggestedNetworksSection2 section = (SuggestedNetworksSection2)owner;
		final SuggestedNetwork n = networks.get(position);
		final Geolocation cur = section.currentLocation;
		// A value of -1 marks the distance as unknown and hides the distance view.
		final double distance = cur != null && n.location != null ? GeoMath.distance(cur, n.location) : -1;
		final SuggestedNetworkViewHolder h = (SuggestedNetworkViewHolder)holder;
		h.itemView.setTag(n);
		h.nameView.setText(n.label);
		h.infoView.setText(n.address == null ? h.itemView.getContext().getString(R.string.manager_status_open): n.address);
		if (distance < 0) {
			h.distanceView.setVisibility(View.GONE);
		}
		else {
			h.distanceView.setText(StringUtils.formatDistance(distance).toString());
			h.distanceView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final  RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
		final SectionAdapter adapter = owner.adapter;
		final View view = adapter.inflater.inflate(viewType, parent, false);
		return new SuggestedNetworkViewHolder(view, owner);
	}

	@Override
	public final int getItemCount() {
		return networks.size();
	}

	@Override
	public final int getItemType() {
		return R.layout.list_wm_wifi_suggested;
	}

	@Override
	public final void refresh() {
		final SuggestedNetworksSection2 section = (SuggestedNetworksSection2)owner;
		final SectionAdapter adapter = section.adapter;

		final List<NetworkItem> items = adapter.getItems();
		final int numSaved =  items.size();
		final int oldCount = networks.size();

		// filter out saved networks
		final List<SuggestedNetwork> input = section.networks;
		final List<SuggestedNetwork> output;
		if (numSaved > 0) {
			// Matching is an exact string comparison of saved SSIDs against suggestion labels.
			final Set<String> existing = new HashSet<>(items.size());
			for (NetworkItem item: items)
				existing.add(item.ssid);
			output = new ArrayList<>(input.size());
			for (SuggestedNetwork n: input)
				if (!existing.contains(n.label))
					output.add(n);
		}
		else {
			output = input;
		}

		// Saved rows count against the limit. A maximum of 10 with 8 remaining suggestions and 3
		// saved networks gives 5; a negative result is clamped to 0.
		int numSuggested = Math.max(0, Math.min(section.maxSuggestedNetworks, output.size()) - numSaved);

		// subList returns a view of output, and output is the owner's own list when nothing is
		// saved.
		networks = output.subList(0, numSuggested);

		if (numSuggested > oldCount) {
			notifyChanged(oldCount);
			notifyInserted(oldCount, numSuggested - oldCount);
		}
		else if (numSuggested < oldCount) {
			notifyChanged(numSuggested);
			notifyRemoved(numSuggested, oldCount - numSuggested);
		}
		else {
			notifyChanged(numSuggested);
		}

		// Reporting happens only on the first refresh after loadState becomes 1; setting it to 2
		// prevents repeats.
		if (section.loadState == 1) {
			section.loadState = 2;

			InitialSnapshotThread.reportNearbyCount(adapter.context, "wifi_manager", numSuggested);
		}
	}
}
