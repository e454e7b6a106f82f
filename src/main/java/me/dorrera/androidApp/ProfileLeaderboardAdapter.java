/*
 * Drives a RecyclerView that shows a leaderboard. Row 0 is always a podium holding the first three
 * entries and a scope spinner. For any status other than loaded, the podium is followed by one
 * placeholder row. When loaded, it is followed by the remaining entries, at most one divider
 * marking a rank gap, and a footer. Small Runnable tasks set the package-private fields and then
 * call notifyDataSetChanged, and updateItems precomputes the podium slots, divider row, user row
 * and rank width, so binding is only index arithmetic.
 */
package me.dorrera.androidApp;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Collections;
import java.util.List;

import me.dorrera.androidApp.details.DividerViewHolder;
import me.dorrera.androidApp.details.EmptyLeaderboardViewHolder;
import me.dorrera.androidApp.details.LeaderboardItemViewHolder;
import me.dorrera.androidApp.details.LeaderboardPodiumViewHolder;
import me.dorrera.androidApp.requests.ApiGamificationLeaderboard;
import me.dorrera.androidApp.requests.data.GamificationLeaderboardItem;
import me.dorrera.androidApp.requests.data.GamificationUser;
import me.dorrera.androidApp.requests.data.GoogleReverseGeocode;

@UiThread
public final class ProfileLeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Bound to the context's main looper; setUser and setStatus post their tasks here, so the
     * state changes run on that looper in posting order.
     */
    final Handler handler;
    /**
     * Full ranked list with the podium entries at indexes 0 to 2; updateItems replaces it and
     * recomputes every derived field in the same call.
     */
    @NonNull List<GamificationLeaderboardItem> items;
    /**
     * Three slots filled from items 0 to 2, null where the list is shorter; a null first slot
     * hides the podium block.
     */
    private final GamificationLeaderboardItem[] podium;

    /**
     * Index into ApiGamificationLeaderboard.scopes, handed to the podium holder when it is
     * created.
     */
    private int sortIndex;
    /**
     * Widest rank number in pixels at body text size, passed to every item row and to the pinned
     * user row.
     */
    private int maxTextWidth;

    /**
     * Adapter row of the current user's entry, bound highlighted; -1 when the user is absent, and
     * 0 or less when the entry sits on the podium.
     */
    int userPosition;

    /**
     * Row of the gap divider, or -1 when no gap follows the podium.
     */
    private int dividerPosition;
    /**
     * itemOffset minus podiumHeight gives the minimum height of the placeholder row.
     */
    int itemOffset;
    /**
     * Written by PodiumHeightTask after layout; it stays 0 until then.
     */
    int podiumHeight;
    // 0 loading, 1 loaded, 2 error, 3 location needed, 4 invite friends, 5 facebook permission needed
    int status;
    GamificationUser user;
    GoogleReverseGeocode location;

    private LeaderboardItemViewHolder userItemHolder;
    private View.OnClickListener clickListener;
    private AdapterView.OnItemSelectedListener itemSelectedListener;

    /**
     * Linear search that falls back to 0 when the scope is not in the list.
     */
    private static int indexOfType(final String type) {
        for (int i = 0; i < ApiGamificationLeaderboard.scopes.length; i++)
            if (ApiGamificationLeaderboard.scopes[i].equals(type))
                return i;
        return 0;
    }

    public ProfileLeaderboardAdapter(@NonNull final RecyclerView recyclerView,
                                     @NonNull final LeaderboardItemViewHolder userItemHolder,
                                     @NonNull String defaultScope,
                                     @NonNull final View.OnClickListener clickListener,
                                     @NonNull final AdapterView.OnItemSelectedListener itemSelectedListener) {
        this.context = recyclerView.getContext();
        this.inflater = LayoutInflater.from(this.context);
        this.handler = new Handler(this.context.getMainLooper());
        // An empty list lets getItemCount and updateItems work before any data arrives.
        this.items = Collections.emptyList();
        this.podium = new GamificationLeaderboardItem[3];
        this.sortIndex = indexOfType(defaultScope);

        this.userItemHolder = userItemHolder;
        this.clickListener = clickListener;
        this.itemSelectedListener = itemSelectedListener;
    }

    @Override
    public int getItemCount() {
        // Loaded count is podium + entries past the podium + optional divider + footer; for
        // example, 5 entries with a gap give 2 + 2 + 1 = 5. Any other status gives the podium and
        // one placeholder.
        return status == 1
                ? 2 + (items.size() - 3 < 0 ? 0 : items.size() - 3) + ((dividerPosition >= 0) ? 1 : 0)
                : 2;
    }

    @Override
    public int getItemViewType(final int position) {
        // Layout ids double as view types, so onCreateViewHolder can inflate the type directly.
        return position == 0 ? R.layout.list_profile_leaderboard_podium
            : status == 1
                ? dividerPosition == position ? R.layout.list_profile_leaderboard_divider
                    : position == getItemCount() - 1 ? R.layout.list_profile_leaderboard_footer
                    : R.layout.list_profile_leaderboard_item
                : R.layout.list_profile_leaderboard_empty;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = inflater.inflate(viewType, parent, false);
        switch (viewType) {
            case R.layout.list_profile_leaderboard_empty: return new EmptyLeaderboardViewHolder(view, clickListener);
            case R.layout.list_profile_leaderboard_podium: {
                // The height is read in a posted task because the view has no size until it has
                // been laid out.
                view.post(new PodiumHeightTask(this, view));
                return new LeaderboardPodiumViewHolder(view, sortIndex, clickListener, itemSelectedListener);
            }
            case R.layout.list_profile_leaderboard_item: return new LeaderboardItemViewHolder(view, clickListener);
            case R.layout.list_profile_leaderboard_footer: {
                view.findViewById(R.id.profile_leaderboard_empty_button).setOnClickListener(clickListener);
                // The footer only needs its button wired, so an anonymous plain holder is enough.
                return new RecyclerView.ViewHolder(view) {};
            }
            case R.layout.list_profile_leaderboard_divider: return new DividerViewHolder(view);
            default: throw new IllegalArgumentException("invalid view type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (position == 0) {
            final LeaderboardPodiumViewHolder podiumHolder = (LeaderboardPodiumViewHolder) viewHolder;
            final LeaderboardPodiumViewHolder.PodiumSpinnerAdapter scopeAdapter = podiumHolder.spinnerAdapter;
            // Every scope, the friends board among them, is offered when the user is absent or
            // when their id starts with 'F'.
            scopeAdapter.showAllItems = user == null || user.id.charAt(0) == 'F';
            scopeAdapter.notifyDataSetChanged();
            scopeAdapter.geocode = location;
            scopeAdapter.notifyDataSetChanged();
            for (int i = 0; i < podiumHolder.podiumItems.length; i++)
                podiumHolder.podiumItems[i].bindItem(podium[i], false, 0, i + 1);
            podiumHolder.itemView.findViewById(R.id.profile_leaderboard_podium).setVisibility(podium[0] != null ? View.VISIBLE : View.GONE);
        }
        else {
            switch (status) {
                case 0: {
                    // Stretches the placeholder to fill the space below the podium; the loading
                    // indicator is made visible only when that height is positive.
                    final EmptyLeaderboardViewHolder loadingHolder = ((EmptyLeaderboardViewHolder) viewHolder).setMinHeight(itemOffset - podiumHeight);
                    loadingHolder.itemView.setMinimumHeight(loadingHolder.minHeight);
                    loadingHolder.emptyLayout.setVisibility(View.GONE);
                    if (loadingHolder.minHeight > 0)
                        loadingHolder.loadingView.setVisibility(View.VISIBLE);
                    break;
                }
                case 2: ((EmptyLeaderboardViewHolder) viewHolder).setMinHeight(itemOffset - podiumHeight).bind(R.string.profile_leaderboard_error_title, R.string.profile_leaderboard_error_message, R.string.profile_leaderboard_error_button); break;
                case 3: ((EmptyLeaderboardViewHolder) viewHolder).setMinHeight(itemOffset - podiumHeight).bind(R.string.profile_leaderboard_ask_location_title, R.string.profile_leaderboard_ask_location_message, R.string.profile_leaderboard_ask_location_button); break;
                case 4: ((EmptyLeaderboardViewHolder) viewHolder).setMinHeight(itemOffset - podiumHeight).bind(R.string.profile_leaderboard_invite_title, R.string.profile_leaderboard_invite_message, R.string.profile_leaderboard_invite_button); break;
                case 5: ((EmptyLeaderboardViewHolder) viewHolder).setMinHeight(itemOffset - podiumHeight).bind(R.string.profile_leaderboard_facebook_permission_title, R.string.profile_leaderboard_facebook_permission_message, R.string.profile_leaderboard_facebook_permission_button); break;
                case 1:
                default:
                    // The divider row carries no data to bind.
                    if (position == dividerPosition) // divider view holder
                        break;
                    // The guard excludes the footer row. Item rows map to items[row + 2], or
                    // items[row + 1] at or past the divider. With ranks 1,2,3,4,9 the divider is
                    // row 2, row 1 shows items[3] and row 3 shows items[4].
                    if (position < items.size() - (dividerPosition < 0 ? 2 : 1)) // item view holder
                        ((LeaderboardItemViewHolder)viewHolder).bindItem(items.get(position + (dividerPosition >= 0 && position >= dividerPosition ? 1 : 2)), position == userPosition, maxTextWidth, 0);
            }
        }
    }

    /**
     * Replaces the list and recomputes every derived field together; the second argument is
     * matched against each entry's userId, and a null argument is only safe with an empty list.
     */
    final void updateItems(final List<GamificationLeaderboardItem> items, final String scope) {
        this.items = items;
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(context.getResources().getDimension(R.dimen.text_size_body_1_material));
        GamificationLeaderboardItem userItem = null;

        for (int i = 0; i < podium.length; i++)
            podium[i] = i < items.size() ? items.get(i) : null;

        int lastPosition = 0;
        dividerPosition = -1;
        userPosition = -1;
        maxTextWidth = 0;
        for (int i = 0; i < items.size(); i++) {
            final GamificationLeaderboardItem item = items.get(i);
            // Measures the rank as it is drawn, so all rows can align on the widest number.
            int w = (int)Math.ceil(p.measureText(String.valueOf(item.position)));
            if (w > maxTextWidth)
                maxTextWidth = w;
            if (i >= 3) { // si ya entamos por debajo del podio
                if (item.position > lastPosition + 1) // y se saltó alguna posición, entonces ponemos un separador
                    dividerPosition = i - 2;
                lastPosition++;
            }
            lastPosition = item.position;
            if (item.userId.equals(scope)) {
                userItem = item;
                userPosition = i;
            }
        }
        if (userItem != null) {
            // Applies the same offsets as onBindViewHolder; for example, index 4 with a divider at
            // row 2 becomes row 3. The pinned holder is rebound only when the user is found.
            userPosition -= (dividerPosition >= 0 && userPosition - 2 >= dividerPosition ? 1 : 2);
            userItemHolder.bindItem(userItem, true, maxTextWidth, 0);
        }
    }

    /**
     * The change is applied later on the main looper, not during this call.
     */
    public final void setUser(final GamificationUser user) { handler.post(new SetUserTask(this, user)); }

    /**
     * Posted like setUser, so a status set after a user is applied after it.
     */
    public final void setStatus(final int status) { handler.post(new SetStatusTask(this, status)); }
}
