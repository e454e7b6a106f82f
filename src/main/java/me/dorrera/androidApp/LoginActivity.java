/*
 * Runs the login screen, which signs the user in with Facebook or Google and then registers the
 * account with the app's backend before saving it locally. A button click starts a provider flow,
 * or, while offline but with a shared network in range, shows progress and leaves a pending flag
 * that onNetworkChanged consumes. Both providers meet in setupDrawer once user is set. From there
 * a ping decides between the portal path (user add, auth server, auth router) and the direct path,
 * and both end in the geocode step and the wimap user add. Each request's RequestToken is kept in
 * a field so onResult can tell which step a result belongs to, and every error goes through
 * highlightItem, which also logs the user out.
 */
package me.dorrera.androidApp;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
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
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.people.v1.People;
import com.google.api.services.people.v1.model.Person;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.connect.ConnectivityThread;
import me.dorrera.androidApp.connect.ConnectionManager;
import me.dorrera.androidApp.connect.NetworkTester;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.NetworkListener;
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
import me.dorrera.connection.util.ConnectionResult2;
import me.dorrera.connection.util.FreeNetworks;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.util.ContextUtils;

/**
 * Acts as the click listener for its own buttons, the Google client's failure listener, the
 * callback for every API request it submits, and the listener that resumes a login held back while
 * offline.
 */
public class LoginActivity extends NavigationDrawerActivity implements
		View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, ApiResultCallback, NetworkListener {
	/**
	 * Shared by the Google sign-in intent and the connection-failure resolution, so
	 * onActivityResult sends results with this code to the Google branch and every other code to
	 * the Facebook callback manager.
	 */
	protected static final int REQUEST_CUSTOM_GOOGLE_LOGIN = 4453;

	/**
	 * Set from the intent in onCreate; it picks the tutorial layout, turns off step tracking, and
	 * makes back and success lead through finishTutorial.
	 */
	private boolean fromTutorial;
	private ProgressDialog progressDialog;

	private CallbackManager facebookCallbackManager;
	private GoogleApiClient googleApiClient;

	/**
	 * True when the intent says so, or when a MAC saved in preferences still has a scan result;
	 * clicks then first test that network, and offline logins wait for it instead of failing.
	 */
	private boolean dorreraShared;
	private String sharedMac;

	private boolean fromDorreraLogin;

	/**
	 * Filled from the Facebook me request or the Google person lookup; later steps read it without
	 * null checks, so it must be set before setupDrawer runs.
	 */
	DorreraUser user;

	/**
	 * Non-null only after a ping was redirected to a portal; the user-add result goes on to the
	 * auth server only in that case.
	 */
	NetworkItem network;
	/**
	 * Query values taken from the portal redirect URL and passed unchanged to the auth server and
	 * router requests.
	 */
	String authId;
	String authSecret;

	String authToken;

	private RequestToken geocodeRequest;

	private RequestToken dorreraUserRequest;

	private RequestToken wimapUserRequest;

	private boolean useFacebook;

	private RequestToken authServerRequest;

	private RequestToken authRouterRequest;

	/**
	 * Set while the Facebook me request is in flight so a repeated onSuccess does not submit a
	 * second request; cleared when that request's result arrives.
	 */
	private boolean fetchingUserInfo;
	private RequestToken facebookRequest;

	/**
	 * Set when the Facebook button is clicked offline while a shared network is in range;
	 * onNetworkChanged clears it and starts the login.
	 */
	private boolean facebookPending;

	private boolean googlePending;

	/**
	 * Registered with the LoginManager on each Facebook start; cancel and error undo the
	 * half-finished login, and success fetches the profile through ApiFacebookMe.
	 */
	private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
		@Override
		public final void onCancel() {
			dismissProgress();

			DorreraUser.logout(LoginActivity.this);
		}

		@Override
		public final void onError(FacebookException error) {
			dismissProgress();

			highlightItem(R.string.login_error_generic);

			DorreraUser.logout(LoginActivity.this);
		}

		@Override
		public final void onSuccess(LoginResult result) {
			// Stops a second success callback from sending a duplicate me request while the first
			// is still pending.
			if (fetchingUserInfo) {
				return;
			}

			fetchingUserInfo = true;

			logStep("obtain_user_info", null);

			facebookRequest = new ApiFacebookMe().submit(LoginActivity.this);
		}
	};

	/**
	 * Tolerates null so the dismiss-listener lambda in highlightItem can call it without a check.
	 */
	static final void showToast(Toast toast) {
		if (toast == null) {
			return;
		}

		toast.show();
	}

	/**
	 * Only records the activity result, with a success toast on OK; the caller still decides when
	 * to finish.
	 */
	private void finishWithResult(boolean success) {
		int resultCode = Activity.RESULT_CANCELED;

		if (success) {
			Toast.makeText(getApplicationContext(), R.string.login_success,
					Toast.LENGTH_SHORT).show();

			resultCode = Activity.RESULT_OK;
		}

		setResult(resultCode);
	}

	/**
	 * Steps are not tracked when opened from the dorrera login or the tutorial. The category depends
	 * on useFacebook, so it must be set before the first logStep of a login.
	 */
	private void logStep(String command, String additional) {
		if (fromDorreraLogin || fromTutorial) {
			return;
		}

		trackEventWithValue(useFacebook ? "login_facebook" : "login_google", command, additional, 0L);
	}

	private void onGeocodeResponse(ApiResult result) {
		if (user == null) {
			Exception exception = new NullPointerException(
					"user not saved correctly");

			Logger.e(exception, "user not saved correctly");

			highlightItem(R.string.login_error_generic);
		}

		DorreraGeocode geocode = null;

		if (result.isFailed()) {
			String message = "geocode not obtained for user "
					+ user.cacheKey();
			Exception exception = new NullPointerException(message);

			Logger.w(exception, message);
		} else {
			geocode = (DorreraGeocode) result.getData();
		}

		logStep("send_wimap_user", null);

		wimapUserRequest = new ApiWimapUsersAdd(user, geocode)
				.submit(LoginActivity.this);
	}

	/**
	 * Logs out first so no earlier user survives into the new session, then sets useFacebook
	 * before the first logStep so the step goes to the Facebook category.
	 */
	private void startFacebookLogin() {
		showProgress();

		DorreraUser.logout(this);

		useFacebook = true;

		logStep("obtain_session_token", null);

		LoginManager loginManager = LoginManager.getInstance();
		loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
		loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
		// Registration happens on every start, so the callback always belongs to the current
		// facebookCallbackManager.
		loginManager.registerCallback(facebookCallbackManager, facebookCallback);
		// The result comes back through onActivityResult, which hands any non-Google request code
		// to facebookCallbackManager.
		loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_birthday"));
	}

	/**
	 * The sign-in result returns to onActivityResult under REQUEST_CUSTOM_GOOGLE_LOGIN.
	 */
	private void startGoogleLogin() {
		showProgress();

		useFacebook = false;

		logStep("obtain_session_token", null);

		Intent signIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);

		startActivityForResult(signIntent, REQUEST_CUSTOM_GOOGLE_LOGIN);
	}

	/**
	 * Builds and shows the dialog only when none exists, so repeated calls keep a single dialog;
	 * it cannot be cancelled, so only dismissProgress closes it.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.login_progress));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);

			progressDialog.show();
		}
	}

	/**
	 * The field is cleared in finally even if dismiss throws, so the next showProgress always
	 * builds a fresh dialog.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Logger.e(e, "error dismissing progress dialog");
			} finally {
				progressDialog = null;
			}
		}
	}

	/**
	 * Does nothing outside the tutorial; commit writes the flag synchronously before the next
	 * activity starts.
	 */
	@SuppressLint("CommitPrefEdits")
	private void finishTutorial() {
		if (!fromTutorial) {
			return;
		}

		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean("show_tutorial_v2", false).commit();

		Intent intent = new Intent(this, WifiManagerActivity.class);
		intent.putExtra("wifi_manager_fromtutorial", true);

		startActivity(intent);

		finish();

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Shows an error toast and logs the user out; for example a 70-character message gets
	 * LENGTH_LONG and a 65-character one gets LENGTH_SHORT.
	 */
	final void highlightItem(int resId) {
		String message = getString(resId);

		int duration = (message.length() > 65) ? Toast.LENGTH_LONG
				: Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(getApplicationContext(), message, duration);

		// With a dialog on screen, the toast waits for its dismiss listener so it appears after
		// the progress dialog closes.
		if (progressDialog != null) {
			progressDialog.setOnDismissListener(dialog -> showToast(toast));

			dismissProgress();
		} else {
			showToast(toast);
		}

		DorreraUser.logout(this);
	}

	/**
	 * Dispatches on which stored token the result matches; each branch either submits the next
	 * step's request or ends the login with highlightItem.
	 */
	@Override
	public final void onResult(ApiResult result) {
		// Facebook profile result; on success the user goes into the same setupDrawer path the
		// Google flow uses.
		if (RequestManager.matches(facebookRequest, result)) {
			fetchingUserInfo = false;

			facebookRequest = null;

			if (result.isFailed()) {
				highlightItem(R.string.login_error_generic);

				DorreraUser.logout(this);
			} else {
				user = (DorreraUser) result.getData();

				setupDrawer();
			}
		} else if (RequestManager.matches(dorreraUserRequest, result)) {
			if (result.success) {
				logStep("success_dorrera_user", null);
			}

			if (network != null) {
				if (result.isFailed()) {
					highlightItem(R.string.login_error_user_add);
				} else {
					authServerRequest = new ApiDorreraAuthenticationServer(
							user.cacheKey(), authId, authSecret, authToken)
							.submit(LoginActivity.this);
				}
			}
		} else if (RequestManager.matches(authServerRequest, result)) {
			// Checked again before each auth step; any nonzero status is treated like a failed
			// request.
			int status = NetworkUtils.fullMismatchStatus(this, network);

			if (status != 0 || result.isFailed()) {
				highlightItem(R.string.login_error_generic);
			} else {
				// Second portal step; its success joins the direct path at the geocode step.
				authRouterRequest = new ApiDorreraAuthenticationRouter(
						authToken,
						authId, "http://ping.vendor.example/v2/").submit(this);
			}
		} else if (RequestManager.matches(authRouterRequest, result)) {
			int status = NetworkUtils.fullMismatchStatus(this, network);

			if (status != 0 || result.isFailed()) {
				highlightItem(R.string.login_error_generic);
			} else {
				resetUserState();
			}
		} else if (RequestManager.matches(geocodeRequest, result)) {
			onGeocodeResponse(result);
		} else if (RequestManager.matches(wimapUserRequest, result)) {
			if (result.isFailed()) {
				highlightItem(R.string.login_error_user_add);
			} else {
				dismissProgress();

				logStep("success_wimap_user", null);

				// activity might have been finished by back navigation
				if (!isFinishing()) {
					String displayName = user.provider.displayName;
					Bundle loginEvent = new Bundle();
					loginEvent.putString(FirebaseAnalytics.Param.METHOD, displayName);
					FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.LOGIN, loginEvent);

					DorreraUser.saveUser(this, user);

					NotificationHelper.getInstance(this)
							.clearNotification(
									NotificationHelper.NotificationType.LOGIN);

					NotificationHelper.getInstance(this)
							.clearNotification(
									NotificationHelper.NotificationType.PERSISTENT);

					NotificationHelper.getInstance(this)
							.clearLoginState();

					ConnectionManager.refresh();

					SharedNetworksManager
							.getInstance(this)
							.refreshInBackground(true);

					if (user.provider == DorreraUser.LoginProvider.FACEBOOK) {
						AppEventsLogger.setUserID(user.userId);
					}

					// Sets RESULT_OK before finish or finishTutorial so the caller receives it.
					finishWithResult(true);

					// ResultActivity opens only for a dorrera login outside the tutorial that has a
					// network.
					if (!fromTutorial
							&& fromDorreraLogin
							&& (network != null)) {
						Intent intent = new Intent(
								this, ResultActivity.class);
						intent.putExtra(
								"result_ssid",
								network.ssid);
						intent.putExtra(
								"result_bssid",
								network.bssid);
						intent.putExtra(
								"result_security",
								network.security
										.securityType.ordinal());

						startActivity(intent);
					}

					GamificationManager.getInstance(this).registerPushService();

					if (fromTutorial) {
						finishTutorial();
					} else {
						finish();
					}
				}

				// Runs even if the activity is finishing. It sends the dorrera user add, which goes
				// no further while network is null.
				if (network == null) {
					updateProfileTip();
				}
			}
		}
	}

	@Override
	public final void onNetworkChanged(NetworkItem item) {
		dismissProgress();

		if (facebookPending) {
			facebookPending = false;

			trackEvent("login", "click", "facebook");

			startFacebookLogin();
		}

		if (googlePending) {
			googlePending = false;

			trackEvent("login", "click", "google");

			startGoogleLogin();
		}
	}

	@Override
	protected final boolean allowsOnboarding() {
		// Onboarding from the parent class is never allowed while the screen is part of the
		// tutorial.
		return !fromTutorial && super.allowsOnboarding();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CUSTOM_GOOGLE_LOGIN
				&& googleApiClient != null) {
			if (resultCode == Activity.RESULT_OK) {
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

				// Only a successful status with an account continues; a null result or failed
				// status shows the Google error and logs out.
				if ((result != null) && result.getStatus().isSuccess()
						&& result.getSignInAccount() != null) {
					GoogleSignInAccount account = result.getSignInAccount();

					// The person lookup blocks on the network, so it runs on a new thread and
					// comes back through runOnUiThread.
					logStep("obtain_user_info", null);

					(new Thread(() -> fetchGooglePerson(account))).start();
				} else {
					String resolvedMessage = result != null ? result.getStatus().getStatusMessage() : null;

					Logger.e("error in google sign in %s", resolvedMessage);

					highlightItem(R.string.login_error_google);
				}
			} else {
				// A cancelled sign-in just closes the dialog, with no error and no logout.
				dismissProgress();
			}
		} else {
			facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (fromTutorial) {
			finishTutorial();
		} else {
			finishWithResult(false);

			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (dorreraShared) {
			// test the shared network if it is in range
			if (sharedMac != null) {
				Iterable<NetworkItem> networks = NetworkItem
						.buildList(
								this,
								me.dorrera.connection.ConnectionManager
										.getInstance(this)
										.getScanResults(),
								true);

				NetworkTester tester = new NetworkTester(
						this);

				for (NetworkItem networkItem : networks) {
					if (networkItem.bssid.equals(sharedMac)) {
						// Stops the app's connection manager before each matching network is
						// tested.
						ConnectionManager.stop();

						tester.test(networkItem,
								this, true);
					}
				}
			}
		}

		switch (v.getId()) {
		case R.id.login_google: {
			if (me.dorrera.connection.ConnectionManager.getInstance(this)
					.isOnline()) {
				trackEvent("login", "click", "google");

				startGoogleLogin();
			} else {
				// Offline with a shared network in range: the login waits for onNetworkChanged
				// instead of failing at once.
				if (dorreraShared) {
					// shared network is in range, but not connected yet
					showProgress();

					googlePending = true;
				} else {
					highlightItem(R.string.login_error_offline);
				}
			}
			break;
		}
		case R.id.login_facebook: {
			if (me.dorrera.connection.ConnectionManager.getInstance(this)
					.isOnline()) {
				trackEvent("login", "click", "facebook");

				startFacebookLogin();
			} else {
				if (dorreraShared) {
					// shared network is in range, but not connected yet
					showProgress();

					facebookPending = true;
				} else {
					highlightItem(R.string.login_error_offline);
				}
			}
			break;
		}
		case R.id.login_terms_conditions: {
			trackEvent("login", "click", "terms");

			Intent intent = new Intent(this, BrowserActivity.class);
			intent.putExtra("browser_title",
					getString(R.string.login_terms_conditions));
			intent.putExtra("browser_url",
					"http://legal.vendor.example/en/eula/app");

			startActivity(intent);

			break;
		}
		case R.id.login_privacy: {
			trackEvent("login", "click", "privacy");

			Intent intent = new Intent(this, BrowserActivity.class);
			intent.putExtra("browser_title",
					getString(R.string.login_privacy_policy));
			intent.putExtra("browser_url",
					"http://legal.vendor.example/en/privacy/");

			startActivity(intent);

			break;
		}
		case R.id.login_skip: {
			trackEvent("login", "click", "skip");

			finishTutorial();

			break;
		}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(this,
						REQUEST_CUSTOM_GOOGLE_LOGIN);
				return;
			} catch (IntentSender.SendIntentException e) {
				String message = "send intent exception";

				Logger.w(e, message);
			}
		}

		highlightItem(R.string.login_error_google);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// read intent data

		trackScreen("login");

		Intent intent = getIntent();

		// Defaults apply when there is no intent or an extra is missing.
		fromDorreraLogin = false;

		fromTutorial = false;

		dorreraShared = false;

		if (intent != null) {
			fromDorreraLogin = intent.getBooleanExtra(
					"login_dorrera", false);

			fromTutorial = intent.getBooleanExtra(
					"login_tutorial", false);

			dorreraShared = intent.getBooleanExtra(
					"login_dorreraShared", false);

			if (intent.getBooleanExtra("from_notification", false)) {
				trackEvent("notification_login",
						"click", null);
			}

			if (fromTutorial) {
				trackEvent("login", "open", "tutorial");
			}

			if (dorreraShared) {
				sharedMac = intent
						.getStringExtra("notifications_login_shared_mac");
			}
		}

		// Without a shared flag in the intent, a MAC saved in preferences still counts, but only
		// while a scan result for it exists.
		if (!dorreraShared) {
			// read shared mac from preferences

			SharedPreferences namespace = getSharedPreferences(
					"prefs_notifications_login_shared",
					Context.MODE_PRIVATE);

			if (namespace != null) {
				sharedMac = namespace.getString(
						"notifications_login_shared_mac", null);

				if (sharedMac != null) {
					dorreraShared = SharedNetworksManager
							.hasScanResult(this, sharedMac);
				}
			}
		}

		// show tutorial view
		setContentView(fromTutorial ? R.layout.activity_login_tutorial
				: R.layout.activity_login);

		// setup inset to toolbar

		setupToolbar();

		// disable inset listener

		setInsetsListener(null);

		// setup burger state, back click listener

		Toolbar toolbar = this.toolbar;

		// The toolbar's X icon acts as back, so it follows the same tutorial or cancel logic.
		if (toolbar != null) {
			setBurgerState(MaterialMenuDrawable.IconState.X, false);

			toolbar.setNavigationOnClickListener(v -> onBackPressed());
		}

		View facebook = findViewById(R.id.login_facebook);
		View google = findViewById(R.id.login_google);

		// Both buttons are expected in either layout; they get their listeners near the end of
		// onCreate.
		assert (facebook != null) && (google != null);

		if (fromTutorial) {
			// The tutorial layout has its own icon, links and optional skip button, and no explain
			// list.
			LinearLayout layout = (LinearLayout) findViewById(R.id.login_button_layout);
			ImageView icon = (ImageView) findViewById(R.id.login_icon);

			TextView termsConditions = (TextView) findViewById(R.id.login_terms_conditions);
			TextView privacyPolicy = (TextView) findViewById(R.id.login_privacy);
			TextView skip = (TextView) findViewById(R.id.login_skip);

			// recolor icon

			int color = ContextCompat.getColor(this, R.color.dorrera_blue);
			Drawable drawable = ContextCompat.getDrawable(this, R.drawable.login_user);

			assert drawable != null;

			// mutate keeps the tint on this drawable instance instead of the shared resource
			// state.
			drawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

			icon.setImageDrawable(drawable);

			// add listener for links

			termsConditions.setOnClickListener(this);
			privacyPolicy.setOnClickListener(this);

			// The skip button may be absent from the layout, so it is checked before use.
			if (skip != null) {
				skip.setOnClickListener(this);
			}

			// update layout

			// when the google button's text is cut short, the button row gives up its side margins
			google.post(() -> {
				if (google instanceof TextView && ((TextView) google).getLayout() != null
						&& ((TextView) google).getLayout().getEllipsisCount(0) > 0) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
					params.leftMargin = 0;
					params.rightMargin = 0;
					layout.requestLayout();
				}
			});
		} else {
			{
				// The three arrays are parallel, with one entry per explain row.
				int[] icons = { R.drawable.ic_vpn_key,
						R.drawable.ic_people,
						R.drawable.login_explain_3 };

				int[] titles = { R.string.login_title_1,
						R.string.login_title_2,
						R.string.login_title_3 };

				int[] descriptions = {
						R.string.login_explain_1,
						R.string.login_explain_2,
						R.string.login_explain_3 };

				RecyclerView listView = (RecyclerView) findViewById(R.id.login_explain_list);

				assert listView != null;

				// The explain rows never change, so item animations are turned off.
				listView.setItemAnimator(null);

				listView.addItemDecoration(new SpacingItemDecoration(
						this));

				listView.setLayoutManager(new LinearLayoutManager(
						this, LinearLayoutManager.VERTICAL,
						false));

				ExplainAdapter adapter = new ExplainAdapter(
						icons, titles, descriptions);

				listView.setAdapter(adapter);
			}

			// mirror background image if necessary

			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
					&& (getResources().getConfiguration()
							.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)) {
				// A scale of -1 on x mirrors the background horizontally for right-to-left
				// layouts.
				Matrix matrix = new Matrix();
				matrix.preScale(-1, 1);

				Bitmap source = BitmapFactory.decodeResource(
						getResources(), R.drawable.login_background);

				Bitmap conversion = Bitmap.createBitmap(source,
						0, 0, source.getWidth(),
						source.getHeight(), matrix, true);

				// set mirrored bitmap as toolbar image

				ImageView background = (ImageView) findViewById(R.id.login_image_toolbar);

				assert (background != null);

				background.setImageBitmap(conversion);
			}
		}

		facebook.setOnClickListener(this);
		google.setOnClickListener(this);

		// Must exist before any Facebook login, because startFacebookLogin registers the callback
		// on it and onActivityResult forwards to it.
		facebookCallbackManager = new CallbackManagerImpl();

		// Requests profile and email, the same two scopes fetchGooglePerson later uses for the
		// People API credential.
		GoogleSignInOptions gso =
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
			.requestScopes(new Scope("https://www.googleapis.com/auth/userinfo.profile"),
					new Scope("https://www.googleapis.com/auth/userinfo.email"))
			.requestProfile()
			.requestEmail().build();

		// enableAutoManage ties the client's connection to this activity and sends failures to
		// onConnectionFailed.
		googleApiClient = new GoogleApiClient.Builder(this)
			.enableAutoManage(this, this)
			.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
			.build();
	}

	@Override
	protected void onDestroy() {
		// Releases the auto-managed client set up in onCreate.
		super.onDestroy();

		if (googleApiClient != null) {
			googleApiClient.stopAutoManage(this);
		}
	}

	@Override
	protected void onStop() {
		// Leaving the screen without a logged-in user calls notifySharedNetworkConnected with a
		// null argument.
		super.onStop();

		if (!DorreraUser.isLoggedIn(this)) {
			SharedNetworksManager.notifySharedNetworkConnected(this, null);
		}
	}

	/**
	 * Common continuation for both providers once user is set; clearing network makes the user-add
	 * result skip the portal steps unless a portal redirect sets it again.
	 */
	final void setupDrawer() {
		network = null;

		if (me.dorrera.connection.ConnectionManager.getInstance(this)
				.canPing()) {
			logStep("ping", null);

			(new ConnectivityThread(this,
					(item, result, cancelled) -> onPingResult(item, result, cancelled))).start();
		} else {
			// Without ping support the portal check is skipped and the flow goes straight to the
			// geocode step.
			logStep("ping", "ping_skip");

			resetUserState();
		}
	}

	/**
	 * A cancelled or failed ping shows the generic error. A redirect to the portal keeps the
	 * network and its query values and sends the user; any other redirect is an error. No redirect
	 * goes on to the geocode step.
	 */
	private void onPingResult(NetworkItem item, ConnectionResult2 result, boolean cancelled) {
		if (cancelled || result.failed) {
			highlightItem(R.string.login_error_generic);
		} else if (result.redirected) {
			if (FreeNetworks.isPortalUrl(result.url)) {
				Uri uri = Uri.parse(result.url);
				// These values must be stored before updateProfileTip, since the user-add result
				// reads them to build the auth server request.
				network = item;
				authId = uri.getQueryParameter("called");
				authSecret = uri.getQueryParameter("mac");
				authToken = uri.getQueryParameter("sessionid");
				updateProfileTip();
				return;
			}
			highlightItem(R.string.login_error_generic);
		} else {
			resetUserState();
		}
	}

	/**
	 * Loads the signed-in Google person through the People API. execute() blocks on the network,
	 * so this runs off the UI thread, and errors go through runOnUiThread.
	 */
	private void fetchGooglePerson(GoogleSignInAccount account) {
		HttpTransport transport = AndroidHttp.newCompatibleTransport();
		GoogleAccountCredential cred = GoogleAccountCredential.usingOAuth2(this, Arrays.asList(
				"https://www.googleapis.com/auth/userinfo.profile",
				"https://www.googleapis.com/auth/userinfo.email"))
				.setSelectedAccount(new Account(account.getEmail(), "com.google"));
		People google = new People.Builder(transport, JacksonFactory.getDefaultInstance(), cred)
				.setApplicationName(getString(R.string.app_name)).build();
		try {
			Person person = google.people().get("people/me").execute();
			if (person == null) {
				Logger.e("google person not returned");
				runOnUiThread(() -> highlightItem(R.string.login_error_generic));
			} else if ("PERSON".equals(person.getMetadata().getObjectType())) {
				DorreraUser googleUser = DorreraUser.fromGoogle(account, person);
				runOnUiThread(() -> {
					user = googleUser;
					setupDrawer();
				});
			} else {
				Logger.w(new IllegalArgumentException("google page account not accepted " + account.getId()), "google page account not accepted");
				runOnUiThread(() -> highlightItem(R.string.login_error_plus_page));
			}
		} catch (ParseException e) {
			Logger.e(e, "google person not returned");
			runOnUiThread(() -> highlightItem(R.string.login_error_generic));
		} catch (UserRecoverableAuthIOException e) {
			Logger.e(e, "user recoverable exception");
			runOnUiThread(() -> {
				// The login is tapped again once consent is given.
				dismissProgress();
				startActivity(e.getIntent());
			});
		} catch (IOException e) {
			Logger.e(e, "error loading person/me");
			runOnUiThread(() -> highlightItem(R.string.login_error_generic));
		}
	}

	/**
	 * Builds and submits the user add from user; on the portal path its result leads to the auth
	 * steps, and on the direct path the flow ends there.
	 */
	final void updateProfileTip() {
		String userId = user.cacheKey();

		// valueOf turns a null name into the text null, so the request never gets a null name.
		String name = String.valueOf(user.name);
		String email = user.email;

		// fixed placeholder mac address
		String mac = "02-00-00-00-00-00";

		Date birthday = user.birthday;

		String locale = Locale.getDefault().toString();

		String gender = user.gender;

		// Single-letter codes are expanded and any other value is passed on unchanged, including
		// null.
		if ("m".equals(gender)) {
			gender = "male";
		} else if ("f".equals(gender)) {
			gender = "female";
		}

		Calendar cal = Calendar.getInstance(Locale.getDefault());

		int offset = cal.get(Calendar.ZONE_OFFSET);
		int dst = cal.get(Calendar.DST_OFFSET);

		// Whole hours of the current UTC offset with DST, truncated; for example 3600000 + 3600000
		// ms gives 2, and +5:30 (19800000 ms) gives 5.
		int hours = ((offset + dst) / (60 * 60 * 1000));

		logStep("send_dorrera_user", null);

		dorreraUserRequest = new ApiDorreraUserAdd(userId, name, email, mac,
				gender, birthday, locale, hours).submit(this);
	}

	/**
	 * Without a stored geolocation it skips the request and passes an empty result to
	 * onGeocodeResponse, so the wimap user add still runs.
	 */
	final void resetUserState() {
		Geolocation geolocation = null;

		StoredLocation storedLocation = LocationTracker.getStoredLocation();

		if (storedLocation != null) {
			geolocation = storedLocation.geolocation;
		}

		if (geolocation == null) {
			logStep("obtain_geocode", "geocode_skip");

			onGeocodeResponse(new ApiResult());
		} else {
			logStep("obtain_geocode", null);

			geocodeRequest = new ApiReverseGeocode(geolocation)
					.submit(this);
		}
	}

	/**
	 * Resolves all drawables and strings once at construction; getItemCount uses icons.length, so
	 * titles and descriptions need at least that many entries.
	 */
	private final class ExplainAdapter extends RecyclerView.Adapter {
		private final String[] descriptions;

		private final String[] titles;

		private final Drawable[] icons;

		private ExplainAdapter(int[] icons, int[] titles, int[] descriptions) {

			Resources resources = getResources();

			ColorStateList color = ContextUtils.getThemeColorStateList(
					LoginActivity.this, android.R.attr.textColorSecondary);

			assert color != null;

			// The theme's secondary text color tints every icon, so the icons follow the current
			// theme.
			int defintition = color.getDefaultColor();

			this.icons = new Drawable[icons.length];
			this.titles = new String[titles.length];
			this.descriptions = new String[descriptions.length];

			for (int i = 0; i < icons.length; i++) {
				this.icons[i] = ContextCompat.getDrawable(LoginActivity.this, icons[i]);

				assert this.icons[i] != null;

				// Each icon is mutated before tinting so the filter does not change other users of
				// the same drawable resource.
				this.icons[i].mutate();
				this.icons[i].setColorFilter(defintition,
						PorterDuff.Mode.MULTIPLY);

				this.titles[i] = resources.getString(titles[i]);
				this.descriptions[i] = resources.getString(descriptions[i]);
			}
		}

		@Override
		public final int getItemCount() {
			return icons.length;
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
		                                                       int viewType) {
			LayoutInflater inflater = getLayoutInflater();

			View view = inflater.inflate(R.layout.list_login, parent, false);

			return new ExplainViewHolder(view);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder,
		                                        int position) {
			ExplainViewHolder viewHolder = (ExplainViewHolder) holder;

			Drawable icon = icons[position];
			String title = titles[position];
			String description = descriptions[position];

			viewHolder.icon.setImageDrawable(icon);

			viewHolder.title.setText(title);

			viewHolder.info.setText(description);
		}
	}

	/**
	 * Holds the three row views found once at inflation, so binding does not look them up again.
	 */
	private final class ExplainViewHolder extends RecyclerView.ViewHolder {
		final TextView info;

		final ImageView icon;

		final TextView title;

		public ExplainViewHolder(View itemView) {
			super(itemView);

			icon = (ImageView) itemView.findViewById(R.id.list_item_icon);
			title = (TextView) itemView.findViewById(R.id.list_item_title);
			info = (TextView) itemView.findViewById(R.id.list_item_info);
		}
	}
}
