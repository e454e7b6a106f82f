/*
 * Supplies a list widget with one row per partial geocode result, showing the result's text and,
 * when details are on, a tinted schedule icon. One selection is tracked by index. Toggling it
 * redraws every row: rows other than the selected one fade to 20% opacity after a delay that grows
 * with their distance from it, while the selected row stays fully opaque, as does every row when
 * nothing is selected. Rows are recycled through a holder kept in the view's tag.
 */
package me.dorrera.androidApp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import me.dorrera.androidApp.requests.data.DorreraPartialGeocode;
import me.dorrera.util.ContextUtils;

public class RecentCityAdapter extends BaseAdapter {
  /**
   * Default colors of the theme's primary and secondary text, resolved once in the constructor.
   */
  private int primaryColor;
  private int secondaryColor;

  /**
   * Null until setCities is called. The caller's list is held as given, not copied.
   */
  private List<DorreraPartialGeocode> cities;

  private LayoutInflater inflater;
  private Drawable scheduleIcon;

  /**
   * Index of the selected row, or -1 when none. Nothing checks it against the list size.
   */
  private int selected = -1;
  private boolean showDetails;

  public RecentCityAdapter(Context context) {
    inflater = LayoutInflater.from(context);

    ColorStateList primary =
        ContextUtils.getThemeColorStateList(context, android.R.attr.textColorPrimary);
    ColorStateList secondary =
        ContextUtils.getThemeColorStateList(context, android.R.attr.textColorSecondary);
    // With assertions off, a missing color state list shows up as a NullPointerException on the
    // next line instead.
    assert primary != null && secondary != null;
    primaryColor = primary.getDefaultColor();
    secondaryColor = secondary.getDefaultColor();

    scheduleIcon = ContextCompat.getDrawable(context, R.drawable.ic_schedule);
    assert scheduleIcon != null;
    // mutate gives this drawable its own state, so the MULTIPLY filter does not tint other users
    // of the same resource.
    scheduleIcon.mutate().setColorFilter(
        secondaryColor, PorterDuff.Mode.MULTIPLY);
  }

  private DorreraPartialGeocode getCity(int position) {
    // A null list gives null, and an index outside the list throws from List.get, so callers must
    // stay below getCount.
    return cities == null ? null : cities.get(position);
  }

  /**
   * Null when nothing is selected, no list is set, or the selection lies outside the current list.
   * setCities does not reset the selection, so the index carries over to a new list.
   */
  public final synchronized DorreraPartialGeocode getSelectedCity() {
    return (cities != null && selected >= 0 && selected < cities.size())
        ? getCity(selected) : null;
  }

  /**
   * Tapping the selected position clears the selection, and any other position replaces it. For
   * example, with 2 selected, toggling 2 gives -1 and toggling 5 gives 5. The notify call re-runs
   * getView so the fades restart.
   */
  public final synchronized void toggleSelection(int position) {
    if (selected == position) {
      selected = -1;
    } else {
      selected = position;
    }
    this.notifyDataSetChanged();
  }

  public final void setCities(List<DorreraPartialGeocode> cities, boolean showDetails) {
    this.cities = cities;
    // showDetails applies to every row on the next draw.
    this.showDetails = showDetails;
    this.notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return cities == null ? 0 : cities.size();
  }

  @Override
  public Object getItem(int position) {
    return getCity(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup container) {
    View row;
    CityRowHolder holder;
    // A new row gets its holder and the shared icon once. A recycled row reuses both from its tag.
    if (convertView == null) {
      holder = new CityRowHolder();
      row = inflater.inflate(R.layout.list_item_1_row_with_icon, container, false);
      holder.icon = (ImageView) row.findViewById(R.id.list_item_icon);
      holder.title = (TextView) row.findViewById(R.id.list_item_title);
      holder.icon.setImageDrawable(scheduleIcon);
      row.setTag(holder);
    } else {
      row = convertView;
      holder = (CityRowHolder) row.getTag();
    }
    // getCity is not null here, because getCount is 0 while no list is set.
    holder.title.setText(getCity(position).toString());
    if (showDetails) {
      holder.icon.setVisibility(View.VISIBLE);
      holder.title.setTextColor(secondaryColor);
    } else {
      holder.icon.setVisibility(View.GONE);
      holder.title.setTextColor(primaryColor);
    }

    // Cancelling first stops a fade started for the row's previous position from finishing on its
    // new one.
    holder.icon.animate().cancel();
    holder.title.animate().cancel();
    // Fade out the unselected rows, staggered by their distance from the selection.
    if (selected >= 0 && position != selected) {
      // Delay is 161.8 ms for each row of distance beyond the first, cut to whole ms. With 5
      // selected, row 4 starts at once, row 7 after 161 ms and row 8 after 323 ms.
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
    } else {
      // Alpha is set directly, not animated, so a recycled row that had faded turns opaque at
      // once.
      holder.icon.setAlpha(1f);
      holder.title.setAlpha(1f);
    }
    return row;
  }

  private final class CityRowHolder {
    public ImageView icon;
    public TextView title;
  }
}
