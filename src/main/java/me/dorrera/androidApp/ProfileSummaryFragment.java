/*
 * Profile summary tab: it builds the summary list and its adapter, then fills the list with the
 * logged-in user's cached profile, stats and gamification data. loadProfile posts the cached user
 * at once and submits two requests, and onResult uses their tokens to tell the replies apart.
 * Results reach the adapter through runnables posted on its main-looper handler.
 * GamificationManager refresh callbacks, registered from onResume to onStop, call loadProfile
 * again. The bottom banner's listener and the list padding follow onShow, onHide and onDismissed.
 */
package me.dorrera.androidApp;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiGamificationProfile;
import me.dorrera.androidApp.requests.ApiWimapUsersGet;
import me.dorrera.androidApp.requests.data.GamificationUser;
import me.dorrera.androidApp.requests.data.DorreraUserStats;
import me.dorrera.androidApp.system.GamificationManager;
import me.dorrera.androidApp.util.BottomBanner;
import me.dorrera.util.ContextUtils;
import androidx.recyclerview.widget.SimpleItemAnimator;

public final class ProfileSummaryFragment extends ProfileActivity.TabFragment implements ApiResultCallback,
        GamificationManager.ObjectivesListener, BottomBanner.BannerListener {
    private ProfileActivity activity;
    private BottomBanner profileTabs;
    private RecyclerView summaryList;
    private ProfileSummaryAdapter adapter;
    /**
     * Token of the pending gamification profile request.
     */
    private RequestToken userRequest;
    /**
     * Token of the pending user stats request.
     */
    private RequestToken statsRequest;

    private void loadProfile() {
        // Does nothing when no user is logged in, and needs the adapter that onCreateView creates.
        if (DorreraUser.isLoggedIn(this.activity)) {
            DorreraUser cached = DorreraUser.getCached(this.activity);
            ProfileSummaryAdapter profileSummaryAdapter = this.adapter;
            // The cached user is shown right away, before either request replies.
            profileSummaryAdapter.handler.post(new ProfileUserUpdater(profileSummaryAdapter, cached));
            // Each call replaces both tokens, so onResult compares replies against the newest pair
            // of requests.
            this.statsRequest = new ApiWimapUsersGet(cached.cacheKey()).submit(this);
            this.userRequest = new ApiGamificationProfile(cached.cacheKey()).submit(this);
        }
    }

    @Override
    public final void onResult(ApiResult apiResult) {
        if (RequestManager.matches(this.statsRequest, apiResult)) {
            // Replies that arrive while the fragment is not added are ignored.
            if (isAdded()) {
                (new Object[1])[0] = apiResult;
                // disconnected is checked before isFailed, so an offline reply gets the offline
                // message rather than the generic one.
                if (apiResult.disconnected) {
                    Toast.makeText(this.activity.getApplicationContext(), R.string.profile_error_offline, 0).show();
                } else if (apiResult.isFailed()) {
                    Toast.makeText(this.activity.getApplicationContext(), R.string.profile_error_generic, 0).show();
                } else {
                    ProfileSummaryAdapter profileSummaryAdapter = this.adapter;
                    DorreraUserStats dorreraUserStats = (DorreraUserStats) apiResult.getData();
                    profileSummaryAdapter.handler.post(new ProfileStatsUpdater(profileSummaryAdapter, dorreraUserStats));
                }
            }
        } else if (RequestManager.matches(this.userRequest, apiResult)) {
            if (isAdded()) {
                (new Object[1])[0] = apiResult;
                // A failed gamification reply changes nothing on screen and shows no toast.
                if (apiResult.success) {
                    ProfileSummaryAdapter profileSummaryAdapter2 = this.adapter;
                    GamificationUser gamificationUser = (GamificationUser) apiResult.getData();
                    profileSummaryAdapter2.handler.post(new GamificationUpdater(profileSummaryAdapter2, gamificationUser));
                }
            }
            // This sits outside the isAdded check, so a cached reply resubmits with
            // setCacheable(true) while the activity is still set. The new token replaces the old
            // one, so only its reply matches next.
            if (apiResult.cached && this.activity != null) {
                this.userRequest = new ApiGamificationProfile(DorreraUser.getCached(this.activity).cacheKey()).setCacheable(true).submit(this);
            }
        }
    }

    @Override
    public final void onDismissed(BottomBanner bottomBanner) {
        // Once the banner is dismissed, the bottom padding reserved for it is removed.
        this.summaryList.setPadding(0, 0, 0, 0);
    }

    @Override
    public final void createPage() {
        // summaryList stays null until onCreateView runs.
        if (this.summaryList != null) {
            this.summaryList.scrollToPosition(0);
        }
    }

    @Override
    public final void onShow() {
        if (this.profileTabs != null) {
            this.profileTabs.listener = this;
            // Reserves 68 dp at the bottom while the banner is shown; the listener set above lets
            // onDismissed remove that space.
            this.summaryList.setPadding(0, 0, 0, (int) ContextUtils.dpToPx(this.activity, 68.0f));
        }
        if (this.active && this.profileTabs != null) {
            this.profileTabs.cancelHide();
        }
    }

    @Override
    public final void onHide() {
        if (this.profileTabs != null) {
            // Detaching here stops a hidden tab from changing its padding when the banner is
            // dismissed.
            this.profileTabs.listener = null;
        }
        super.onHide();
    }

    @Override
    public final void onObjectivesRefreshed() {
        loadProfile();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The host must be a ProfileActivity or this cast fails; the banner is read once here and
        // may be null, which later methods check.
        this.activity = (ProfileActivity) getActivity();
        this.profileTabs = this.activity.bottomBanner;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_profile_summary, viewGroup, false);
        this.summaryList = (RecyclerView) inflate.findViewById(R.id.profile_summary_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity, 1, false);
        this.summaryList.setLayoutManager(linearLayoutManager);
        RecyclerView.ItemAnimator itemAnimator = this.summaryList.getItemAnimator();
        // turn off change animations of the item animator
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        this.summaryList.addItemDecoration(new SpacingItemDecoration(this.activity));
        this.summaryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
                // Logs one tracking event each time the scroll state changes to 1 while the
                // fragment is added.
                if (ProfileSummaryFragment.this.isAdded() && i == 1) {
                    ProfileSummaryFragment.this.activity.trackEvent("profile_gamification", "scroll", "summary");
                }
            }
        });
        // The adapter must exist before loadProfile below, because loadProfile posts through the
        // adapter's handler.
        this.summaryList.setAdapter(this.adapter = new ProfileSummaryAdapter(this.summaryList));
        // Bottom padding is 68 dp only when a banner exists and has not been dismissed, and 0
        // otherwise.
        this.summaryList.setPadding(0, 0, 0, (int) ContextUtils.dpToPx(this.activity, (this.profileTabs == null || this.profileTabs.dismissed) ? 0.0f : 68.0f));
        loadProfile();
        return inflate;
    }

    @Override
    public final void onDestroy() {
        this.profileTabs = null;
        // With activity cleared, a later cached gamification reply no longer resubmits its
        // request.
        this.activity = null;
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Pairs with the removal in onStop, so refresh callbacks reach loadProfile only between
        // resume and stop.
        GamificationManager.getInstance(this.activity).addListener(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        GamificationManager.getInstance(this.activity).removeListener(this);
    }

    @Override
    public final void onIconsRefreshed() {
        loadProfile();
    }
}
