/*
 * Summary row showing connection and network counts next to an icon. The constructor tints the
 * icon once with the theme's secondary text color. bindCounters formats both numbers through
 * StringUtils.formatCount.
 */
package me.dorrera.androidApp.details;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.dorrera.androidApp.R;
import me.dorrera.util.ContextUtils;
import me.dorrera.util.StringUtils;

public class ProfileCountersViewHolder extends RecyclerView.ViewHolder {
  private final TextView connectionsView;
  private final TextView networksView;

  public ProfileCountersViewHolder(View itemView) {
    super(itemView);
    ImageView countersIcon = (ImageView) itemView.findViewById(R.id.profile_summary_counters_icon);
    connectionsView = (TextView) itemView.findViewById(R.id.profile_summary_counters_connections);
    networksView = (TextView) itemView.findViewById(R.id.profile_summary_counters_networks);

    ColorStateList textColorSecondary = ContextUtils.getThemeColorStateList(itemView.getContext(), android.R.attr.textColorSecondary);
    // mutate() limits the tint to this copy of the drawable.
    Drawable countersIconDrawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_public).mutate();
    assert textColorSecondary != null;
    countersIconDrawable.setColorFilter(textColorSecondary.getDefaultColor(), PorterDuff.Mode.MULTIPLY);
    countersIcon.setImageDrawable(countersIconDrawable);
  }

  /**
   * Both counts go through the same formatter, so the two numbers share one display style.
   */
  public final void bindCounters(int connections, int networks) {
    connectionsView.setText(StringUtils.formatCount(connections));
    networksView.setText(StringUtils.formatCount(networks));
  }
}
