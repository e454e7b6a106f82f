/*
 * Shows a single row inflated from list_wm_wifi_no_eligible in a suggested-networks card. The row
 * appears when no refresh for an unchanged location is running and both the suggested and saved
 * lists are empty. refresh() keeps the showing flag in sync with the owner and notifies an insert
 * or a removal only when the flag flips.
 */
package me.dorrera.androidApp;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public final class NoEligibleSection extends SectionAdapter.Section {

	protected boolean showing;

	public NoEligibleSection(WifiSectionCard section) {
		super(section, 0x1);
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
		return R.layout.list_wm_wifi_no_eligible;
	}

	@Override
	public final void refresh() {
		final SuggestedNetworksSection2 section = (SuggestedNetworksSection2)owner;
		final SectionAdapter adapter = section.adapter;
		final boolean oldShowing = showing;
		// If refreshing is true and locationChanged is false, this yields false and leaves the row
		// to LoadingSection; if refreshing is false, it yields true whenever both lists are empty.
		final boolean newState = !(section.refreshing && !section.locationChanged) && section.networks.isEmpty() && adapter.getItems().isEmpty();
		showing = newState;
		if (!oldShowing && newState) {
			notifyInserted(0, 1);
		}
		else if (oldShowing && !newState) {
			notifyRemoved(0, 1);
		}
	}
}
