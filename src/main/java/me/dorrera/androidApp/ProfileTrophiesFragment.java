/*
 * Shows the signed-in user's trophies in a swipe-to-refresh list on the profile screen and keeps
 * them current. onCreateView builds the list and starts a gamification profile request.
 * Pull-to-refresh, and objective or icon refreshes that GamificationManager reports while this
 * fragment is registered, start new requests. Each request replaces gamificationRequest, and
 * onResult takes only the matching result, stops the spinner and posts the data to the adapter's
 * handler. Scroll listeners record drag events and hide or keep the activity's bottom banner.
 * Trophy clicks open the details screen with a shared icon transition.
 */
package me.dorrera.androidApp;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.details.TrophiesCardViewHolder;
import me.dorrera.androidApp.requests.ApiGamificationProfile;
import me.dorrera.androidApp.requests.data.GamificationUser;
import me.dorrera.androidApp.system.GamificationManager;
import me.dorrera.androidApp.util.BottomBanner;
import me.dorrera.androidApp.util.GamificationUtils;
import me.dorrera.util.ContextUtils;
import androidx.core.view.ViewCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.SimpleItemAnimator;

@SuppressWarnings({
    "WeakerAccess",
    "unused"
})
public final class ProfileTrophiesFragment
    extends ProfileActivity.TabFragment
    implements SwipeRefreshLayout.OnRefreshListener,
               ApiResultCallback,
               TrophiesAdapter.OnTrophyClickListener,
               GamificationManager.ObjectivesListener
{
    private RecyclerView recyclerView;
    private TrophiesAdapter adapter;
    private SwipeRefreshLayout swipeLayout;

    // Token of the latest request; results of earlier requests fail the match in onResult.
    private RequestToken gamificationRequest;

    private ProfileActivity activity;
    // The activity's bottom banner; when it is null, no banner scroll listener is added.
    private BottomBanner trophiesHelper;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a ProfileActivity, or this cast throws.
        activity = (ProfileActivity) getActivity();
        trophiesHelper = activity.bottomBanner;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_profile_trophies, container, false);
        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.profile_trophies_swipe_layout);
        recyclerView = (RecyclerView) v.findViewById(R.id.profile_trophies_list);

        adapter = new TrophiesAdapter(recyclerView);
        adapter.listener = this;
        // Stable ids let the list keep item identity across whole-list updates.
        adapter.setHasStableIds(true);

        // 1 = vertical orientation
        final LinearLayoutManager llm = new LinearLayoutManager(activity, 1, false);
        recyclerView.setLayoutManager(llm);

        final RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Change animations are turned off so that rebinding a row with new data does not
        // cross-fade it; this only applies when the animator is a SimpleItemAnimator, as the
        // default one is.
        if (animator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                // 1 = the user started dragging the list
                if (!isAdded() || newState != 1)
                    return;

                activity.trackEvent("profile_gamification", "scroll", "trophies");
            }
        });

        if (trophiesHelper != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Set once any scroll starts while the banner ad is loaded, and never reset, so
                // every later downward scroll can hide the banner.
                private boolean scrolled;

                @Override
                public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                    if (newState != 0 && trophiesHelper.adLoaded)
                        scrolled = true;
                }

                @Override
                public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                    // Positive dy means the user scrolls down the list, which hides the banner;
                    // scrolling back up cancels a pending hide.
                    if (dy > 0) {
                        if (scrolled && active && trophiesHelper != null)
                            trophiesHelper.hide();
                    } else if (dy < 0) {
                        updateScrollState();
                    }
                }
            });
        }

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(ContextUtils.getThemeColor(activity, R.attr.colorAccent));

        // Every new view loads with false; only pull-to-refresh passes true to setCacheable.
        loadGamification(false);
        return v;
    }

    @Override
    public final void onDestroy() {
        // The activity and banner references are dropped here, so any code that runs after
        // destruction must not rely on them.
        trophiesHelper = null;
        activity = null;
        super.onDestroy();
    }

    private void loadGamification(final boolean override) {
        // For a signed-out user nothing is requested, and gamificationRequest keeps its previous
        // token.
        if (DorreraUser.isLoggedIn(activity)) {
            gamificationRequest = new ApiGamificationProfile(DorreraUser.getCached(activity).cacheKey())
                .setCacheable(override)
                .submit(this);
        }
    }

    @Override
    public final void onObjectivesRefreshed() {
        loadGamification(false);
    }

    @Override
    public final void onIconsRefreshed() {
        loadGamification(false);
    }

    @Override
    public final void createPage() {
        // The page can be created before the view exists, hence the null check.
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
    }

    @Override
    public final void onShow() {
        updateScrollState();
    }

    @Override
    public final void onRefresh() {
        loadGamification(true);
    }

    @Override
    public final synchronized void onTrophyClick(final GamificationUtils.ObjectiveGroup trophy, final View v) {
        activity.trackEvent("trophy_click", "click", trophy.objective.name);

        // The clicked view must be a row bound by a TrophiesCardViewHolder; its icon becomes the
        // shared element.
        final TrophiesCardViewHolder holder = (TrophiesCardViewHolder) recyclerView.getChildViewHolder(v);
        @SuppressWarnings("unchecked")
        final Pair<View, String> sharedView =
            new Pair<>(holder.iconView, ViewCompat.getTransitionName(holder.iconView));
        // The icon's current transition name is sent with it, so the details screen can give its
        // header icon the same name.
        activity.openTrophyDetails(trophy.objective.name, new Pair[]{sharedView});
    }

    @Override
    public final void onResume() {
        super.onResume();
        // While registered, GamificationManager calls onObjectivesRefreshed and onIconsRefreshed,
        // and each of them reloads the trophies.
        GamificationManager.getInstance(activity).addListener(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        GamificationManager.getInstance(activity).removeListener(this);
    }

    private void updateScrollState() {
        if (active && trophiesHelper != null)
            trophiesHelper.cancelHide();
    }

    @Override
    public final void onResult(final ApiResult result) {
        if (RequestManager.matches(gamificationRequest, result)) {
            swipeLayout.setRefreshing(false);

            final GamificationUser user = (GamificationUser) result.getData();
            // The update is posted to the adapter's handler instead of being applied here, so list
            // changes run on that handler's thread in posting order.
            adapter.handler.post(new TrophiesUpdater(adapter, user));
        }
    }
}
