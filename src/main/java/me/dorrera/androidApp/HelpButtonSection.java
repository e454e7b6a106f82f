/*
 * Always contributes one button row to a suggested-networks card. The row's text switches between
 * an accent-coloured prompt for an empty list and the map button. refresh() recomputes the empty
 * flag from the owning SuggestedNetworksSection2 and requests a rebind only when the flag flips,
 * so the owner must be of that class.
 */
package me.dorrera.androidApp;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import me.dorrera.androidApp.details.WifiManagerButtonViewHolder;
import me.dorrera.util.ContextUtils;

public final class HelpButtonSection extends SectionAdapter.Section {

	/**
	 * True when no refresh is running, or the location has changed, and both the suggested and
	 * saved lists are empty; this is the same condition NoEligibleSection uses.
	 */
	private boolean empty;

	public HelpButtonSection(WifiSectionCard section) {
		super(section, 0x5);
	}

	@Override
	public final  RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
		final SectionAdapter adapter = owner.adapter;
		final View view = adapter.inflater.inflate(viewType, parent, false);
		return new WifiManagerButtonViewHolder(view, owner);
	}

	@Override
	public final void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (empty) {
			// accent color text when the list is empty
			final int fg = ContextUtils.getThemeColor(holder.itemView.getContext(), R.attr.colorAccent);
			((WifiManagerButtonViewHolder)holder).setTextRes(R.string.manager_empty_what_can_i_do, 0, fg);
		}
		else {
			((WifiManagerButtonViewHolder)holder).setTextRes(R.string.manager_section_button_map, 0, owner.textColor);
		}
	}

	@Override
	public final int getItemCount() {
		return 1;
	}

	@Override
	public final int getItemType() {
		return R.layout.list_wm_wifi_button;
	}

	@Override
	public final void refresh() {
		final SuggestedNetworksSection2 section = (SuggestedNetworksSection2)owner;
		final SectionAdapter adapter = section.adapter;
		final boolean old = empty;
		empty = !(section.refreshing && !section.locationChanged) && section.networks.isEmpty() && adapter.getItems().isEmpty();
		if (old != empty)
			notifyChanged(1);
	}
}
