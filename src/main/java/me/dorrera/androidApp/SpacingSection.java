/*
 * Provides one spacer row whose presence depends on the owning card. For a
 * SuggestedNetworksSection2 owner, refresh() marks the spacer as shown without sending any
 * notification. For any other owner, the spacer is present exactly while the adapter has no items,
 * and refresh() inserts or removes it when that changes.
 */
package me.dorrera.androidApp;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public final class SpacingSection extends SectionAdapter.Section {

	private boolean showing;

	public SpacingSection(WifiSectionCard owner, int priority) {
		super(owner, priority);
	}

	@Override
	public final void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
	}

	@Override
	public final int getItemCount() {
		return showing ? 1 : 0;
	}

	@Override
	public final int getItemType() {
		return R.layout.list_wm_wifi_spacing;
	}

	@Override
	public final void refresh() {
		if (owner instanceof SuggestedNetworksSection2) {
			showing = true;
		}
		else {
			final SectionAdapter adapter = owner.adapter;
			final boolean isEmpty = adapter.getItems().isEmpty();
			if (isEmpty != showing) {
				showing = !showing;
				if (showing) {
					notifyInserted(0, 1);
				}
				else {
					notifyRemoved(0, 1);
				}
			}
		}
	}

	@Override
	public final  RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
		final SectionAdapter adapter = owner.adapter;
		final View view = adapter.inflater.inflate(viewType, parent, false);
		return new RecyclerView.ViewHolder(view) {
		};
	}
}
