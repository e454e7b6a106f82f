/*
 * Places a gold-tinted, tilted crown image over the first-place avatar of the leaderboard podium.
 * It runs as a Runnable posted from the podium holder, after the views have been laid out and
 * their positions are known. The avatar's position is found by summing offsets along the view
 * chain, and the crown is then set at a fixed offset from that point.
 */
package me.dorrera.androidApp.details;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.view.View;

import me.dorrera.androidApp.R;
import me.dorrera.util.ContextUtils;

/**
 * Task which places the crown in the correct position above the first place icon.
 */
final class CrownPlacer implements Runnable {
  private final LeaderboardPodiumViewHolder holder;
  private final View root;
  private final View firstPlace;
  private final View podium;

  CrownPlacer(LeaderboardPodiumViewHolder holder, View root, View firstPlace, View podium) {
    this.holder = holder;
    this.root = root;
    this.firstPlace = firstPlace;
    this.podium = podium;
  }

  @Override
  public final void run() {
    final Context context = root.getContext();
    final View iconView = firstPlace.findViewById(R.id.profile_leaderboard_icon);
    // Adds the icon's offset inside the first-place item, that item's offset inside the podium,
    // and the podium's offset inside its parent. For example, offsets of 10, 40 and 20 put the
    // icon at 70.
    final float iconX = iconView.getX() + firstPlace.getX() + podium.getX();
    final float iconY = iconView.getY() + firstPlace.getY() + podium.getY();
    Drawable crown = ContextCompat.getDrawable(context, R.drawable.profile_leaderboard_crown);

    assert crown != null;

    int crownColor = ContextCompat.getColor(context, R.color.dorrera_gold);
    // mutate() gives this drawable its own state, so the tint does not spread to other users of
    // the same crown resource.
    crown.mutate().setColorFilter(crownColor, PorterDuff.Mode.MULTIPLY);
    holder.crownView.setImageDrawable(crown);
    // Moves the crown 8dp left of and 16dp above the icon's top-left corner, then turns it 36
    // degrees counterclockwise so it leans over the avatar.
    holder.crownView.setX(iconX - ContextUtils.dpToPx(context, 8f));
    holder.crownView.setY(iconY - ContextUtils.dpToPx(context, 16f));
    holder.crownView.setRotation(-36f);
  }
}
