/*
 * Shows a three-page swipeable introduction with Facebook and Google sign-in buttons, then runs a
 * chain of API requests once either provider signs the user in. Replies to requests submitted with
 * this activity as callback arrive in onResult, which matches each one against the stored request
 * tokens and submits the next step: profile fetch, optional connectivity check, geocode of the
 * last stored location, user registration and, when a ping result is present, server and router
 * authentication. Failures go through createCircleAvatar, which dismisses the progress dialog,
 * shows a toast and logs out. Finishing clears the show_tutorial_v2 preference, so
 * showOnboardingIfNeeded stops launching this screen, and then opens the wifi manager.
 */
package me.dorrera.androidApp;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.connect.ConnectivityThread;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.requests.ApiFacebookMe;
import me.dorrera.androidApp.requests.ApiReverseGeocode;
import me.dorrera.androidApp.requests.ApiDorreraAuthenticationRouter;
import me.dorrera.androidApp.requests.ApiDorreraAuthenticationServer;
import me.dorrera.androidApp.requests.ApiDorreraUserAdd;
import me.dorrera.androidApp.requests.ApiWimapUsersAdd;
import me.dorrera.androidApp.requests.data.DorreraGeocode;
import me.dorrera.androidApp.system.GamificationManager;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.androidApp.system.NotificationHelper;
import me.dorrera.androidApp.system.SharedNetworksManager;
import me.dorrera.androidApp.view.CirclePageIndicator;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.util.FreeNetworks;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.util.ContextUtils;
import timber.log.Timber;

/**
 * Onboarding pages with Facebook and Google login.
 */
public class OnboardingActivity extends NavigationDrawerActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, ApiResultCallback {

    // login UI
    ViewGroup splashLayout;
    View facebookButton;
    View googleButton;
    TextView termsText;

    // login progress
    DorreraUser user;
    /**
     * Cleared by setupDrawer before each connectivity check. In onResult, a non-null value sends a
     * successful user upload on to server authentication, and a null value makes the wimap success
     * step submit the profile upload itself.
     */
    NetworkItem pingResult;
    /**
     * Credentials passed to the authentication server request; username and token also go to the
     * router request.
     */
    String token;
    String secret;
    String username;

    /**
     * Its currentPosition names the visible page for analytics labels and for the back-button
     * check.
     */
    private PageAdapter pageAdapter;
    /**
     * Non-null only while a login is in progress; showProgress and dismissProgress keep at most
     * one dialog alive.
     */
    private ProgressDialog progressDialog;

    /**
     * Chooses the analytics category used by trackEvent; set again on each login button click.
     */
    private boolean usingFacebook;
    /**
     * Receives Facebook results forwarded from onActivityResult for request codes other than the
     * Google sign-in code.
     */
    private CallbackManager callbackManager;
    private GoogleApiClient googleApiClient;

    /**
     * Each token holds the latest submitted request of its kind so onResult can tell which reply
     * has arrived; a reply matching none of them is ignored.
     */
    private RequestToken facebookMeRequest;
    private RequestToken geocodeRequest;
    private RequestToken userAddRequest;
    private RequestToken wimapAddRequest;
    private RequestToken authServerRequest;
    private RequestToken authRouterRequest;

    /**
     * Stops a second profile request from being submitted while one is pending; reset when its
     * reply arrives in onResult.
     */
    private boolean fetchingUserInfo;


    /**
     * Callback for the Facebook SDK login.
     */
    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback() {
        @Override
        public void onError(FacebookException error) {
            // The dialog is dismissed first, so createCircleAvatar finds progressDialog null and
            // shows its toast at once rather than on dismiss.
            dismissProgress();
            createCircleAvatar(R.string.login_error_generic);
            DorreraUser.logout(OnboardingActivity.this);
        }

        @Override
        public void onSuccess(Object result) {
            if (!fetchingUserInfo) {
                fetchingUserInfo = true;
                trackEvent("obtain_user_info", null);
                facebookMeRequest = new ApiFacebookMe().submit(OnboardingActivity.this);
            }
        }

        @Override
        public final void onCancel() {
            // A cancelled login only closes the dialog and logs out, with no error toast.
            dismissProgress();
            DorreraUser.logout(OnboardingActivity.this);
        }
    };


    /**
     * Tolerates a null toast so callers can pass one through without checking.
     */
    static final void showToast(Toast toast) {
        if (toast != null) {
            toast.show();
        }
    }

    /**
     * Animates from the view's current alpha to fully opaque. When vertical is true it also slides
     * from the current translationY back to 0 with a decelerating interpolator, and the delay and
     * duration are set on the set so both children start and end together. For example, a view at
     * alpha 0 and translationY 24dp fades in while rising 24dp.
     */
    static Animator createFadeAnimator(View view, long duration, long startDelay, boolean vertical) {
        ObjectAnimator fade = ObjectAnimator.ofObject(view, "alpha", new FloatEvaluator(), 1f);
        if (!vertical) {
            fade.setStartDelay(startDelay);
            fade.setDuration(duration);
            return fade;
        }

        ObjectAnimator translate = ObjectAnimator.ofObject(view, "translationY", new FloatEvaluator(), 0f);
        translate.setInterpolator(new LinearOutSlowInInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.setStartDelay(startDelay);
        set.setDuration(duration);
        set.playTogether(fade, translate);
        return set;
    }

    /**
     * Files each event under the Facebook or Google onboarding category, depending on which button
     * started the login, always with value 0.
     */
    private void trackEvent(String action, String label) {
        trackEventWithValue(usingFacebook ? "onboarding_facebook" : "onboarding_google", action, label, 0L);
    }

    /**
     * Continues the chain whether or not a geocode arrived: a failed result sends a null geocode,
     * so the wimap registration is still submitted.
     */
    private void onGeocodeObtained(ApiResult result) {
        if (user == null) {
            Timber.e(new NullPointerException("user not saved correctly"), "user not saved correctly");
            createCircleAvatar(R.string.login_error_generic);
        }

        DorreraGeocode geocode;
        if (result.isFailed()) {
            String error = "geocode not obtained for user " + user.cacheKey();
            Timber.w(new NullPointerException(error), error);
            geocode = null;
        } else {
            geocode = (DorreraGeocode) result.getData();
        }

        trackEvent("send_wimap_user", null);
        wimapAddRequest = new ApiWimapUsersAdd(user, geocode).submit(OnboardingActivity.this);
    }

    /**
     * Dismisses the progress dialog, displays an error message and logs the user out.
     *
     * @param message Message resource id to display.
     */
    final void createCircleAvatar(int message) {
        // Messages longer than 65 characters get the long duration, so a 70-character message
        // shows with LENGTH_LONG and a 40-character one with LENGTH_SHORT.
        String error = getString(message);
        Toast toast = Toast.makeText(getApplicationContext(), error, error.length() > 65 ? Toast.LENGTH_LONG
                : Toast.LENGTH_SHORT);

        // While a dialog is up, the toast is handed to a dismiss listener on it before the dialog
        // is dismissed; without a dialog the toast is shown straight away.
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(new ToastDismissListener(toast));
            dismissProgress();
        } else {
            showToast(toast);
        }

        DorreraUser.logout(OnboardingActivity.this);
    }

    /**
     * Only records the activity result and shows the success toast; closing the screen is left to
     * finishOnboarding.
     */
    private void finishWithResult(boolean loggedIn) {
        if (loggedIn) {
            Toast.makeText(getApplicationContext(), R.string.login_success, Toast.LENGTH_SHORT).show();
        }

        setResult(loggedIn ? RESULT_OK : RESULT_CANCELED);
    }

    @Override
    protected final boolean allowsOnboarding() {
        return false;
    }

    /**
     * Starts onboarding if the preference to show it is enabled. When connected to a free network without a
     * logged in user, the login activity is started instead.
     *
     * @param activity Current activity to start onboarding from.
     * @return Whether onboarding was started or not.
     */
    public static boolean showOnboardingIfNeeded(Activity activity) {
        // Returns false without starting anything when the activity is already finishing or the
        // tutorial preference, which defaults to true, has been cleared.
        if (activity.isFinishing() || !PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("show_tutorial_v2", true)) {
            return false;
        }

        ConnectionManager connectionManager = ConnectionManager.getInstance(activity);
        // A free network counts only while wifi is connected. On such a network with no logged in
        // user, the login activity opens with extras marking a tutorial login.
        boolean dorreraWifi = connectionManager.isWifiConnected()
                && FreeNetworks.isFreeNetwork(connectionManager.getConnectedNetwork());
        if (dorreraWifi && !DorreraUser.isLoggedIn(activity)) {
            Intent i = new Intent(activity, LoginActivity.class);
            i.putExtra("login_dorrera", true);
            i.putExtra("login_tutorial", true);
            activity.startActivity(i);
        } else {
            activity.startActivity(new Intent(activity, OnboardingActivity.class));
        }

        // The calling activity is finished in both branches; the fade transition is applied only
        // on Lollipop and later.
        activity.finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.overridePendingTransition(R.anim.fade_in, 0);
        }

        return true;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackScreen("onboarding");

        // set the custom layout
        setContentView(R.layout.activity_onboarding);
        ViewPager viewPager = (ViewPager) findViewById(R.id.onboarding_viewpager);
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.onboarding_indicator);
        TextView skipButton = (TextView) findViewById(R.id.onboarding_skip);
        facebookButton = findViewById(R.id.onboarding_facebook);
        googleButton = findViewById(R.id.onboarding_google);
        splashLayout = (ViewGroup) findViewById(R.id.onboarding_splash_layout);
        termsText = (TextView) findViewById(R.id.onboarding_terms_privacy);

        // bind the views
        pageAdapter = new PageAdapter(LayoutInflater.from(viewPager.getContext()));
        viewPager.setAdapter(pageAdapter);

        circlePageIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        // The listener is added after the adapter is set, and the first page is reported by hand
        // because no selection event fires for the page shown initially.
        onPageSelected(0);

        skipButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);

        // linkify terms
        String text = getString(R.string.onboarding_terms_privacy);

        Pattern linkPattern = Pattern.compile("(.*)\\[(.+)\\](.*)\\[(.+)\\](.*)", Pattern.MULTILINE);
        Matcher matcher = linkPattern.matcher(text);
        if (matcher.matches()) {
            text = matcher.replaceFirst("$1<a href=\"app://terms\">$2</a>$3<a href=\"app://privacy\">$4</a>$5");
        }

        termsText.setText(Html.fromHtml(text));
        // LinkMovementMethod makes the anchors in the rendered HTML respond to taps.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        // Queues the layout task here, and onResume queues it again each time the screen resumes.
        startIntroAnimation();

        // setup
        float offset = ContextUtils.dpToPx(this, 24f);
        // Before any reveal, the buttons start invisible and shifted 24dp down, and the terms text
        // is dimmed to 0.2 alpha.
        facebookButton.setTranslationY(offset);
        googleButton.setTranslationY(offset);

        facebookButton.setAlpha(0f);
        googleButton.setAlpha(0f);
        termsText.setAlpha(0.2f);

        // setup Facebook integration
        callbackManager = new CallbackManagerImpl();

        // setup Google integration
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);

        // Asks Google for profile and email access on top of the default sign-in options.
        builder.requestScopes(new Scope("https://www.googleapis.com/auth/userinfo.profile"),
                new Scope("https://www.googleapis.com/auth/userinfo.email"));
        builder.requestProfile();
        builder.requestEmail();

        // enableAutoManage ties the client's connection to this activity's lifecycle and reports
        // failures to onConnectionFailed; onDestroy releases it with stopAutoManage.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, builder.build())
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startIntroAnimation();
    }

    /**
     * Each start fades the splash layout out over 600ms after a 1600ms delay and then runs
     * OnboardingRevealTask, so the splash stays fully visible for 1.6s and is gone at 2.2s.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // splash animation
        ViewCompat.animate(splashLayout).alpha(0.0F).setDuration(600L).setStartDelay(1600L).withEndAction(new OnboardingRevealTask(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop while no user is logged in, passing null as the network.
        if (!DorreraUser.isLoggedIn(this)) {
            SharedNetworksManager.notifySharedNetworkConnected(this, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (googleApiClient != null) {
            googleApiClient.stopAutoManage(this);
        }
    }

    private void startIntroAnimation() {
        // View.post runs the task later on the UI thread, after work already queued there.
        facebookButton.post(new OnboardingLayoutTask(this));
    }

    @Override
    public final void onPageScrollStateChanged(int state) {}

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public final void onPageSelected(int position) {
        // Labels the event with the page name; pageName throws for any position past the third
        // page.
        trackEvent("onboarding", "view", pageName(position));
    }

    @Override
    public void onBackPressed() {
        // currentPosition comes from setPrimaryItem. On the first two pages the back press is
        // swallowed, because neither super nor any finish is called.
        int position = pageAdapter.currentPosition;
        // only run when on last page
        if (position == PageAdapter.pageTitles.length - 1) {
            trackEvent("onboarding", "back", pageName(position));
            finishWithResult(false);
            finishOnboarding();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.onboarding_facebook:
                // Offline clicks skip the login and only show the offline error through
                // createCircleAvatar.
                if (ConnectionManager.getInstance(this).isOnline()) {
                    trackEvent("onboarding", "facebook", pageName(pageAdapter.currentPosition));
                    showProgress();

                    // clear any previous login
                    DorreraUser.logout(this);

                    // Set before the session token event, so that event and the later events of
                    // this attempt are filed under Facebook.
                    usingFacebook = true;
                    trackEvent("obtain_session_token", null);
                    LoginManager manager = LoginManager.getInstance();
                    manager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                    manager.setDefaultAudience(DefaultAudience.FRIENDS);
                    // The callback is registered again on each click; results reach it only
                    // through callbackManager.onActivityResult.
                    manager.registerCallback(callbackManager, loginCallback);
                    manager.logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_birthday"));
                } else {
                    createCircleAvatar(R.string.login_error_offline);
                }
                break;
            case R.id.onboarding_google:
                if (ConnectionManager.getInstance(this).isOnline()) {
                    trackEvent("onboarding", "google", pageName(pageAdapter.currentPosition));
                    showProgress();
                    usingFacebook = false;
                    trackEvent("obtain_session_token", null);

                    Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                    // Request code 4953 is the same code onConnectionFailed and onActivityResult
                    // use to route Google results.
                    startActivityForResult(intent, 4953);
                } else {
                    createCircleAvatar(R.string.login_error_offline);
                }
                break;
            case R.id.onboarding_skip:
                trackEvent("onboarding", "skip", pageName(pageAdapter.currentPosition));
                finishOnboarding();
                break;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A resolvable failure launches its resolution under the Google request code and returns.
        // An unresolvable failure, or a failed launch, ends in the Google error.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 4953);
                return;
            } catch (IntentSender.SendIntentException e) {
                Timber.e(e, "send intent exception");
            }
        }

        createCircleAvatar(R.string.login_error_google);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes other than 4953, or any code while the Google client is null, go to the Facebook
        // callback manager.
        if (requestCode != 4953 || googleApiClient == null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            // A cancelled or failed sign-in screen only dismisses the dialog, with no error toast
            // or logout.
            if (resultCode == RESULT_OK) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result != null && result.getStatus().isSuccess() && result.getSignInAccount() != null) {
                    GoogleSignInAccount account = result.getSignInAccount();

                    trackEvent("obtain_user_info", null);
                    // The profile is loaded from the signed-in account on a separate thread.
                    new Thread(new GoogleProfileLoader(this, account)).start();
                } else {
                    Timber.e("error in google sign is %s", result != null ? result.getStatus()
                            .getStatusMessage() : null);
                    createCircleAvatar(R.string.login_error_google);
                }
            } else {
                dismissProgress();
            }
        }
    }

    final void setupDrawer() {
        // Cleared first so a previous attempt's ping result cannot steer onResult. Without wifi
        // the check is skipped and the chain goes straight to the geocode step.
        pingResult = null;
        if (ConnectionManager.getInstance(this).isWifiConnected()) {
            trackEvent("ping", null);
            new ConnectivityThread(this, new LoginResultHandler(this)).start();
        } else {
            trackEvent("ping", "ping_skip");
            resetUserState();
        }
    }

    /**
     * Sends the user's profile information to the server.
     */
    final void updateProfileTip() {
        // Requires user to be set, since every value sent comes from it; cacheKey serves as the
        // id.
        String id = user.cacheKey();
        String name = String.valueOf(user.name);
        String email = user.email;
        Date birthday = user.birthday;
        String lang = Locale.getDefault().toString();

        String gender = user.gender;
        // Single-letter gender codes are expanded; any other value, including null, is sent as
        // stored.
        if ("m".equals(gender)) {
            gender = "male";
        } else if ("f".equals(gender)) {
            gender = "female";
        }

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Adds the zone and daylight offsets in milliseconds and divides by 3,600,000 with integer
        // division, which truncates toward zero. A +5:30 zone gives 19,800,000 / 3,600,000 = 5,
        // and -3:30 gives -3.
        int utcOffset = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / (1000 * 60 * 60);

        trackEvent("send_dorrera_user", null);
        userAddRequest = new ApiDorreraUserAdd(id, name, email, "02-00-00-00-00-00", gender, birthday, lang,
                utcOffset).submit(this);
    }

    /**
     * Requests a geocode for the last known location, or continues without one if no location is known.
     */
    final void resetUserState() {
        // When there is no stored location, or it has no geolocation, an empty ApiResult goes
        // straight to onGeocodeObtained and no request is made.
        StoredLocation storedLocation = LocationTracker.getStoredLocation();
        Geolocation geolocation = storedLocation == null ? null : storedLocation.geolocation;

        if (geolocation == null) {
            trackEvent("obtain_geocode", "geocode_skip");
            onGeocodeObtained(new ApiResult());
        } else {
            trackEvent("obtain_geocode", null);
            geocodeRequest = new ApiReverseGeocode(geolocation).submit(OnboardingActivity.this);
        }
    }

    @Override
    public final void onResult(ApiResult result) {
        // Each reply is tested against the stored tokens in turn, and only the first matching
        // branch runs.
        if (RequestManager.matches(facebookMeRequest, result)) {
            fetchingUserInfo = false;
            // Token and guard are cleared so a later login tap can fetch the profile again.
            facebookMeRequest = null;

            if (result.isFailed()) {
                createCircleAvatar(R.string.login_error_generic);
                DorreraUser.logout(this);
            } else {
                user = (DorreraUser) result.getData();
                setupDrawer();
            }

        } else if (RequestManager.matches(userAddRequest, result)) {
            // The success event is tracked whatever pingResult holds; with no ping result, this
            // reply submits nothing further.
            if (result.success) {
                trackEvent("success_dorrera_user", null);
            }

            if (pingResult != null) {
                if (result.isFailed()) {
                    createCircleAvatar(R.string.login_error_user_add);
                } else {
                    authServerRequest = new ApiDorreraAuthenticationServer(user.cacheKey(), token, secret, username)
                            .submit(this);
                }
            }

        } else if (RequestManager.matches(authServerRequest, result)) {
            // Both authentication steps also fail when fullMismatchStatus reports a non-zero
            // status for the ping result, even if the request itself succeeded.
            if (NetworkUtils.fullMismatchStatus(this, pingResult) != 0 || result.isFailed()) {
                createCircleAvatar(R.string.login_error_generic);
            } else {
                authRouterRequest = new ApiDorreraAuthenticationRouter(username, token, "http://ping.hotspot.example/v2/")
                        .submit(this);
            }

        } else if (RequestManager.matches(authRouterRequest, result)) {
            if (NetworkUtils.fullMismatchStatus(this, pingResult) != 0 || result.isFailed()) {
                createCircleAvatar(R.string.login_error_generic);
            } else {
                // After router authentication the chain rejoins the geocode step that is used
                // directly when wifi is absent.
                resetUserState();
            }

        } else if (RequestManager.matches(geocodeRequest, result)) {
            onGeocodeObtained(result);

        } else if (RequestManager.matches(wimapAddRequest, result)) {
            if (result.isFailed()) {
                createCircleAvatar(R.string.login_error_user_add);
            } else {
                dismissProgress();
                trackEvent("success_wimap_user", null);
                // If the activity is already finishing, the user is not saved and no analytics or
                // cleanup runs, though the profile upload below can still be submitted.
                if (!isFinishing()) {
                    // report the login to analytics
                    String name = user.provider.displayName;
                    Bundle loginEvent = new Bundle();
                    loginEvent.putString(FirebaseAnalytics.Param.METHOD, name);
                    FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.LOGIN, loginEvent);

                    // save user information
                    DorreraUser.saveUser(this, user);

                    // clean up old notifications
                    NotificationHelper.getInstance(this).clearNotification(NotificationHelper.NotificationType.LOGIN);
                    NotificationHelper.getInstance(this).clearNotification(
                            NotificationHelper.NotificationType.PERSISTENT);

                    // reset and update state
                    NotificationHelper.getInstance(this).clearLoginState();
                    // The fully qualified name selects the connect package's ConnectionManager,
                    // not the imported me.dorrera.connection one.
                    me.dorrera.androidApp.connect.ConnectionManager.refresh();
                    SharedNetworksManager.getInstance(this).refreshInBackground(true);

                    // set FB App events ID
                    if (user.provider == DorreraUser.LoginProvider.FACEBOOK) {
                        // Only Facebook logins set the app events user id.
                        AppEventsLogger.setUserID(user.userId);
                    }

                    // close onboarding activity after data retrieval is finished
                    finishWithResult(true);
                    // Push registration happens after the result is set and before the screen
                    // closes.
                    GamificationManager.getInstance(this).registerPushService();
                    finishOnboarding();
                }
                // With no ping result, the profile upload is submitted only here, and its reply
                // then stops in the userAddRequest branch.
                if (pingResult == null) {
                    updateProfileTip();
                }
            }
        }
    }

    /**
     * Maps the three adapter positions to analytics labels; any other position throws
     * IllegalArgumentException.
     */
    private static String pageName(int position) {
        switch (position) {
            case 0:
                return "page_1_autoconnect";
            case 1:
                return "page_2_save";
            case 2:
                return "page_3_share";
            default:
                throw new IllegalArgumentException("unexpected page!");
        }
    }

    /**
     * Closes the onboarding activity and launches the wifi manager.
     */
    @SuppressLint("CommitPrefEdits")
    private void finishOnboarding() {
        // commit writes synchronously, so the cleared flag is stored before this activity finishes
        // and showOnboardingIfNeeded returns false afterwards.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("show_tutorial_v2", false);
        editor.commit();
        Intent intent = new Intent(this, WifiManagerActivity.class);
        intent.putExtra("wifi_manager_fromtutorial", true);
        startActivity(intent);
        finish();

        // Replaces the default transition with a fade between the two screens.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void showProgress() {
        // A dialog that is already showing is reused, so repeated taps do not stack dialogs; the
        // user cannot cancel it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.login_progress));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Errors from dismiss are logged, and the field is cleared in finally so showProgress can
     * build a fresh dialog even when dismiss threw.
     */
    void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Timber.e(e, "error dismissing progress dialog");
            } finally {
                progressDialog = null;
            }
        }
    }

    /**
     * Holds a page's root view and its image, title and message views; the adapter uses the holder
     * itself as the page key object.
     */
    private final static class PageViewHolder extends RecyclerView.ViewHolder {
        final ImageView pageImage;
        final TextView titleView;
        final TextView messageView;

        public PageViewHolder(View itemView) {
            super(itemView);

            pageImage = (ImageView) itemView.findViewById(R.id.onboarding_page_image);
            titleView = (TextView) itemView.findViewById(R.id.onboarding_page_title);
            messageView = (TextView) itemView.findViewById(R.id.onboarding_page_message);
        }
    }

    private final static class PageAdapter extends PagerAdapter {
        /**
         * Parallel arrays indexed by position. All three need the same length, because getCount
         * uses only pageTitles.
         */
        private static final int[] pageImages = new int[]{R.drawable.onboarding_page_1, R.drawable.onboarding_page_2,
                R.drawable.onboarding_page_3};
        static final int[] pageTitles = new int[]{R.string.onboarding_title_1, R.string.onboarding_title_2,
                R.string.onboarding_title_3};
        private static final int[] pageMessages = new int[]{R.string.onboarding_message_1,
                R.string.onboarding_message_2, R.string.onboarding_message_3};
        /**
         * Updated by setPrimaryItem, and 0 until the pager reports a primary page.
         */
        int currentPosition = 0;
        private LayoutInflater inflater;

        public PageAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public final int getCount() {
            return pageTitles.length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching and then added to the container by hand, as PagerAdapter
            // expects from instantiateItem.
            View view = inflater.inflate(R.layout.fragment_onboarding_item, container, false);
            PageViewHolder viewHolder = new PageViewHolder(view);

            int pageImage = pageImages[position];
            int titleText = pageTitles[position];
            int messageText = pageMessages[position];

            viewHolder.pageImage.setImageResource(pageImage);
            viewHolder.titleView.setText(titleText);
            viewHolder.messageView.setText(messageText);
            container.addView(view);

            view.requestLayout();
            // Returns the holder rather than the view; destroyItem and isViewFromObject reach the
            // view through itemView.
            return viewHolder;
        }

        @Override
        public final void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager calls this with the current page, which keeps currentPosition in step with
            // swipes.
            currentPosition = position;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((PageViewHolder) object).itemView);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == ((PageViewHolder) object).itemView;
        }
    }
}
