/*
 * Shows the detail screen for one Wi-Fi network. It reads the SSID, BSSID and security type from
 * the launching intent, falling back to the current connection, and asks the API for the network
 * record. It then looks up a linked venue on a background thread to fill the header image and
 * venue name. Scrolling the details list drives the toolbar show and hide animations and the
 * shrink-and-dim effect on the header content. Actions from the list sections arrive through
 * onAction and open other screens, the venue picker, a browser or the login flow. onPause caches
 * and submits a changed rating, and onResume closes the screen when the connected network no
 * longer matches.
 */
package me.dorrera.androidApp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.requests.ApiFacebookPageInfo;
import me.dorrera.androidApp.requests.ApiFoursquareVenues;
import me.dorrera.androidApp.requests.ApiWimapFindMac;
import me.dorrera.androidApp.requests.ApiWimapFoursquareCheck;
import me.dorrera.androidApp.requests.data.FacebookPageInfo;
import me.dorrera.androidApp.requests.data.FoursquareVenue;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.androidApp.requests.data.WimapRating;
import me.dorrera.androidApp.requests.data.WimapVenueBind;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.processing.Cacheable;
import me.dorrera.transform.DesaturateTransformation;
import me.dorrera.util.ColorUtils;
import me.dorrera.util.ContextUtils;
import timber.log.Timber;

public class ResultActivity extends NavigationDrawerActivity implements ApiResultCallback, NetworkSectionView.SectionActionListener {

    /**
     * Request code for the venue picker. onActivityResult matches on it to restart the venue
     * lookup after a successful pick.
     */
    private final static int REQUEST_PICK_VENUE = 3224;

    /**
     * SSID without surrounding quotes, taken from the intent or else from the current connection.
     * When it is null the hidden-network label is shown, and onResume finishes the screen.
     */
    private String ssid;
    /**
     * BSSID in dashed form after onCreate. It keys the network lookup, the rating cache and the
     * extras sent to the dashboard and the picker.
     */
    String bssid;
    /**
     * Security type decoded from an ordinal in the intent. It stays null when there is no intent,
     * which makes onResume close the screen.
     */
    private SecurityType security;
    View statusBar;
    FrameLayout layout;
    private View content;
    private TextView venueName;
    TextView toolbarTitle;
    View toolbarShadow;
    NestedScrollView detailsScrollView;
    ViewGroup detailsContainer;
    ImageView backgroundImage;

    // Revealing animation
    private static final long REVEAL_DELAY = 375;
    /**
     * Fades in the toolbar colour, shadow and title. The scroll listener cancels whichever of this
     * and hideAnimation is running before starting the other, so the two never drive the same
     * properties at once.
     */
    private AnimatorSet showAnimation;
    private AnimatorSet hideAnimation;
    /**
     * Foreground drawn over the whole layout. Its alpha rises with scrolling and darkens the
     * header as the details cover it.
     */
    private ColorDrawable scrim;
    /**
     * Curve factor 1.5 for the header shrink. The exit curve uses 4.5, so the scrim reaches nearly
     * full strength early in the scroll.
     */
    private DecelerateInterpolator enterInterpolator;
    private DecelerateInterpolator exitInterpolator;

    private WimapNetwork wimapNetwork;
    private FoursquareVenue foursquareVenue;
    private FacebookPageInfo facebookPageInfo;
    /**
     * True while the details are scrolled away from the top. The toolbar animations therefore
     * start only when scrollY crosses zero, not on every scroll event.
     */
    private boolean entered;
    /**
     * Token of the outstanding network lookup. onResult ignores results that do not match it and
     * clears it once the matching result arrives.
     */
    private RequestToken pendingRequest;
    ResultListAdapter header;
    FirebaseRemoteConfig remoteConfig;
    /**
     * Gate for applyVenueInfo: only when this is true does new venue data redraw the header image
     * and the venue name.
     */
    boolean hasVenueBinding;
    /**
     * Starts at 1. It is replaced by the record's rating count on a successful lookup and
     * incremented when a positive rating is cached on pause.
     */
    int launchCount = 1;

    /**
     * Header size in pixels. setupDrawer needs both values positive to request a sized venue
     * photo, and the scroll effect divides by headerHeight.
     */
    int headerWidth;
    int headerHeight;

    /**
     * The visibility check happens when this is called. A call made after the details are already
     * visible posts nothing.
     */
    private void showDetailsDelayed(long delay) {
        if (detailsScrollView.getVisibility() != View.VISIBLE) {
            layout.postDelayed(new ResultRevealRunnable(this), delay);
        }
    }

    /**
     * Receives the lookup outcome, or nulls to clear it. It stores both sources, updates the bind
     * action, and redraws the header only when hasVenueBinding is set.
     */
    final void applyVenueInfo(FoursquareVenue venue, FacebookPageInfo facebookPageInfo) {
        foursquareVenue = venue;
        this.facebookPageInfo = facebookPageInfo;
        WimapNetwork network = header.network;
        // The bind action's state depends on a loaded network without a Facebook page id, and on whether
        // a venue is known.
        header.speedTestAction.setBindState(network != null && network.facebookPageId == null, venue != null);
        if (hasVenueBinding) {
            setupDrawer();
        }
    }

    /**
     * Without login, this starts the login flow, and without a stored location it shows a toast.
     * Otherwise it opens the picker for a result, passing the location, BSSID, SSID and the
     * notification flag.
     */
    private void openVenuePicker(boolean fromNotification) {
        if (DorreraUser.isLoggedIn(this)) {
            StoredLocation lastLocation = LocationTracker.getStoredLocation();
            if (lastLocation == null) {
                Toast.makeText(getApplicationContext(), R.string.result_location_error, Toast.LENGTH_LONG).show();
            } else {
                // Open venue picker
                trackEvent("result", "click", "bind_venue");
                LatLng latLng = lastLocation.geolocation.toLatLng();
                Intent intent = new Intent(this, PickerVenueActivity.class);
                intent.putExtra("picker_venue_location", latLng);
                intent.putExtra("picker_venue_mac", bssid);
                intent.putExtra("picker_venue_ssid", ssid);
                intent.putExtra("from_notification", fromNotification);
                startActivityForResult(intent, REQUEST_PICK_VENUE);
            }
        } else {
            startLogin();
        }
    }

    /**
     * Dispatches section actions by number: 6 is the speed test, 5 the venue picker, 7 the
     * browser, 8 a submitted rating, 3 and 4 connect, and 2 the dashboard. Any other number is
     * ignored.
     */
    @Override
    public final void onAction(int action, int section, Object... data) {
        switch (action) {
            case 6: {
                trackEvent("result", "click", "speed_test");
                Intent intent = new Intent(this, SpeedTestActivity.class);
                startActivity(intent);
                break;
            }
            case 5: {
                openVenuePicker(false);
                break;
            }
            case 7: {
                trackEvent("result", "click", "browser");
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                // The flag is saved before the dialog is shown, so the dialog appears once even if
                // it is cancelled. Later taps go straight to the browser.
                if (!preferences.getBoolean("pref_open_browser_dialog", false)) {
                    // Show a dialog first, one time only.
                    preferences.edit().putBoolean("pref_open_browser_dialog", true).apply();
                    trackEvent("dialog_open_browser", "open", null);
                    new MaterialDialog.Builder(this)
                            .title(R.string.result_dialog_leave_title)
                            .content(R.string.result_dialog_leave_message)
                            .cancelable(true)
                            .positiveText(android.R.string.ok).onPositive(new OpenBrowserOkCallback(this))
                            .onNegative(new OpenBrowserCancelCallback(this))
                            .show();
                } else {
                    updateProfileTip();
                }
                break;
            }
            case 8: {
                // Submitted new rating
                if (data != null && data.length == 1) {
                    // The rating must be the single extra argument and an Integer, otherwise the
                    // cast throws. A rating made while logged out is still tracked, and then the
                    // login flow starts.
                    trackEventWithValue("result", "vote", null, (Integer) data[0]);
                }
                if (!DorreraUser.isLoggedIn(this)) {
                    startLogin();
                }
                break;
            }
            case 3:
            case 4: {
                // The connect screen gets the SSID and the security type as its ordinal, so
                // security must be non-null by now.
                if (DorreraUser.isLoggedIn(this)) {
                    trackEvent("result", "click", "unlock");
                    Intent intent = new Intent(this, ConnectDialogActivity.class);
                    intent.putExtra("connect_scn", "result");
                    intent.putExtra("connect_sha", true);
                    intent.putExtra("connect_explain", true);
                    intent.putExtra("connect_ssid", ssid);
                    intent.putExtra("connect_sec", security.ordinal());
                    startActivity(intent);
                } else {
                    startLogin();
                }
                break;
            }
            case 2: {
                trackEvent("result", "click", "dashboard");
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.putExtra("dashboard_mac", bssid);
                intent.putExtra("dashboard_ssid", ssid);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public final void onResult(ApiResult result) {
        // Results for other requests are ignored. On success the record is bound to the list even
        // when it is null, and a venue lookup starts only for a non-null record. A matching result
        // clears pendingRequest whether it succeeded or not.
        if (RequestManager.matches(pendingRequest, result)) {
            if (result.success) {
                WimapNetwork network = (WimapNetwork) result.getData();
                if (network != null) {
                    launchCount = network.ratingCount;
                    // The thread receives the Foursquare bind id only when the record has one, and
                    // null otherwise.
                    new VenueLookupThread(this,
                            network.bssid,
                            network.facebookPageId,
                            network.hasFoursquareBind() ? network.foursquareBind.id : null).start();
                }

                // Stores the record for later venue refreshes from onActivityResult and hands it
                // to the list in one step.
                header.bindNetwork(wimapNetwork = network);
            }
            pendingRequest = null;
        }
    }

    @Override
    protected final int getCurrentSection() {
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful pick, the old venue is cleared first so nothing stale stays on
        // screen. The lookup then reruns from the stored record, and with no record loaded the
        // header simply stays cleared.
        if (requestCode == REQUEST_PICK_VENUE) {
            if (resultCode == RESULT_OK) {
                // Reset the venue info and look it up again
                applyVenueInfo(null, null);
                if (wimapNetwork != null) {
                    new VenueLookupThread(this,
                            wimapNetwork.bssid,
                            wimapNetwork.facebookPageId,
                            wimapNetwork.hasFoursquareBind() ? wimapNetwork.foursquareBind.id : null).start();
                }
            }
        }
        // A cancelled result for request code 22644 resets the rating state in the list.
        if (requestCode == 22644 && resultCode == RESULT_CANCELED) {
            header.resetRatingState();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        supportFinishAfterTransition();
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        trackScreen("result");
        setContentView(R.layout.activity_result);
        setupToolbar();

        statusBar = findViewById(R.id.result_status_bar);
        toolbarShadow = findViewById(R.id.main_toolbar_shadow);
        toolbarTitle = (TextView) findViewById(R.id.result_toolbar_title);
        TextView nameTextView;
        layout = (FrameLayout) findViewById(R.id.result_layout);
        backgroundImage = (ImageView) findViewById(R.id.result_background);

        content = findViewById(R.id.result_content);
        nameTextView = (TextView) findViewById(R.id.result_name);
        venueName = (TextView) findViewById(R.id.result_venue);

        boolean showVenuePicker = false;
        boolean fromNotification = false;
        detailsScrollView = (NestedScrollView) findViewById(R.id.result_details_scrollview);
        detailsContainer = (ViewGroup) findViewById(R.id.result_details);

        // The details scroll view gets its own insets listener, while the root layout's listener
        // returns the insets unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(detailsScrollView, new ResultInsetsListener(this));
        ViewCompat.requestApplyInsets(detailsScrollView);

        ViewCompat.setOnApplyWindowInsetsListener(layout, (view, insets) -> insets);
        ViewCompat.requestApplyInsets(layout);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults come from an XML resource, and onStart fetches the remote values.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        header = new ResultListAdapter(this, detailsContainer, this);

        Intent intent = getIntent();
        if (intent != null) {
            // The SSID has its quotes stripped. Security is read as an ordinal that defaults to 0,
            // and an ordinal outside SecurityType.values() throws.
            ssid = NetworkUtils.stripQuotes(intent.getStringExtra("result_ssid"));
            bssid = intent.getStringExtra("result_bssid");
            security = SecurityType.values()[intent.getIntExtra("result_security", 0)];
            showVenuePicker = intent.getBooleanExtra("result_bind", false);
            fromNotification = intent.getBooleanExtra("from_notification", false);
            if (fromNotification) {
                trackEvent("notification_connected", "click", "result");
            }
        }
        // Without an SSID extra, the current connection's SSID is used. If that is also null, the
        // hidden-network label is shown below.
        if (ssid == null) {
            ssid = ConnectionManager.getInstance(this).getCurrentSsid();
        }
        if (!fromNotification) {
            // Only a launch that does not come from a notification sets the burger icon state.
            setBurgerState(MaterialMenuDrawable.IconState.BURGER, false);
        }
        ActionBar supportActionBar = getSupportActionBar();
        assert supportActionBar != null;
        supportActionBar.setDisplayShowTitleEnabled(false);
        if (ssid == null) {
            toolbarTitle.setText(R.string.result_hidden_network);
            nameTextView.setText(R.string.result_hidden_network);
        } else {
            toolbarTitle.setText(ssid);
            nameTextView.setText(ssid);
        }
        if (bssid == null) {
            // The result activity may be started without providing a bssid, in which case we look up the current network.
            bssid = ConnectionManager.getInstance(this).getCurrentBssid();
        }

        // Normalize the bssid format
        bssid = NetworkUtils.toDashedBssid(bssid);

        if (pendingRequest == null) {
            // The record lookup starts as soon as the BSSID is known, and its result arrives in
            // onResult.
            pendingRequest = (new ApiWimapFindMac(bssid)).submit(this);
        }

        // When the intent asks for a bind, the picker opens right away and is always flagged as
        // coming from a notification.
        if (showVenuePicker) {
            openVenuePicker(true);
        }
        final int themePrimary = ContextUtils.getThemeColor(this, R.attr.colorPrimary);
        // The toolbar starts as the primary colour at alpha 0, so it is see-through over the
        // header until the details are scrolled.
        final int themePrimaryTransparent = ColorUtils.withAlpha(themePrimary, 0);

        // Make sure the toolbar is transparent
        ColorDrawable colorDrawable = new ColorDrawable(themePrimaryTransparent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            toolbar.setBackgroundDrawable(colorDrawable);
        } else {
            toolbar.setBackground(colorDrawable);
        }

        // Toolbar animations
        final FloatEvaluator floatEvaluator = new FloatEvaluator();
        final IntEvaluator intEvaluator = new IntEvaluator();
        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        ColorDrawable primaryColorDrawable = null;

        // Let's create a set of reveal animations
        List<Animator> showAnimators = new ArrayList<>();
        // From Lollipop on, the status bar shows a primary-colour layer at alpha 0 under a
        // translucent black layer, and animating that layer's alpha to 255 tints it like the
        // toolbar. On older platforms primaryColorDrawable stays null, and the hide set adds its
        // animator only under the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            primaryColorDrawable = new ColorDrawable(themePrimary);
            primaryColorDrawable.setAlpha(0);
            ColorDrawable temp = new ColorDrawable(ContextCompat.getColor(this, R.color.wm_status_bar_black_alpha));
            LayerDrawable drawable = new LayerDrawable(new Drawable[]{primaryColorDrawable, temp});
            statusBar.setBackground(drawable);
            statusBar.setVisibility(View.VISIBLE);
            showAnimators.add(ObjectAnimator.ofObject(primaryColorDrawable, "alpha", intEvaluator, 255));
        }
        // Each animator gets only an end value, so it starts from the property's current value. A
        // run that interrupts the opposite animation therefore continues from where that one
        // stopped.
        showAnimators.add(ObjectAnimator.ofObject(colorDrawable, "color", argbEvaluator, themePrimary));
        showAnimators.add(ObjectAnimator.ofObject(toolbarShadow, "alpha", floatEvaluator, 1f));
        showAnimators.add(ObjectAnimator.ofObject(toolbarShadow, "scaleY", floatEvaluator, 1f));
        showAnimators.add(ObjectAnimator.ofObject(toolbarTitle, "alpha", floatEvaluator, 1f));

        showAnimation = new AnimatorSet();
        showAnimation.setDuration(225);
        showAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Views that are still hidden are first set to zero alpha and scale and then made
                // visible, so they grow in instead of appearing at full size.
                if (toolbarShadow.getVisibility() != View.VISIBLE) {
                    toolbarShadow.setScaleY(0f);
                    toolbarShadow.setAlpha(0f);
                    toolbarShadow.setVisibility(View.VISIBLE);
                }
                if (toolbarTitle.getVisibility() != View.VISIBLE) {
                    toolbarTitle.setAlpha(0);
                    toolbarTitle.setVisibility(View.VISIBLE);
                }
            }
        });

        showAnimation.playTogether(showAnimators);

        // Now create the hide animation
        List<Animator> hideAnimators = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hideAnimators.add(ObjectAnimator.ofObject(primaryColorDrawable, "alpha", intEvaluator, 0));
        }
        hideAnimators.add(ObjectAnimator.ofObject(colorDrawable, "color", argbEvaluator, themePrimaryTransparent));
        hideAnimators.add(ObjectAnimator.ofObject(toolbarShadow, "alpha", floatEvaluator, 0f));
        hideAnimators.add(ObjectAnimator.ofObject(toolbarShadow, "scaleY", floatEvaluator, 0f));
        hideAnimators.add(ObjectAnimator.ofObject(toolbarTitle, "alpha", floatEvaluator, 0f));

        hideAnimation = new AnimatorSet();
        hideAnimation.setDuration(195);
        hideAnimation.addListener(new AnimatorListenerAdapter() {
            // Set when the show animation cancels this one midway. AnimatorSet still calls
            // onAnimationEnd after a cancel, and this flag keeps that call from hiding views the
            // show animation is bringing back.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!cancelled) {
                    toolbarShadow.setVisibility(View.GONE);
                    toolbarTitle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared on every start, so the flag only reflects the current run.
                cancelled = false;
            }
        });

        hideAnimation.playTogether(hideAnimators);

        // This initial state matches the end of the hide animation. A pivot of 0 makes the shadow
        // scale from its top edge.
        toolbarShadow.setAlpha(0f);
        toolbarShadow.setPivotY(0f);
        toolbarShadow.setScaleY(0f);
        toolbarTitle.setAlpha(0f);

        enterInterpolator = new DecelerateInterpolator(1.5f);
        exitInterpolator = new DecelerateInterpolator(4.5f);

        scrim = new ColorDrawable(ContextCompat.getColor(this, R.color.wm_text_black_secondary));
        scrim.setAlpha(0);

        layout.setForeground(scrim);

        detailsScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                boolean needsElevation = scrollY > 0;
                if (needsElevation && !entered) {
                    entered = true;
                    hideAnimation.cancel();
                    showAnimation.start();
                } else if (entered && !needsElevation) {
                    entered = false;
                    showAnimation.cancel();
                    hideAnimation.start();
                }

                // Revealing animation
                float progress = scrollY;
                // Progress is clamped to the range 0 to headerHeight, which must be positive.
                // Beyond the header height, the scale stays at 0.87 and the scrim at 255.
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > headerHeight) {
                    progress = headerHeight;
                }
                // Example: with headerHeight 300 and scrollY 150, the fraction is 0.5. The enter
                // curve gives 1 − 0.5³ = 0.875, so the scale is 0.87 + 0.125 × 0.13 ≈ 0.886. The
                // exit curve gives 1 − 0.5⁹ ≈ 0.998, so the scrim alpha is 254, and the layout
                // moves up by 50.
                float fraction = progress / headerHeight;
                float contentScale = 0.87f + (1 - enterInterpolator.getInterpolation(fraction)) * 0.13f;
                int scrimAlpha = (int) (exitInterpolator.getInterpolation(fraction) * 255);

                // The layout moves up at one third of the scroll distance while the content
                // shrinks and the scrim darkens.
                layout.setTranslationY(-progress / 3);
                content.setScaleX(contentScale);
                content.setScaleY(contentScale);
                scrim.setAlpha(scrimAlpha);
            }
        });

        // Older platforms reveal the details after a fixed 375 ms delay. Newer ones wait for
        // onEnterAnimationComplete instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            showDetailsDelayed(REVEAL_DELAY);
        }
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();

        showDetailsDelayed(0);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cache the rating once it has changed
        int oldRating = header.selectedRow;
        int newRating = header.selectedColumn;
        WimapNetwork network = header.network;
        if (newRating >= 0 && oldRating != newRating) {
            if (bssid != null) {
                // A rating of 0 removes cached ratings through RatingMatcher, and a positive one
                // inserts a cache entry for this BSSID. Example: going from 3 to 0 clears the
                // cache, while going from 3 to 5 inserts 5 and raises launchCount.
                if (newRating <= 0) {
                    // Unlike rating (here: clear)
                    CacheManager.getInstance(this).getStore(WimapRating.class).setItemFilter(new RatingMatcher(this)).removeUpTo(Integer.MAX_VALUE);
                } else {
                    CacheManager.getInstance(this).getStore(WimapRating.class).insert(WimapRating.create(bssid, newRating));
                    // Also make sure we update the launch count
                    launchCount++;
                }
            }
            // Server submission needs a loaded record and a logged-in user. It runs on a new
            // thread with the BSSID, SSID and bind id read from the record.
            if (network != null && DorreraUser.isLoggedIn(this)) {
                String networkBssid = network.bssid;
                String networkSsid = network.ssid;
                String facebookPageId = network.hasFoursquareBind() ? network.foursquareBind.id : null;

                // Submit the rating on a background thread
                new Thread(new RatingAddRunnable(this, networkBssid, newRating, facebookPageId, networkSsid)).start();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetworkItem currentNetwork = null;

        // Any missing identifier closes the screen without checking the current connection.
        if (ssid == null || bssid == null || security == null) {
            finish();
        } else {
            currentNetwork = NetworkItem.create(this, ConnectionManager.getInstance(this).getCurrentNetwork());
            // With no current network or security info, the screen stays open. Only a known SSID
            // or security mismatch closes it.
            if (currentNetwork != null && currentNetwork.security != null) {
                SecurityType currentSecurity = currentNetwork.security.securityType;
                if (!ssid.equals(currentNetwork.ssid) || security != currentSecurity) {
                    // SSID or security type has changed and therefore the result has changed. Close the ResultActivity.
                    finish();
                }
            }
        }
        // finish() does not end this method, so the list refresh is skipped by checking
        // isFinishing().
        if (!isFinishing()) {
            // Result card needs to be populated
            header.ratingCard = currentNetwork;
            header.refresh();
            header.ratingEdit.resetState();
            if (!DorreraUser.isLoggedIn(this)) {
                header.resetRatingState();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Fetch remote config parameters
        remoteConfig.fetch()
                .addOnSuccessListener(new RemoteConfigSuccessListener(this));
    }

    final void setupDrawer() {
        // The image source is chosen in order: first the Facebook cover, then the first Foursquare
        // photo sized to the header, which needs positive header dimensions. Otherwise there is no
        // URL.
        String url = null;
        if (facebookPageInfo != null) {
            url = facebookPageInfo.coverSource;
        } else if (foursquareVenue != null) {
            int width = headerWidth;
            int height = headerHeight;
            if (foursquareVenue != null && width > 0 && height > 0) {
                List<FoursquareVenue.FoursquarePhoto> photos = foursquareVenue.photos;
                if (photos != null && !photos.isEmpty()) {
                    FoursquareVenue.FoursquarePhoto photo = photos.get(0);
                    // Get photo from foursquare
                    url = photo.buildUrl(width, height);
                }
            }
        }

        final int dorreraGreen = ContextCompat.getColor(this, R.color.dorrera_green);
        // The green SRC_ATOP tint is set before either branch, so a loaded photo and the empty
        // state share one colour.
        backgroundImage.setColorFilter(dorreraGreen, PorterDuff.Mode.SRC_ATOP);

        if (url == null) {
            // Cancelling stops any earlier Picasso load into this view, so it cannot replace the
            // plain green background later.
            Picasso.with(this).cancelRequest(backgroundImage);
            backgroundImage.setBackgroundColor(dorreraGreen);
            backgroundImage.setImageDrawable(null);
        } else {
            RequestCreator request = Picasso.with(this).load(url);
            request.noFade();
            // Loaded images are desaturated and shown without Picasso's fade.
            request.transform(new DesaturateTransformation())
                    .into(backgroundImage, new Callback() {
                        @Override
                        public final void onSuccess() {
                            // On success the green fallback background is removed. A 750 ms
                            // animation then feeds values falling from 255 to 221 to
                            // ResultToolbarColorListener together with the green colour.
                            backgroundImage.setBackgroundResource(0);
                            ValueAnimator tintValue = ValueAnimator.ofInt(255, 221);
                            tintValue.setDuration(750);
                            tintValue.setInterpolator(new LinearOutSlowInInterpolator());
                            tintValue.addUpdateListener(new ResultToolbarColorListener(ResultActivity.this, dorreraGreen));
                            tintValue.start();
                        }

                        @Override
                        public final void onError() {
                        }
                    });
        }

        // The Facebook page name is preferred over the Foursquare venue name. Without either one,
        // the venue line is hidden.
        String displayName = null;
        if (facebookPageInfo != null) {
            displayName = facebookPageInfo.name;
        } else if (foursquareVenue != null) {
            displayName = foursquareVenue.name;
        }
        if (displayName == null) {
            // Hide views
            venueName.setVisibility(View.GONE);
        } else {
            // Show views
            venueName.setText(displayName);
            venueName.setVisibility(View.VISIBLE);
        }
    }

    final void updateProfileTip() {
        // Opens a fixed web page in a browser. A device with no activity for the intent throws,
        // and the catch shows a toast and logs an error instead.
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
            startActivity(browserIntent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "You need a browser to start surfing!", Toast.LENGTH_SHORT).show();
            Timber.e(new RuntimeException("browser not available on this device"), "browser not available on this device");
        }
    }

    /**
     * Resolves venue data off the main thread and hands it to ResultVenueRunnable through
     * layout.post, so the result is applied on the UI thread. Each branch of run ends in exactly
     * one postResult call, with nulls when nothing is found.
     */
    final class VenueLookupThread extends Thread {
        private final String foursquareId;
        private final Context context;
        /**
         * This field shadows the activity's bssid, so inside the thread bssid means the value
         * passed in from the network record.
         */
        public final String bssid;
        private final String facebookPageId;

        private VenueLookupThread(Context context, String bssid, String facebookPageId, String foursquareId) {
            this.context = context;
            this.bssid = bssid;
            this.facebookPageId = facebookPageId;
            this.foursquareId = foursquareId;
        }

        /**
         * Uses the Foursquare id given to the thread. Without one it posts nulls, which clears the
         * venue info.
         */
        private void lookupVenue() {
            if (foursquareId == null) {
                postResult(null, null);
            } else {
                lookupFoursquareVenue(foursquareId);
            }
        }

        private void lookupFoursquareVenue(String foursquareId) {
            ApiFoursquareVenues api = new ApiFoursquareVenues(foursquareId);
            // enqueue returns the result directly, so the thread waits until the request finishes.
            // A failed request posts nulls.
            ApiResult result = RequestManager.getInstance().enqueue(api);
            if (result.success) {
                FoursquareVenue venue = (FoursquareVenue) result.getData();
                postResult(venue, null);
            } else {
                postResult(null, null);
            }
        }

        private void postResult(final FoursquareVenue foursquareVenue, final FacebookPageInfo facebookPageInfo) {
            layout.post(new ResultVenueRunnable(ResultActivity.this, foursquareVenue, facebookPageInfo));
        }

        @Override
        public final void run() {
            // Sources are tried in order: the Facebook page id, then, for a logged-in user with a
            // cached profile, a cached venue bind, and finally the Foursquare id given to the
            // thread.
            if (facebookPageId != null) {
                // Do a facebook lookup
                String pageId = facebookPageId;
                ApiFacebookPageInfo api = new ApiFacebookPageInfo(pageId);
                ApiResult result = RequestManager.getInstance().enqueue(api);
                postResult(null, result.success ? (FacebookPageInfo) result.getData() : null);
            } else if (DorreraUser.isLoggedIn(context)) {
                // Load information about dorrera venue binding
                DorreraUser user = DorreraUser.getCached(context);
                if (user != null) {
                    // Perform the check request
                    ApiWimapFoursquareCheck check = new ApiWimapFoursquareCheck(user, bssid);
                    // The check request runs to completion before the cached binds are scanned.
                    RequestManager.getInstance().enqueue(check);

                    // Let's try to lookup venue id if available
                    VenueBindFilter filter = new VenueBindFilter(bssid);
                    CacheManager.getInstance(context)
                            .getStore(WimapVenueBind.class)
                            .setIndexFilter(filter)
                            .takeFirst(Integer.MAX_VALUE);
                    // A cached bind for this BSSID takes priority over the Foursquare id given to
                    // the thread.
                    if (filter.bind == null) {
                        lookupVenue();
                    } else {
                        lookupFoursquareVenue(filter.bind.foursquareId);
                    }
                } else {
                    lookupVenue();
                }
            } else {
                lookupVenue();
            }
        }
    }

    /**
     * Scans cached venue binds for one MAC address. bind keeps the last matching item seen, and
     * accept returns false until the first match, then true for that match and for every item
     * after it.
     */
    private final class VenueBindFilter implements IndexedFilter {
        private final String mac;
        WimapVenueBind bind;

        public VenueBindFilter(String mac) {
            this.mac = mac;
        }

        @Override
        public final boolean accept(int index, Cacheable item) {
            // Items in this store are expected to be WimapVenueBind, otherwise the cast throws.
            WimapVenueBind bind = (WimapVenueBind) item;
            if (mac.equals(bind.mac)) {
                this.bind = bind;
            }
            return this.bind != null;
        }
    }
}
