/*
 * Wraps a view that is a TextView and sets its text once, at construction, from the given string
 * resource.
 */
package me.dorrera.androidApp.details;

import android.view.View;
import android.widget.TextView;

import me.dorrera.androidApp.NetworkSectionView;

public final class TextHolder extends NetworkSectionView.SectionViewHolder {
	public TextHolder(View view, NetworkSectionView parent, int id, int textRes) {
		super(view, parent, id);
		((TextView)view).setText(textRes);
	}
}
