/*
 * Shows a single loading row in a suggested-networks card. The row appears while a refresh runs
 * for an unchanged location and neither suggested nor saved networks are present yet. refresh()
 * evaluates this against the owning SuggestedNetworksSection2 and inserts or removes the row only
 * when the result changes.
 */
package me.dorrera.androidApp;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public final class LoadingSection extends SectionAdapter.Section {

	protected boolean showing;

	public LoadingSection(WifiSectionCard section) {
		super(section, 0x0);
	}

	@Override
	public final void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
	}

	@Override
	public final  RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
		final SectionAdapter adapter = owner.adapter;
		final View view = adapter.inflater.inflate(viewType, parent, false);
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public final int getItemCount() {
		return showing ? 1 : 0;
	}

	@Override
	public final int getItemType() {
		return R.layout.list_wm_wifi_loading_eligible;
	}

	@Override
	public final void refresh() {
		final SuggestedNetworksSection2 section = (SuggestedNetworksSection2)owner;
		final SectionAdapter adapter = section.adapter;
		final boolean oldShowing = showing;
		// The first clause is the exact negation of NoEligibleSection's, so for the same owner
		// state at most one of the two rows shows.
		final boolean newState = (section.refreshing && !section.locationChanged) && section.networks.isEmpty() && adapter.getItems().isEmpty();
		showing = newState;
		if (!oldShowing && newState) {
			notifyInserted(0, 1);
		}
		else if (oldShowing && !newState) {
			notifyRemoved(0, 1);
		}
	}
}
