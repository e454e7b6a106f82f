/*
 * Holder for a trophies card with a title, progress text, trophy icon and a badge showcase.
 * formatPercent turns a group's progress fraction into a rounded-up percentage string.
 * getTrophyIcon tints the shared trophy placeholder for the locked or unlocked state, at the
 * profile_trophy_icon_size dimension.
 */
package me.dorrera.androidApp.details;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.util.GamificationUtils;
import me.dorrera.androidApp.view.BadgeShowcaseLayout;

public final class TrophiesCardViewHolder extends RecyclerView.ViewHolder {
    public final View content;

    public final TextView titleView;
    public final TextView progressView;
    public final ImageView iconView;

    public final BadgeShowcaseLayout badgesView;

    public TrophiesCardViewHolder(View view) {
        super(view);

        content = view.findViewById(R.id.profile_trophies_card_content);

        titleView = (TextView) view.findViewById(R.id.profile_trophies_card_title);
        progressView = (TextView) view.findViewById(R.id.profile_trophies_card_progress);
        iconView = (ImageView) view.findViewById(R.id.profile_trophies_card_icon);

        badgesView = (BadgeShowcaseLayout) view.findViewById(R.id.profile_trophies_card_badges);
    }

    public static String formatPercent(GamificationUtils.ObjectiveGroup trophy) {
        // Rounds up, so any started progress shows at least 1%: 0.421 gives 43% and 0.001 gives
        // 1%. The doubled percent sign prints a literal %.
        return String.format(Locale.getDefault(), "%1$d%%", (int) Math.ceil(trophy.getProgress() * 100));
    }

    public final Drawable getTrophyIcon(boolean unlocked) {
        Context context = this.itemView.getContext();
        int size = this.itemView.getResources().getDimensionPixelSize(R.dimen.profile_trophy_icon_size);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.profile_trophy_placeholder);
        return GamificationUtils.tintDrawable(context, drawable, unlocked, size, true);
    }
}
