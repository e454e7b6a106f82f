/*
 * Read-only dialog row showing a title from a string resource and a summary passed as text; no
 * click listener is attached.
 */
package me.dorrera.androidApp.details;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import me.dorrera.androidApp.R;

public final class TitleSummaryHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;

    private final TextView summaryView;


    public TitleSummaryHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.wifi_manager_dialog_title);
        summaryView = (TextView) itemView.findViewById(R.id.wifi_manager_dialog_summary);
    }
    /**
     * title is a string resource id, while summary is ready-made text.
     */
    public final void bind(int title, String summary) {
        titleView.setText(title);
        summaryView.setText(summary);
    }

}
