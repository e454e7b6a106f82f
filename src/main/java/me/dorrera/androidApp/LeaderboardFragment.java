/*
 * Fragment tab showing a gamification leaderboard in a RecyclerView, with a card pinned to the top
 * or bottom for the current user's row. onStart requests the user's profile, and onResult routes
 * each reply by its request token. If the profile has a location, or the friends board is
 * selected, the leaderboard is loaded. Otherwise a GeocodeLoader thread gets a location first, and
 * a FriendsLoader thread handles the Facebook friends board. The adapter status drives what an
 * untagged click does, covering invite, retry, the location-permission and settings flow, and the
 * Facebook friends permission. Coachmark state and an open counter are kept in shared preferences.
 */
package me.dorrera.androidApp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import java.util.Collections;
import java.util.List;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.details.LeaderboardItemViewHolder;
import me.dorrera.androidApp.details.LeaderboardPodiumViewHolder;
import me.dorrera.androidApp.details.ProfileSummaryViewHolder;
import me.dorrera.androidApp.requests.ApiGamificationLeaderboard;
import me.dorrera.androidApp.requests.ApiGamificationProfile;
import me.dorrera.androidApp.requests.ApiGoogleMapsReverseGeocode;
import me.dorrera.androidApp.requests.data.GamificationLeaderboardItem;
import me.dorrera.androidApp.requests.data.GamificationUser;
import me.dorrera.androidApp.requests.data.GoogleReverseGeocode;
import me.dorrera.androidApp.util.BottomBanner;
import me.dorrera.androidApp.util.InviteFriendsHelper;
import timber.log.Timber;

public final class LeaderboardFragment extends ProfileActivity.TabFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, GoogleApiClient.ConnectionCallbacks, ApiResultCallback {

    /**
     * The empty bundle makes getArguments non-null for onAttach and onDetach; with no "ltype" yet,
     * onStart falls back to the first scope.
     */
    public static LeaderboardFragment newInstance() {
        LeaderboardFragment fragment = new LeaderboardFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set in onCreate and nulled in onDestroy; background loaders and result handlers check for
     * null before using it.
     */
    ProfileActivity activity;
    RecyclerView list;
    ProfileLeaderboardAdapter adapter;
    GamificationUser user;
    String leaderboardType;
    /**
     * Non-null only while a GeocodeLoader is running; the loader clears it itself when done.
     */
    Thread geocodeThread;
    private View shadowView;
    private BottomBanner profileCallbacks;
    /**
     * True between onShow and onHide; a coachmark due while hidden is deferred through
     * pendingCoachmark.
     */
    private boolean resumed;
    private boolean pendingCoachmark;
    /**
     * Limits the open counter to one increment per fragment instance, on its first successful
     * leaderboard load.
     */
    private boolean openCountRecorded;
    /**
     * The four tokens identify the last request of each kind so onResult can tell replies apart; a
     * newer submit replaces the token, so a late reply to an older request no longer matches.
     */
    private RequestToken leaderboardRequest;
    private RequestToken profileRequest;
    private RequestToken geocodeRequest;
    private RequestToken summaryRequest;
    /**
     * Copy of the user's row kept outside the list and shown when the real row is scrolled out of
     * full view.
     */
    private LeaderboardItemViewHolder currentCard;
    private float elevation;
    /**
     * Pins the current-user card at the given gravity and asks for layout only when the gravity
     * actually changes. The show animation runs only when the card was hidden: at the top it rises
     * to the card elevation on API 21 and later, and at the bottom the shadow view fades in from
     * alpha 0.
     */
    private void updateCardGravity(int gravity) {
        final View v = this.currentCard.itemView;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
        if (params.gravity != gravity) {
            params.gravity = gravity;
            v.requestLayout();
        }
        if (gravity == Gravity.TOP) {
            if (v.getVisibility() != View.VISIBLE) {
                ViewCompat.setTranslationY(v, 0);
                v.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 21) {
                    v.animate().translationZ(this.elevation);
                }
            }
        } else {
            if (v.getVisibility() != View.VISIBLE) {
                ViewCompat.setTranslationY(v, 0);
                v.setVisibility(View.VISIBLE);
                this.shadowView.setAlpha(0);
                this.shadowView.setVisibility(View.VISIBLE);
                this.shadowView.animate().alpha(1);
            }
        }
    }

    GoogleApiClient googleApiClient;
    private com.facebook.CallbackManager callbackManager;
    Thread friendsThread;
    boolean friendsDenied;
    /**
     * Requires a connected googleApiClient, so callers use it only after isConnected or from
     * onConnected; the outcome goes to LocationSettingsCallback2, and setAlwaysShow(true) asks for
     * the settings dialog to be shown.
     */
    private void requestLocationSettings() {
        final LocationRequest lr = LocationRequest.create()
                                                  .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        final LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                                                                           .addLocationRequest(lr)
                                                                           .setAlwaysShow(true)
                                                                           .build();
        final PendingResult<LocationSettingsResult> r = LocationServices.SettingsApi.checkLocationSettings(this.googleApiClient, request);
        r.setResultCallback(new LocationSettingsCallback2(this));
    }
    /**
     * Each call starts a new thread and overwrites friendsThread.
     */
    private void startFriendsLoad() {
        this.friendsThread = new Thread(new FriendsLoader(this));
        this.friendsThread.start();
    }
    /**
     * Acts only when the list is idle and no other coachmark is shown, so the position taken from
     * the spinner is stable. Each visible podium holder marks the spinner as learned before the
     * coachmark is posted, which stops onResult from scheduling it again.
     */
    private void showSpinnerCoachmark() {
        if (list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            if (this.activity != null) {
                if (!this.activity.isCoachmarkVisible()) {
                    for (int i = 0; i < list.getChildCount(); i++) {
                        View v = list.getChildAt(i);
                        RecyclerView.ViewHolder vh = list.getChildViewHolder(v);
                        if (vh instanceof LeaderboardPodiumViewHolder) {
                            PreferenceManager.getDefaultSharedPreferences(this.activity)
                                             .edit()
                                             .putBoolean("pref_leaderboard_learned_spinner", true)
                                             .apply();
                            list.post(new SpinnerCoachmarkRunnable(this, vh));
                        }
                    }
                }
            }
        }
    }
    /**
     * Hides the bottom banner while this tab is active; it does nothing when the banner is absent
     * or the tab is inactive.
     */
    private void syncProfileCallbacks() {
        if (this.active) {
            if (this.profileCallbacks != null) {
                this.profileCallbacks.hide();
            }
        }
    }
    /**
     * A null id is ignored. The friends board with friends denied shows status 5, but only when no
     * FriendsLoader is running, because a running loader reports for itself. The friends board, a
     * profile not loaded yet, or a user who has a geocode gets a real request, with refresh passed
     * to setCacheable. Any other case needs a location, and shows status 3 unless a GeocodeLoader
     * is already running.
     */
    final void loadLeaderboard(String id, boolean refresh) {
        if (id != null) {
            this.currentCard.itemView.setVisibility(View.GONE);
            if (DorreraUser.isLoggedIn(this.activity)) {
                this.adapter.setStatus(0);
                this.leaderboardType = id;
                if ("friends".equals(leaderboardType) && this.friendsDenied) {
                    if (this.friendsThread == null) {this.adapter.setStatus(5);}
                } else if ("friends".equals(leaderboardType) || this.user == null || this.user.geocode != null) {
                    this.leaderboardRequest = new ApiGamificationLeaderboard(DorreraUser.getCached(this.activity).cacheKey(), leaderboardType).setCacheable(refresh).submit(this);
                } else {
                    if (this.geocodeThread == null) {this.adapter.setStatus(3);}
                }
            }
        }
    }
    /**
     * One callback serves all four request kinds; RequestManager.matches picks the branch by
     * comparing each stored token with the result.
     */
    @Override
    public final void onResult(final ApiResult result) {
        if (RequestManager.matches(this.leaderboardRequest, result)) {
            if (this.activity != null) {
                if (result.success) {
                    if (!this.openCountRecorded) {
                        this.openCountRecorded = true;
                        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
                        //--- show coachmark
                        final int openCount = prefs.getInt("pref_leaderboard_open_c", 1);
                        if (this.list != null) {
                            if (openCount > 1 && !prefs.getBoolean("pref_leaderboard_learned_spinner", false)) {
                                if (this.resumed) {this.showSpinnerCoachmark();}
                                else {this.pendingCoachmark = true;}
                            }
                        }
                        prefs.edit().putInt("pref_leaderboard_open_c", openCount + 1).apply();
                    }
                    final String id;
                    if (DorreraUser.isLoggedIn(this.activity)) {
                        id = DorreraUser.getCached(this.activity).cacheKey();
                    } else {
                        id = null;
                    }
                    if (id != null) {
                        final List<GamificationLeaderboardItem> items = (List<GamificationLeaderboardItem>) result.getData();
                        final ProfileLeaderboardAdapter adapter = this.adapter;
                        // The new items are applied in a posted runnable so that the adapter
                        // change runs on the list's message queue; the adapter is copied to a
                        // local so the lambda does not read the field later.
                        this.list.post(() -> {
                            adapter.updateItems(items, id);
                            adapter.notifyDataSetChanged();
                        });
                        this.updateShadowVisibility();
                        // More than three items give status 1, and three or fewer give status 4;
                        // for example, 3 items give 4. Only status 1 lets updateShadowVisibility
                        // show the pinned card.
                        if (items.size() > 3) {this.adapter.setStatus(1);}
                        else {this.adapter.setStatus(4);}
                    } else {this.adapter.setStatus(2);}
                } else {this.adapter.setStatus(2);}
            }
        } else if (RequestManager.matches(this.summaryRequest, result)) {
            if (this.activity != null) {
                if (result.success) {
                    final GamificationUser user = (GamificationUser) result.getData();
                    final View v = LayoutInflater.from(this.activity).inflate(R.layout.list_profile_summary_user, null, false);
                    new ProfileSummaryViewHolder(v).bind(null, user);
                    new MaterialDialog.Builder(this.activity).customView(v, false)
                                        .cancelable(true)
                                        .show();
                }
            }
        } else if (RequestManager.matches(this.profileRequest, result)) {
            // Without a geocode, the GeocodeLoader adds one and reloads the profile. The
            // leaderboard is requested here only when a location exists or the friends board is
            // selected, because other boards need a location.
            if (result.success) {
                final boolean hasLocation;
                this.user = (GamificationUser) result.getData();
                this.adapter.setUser(this.user);
                hasLocation = this.user.geocode != null;
                if (!hasLocation) {
                    this.startGeocodeThread();
                }
                if (hasLocation || "friends".equals(this.leaderboardType)) {
                    this.loadLeaderboard(this.leaderboardType, false);
                    this.loadGeocode(this.user);
                }
            } else {
                // A failed profile load shows status 2, whose click retries through
                // loadLeaderboard.
                this.adapter.setStatus(2);
            }
        } else if (RequestManager.matches(this.geocodeRequest, result)) {
            if (this.activity != null) {
                if (result.success) {
                    final ProfileLeaderboardAdapter adapter = this.adapter;
                    final GoogleReverseGeocode geocode = (GoogleReverseGeocode) result.getData();
                    // The place name goes into the adapter on the list's queue, and only row 0 is
                    // refreshed.
                    this.list.post(() -> {
                        adapter.location = geocode;
                        adapter.notifyItemChanged(0);
                    });
                }
            }
        }
    }
    /**
     * Does nothing unless the user has both a geocode and coordinates inside it; the reply comes
     * back through onResult under geocodeRequest.
     */
    final void loadGeocode(GamificationUser user) {
        if (user.geocode != null) {
            if (user.geocode.location != null) {
                this.geocodeRequest = new ApiGoogleMapsReverseGeocode(user.geocode.location).submit(this);
            }
        }
    }
    @Override public final void createPage() {
        if (this.list != null) {
            this.list.scrollToPosition(0);
        }
    }
    /**
     * A coachmark deferred by onResult while the tab was hidden is shown now, once, and the flag
     * is cleared first.
     */
    @Override public final void onShow() {
        this.syncProfileCallbacks();
        if (this.pendingCoachmark) {
            this.pendingCoachmark = false;
            this.showSpinnerCoachmark();
        }
        this.resumed = true;
    }
    @Override public final void onHide() {
        this.resumed = false;
    }
    /**
     * The card shows only with status 1 and a user position above 0, and only when the user's row
     * is not completely visible. For example, with userPosition 12 and the first fully visible row
     * at 15 the card pins to the top. With rows 2 to 9 fully visible it pins to the bottom, and
     * with 12 on screen both the card and the shadow hide. Called on every scroll and after each
     * leaderboard result.
     */
    public final void updateShadowVisibility() {
        if (this.adapter.status != 1) {
            this.currentCard.itemView.setVisibility(View.GONE);
            this.shadowView.setVisibility(View.GONE);
        } else if (this.adapter.userPosition > 0) {
            final int firstPosition;
            final int lastPosition;
            LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
            firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (this.adapter.userPosition < firstPosition) {
                this.updateCardGravity(Gravity.TOP);
            } else {
                lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if (this.adapter.userPosition > lastPosition) {
                    this.updateCardGravity(Gravity.BOTTOM);
                } else {
                    this.currentCard.itemView.setVisibility(View.GONE);
                    this.shadowView.setVisibility(View.GONE);
                }
            }
        } else {
            this.currentCard.itemView.setVisibility(View.GONE);
            this.shadowView.setVisibility(View.GONE);
        }
    }
    /**
     * Skipped once the fragment is destroyed, since the loader needs the activity as its Context.
     */
    final void startGeocodeThread() {
        if (this.activity != null) {
            this.geocodeThread = new Thread(new GeocodeLoader(this, this.activity));
            this.geocodeThread.start();
        }
    }
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed to the Facebook callback manager first so that the permission login started from
        // status 5 can finish.
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
        // After the settings dialog from LocationSettingsCallback2, an OK result shows status 0
        // and starts the geocode thread after 1000 ms. A cancel leaves the status as it is, and
        // the Google client is disconnected in both cases.
        if (requestCode == LocationSettingsCallback2.REQUEST_SETTINGS) {
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    this.adapter.setStatus(0);
                    new Handler(this.activity.getMainLooper()).postDelayed(LeaderboardFragment.this::startGeocodeThread, 1000L);
                    break;
                }
                case Activity.RESULT_CANCELED: {
                    break;
                }
            }
            this.googleApiClient.disconnect();
        }
    }
    @Override public final void onAttach(final Context context) {
        super.onAttach(context);
        this.leaderboardType = this.getArguments().getString("ltype");
    }
    @Override public final void onClick(final View v) {
        // Leaderboard rows carry their position as the tag, and a matching item opens that user's
        // summary through summaryRequest. A tag that is not an Integer throws ClassCastException
        // and the click is dropped. Untagged views are the status footer and act by adapter
        // status.
        if (v.getTag() != null) {
            try {
                final int position = (int) v.getTag();
                GamificationLeaderboardItem item = null;
                for (final GamificationLeaderboardItem gi : this.adapter.items) {
                    if (gi.position == position) {
                        item = gi;
                        break;
                    }
                }
                if (item != null) {
                    this.activity.trackEvent("leaderboard", (this.adapter.userPosition == position) ? "click_me" : "click", String.valueOf(position));
                    this.summaryRequest = new ApiGamificationProfile(item.userId).submit(this);
                } else {
                    Timber.e("item at position %d not found", position);
                }
            } catch (final ClassCastException ex) {
                // a tag that is not a position is ignored
            }
        } else {
            switch (this.adapter.status) {
                case 1: {
                    this.activity.trackEvent("leaderboard", "click", "invite_friends");
                    InviteFriendsHelper.invite(this.activity);
                    break;
                }
                case 2: {
                    this.activity.trackEvent("leaderboard", "click", "retry");
                    this.loadLeaderboard(this.leaderboardType, true);
                    break;
                }
                case 4: {
                    this.activity.trackEvent("leaderboard", "click", "invite_friends");
                    InviteFriendsHelper.invite(this.activity);
                    break;
                }
                case 3: {
                    this.activity.trackEvent("leaderboard", "click", "ask_geocode");
                    // Both fine and coarse location are required. When they are granted, a
                    // connected client checks settings directly, while a disconnected one connects
                    // and onConnected runs the check. A client that is already connecting is left
                    // alone. Otherwise the permissions are requested with code 3882, which
                    // onRequestPermissionsResult handles.
                    if (ActivityCompat.checkSelfPermission(this.activity,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(this.activity,
                                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if (this.googleApiClient.isConnected()) {
                            this.requestLocationSettings();
                        } else if (!this.googleApiClient.isConnecting()) {
                            this.googleApiClient.connect();
                        }
                    } else {
                        ActivityCompat.requestPermissions(this.activity, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION}, 3882);
                    }
                    break;
                }
                case 5: {
                    this.activity.trackEvent("leaderboard", "click", "facebook_friends");
                    // The status is reset to 0 while the Facebook dialog is open. The callback is
                    // registered on each click. Only a fresh grant of user_friends clears
                    // friendsDenied and starts a new FriendsLoader; cancel, refusal and error only
                    // record an event.
                    this.adapter.setStatus(0);
                    final com.facebook.login.LoginManager fbm = com.facebook.login.LoginManager.getInstance();
                    fbm.registerCallback(this.callbackManager, new com.facebook.FacebookCallback() {
                        @Override public final void onCancel() {
                            activity.trackEvent("leaderboard_fb_friends", "cancel", null);
                        }
                        @Override public final void onSuccess(final Object result) {
                            if (((com.facebook.login.LoginResult) result).getRecentlyGrantedPermissions().contains("user_friends")) {
                                activity.trackEvent("leaderboard_fb_friends", "granted", null);
                                friendsDenied = false;
                                adapter.setStatus(0);
                                startFriendsLoad();
                            } else {
                                activity.trackEvent("leaderboard_fb_friends", "revoked", null);
                            }
                        }
                        @Override public final void onError(final com.facebook.FacebookException error) {
                            Timber.e(error, "error in facebook permission request");
                            activity.trackEvent("leaderboard_fb_friends", "revoked", null);
                        }
                    });
                    final List<String> permissions = Collections.singletonList("user_friends");
                    fbm.logInWithReadPermissions(this, permissions);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    /**
     * Reached after connect() from a click or from the permission result; the settings check can
     * only run on a connected client.
     */
    @Override public final void onConnected(final Bundle connectionHint) {
        this.requestLocationSettings();
    }
    @Override public final void onConnectionSuspended(final int cause) {
        this.googleApiClient.disconnect();
    }
    @Override public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a ProfileActivity, or this cast throws.
        this.activity = (ProfileActivity) this.getActivity();
        this.callbackManager = new com.facebook.internal.CallbackManagerImpl();
        this.googleApiClient = new GoogleApiClient.Builder(this.activity)
                                .addApi(LocationServices.API)
                                .addConnectionCallbacks(this)
                                .build();
        this.profileCallbacks = activity.bottomBanner;
        this.syncProfileCallbacks();
    }
    @Override public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_profile_leaderboard, container, false);
        // The card is hidden until updateShadowVisibility decides it should show.
        this.currentCard = new LeaderboardItemViewHolder(v.findViewById(R.id.profile_leaderboard_current), this);
        this.currentCard.itemView.setVisibility(View.GONE);
        this.elevation = this.getResources().getDimension(R.dimen.elevation_card);
        this.list = (RecyclerView) v.findViewById(R.id.profile_leaderboard_list);
        this.shadowView = v.findViewById(R.id.profile_leaderboard_current_shadow_bottom);
        this.adapter = new ProfileLeaderboardAdapter(this.list, this.currentCard, this.leaderboardType, this, this);
        this.list.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));
        {
            final RecyclerView.ItemAnimator anim = this.list.getItemAnimator();
            // With change animations off, notifyItemChanged(0) for the place name redraws the row
            // in place instead of cross-fading it.
            if (anim instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) anim).setSupportsChangeAnimations(false);
            }
        }
        this.list.setAdapter(this.adapter);
        this.list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(final RecyclerView recyclerView, final int scrollState) {
                if (LeaderboardFragment.this.isAdded()) {
                    if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        LeaderboardFragment.this.activity.trackEvent("profile_gamification", "scroll", "leaderboard");
                    }
                }
            }
            @Override
            public final void onScrolled(final RecyclerView recyclerView, final int deltaX, final int deltaY) {
                LeaderboardFragment.this.updateShadowVisibility();
            }
        });
        // Facebook logins fetch friends at once, so the friends board may already be filled when
        // selected.
        if (DorreraUser.isLoggedIn(this.activity) && DorreraUser.getCached(this.activity).provider == DorreraUser.LoginProvider.FACEBOOK) {
            this.startFriendsLoad();
        }
        {
            // Posted so that it runs after layout, when the list height is known.
            this.list.post(new ScrollHeightUpdater(this));
        }
        return v;
    }
    @Override public final void onDestroy() {
        this.profileCallbacks = null;
        this.googleApiClient.disconnect();
        // Closes any coachmark still open; 3880 is the same code that SpinnerCoachmarkRunnable
        // passes to show.
        this.activity.finishActivity(3880);
        this.activity = null;
        super.onDestroy();
    }
    @Override public final void onDetach() {
        super.onDetach();
        // Stores the current board type in the arguments so that onAttach restores it when the
        // fragment is attached again.
        this.getArguments().putString("ltype", this.leaderboardType);
    }
    @Override public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        final String type = (String) parent.getAdapter().getItem(position);
        // Choosing any scope other than the first counts as having learned the spinner, so the
        // coachmark is no longer offered; the board reloads only when the type changes.
        if (!ApiGamificationLeaderboard.scopes[0].equals(type)) {
            PreferenceManager.getDefaultSharedPreferences(this.activity)
                             .edit()
                             .putBoolean("pref_leaderboard_learned_spinner", true)
                             .apply();
        }
        if (!type.equals(this.leaderboardType)) {
            this.loadLeaderboard(type, false);
        }
        this.activity.trackEvent("leaderboard", "spinner_item", type);
    }
    @Override public final void onNothingSelected(final AdapterView<?> parent) {
        if (this.isAdded()) {
            this.activity.trackEvent("leaderboard", "spinner_item", "_nothing_");
        }
    }
    @SuppressWarnings("SwitchStatementWithTooFewBranches")
    @Override public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3882: {
                // Only a two-entry result is handled. Both grants go on to the same connect or
                // settings path as the status 3 click. A denial where neither permission needs a
                // rationale any more shows a snackbar whose action opens the app settings through
                // OpenAppSettingsListener.
                if (grantResults.length == 2) {
                    if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                        if (this.googleApiClient.isConnected()) {
                            this.requestLocationSettings();
                        } else if (!this.googleApiClient.isConnecting()) {
                            this.googleApiClient.connect();
                        }
                    } else if ((grantResults[0] == PackageManager.PERMISSION_DENIED) || (grantResults[1] == PackageManager.PERMISSION_DENIED)) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                final View v = this.activity.findViewById(R.id.main_content);
                                if (v != null) {
                                    Snackbar.make(v, R.string.profile_leaderboard_error_location_permission_message, Snackbar.LENGTH_LONG)
                                            .setAction(R.string.profile_leaderboard_error_location_permission_action, new OpenAppSettingsListener(this))
                                            .show();
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }
    /**
     * Every start resets the status to 0, defaults the type to the first scope and re-requests the
     * profile; a logged-out user stays at status 0 with no request.
     */
    @Override public final void onStart() {
        super.onStart();
        this.adapter.setStatus(0);
        if (DorreraUser.isLoggedIn(this.activity)) {
            if (this.leaderboardType == null) {
                this.leaderboardType = ApiGamificationLeaderboard.scopes[0];
            }
            this.profileRequest = new ApiGamificationProfile(DorreraUser.getCached(this.activity).cacheKey()).submit(this);
        }
    }
}
