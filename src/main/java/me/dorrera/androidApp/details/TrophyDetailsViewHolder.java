/*
 * Row holder for one trophy's details. It looks up the icon, name and progress views once, when it
 * is built, so binding code can set them directly without searching the view tree each time.
 */
package me.dorrera.androidApp.details;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.dorrera.androidApp.R;

public final class TrophyDetailsViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView nameView;
    public final TextView progressView;

    public TrophyDetailsViewHolder(View itemView) {
        super(itemView);

        icon = (ImageView) itemView.findViewById(R.id.profile_trophy_details_icon);
        nameView = (TextView) itemView.findViewById(R.id.profile_trophy_details_name);
        progressView = (TextView) itemView.findViewById(R.id.profile_trophy_details_progress);
    }

}
