/*
 * Header row whose whole item view is a TextView, paired with a long-style DateFormat in the
 * default locale for writing its date.
 */
package me.dorrera.androidApp.details;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.text.DateFormat;

public final class DateHeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView text;
    /**
     * Left non-final and public, so a caller can swap in a different format.
     */
    public DateFormat dateFormat;

    public DateHeaderViewHolder(View view) {
        super(view);
        text = (TextView) view;
        dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
    }
}
