/*
 * Header row of the leaderboard: three podium slots, a scope spinner and a crown over the winner.
 * The constructor builds an item holder for each slot on a light background, with a big icon for
 * first place and medium icons for second and third. It wires the spinner to a
 * PodiumSpinnerAdapter at the given position, then posts a CrownPlacer so the crown is placed
 * after layout.
 */
package me.dorrera.androidApp.details;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.requests.ApiGamificationLeaderboard;
import me.dorrera.androidApp.requests.data.GoogleReverseGeocode;

/**
 * Leaderboard list podium view holder.
 */
public class LeaderboardPodiumViewHolder extends RecyclerView.ViewHolder {
  /**
   * Index 0 is first place, 1 is second and 2 is third.
   */
  public final LeaderboardItemViewHolder[] podiumItems;
  public final Spinner spinner;
  public final PodiumSpinnerAdapter spinnerAdapter;
  /**
   * Positioned by CrownPlacer, not by this class.
   */
  public final ImageView crownView;

  public LeaderboardPodiumViewHolder(View itemView, int spinnerPosition, View.OnClickListener clickListener, AdapterView.OnItemSelectedListener spinnerListener) {
    super(itemView);

    View podiumLayout = itemView.findViewById(R.id.profile_leaderboard_podium);
    View firstView = itemView.findViewById(R.id.profile_leaderboard_podium_1);

    podiumItems = new LeaderboardItemViewHolder[]{
            new LeaderboardItemViewHolder(firstView, R.dimen.profile_leaderboard_icon_big_size, R.drawable.profile_user_placeholder_big, true, clickListener),
            new LeaderboardItemViewHolder(itemView.findViewById(R.id.profile_leaderboard_podium_2), R.dimen.profile_leaderboard_icon_medium_size, R.drawable.profile_user_placeholder, true, clickListener),
            new LeaderboardItemViewHolder(itemView.findViewById(R.id.profile_leaderboard_podium_3), R.dimen.profile_leaderboard_icon_medium_size, R.drawable.profile_user_placeholder, true, clickListener),
    };

    spinner = (Spinner) itemView.findViewById(R.id.profile_leaderboard_podium_spinner);
    spinnerAdapter = new PodiumSpinnerAdapter(itemView.getContext());
    spinner.setAdapter(spinnerAdapter);
    spinner.setSelection(spinnerPosition);
    spinner.setOnItemSelectedListener(spinnerListener);
    crownView = (ImageView) itemView.findViewById(R.id.profile_leaderboard_crown);
    // Posting to the view's queue delays the placement until the view has been laid out, when the
    // getX/getY values CrownPlacer sums are available.
    firstView.post(new CrownPlacer(this, itemView, firstView, podiumLayout));
  }

  /**
   * Spinner entries pair scope ids with string-array labels by index, so both arrays must line up.
   * The last label is left out unless showAllItems is set. Labels 0 and 1 can be replaced by the
   * geocoded address and country.
   */
  public final class PodiumSpinnerAdapter extends android.widget.BaseAdapter {
    private LayoutInflater inflater;
    private String[] itemIds;
    private String[] labels;
    public boolean showAllItems;
    public GoogleReverseGeocode geocode;

    public PodiumSpinnerAdapter(Context context) {
      inflater = LayoutInflater.from(context);
      itemIds = ApiGamificationLeaderboard.scopes;
      labels = context.getResources().getStringArray(R.array.profile_leaderboard_spinner);
    }

    @Override
    public final boolean hasStableIds() {
      return true;
    }

    @Override
    public final int getCount() {
      // For example, 4 labels give 3 entries normally and 4 when showAllItems is true.
      return showAllItems ? labels.length : labels.length - 1;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
      // The recycled view is cast straight to TextView, so the inflated layout's root must be a
      // TextView.
      TextView text = (TextView) convertView;

      if (text == null) {
        text = (TextView) inflater.inflate(R.layout.spinner_profile_leaderboard_dropdown, parent, false);
      }
      text.setText(labelFor(position));

      return text;
    }

    /**
     * Falls back to the array label when there is no geocode or the matching field is empty.
     */
    private String labelFor(int position) {
      if (geocode != null) {
        if (position == 0 && !TextUtils.isEmpty(geocode.address)) {
          return geocode.address;
        } else if (position == 1 && !TextUtils.isEmpty(geocode.country)) {
          return geocode.country;
        }
      }
      return labels[position];
    }

    @Override
    public final Object getItem(int position) {
      return itemIds[position];
    }

    @Override
    public final long getItemId(int position) {
      // The position can serve as a stable id because entries are only ever added or dropped at
      // the end of the list.
      return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      TextView text = (TextView) convertView;

      if (text == null) {
        text = (TextView) inflater.inflate(R.layout.spinner_profile_leaderboard, parent, false);
      }
      text.setText(labelFor(position));

      return text;
    }
  }
}
