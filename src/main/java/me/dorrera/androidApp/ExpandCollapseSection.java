/*
 * Supplies the single expand/collapse button row shown beneath a card's list when the list holds
 * more entries than the card's span count. refresh() takes a snapshot of the adapter's item count
 * and the card's expanded flag. It compares them with the previous snapshot and sends an insert, a
 * remove or a change notification. getItemCount() and bindViewHolder() read only the stored
 * snapshot, so refresh() must run before they can reflect new data.
 */
package me.dorrera.androidApp;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import me.dorrera.androidApp.details.WifiManagerButtonViewHolder;

public final class ExpandCollapseSection extends SectionAdapter.Section {

	/**
	 * Adapter item count seen at the last refresh(); the button row exists only while this is
	 * greater than the span count.
	 */
	protected int count;
	protected boolean expanded;

	public ExpandCollapseSection(WifiSectionCard section) {
		super(section, 0x2);
	}

	@Override
	public final void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final int fg = owner.textColor;
		if (expanded) {
			final WifiManagerButtonViewHolder h = (WifiManagerButtonViewHolder)holder;
			h.setTextRes(R.string.manager_section_expand_less, R.drawable.ic_expand_less, fg);
		}
		else {
			// The collapsed label states how many items are hidden: with 7 items and a span count
			// of 3 it is formatted with 4.
			String text = holder.itemView.getResources().getString(R.string.manager_section_expand_more, count - owner.getSpanCount());
			final WifiManagerButtonViewHolder h = (WifiManagerButtonViewHolder)holder;
			h.setText(text, R.drawable.ic_expand_more, fg);
		}
	}

	@Override
	public final  RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
		final SectionAdapter adapter = owner.adapter;
		final View view = adapter.inflater.inflate(viewType, parent, false);
		return new WifiManagerButtonViewHolder(view, owner);
	}

	@Override
	public final int getItemCount() {
		return count > owner.getSpanCount() ? 1 : 0;
	}

	@Override
	public final int getItemType() {
		return R.layout.list_wm_wifi_button;
	}

	@Override
	public final void refresh() {
		final int spanCount = owner.getSpanCount();
		final int oldCount = count;
		final int newCount = owner.adapter.getItems().size();

		final boolean expanded = this.expanded;
		final boolean nowExpanded = owner.isExpanded();

		this.count = newCount;
		this.expanded = nowExpanded;

		// only notify if the item count or the expanded state changed
		if (oldCount != newCount || nowExpanded != expanded) {
			// button was shown
			if (oldCount > spanCount) {
				// Shrinking to the span count or fewer removes the button, for example going from
				// 5 items to 3 with a span count of 3.
				if (newCount <= spanCount) {
					notifyRemoved(0, 1);
				}
				else if ((nowExpanded != expanded && nowExpanded && newCount - spanCount <= 1) || !nowExpanded) {
					notifyChanged(1);
				}
				else {
					notifyChanged(1);
				}
			}
			// button becomes shown
			else if (newCount > spanCount) {
				notifyInserted(0, 1);
			}
		}
	}
}
