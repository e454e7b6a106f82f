/*
 * Shows the signed-in user's gamification feed as a timeline tab. onStart, swipe refresh and the
 * retry button all go through loadFeed, which submits an ApiGamificationFeed request with this
 * fragment as the callback and keeps its token in feedRequest. onResult hands the list to
 * TimelineAdapter and cross-fades between the list and one shared panel that serves as both the
 * empty message and the error screen. While the activity has a BottomBanner, scroll direction
 * hides or restores it. GamificationManager callbacks rebind the last loaded list, and item clicks
 * open trophy detail screens on ProfileActivity.
 */
package me.dorrera.androidApp;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.details.TimelineViewHolder;
import me.dorrera.androidApp.requests.ApiGamificationFeed;
import me.dorrera.androidApp.requests.data.GamificationObjective;
import me.dorrera.androidApp.requests.data.ObjectiveEvent;
import me.dorrera.androidApp.system.GamificationManager;
import me.dorrera.androidApp.util.BottomBanner;
import me.dorrera.util.ContextUtils;
import androidx.core.view.ViewCompat;
import androidx.core.util.Pair;

/**
 * Profile tab that loads and shows the user's timeline feed.
 */
public final class ProfileTimelineFragment extends ProfileActivity.TabFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        ApiResultCallback,
        TimelineAdapter.OnObjectiveClickListener,
        GamificationManager.ObjectivesListener {

    // runtime data
    private ProfileActivity activity;
    /**
     * Last list from a successful result, or null before one arrives; setItems accepts null and
     * then shows an empty timeline.
     */
    private List<ObjectiveEvent> objectives;
    private TimelineAdapter adapter;
    /**
     * Token of the most recently submitted feed request; onResult drops any result that
     * RequestManager.matches does not pair with it.
     */
    private RequestToken feedRequest;
    /**
     * Taken from the activity in onCreate and may be null; then no scroll-hide listener is added
     * and showToolbar and hideToolbar do nothing.
     */
    private BottomBanner bottomBanner;

    // view references
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * One panel serves both the empty state and the error state; onResult swaps its texts, its
     * icon and the retry button.
     */
    private View emptyView;
    private TextView emptyTitle;
    private TextView emptyMessage;
    private View emptyIcon;
    private Button emptyButton;
    /**
     * Visible from onCreateView, and again after a retry, until the next matching result arrives.
     */
    private View progressView;

    @Override
    public void onRefresh() {
        loadFeed(true);
    }

    /**
     * Sends a request only when DorreraUser reports a login; otherwise feedRequest keeps its old
     * token and any visible progress stays up. The flag goes straight to setCacheable: onStart
     * passes false, and pull-to-refresh and retry pass true.
     */
    private void loadFeed(boolean cached) {
        if (DorreraUser.isLoggedIn(activity)) {
            DorreraUser user = DorreraUser.getCached(activity);
            feedRequest = new ApiGamificationFeed(user.cacheKey())
                    .setCacheable(cached)
                    .submit(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Retry from the error panel swaps the panel for the progress view at once, because
        // onResult only runs after the request finishes.
        emptyView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        loadFeed(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a ProfileActivity; any other host throws
        // ClassCastException here.
        activity = (ProfileActivity) getActivity();
        bottomBanner = activity.bottomBanner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_timeline, container, false);

        // view references and attributes
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.profile_timeline_swipe_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.profile_timeline_list);
        progressView = view.findViewById(R.id.profile_timeline_progress);
        emptyView = view.findViewById(R.id.profile_timeline_empty);
        emptyTitle = (TextView) view.findViewById(R.id.profile_timeline_empty_title);
        emptyMessage = (TextView) view.findViewById(R.id.profile_timeline_empty_message);
        emptyIcon = view.findViewById(R.id.profile_timeline_empty_icon);
        emptyButton = (Button) view.findViewById(R.id.profile_timeline_empty_button);

        // retry button on error screen
        emptyButton.setOnClickListener(this);

        // The refresh spinner uses the theme's accent color, the same color as the points text on
        // trophy rows.
        refreshLayout.setColorSchemeColors(ContextUtils.getThemeColor(activity, R.attr.colorAccent));
        refreshLayout.setOnRefreshListener(this);

        // timeline adapter
        adapter = new TimelineAdapter(recyclerView, this);

        // vertical list layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                activity, 1, false);
        // The manager built above uses orientation 1, which is LinearLayoutManager's VERTICAL
        // constant, and it is not reversed, so position 0, the newest entry, sits at the top.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                // Scroll callbacks can still arrive after the fragment is removed, when activity
                // may already be null, so tracking is skipped then.
                if (!isAdded()) {
                    return;
                }

                // track scroll start (dragging state)
                if (scrollState == 1) {
                    // State 1 is RecyclerView's dragging state, so only a touch drag is tracked,
                    // not the settling that follows a fling.
                    activity.trackEvent("profile_gamification", "scroll", "timeline");
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Recomputes the date header alphas on every scroll step so that the fade follows
                // the exact position of the top header.
                updateItemAlphas();
            }
        });

        // scroll listener to hide toolbar on scroll down and show again on scroll up
        if (bottomBanner != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                // Set on the first non-idle scroll state seen while the banner ad is loaded, and
                // never cleared, so scrolling down hides the banner only after that point.
                private boolean userScrolled;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // any state other than idle
                    if (newState != 0 && bottomBanner.adLoaded) {
                        userScrolled = true;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // A positive dy means the content moves up because the user scrolls down,
                    // which hides the banner; any upward step calls cancelHide; a dy of 0 changes
                    // nothing.
                    if (dy > 0) {
                        if (userScrolled) {
                            hideToolbar();
                        }

                    } else if (dy < 0) {
                        showToolbar();
                    }
                }
            });
        }

        recyclerView.setAdapter(adapter);

        // The list and the panel stay as the layout defines them until the first matching onResult
        // decides which one to fade in.
        progressView.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onDestroy() {
        // Cleared so that later callbacks find null; showToolbar and hideToolbar check
        // bottomBanner before using it.
        bottomBanner = null;
        activity = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered from onResume until onStop, so objective or icon refreshes rebind the list
        // while the tab is on screen.
        GamificationManager.getInstance(activity).addListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads the feed, with the cacheable flag off.
        loadFeed(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        GamificationManager.getInstance(activity).removeListener(this);
    }

    @Override
    public void createPage() {
        // scroll to top if not already there
        if (recyclerView != null) {
            // Null before onCreateView has run; in that case there is nothing to scroll.
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onShow() {
        // Becoming the shown tab always brings the banner back, even if a scroll had hidden it.
        showToolbar();
    }

    /**
     * Only the first attached child fades. Its opacity is 1 minus twice the fraction of its height
     * that has scrolled above the top edge, reaching 0 at half.
     */
    protected void updateItemAlphas() {
        // update date header alphas to not overlap
        for (int i = 0; i < recyclerView.getChildCount(); i += 1) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);

            // A holder that is being removed reports NO_POSITION (-1), which is never a key in
            // dates, so it is skipped.
            if (adapter.isDateHeader(holder.getAdapterPosition())) {
                float offset = holder.itemView.getTop();

                // fade out the topmost date header as it scrolls off the top
                if (i == 0) {
                    // Example: a header 100 px tall with top -30 gives alpha 0.3, so the view gets
                    // 1 - 0.6 = 0.4; with top -50 or less it gets 0.
                    float alpha = -offset / child.getHeight();
                    holder.itemView.setAlpha(alpha < 0.5f ? 1f - alpha * 2 : 0f);
                } else {
                    // Headers below the first child are reset to full opacity, because a recycled
                    // header view can still carry a faded alpha.
                    holder.itemView.setAlpha(1f);
                }
            }
        }
    }

    private void showToolbar() {
        // active is the flag inherited from TabFragment; the banner is only touched while this tab
        // is the active one.
        if (active && bottomBanner != null) {
            bottomBanner.cancelHide();
        }
    }

    private void hideToolbar() {
        if (active && bottomBanner != null) {
            bottomBanner.hide();
        }
    }

    @Override
    public void onResult(ApiResult result) {
        // Only a result paired with the token from the latest loadFeed call is handled, so an
        // older response cannot overwrite the current state.
        if (!RequestManager.matches(feedRequest, result)) {
            return;
        }

        // Both loading indicators end on every matching result, whether it succeeded or failed.
        refreshLayout.setRefreshing(false);
        progressView.setVisibility(View.GONE);

        if (result.success) {
            // The unchecked cast relies on the feed request returning a List of ObjectiveEvent.
            objectives = (List<ObjectiveEvent>) result.getData();
            adapter.setItems(objectives);
            // This runs on the children attached now; the new rows are bound later, because
            // setItems posts its work to the main-thread handler.
            updateItemAlphas();

            if (objectives.isEmpty()) {
                hideToolbar();
                // Swipe refresh is off while the empty panel shows and the retry button is hidden,
                // so the next load in this state comes from onStart.
                refreshLayout.setEnabled(false);

                // show "empty list" message with fade-in
                if (emptyView.getVisibility() != View.VISIBLE) {
                    // A panel that was hidden starts at alpha 0 so that the animation below fades
                    // it in. A panel that is already visible animates from its current alpha.
                    emptyView.setAlpha(0f);
                    emptyView.setVisibility(View.VISIBLE);
                }

                emptyTitle.setText(R.string.profile_timeline_empty_title);
                emptyMessage.setText(R.string.profile_timeline_empty_message);
                emptyButton.setVisibility(View.GONE);
                emptyIcon.setVisibility(View.VISIBLE);
                emptyView.animate()
                        .setInterpolator(new DecelerateInterpolator())
                        .alpha(1f);

                // fade out timeline list if showing
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    // A fade-out leaves the view VISIBLE at alpha 0. On the next pass that is
                    // detected here, and the view is set to GONE without animating it again.
                    if (recyclerView.getAlpha() == 0.0f) {
                        // no animation effect wanted at this point
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        recyclerView.animate()
                                .setInterpolator(new AccelerateInterpolator())
                                .alpha(0f);
                    }
                }

            } else {
                showToolbar();
                refreshLayout.setEnabled(true);

                // show timeline list with fade-in
                if (recyclerView.getVisibility() != View.VISIBLE) {
                    // The same fade-in rule as for the panel applies: a hidden list starts at
                    // alpha 0 before it is made visible.
                    recyclerView.setAlpha(0f);
                    recyclerView.setVisibility(View.VISIBLE);
                }

                recyclerView.animate()
                        .setInterpolator(new DecelerateInterpolator())
                        .alpha(1f);

                // fade out "empty list" message if showing
                if (emptyView.getVisibility() == View.VISIBLE) {
                    // This mirrors the list's fade-out: a panel already faded to 0 is simply set
                    // to GONE.
                    if (emptyView.getAlpha() == 0.0f) {
                        // no animation effect wanted at this point
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.animate()
                                .setInterpolator(new AccelerateInterpolator())
                                .alpha(0f);
                    }
                }
            }

        } else {
            // On failure the banner hides and swipe refresh turns off, so the retry button shown
            // below is the only way to reload.
            hideToolbar();
            refreshLayout.setEnabled(false);

            if (emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setAlpha(0f);
                emptyView.setVisibility(View.VISIBLE);
            }

            // show error message with fade-in
            emptyTitle.setText(R.string.profile_timeline_error_title);
            emptyMessage.setText(R.string.profile_timeline_error_message);
            emptyIcon.setVisibility(View.GONE);
            // The retry button calls onClick on this fragment, which shows progress and calls
            // loadFeed again.
            emptyButton.setVisibility(View.VISIBLE);
            emptyView.animate()
                    .setInterpolator(new DecelerateInterpolator())
                    .alpha(1f);

            // fade out timeline list if showing
            if (recyclerView.getVisibility() == View.VISIBLE) {
                if (recyclerView.getAlpha() == 0.0f) {
                    // no animation effect wanted at this point
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.animate()
                            .setInterpolator(new AccelerateInterpolator())
                            .alpha(0f);
                }
            }
        }
    }

    @Override
    public void onObjectivesRefreshed() {
        // Rebinds the last loaded list so rows pick up updated objectives; a null objectives shows
        // an empty timeline.
        adapter.setItems(objectives);
    }

    @Override
    public void onIconsRefreshed() {
        adapter.setItems(objectives);
    }

    @Override
    public void onObjectiveClick(ObjectiveEvent eventItem, View view) {
        // Objective details come from GamificationManager by name; an event whose objective it
        // doesn't know is ignored.
        GamificationObjective objective = GamificationManager.getInstance(activity)
                .getObjective(eventItem.objectiveName);

        if (objective == null) {
            return;
        }

        // Action rows are not clickable in the adapter, but this check also covers any click that
        // still reaches here.
        if (objective.kind == 2) {
            // actions have no details
            return;
        }

        switch (objective.kind) {
            case 0:
                // trophy
                activity.trackEvent("timeline", "click", objective.name);
                // view is the row passed in by TimelineAdapter.onClick, which only forwards item
                // rows, so the cast to TimelineViewHolder holds.
                TimelineViewHolder holder = (TimelineViewHolder)
                        recyclerView.getChildViewHolder(view);
                // The transition name was set on this icon in onBindViewHolder as objectiveName
                // plus "_icon", so the detail screen can animate the same icon.
                Pair<View, String> pair = new Pair<>(
                        holder.icon,
                        ViewCompat.getTransitionName(holder.icon));
                activity.openTrophyDetails(objective.name, pair);
                break;

            case 1:
                // badge
                activity.trackEvent("timeline", "click", objective.name);
                // A badge opens its parent trophy, found through objective.parent; if that parent
                // is unknown, the click does nothing beyond tracking.
                GamificationObjective trophy = GamificationManager.getInstance(activity)
                        .getObjective(objective.parent);
                if (trophy != null) {
                    // no shared transition for child achievement
                    activity.openTrophyDetails(trophy.name);
                }
                break;

            default:
                break;
        }
    }
}
