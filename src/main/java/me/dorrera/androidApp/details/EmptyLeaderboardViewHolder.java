/*
 * Row shown when the leaderboard has no entries. It holds a loading view and a layout with a
 * title, a message and a button whose click goes to the listener passed in. bind hides the loading
 * view and fills in the texts, and setMinHeight sets how tall the row is.
 */
package me.dorrera.androidApp.details;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import me.dorrera.androidApp.R;

public final class EmptyLeaderboardViewHolder extends RecyclerView.ViewHolder {
  public ViewGroup emptyLayout;
  private TextView titleView;
  private TextView messageView;
  private Button button;
  public View loadingView;
  public int minHeight;

  public EmptyLeaderboardViewHolder(View itemView, View.OnClickListener buttonClickListener) {
    super(itemView);
    emptyLayout = (ViewGroup) itemView.findViewById(R.id.profile_leaderboard_empty_layout);
    titleView = (TextView) itemView.findViewById(R.id.profile_leaderboard_empty_title);
    messageView = (TextView) itemView.findViewById(R.id.profile_leaderboard_empty_message);
    button = (Button) itemView.findViewById(R.id.profile_leaderboard_empty_button);
    loadingView = itemView.findViewById(R.id.profile_leaderboard_empty_loading);
    button.setOnClickListener(buttonClickListener);
  }

  /**
   * The arguments are string resource IDs. The empty layout is made visible only once a positive
   * minimum height has been set, and this method never hides it.
   */
  public final void bind(int title, int message, int buttonText) {
    loadingView.setVisibility(View.GONE);
    titleView.setText(title);
    messageView.setText(message);
    button.setText(buttonText);
    if (minHeight > 0) {
      emptyLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Applies the height and requests a layout only when the value actually changes. It returns this
   * so calls can be chained.
   */
  public final EmptyLeaderboardViewHolder setMinHeight(final int minHeight) {
    if (minHeight != this.minHeight) {
      this.minHeight = minHeight;
      itemView.setMinimumHeight(minHeight);
      itemView.requestLayout();
    }
    return this;
  }
}
