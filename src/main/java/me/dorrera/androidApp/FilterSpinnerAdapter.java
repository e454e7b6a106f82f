/*
 * Spinner adapter over the networks_filter string array. It tracks one selected index, shows that
 * row in the primary text color in the drop-down, and maps the index to an
 * ApiWimapFindFilter.FilterKind. Both the closed view and the drop-down rows are recycled through
 * a ViewHolder kept as the TextView's tag.
 */
package me.dorrera.androidApp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import me.dorrera.androidApp.requests.ApiWimapFindFilter;
import me.dorrera.util.ContextUtils;

public final class FilterSpinnerAdapter extends BaseAdapter {
	/**
	 * Index into labels; 0 and any value the switch below does not list map to FilterKind.NONE.
	 */
	private int selectedIndex = 0;
	private LayoutInflater inflater;
	private ColorStateList selectedColor;
	private ColorStateList normalColor;
	private String[] labels;

	public FilterSpinnerAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		selectedColor = ContextUtils.getThemeColorStateList(context, android.R.attr.textColorPrimary);
		normalColor = ContextUtils.getThemeColorStateList(context, android.R.attr.textColorSecondary);
		labels = context.getResources().getStringArray(R.array.networks_filter);
	}

	/**
	 * Position 1 maps to TESTED, 2 to FSQ and every other value to NONE, so the order of the label
	 * array must match these indexes.
	 */
	public final ApiWimapFindFilter.FilterKind getSelectedFilter() {
		ApiWimapFindFilter.FilterKind fk;
		switch (selectedIndex) {
			case 1:
				fk = ApiWimapFindFilter.FilterKind.TESTED;
				break;
			case 2:
				fk = ApiWimapFindFilter.FilterKind.FSQ;
				break;
			default:
				fk = ApiWimapFindFilter.FilterKind.NONE;
		}

		return fk;
	}

	public final synchronized void setSelectedIndex(int index) {
		selectedIndex = index;
		// Triggers a redraw so the drop-down colors follow the new selection.
		this.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return labels.length;
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		FilterSpinnerAdapter.ViewHolder holder;
		if (convertView == null) {
			holder = new FilterSpinnerAdapter.ViewHolder();
			holder.label = (TextView) this.inflater.inflate(R.layout.spinner_map_dropdown, parent, false);
			holder.label.setTag(holder);
		} else {
			// A recycled view is one of this adapter's TextViews and carries its holder as its
			// tag, so the TextView itself is the root returned.
			holder = (FilterSpinnerAdapter.ViewHolder) convertView.getTag();
		}

		holder.label.setTextColor(selectedIndex == position ? selectedColor : normalColor);
		holder.label.setText(labels[position]);
		return holder.label;
	}

	@Override
	public final Object getItem(int position) {
		return labels[position];
	}

	@Override
	public final long getItemId(int position) {
		return (long) position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		FilterSpinnerAdapter.ViewHolder holder;
		if (convertView == null) {
			holder = new FilterSpinnerAdapter.ViewHolder();
			// The closed spinner uses a different layout from the drop-down rows and applies no
			// selection color.
			holder.label = (TextView) this.inflater.inflate(R.layout.spinner_map, parent, false);
			holder.label.setTag(holder);
		} else {
			holder = (FilterSpinnerAdapter.ViewHolder) convertView.getTag();
		}

		holder.label.setText(labels[position]);
		return holder.label;
	}

	private final class ViewHolder {
		public TextView label;
	}
}
