/*
 * Row holder for one badge in a details list. It looks up the icon, name, description and points
 * views once, when it is built. getBadgeIcon builds the badge icon from a shared placeholder
 * drawable, passing the locked or unlocked state and a fixed pixel size to
 * GamificationUtils.tintDrawable.
 */
package me.dorrera.androidApp.details;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.util.GamificationUtils;

public final class BadgeDetailsViewHolder extends RecyclerView.ViewHolder {
    public BadgeDetailsViewHolder(View itemView) {
        super(itemView);

        icon = (ImageView) itemView.findViewById(R.id.profile_trophy_details_icon);
        nameView = (TextView) itemView.findViewById(R.id.profile_trophy_details_name);
        descriptionView = (TextView) itemView.findViewById(R.id.profile_trophy_details_description);
        pointsView = (TextView) itemView.findViewById(R.id.profile_trophy_details_points);
    }

    public final ImageView icon;
    public final TextView nameView;
    public final TextView descriptionView;
    public final TextView pointsView;

    /**
     * The size comes from the profile_badge_icon_size dimension, rounded to whole pixels, so every
     * badge icon gets the same size. Only the unlocked flag changes from one call to the next.
     */
    public final Drawable getBadgeIcon(boolean unlocked) {
        Context context = itemView.getContext();
        int size = itemView.getResources().getDimensionPixelSize(R.dimen.profile_badge_icon_size);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.profile_badge_placeholder);
        return GamificationUtils.tintDrawable(context, drawable, unlocked, size, true);
    }
}
