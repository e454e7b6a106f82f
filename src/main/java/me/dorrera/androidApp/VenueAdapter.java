/*
 * Supplies a list widget with venue rows, each titled with the venue's name and described by its
 * check-in count, plus its location text when that is not empty. One row can be selected by index.
 * The selected row shows a padded, accent-tinted check icon, and the other rows load their
 * category icon with Picasso and fade to 20% opacity after a delay that grows with their distance
 * from the selection. Toggling the selection or setting a new list redraws every row, and rows are
 * recycled through a holder kept in the view's tag.
 */
package me.dorrera.androidApp;

import com.squareup.picasso.Picasso;
import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.dorrera.androidApp.requests.data.FoursquareVenue;
import me.dorrera.util.ContextUtils;
import me.dorrera.transform.ColorizeTransformation;

public class VenueAdapter extends BaseAdapter {
  /**
   * Kept for the Picasso calls in getView.
   */
  private Context context;
  private int primaryColor;
  private int secondaryColor;

  private List<FoursquareVenue> venues;

  private LayoutInflater inflater;
  private Drawable checkIcon;

  /**
   * Pixel size of a 36 dp square that category icons are resized to.
   */
  private int iconSize;
  /**
   * Pixel inset of 4 dp that shrinks the check icon inside its view.
   */
  private int iconPadding;

  /**
   * Index of the selected row, or -1 when none. setVenues keeps it, so it carries over to a new
   * list.
   */
  private int selected = -1;

  public VenueAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    iconSize = (int) ContextUtils.dpToPx(context, 36);

    ColorStateList primary =
        ContextUtils.getThemeColorStateList(context, android.R.attr.textColorPrimary);
    ColorStateList secondary =
        ContextUtils.getThemeColorStateList(context, android.R.attr.textColorSecondary);
    assert primary != null && secondary != null;
    primaryColor = primary.getDefaultColor();
    secondaryColor = secondary.getDefaultColor();

    checkIcon = ContextCompat.getDrawable(context, R.drawable.ic_done);
    assert checkIcon != null;
    // mutate keeps the accent tint on this copy only, leaving other uses of the resource
    // untouched.
    checkIcon.mutate().setColorFilter(
        ContextUtils.getThemeColor(context, R.attr.colorAccent), PorterDuff.Mode.MULTIPLY);

    iconPadding = (int) ContextUtils.dpToPx(context, 4);
  }

  private FoursquareVenue getVenue(int position) {
    // A null list gives null, and an index out of range throws from List.get.
    return venues == null ? null : venues.get(position);
  }

  public final synchronized FoursquareVenue getSelectedVenue() {
    // Null when nothing is selected, no list is set, or the index lies beyond the current list.
    return (venues != null && selected >= 0 && selected < venues.size()) ? getVenue(selected) : null;
  }

  /**
   * The same position clears the selection, and another one replaces it. For example, with 3
   * selected, toggling 3 gives -1.
   */
  public final synchronized void toggleSelection(int position) {
    if (selected == position) {
      selected = -1;
    } else {
      selected = position;
    }
    this.notifyDataSetChanged();
  }

  public final void setVenues(List<FoursquareVenue> venues) {
    this.venues = venues;
    this.notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return venues == null ? 0 : venues.size();
  }

  @Override
  public Object getItem(int position) {
    return getVenue(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup container) {
    View row;
    VenueRowHolder holder;
    if (convertView == null) {
      holder = new VenueRowHolder();
      row = inflater.inflate(R.layout.list_item_2_rows_with_icon, container, false);
      holder.icon = (ImageView) row.findViewById(R.id.list_item_icon);
      holder.title = (TextView) row.findViewById(R.id.list_item_title);
      holder.info = (TextView) row.findViewById(R.id.list_item_info);
      row.setTag(holder);
    } else {
      row = convertView;
      holder = (VenueRowHolder) row.getTag();
    }
    // Not null while a list is set, since getCount is 0 without one.
    FoursquareVenue venue = getVenue(position);
    holder.title.setTextColor(primaryColor);
    holder.title.setText(venue.name);
    StringBuilder info = new StringBuilder();
    // For example, 12 check-ins and a non-empty location give "12 check in, " followed by the
    // location text. An empty location leaves just "12 check in".
    info.append(venue.stats.checkinsCount).append(" check in");
    String location = venue.location.toString();
    if (!TextUtils.isEmpty(location)) {
      info.append(", ").append(location);
    }
    holder.info.setText(info);
    // Cancels any pending load into this recycled view, so an image fetched for its previous
    // position cannot land over the check icon or the new image.
    Picasso.with(context).cancelRequest(holder.icon);
    if (selected == position) {
      holder.icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
      holder.icon.setImageDrawable(checkIcon);
    } else {
      // Padding is reset because a recycled row may still carry the check icon's inset.
      holder.icon.setPadding(0, 0, 0, 0);
      if (venue.primaryCategory == null) {
        // Clears the image left by the view's previous position.
        holder.icon.setImageDrawable(null);
      } else {
        String url = venue.primaryCategory.sizedIconUrl(88);
        Picasso.with(context)
            .load(url)
            .placeholder((Drawable) null)
            .resize(iconSize, iconSize)
            .centerInside()
            .transform(new ColorizeTransformation(position == selected ? primaryColor : secondaryColor))
            .into(holder.icon, null);
      }
    }
    // Stops fades left over from the row's previous position before new ones start.
    holder.icon.animate().cancel();
    holder.title.animate().cancel();
    holder.info.animate().cancel();
    // Fade out the unselected rows, staggered by their distance from the selection.
    if (selected >= 0 && position != selected) {
      // Delay is 161.8 ms for each row of distance beyond the first, cut to whole ms. With 4
      // selected, row 3 starts at once and row 7 after 323 ms.
      holder.icon.animate()
          .setInterpolator(new DecelerateInterpolator())
          .setStartDelay((long) (161.8 * (Math.abs(selected - position) - 1)))
          .setDuration(500)
          .alpha(0.2f);
      holder.title.animate()
          .setInterpolator(new DecelerateInterpolator())
          .setStartDelay((long) (161.8 * (Math.abs(selected - position) - 1)))
          .setDuration(500)
          .alpha(0.2f);
      holder.info.animate()
          .setInterpolator(new DecelerateInterpolator())
          .setStartDelay((long) (161.8 * (Math.abs(selected - position) - 1)))
          .setDuration(500)
          .alpha(0.2f);
    } else {
      // Set directly so a recycled faded row becomes opaque at once.
      holder.icon.setAlpha(1f);
      holder.title.setAlpha(1f);
      holder.info.setAlpha(1f);
    }
    return row;
  }

  /**
   * Caches the row's three views so recycled rows skip findViewById.
   */
  private final class VenueRowHolder {
    public ImageView icon;
    public TextView title;
    public TextView info;
  }
}
