/*
 * Posted by LeaderboardFragment.showSpinnerCoachmark to point a coachmark at the leaderboard
 * spinner on the podium row. It places the spot 12 dp inside the spinner's start edge for
 * right-to-left layouts, or 12 dp before its end padding otherwise, at the vertical centre. A
 * dimmed coachmark with a 900 ms delay and the leaderboard title and message is then shown with
 * code 3880, which the fragment's onDestroy finishes.
 */
package me.dorrera.androidApp;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.Spinner;

import me.dorrera.androidApp.details.LeaderboardPodiumViewHolder;
import me.dorrera.util.ContextUtils;

@SuppressWarnings("Convert2Lambda")
final class SpinnerCoachmarkRunnable implements Runnable {
    private final LeaderboardFragment fragment;
    private final RecyclerView.ViewHolder vh;
    SpinnerCoachmarkRunnable(LeaderboardFragment fragment, RecyclerView.ViewHolder vh) {
        this.fragment = fragment;
        this.vh = vh;
    }
    @Override
    public final void run() {
        final int[] location = new int[2];
        // The cast holds because showSpinnerCoachmark only posts this for
        // LeaderboardPodiumViewHolder instances.
        final Spinner view = ((LeaderboardPodiumViewHolder) this.vh).spinner;
        // Screen coordinates are used because the coachmark is placed by absolute position; this
        // runs after layout, so the spinner's size is final.
        view.getLocationOnScreen(location);
        final int x;
        if ((ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL)) {
            x = (int) (location[0] + ContextUtils.dpToPx(this.fragment.activity, 12f));
        } else {
            // For example, a spinner at x 100 with width 300, end padding 16 and 12 dp equal to 24
            // px gives x = 100 + 300 - 16 - 24 = 360.
            x = (int) (location[0] + view.getWidth() - ViewCompat.getPaddingEnd(view) - ContextUtils.dpToPx(this.fragment.activity, 12f));
        }
        final int y = location[1] + view.getHeight() / 2;
        final CoachmarkActivity.CoachmarkBuilder builder = new CoachmarkActivity.CoachmarkBuilder(this.fragment.activity)
                .position(x, y).radius(36f).color(R.attr.colorPrimaryDark).dim();
        builder.delay = 900L;
        final CoachmarkActivity.CoachmarkBuilder shown = builder
                .title(R.string.profile_coachmark_leaderboards_title)
                .message(R.string.profile_coachmark_leaderboards_message)
                .defaultButton();
        shown.eventLabel = "leaderboard_spinner";
        shown.show(3880);
    }
}
