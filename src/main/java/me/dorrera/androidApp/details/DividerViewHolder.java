/*
 * Divider row for the leaderboard list. The constructor tints the dotted divider drawable with the
 * divider color and puts it into the dots ImageView.
 */
package me.dorrera.androidApp.details;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import me.dorrera.androidApp.R;

public class DividerViewHolder extends RecyclerView.ViewHolder {
  public DividerViewHolder(View itemView) {
    super(itemView);

    Context context = itemView.getContext();
    int color = ContextCompat.getColor(context, R.color.wm_divider_black);
    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.profile_leaderboard_divider);
    assert drawable != null;
    // mutate() keeps the tint on this copy only, so other places that use the same divider
    // resource are not recolored.
    drawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

    ImageView dividerDots = (ImageView) itemView.findViewById(R.id.profile_leaderboard_divider_dots);
    dividerDots.setImageDrawable(drawable);
  }
}
