/*
 * Base activity that builds a left navigation drawer around a toolbar, fills it with a fixed list
 * of sections, and shows the signed-in user's name, avatar, cover and gamification data in its
 * header. Subclasses pick their section by overriding getCurrentSection; the default of -1 removes
 * the drawer, and every drawer helper then does nothing because drawerLayout stays null.
 * setupToolbar has to run before onPostCreate, which calls setupDrawer; setupDrawer binds the
 * views in a posted runnable, and refreshUserProfile reposts itself until that binding has
 * happened. Tapping a row goes through selectItem into navigateTo, and events go through
 * AnalyticsTracker2 tagged with the last name given to trackScreen.
 */
package me.dorrera.androidApp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.Locale;

import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiFacebookPicture;
import me.dorrera.androidApp.requests.ApiGamificationProfile;
import me.dorrera.androidApp.requests.ApiGoogleProfileImage;
import me.dorrera.androidApp.system.AnalyticsTracker2;
import me.dorrera.androidApp.system.GamificationManager;
import me.dorrera.androidApp.util.InviteFriendsHelper;
import me.dorrera.androidApp.view.BadgeShowcaseLayout;
import me.dorrera.androidApp.view.ScrimInsetsFrameLayout;
import me.dorrera.util.ColorUtils;
import me.dorrera.util.ContextUtils;
import me.dorrera.transform.CircleCropTransformation;

public abstract class NavigationDrawerActivity extends AppCompatActivity {

	/**
	 * Shared by every instance: raised in onResume and lowered in onPause, so a non-zero value
	 * means at least one drawer activity is in the resumed state.
	 */
	private static int resumedCount;
	/**
	 * Indexed by drawer item id (0 to 7), in step with drawerIconIds; bindItemView falls back to 0
	 * for ids outside the array.
	 */
	private static final int[] drawerTitleIds;
	private static final int DRAWER_SETTINGS_INDEX = 6;
	private static final int DRAWER_RATE_APP_INDEX = 5;
	private static final int[] drawerIconIds;
	/**
	 * Id that marks a separator row in menuItemIds; it uses the divider layout and takes no
	 * clicks.
	 */
	private static final int DIVIDER = -2;
	private Handler handler;
	private String screenName;
	private GamificationManager.ObjectivesListener sessionListener;
	/**
	 * Computed once in setupDrawer; 0 means it has not been measured yet. Also used as the
	 * requested size of the Facebook picture and the cover image.
	 */
	int drawerWidth;
	Toolbar toolbar;
	TextView pointsView;
	BadgeShowcaseLayout trophiesView;
	/**
	 * Set from OnboardingActivity.showOnboardingIfNeeded in onPostCreate; stays false for
	 * deep-link launches or when allowsOnboarding returns false.
	 */
	boolean showOnboarding;
	/**
	 * Guards refreshUserProfile against starting a second load while one is running. Cleared by
	 * onResume, resetUserState and the gamification icon callback.
	 */
	boolean userLoading;
	RequestToken facebookPictureRequest;
	RequestToken gamificationRequest;
	RequestToken googlePictureRequest;
	private DrawerLayout drawerLayout;
	private ImageView userIconView;
	private ImageView userCoverView;
	private TextView userNameView;
	private View userOverlayView;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Drawer rows in display order; menuItemViews holds the inflated row at the same index, so a
	 * position index is not the same as an item id once the divider has been passed.
	 */
	private int[] menuItemIds;
	private View[] menuItemViews;
	private int textColorPrimary;
	private int textColorSecondary;
	private int accentColor;
	private MaterialMenuDrawable burgerDrawable;
	/**
	 * Last state applied to burgerDrawable, kept so that setBurgerState can skip repeated
	 * requests.
	 */
	private MaterialMenuDrawable.IconState burgerState;
	private int avatarBackgroundColor;
	/**
	 * Read from remote config in setupDrawer. It decides which of the rate-app row (item 5) and
	 * the tell-a-friend row (item 7) is shown, and whether the settings row keeps its icon.
	 */
	private boolean showRateApp;
	private int coverHeight;
	/**
	 * Run once by onDrawerClosed and then cleared, so each assigned action fires at most once.
	 */
	private Runnable pendingCloseAction;

	private static boolean isDivider(final int itemId) {
		return itemId == DIVIDER;
	}

	// Tinted placeholder; with a non-zero size it is centered on a square bitmap of that size
	private Drawable createCircleAvatar(final int iconSize) {
		final Drawable userIconDrawable = ContextCompat.getDrawable(
				this, R.drawable.profile_user_placeholder);
		assert userIconDrawable != null;
		Drawable avatar = userIconDrawable.mutate();
		avatar.setColorFilter(avatarBackgroundColor,
				PorterDuff.Mode.SRC_ATOP);
		if (iconSize != 0) {
			final Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize,
					Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.TRANSPARENT);
			final int left = (int) ((float) iconSize / 2.0f - (float) avatar
					.getIntrinsicWidth() / 2.0f);
			final int top = (int) ((float) iconSize / 2.0f - (float) avatar.getIntrinsicHeight() / 2.0f);
			avatar.setBounds(left, top, left + avatar.getIntrinsicWidth(), top
					+ avatar.getIntrinsicHeight());
			avatar.draw(canvas);
			avatar = new BitmapDrawable(getResources(), bitmap);
		}
		return avatar;
	}

	public static boolean isAnyResumed() {
		return NavigationDrawerActivity.resumedCount != 0;
	}

	/**
	 * Returns early and leaves drawerLayout null when there is no action bar or no drawer layout.
	 * A section of -1 removes the drawer panel from its parent. The drawer width is worked out
	 * once, the header and rows are built in a posted runnable after layout, and the toggle,
	 * shadow and burger indicator are wired up there.
	 */
	private void setupDrawer() {
		final int currentSection = getCurrentSection();
		if (getSupportActionBar() == null) {
			return;
		}
		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		if (drawerLayout == null) {
			return;
		}
		final View drawerView = drawerLayout
				.findViewById(R.id.navigation_drawer);
		if (currentSection == -1) {
			if (drawerView != null) {
				((ViewGroup) drawerView.getParent()).removeView(drawerView);
			}
			drawerLayout = null;
			return;
		}
		// The width is the screen width minus the minimum right margin, capped at
		// navdrawer_max_width. For example, a 1080px screen with a 168px margin gives 912px, which
		// stays as it is when the cap is 960px.
		if (drawerWidth == 0) {
			final int maxWidth = getResources().getDimensionPixelSize(
					R.dimen.navdrawer_max_width);
			final DisplayMetrics displayMetrics = ContextUtils
					.getDisplayMetrics(this);
			drawerWidth = displayMetrics.widthPixels
					- getResources().getDimensionPixelSize(
							R.dimen.navdrawer_min_margin_right);
			if (drawerWidth >= maxWidth) {
				drawerWidth = maxWidth;
			}
			drawerView.getLayoutParams().width = drawerWidth;
			drawerView.requestLayout();
		}
		drawerView.post(() -> {
			final View userMainLayout = drawerView
					.findViewById(R.id.navigation_drawer_user_layout);
			userIconView = (ImageView) drawerView
					.findViewById(R.id.navigation_drawer_user_icon);
			userCoverView = (ImageView) drawerView
					.findViewById(R.id.navigation_drawer_user_cover);
			userNameView = (TextView) drawerView
					.findViewById(R.id.navigation_drawer_user_name);
			userOverlayView = drawerView
					.findViewById(R.id.navigation_drawer_user_overlay);
			pointsView = (TextView) drawerView
					.findViewById(R.id.navigation_drawer_user_points);
			trophiesView = (BadgeShowcaseLayout) drawerView
					.findViewById(R.id.navigation_drawer_user_trophies);
			userOverlayView
					.setOnClickListener(new RefreshClickListener(this));
			// The header is cut to a 16:9 box from the drawer width (912 * 9 / 16 = 513). On API
			// 21+ it grows by 25dp, and the avatar's top margin grows by the same amount to clear
			// the status bar drawn under the drawer.
			coverHeight = (int) (drawerWidth
					* 9.0f / 16.0f);
			if (Build.VERSION.SDK_INT >= 19
					&& coverHeight < userMainLayout.getMinimumHeight()) {
				coverHeight = userMainLayout.getMinimumHeight();
			}
			final float padding = ContextUtils.dpToPx(this, 25.0f);
			if (Build.VERSION.SDK_INT >= 21) {
				coverHeight = (int) (coverHeight + padding);
				((ViewGroup.MarginLayoutParams) userIconView.getLayoutParams()).topMargin = (int) (getResources()
						.getDimension(R.dimen.vertical_spacing_medium) + padding);
				userIconView.requestLayout();
			}
			userMainLayout.getLayoutParams().height = coverHeight;
			userMainLayout.requestLayout();
			// The toggle is passed 0 for both description strings. Each callback invalidates the
			// options menu and reports to the overridable onDrawerStateChanged; newState != 0 is
			// passed as the animating flag.
			drawerToggle = new ActionBarDrawerToggle(this,
					NavigationDrawerActivity.this.drawerLayout,
					NavigationDrawerActivity.this.toolbar, 0, 0) {
				@Override
				public final void onDrawerStateChanged(final int newState) {
					super.onDrawerStateChanged(newState);
					NavigationDrawerActivity.this.invalidateOptionsMenu();
					NavigationDrawerActivity.this.onDrawerStateChanged(
							NavigationDrawerActivity.this.isDrawerOpen(),
							newState != 0);
				}

				@Override
				public final void onDrawerOpened(final View drawerView) {
					super.onDrawerOpened(drawerView);
					NavigationDrawerActivity.this.trackEvent(
							"navigation_drawer", "open", null);
					NavigationDrawerActivity.this.invalidateOptionsMenu();
					NavigationDrawerActivity.this.onDrawerStateChanged(true,
							false);
					// Opening the drawer refreshes the "what's new" badge on the profile row and
					// the indicator.
					NavigationDrawerActivity.this.updateProfileTip();
				}

				@Override
				public final void onDrawerSlide(final View drawerView, final float slideOffset) {
					super.onDrawerSlide(drawerView, slideOffset);
					NavigationDrawerActivity.this.onDrawerSlide(slideOffset);
				}

				@Override
				public final void onDrawerClosed(final View drawerView) {
					super.onDrawerClosed(drawerView);
					NavigationDrawerActivity.this.trackEvent(
							"navigation_drawer", "close", null);
					if (pendingCloseAction != null) {
						pendingCloseAction.run();
						pendingCloseAction = null;
					}
					NavigationDrawerActivity.this.invalidateOptionsMenu();
					NavigationDrawerActivity.this.onDrawerStateChanged(false,
							false);
				}
			};
			NavigationDrawerActivity.this.setBurgerState(
					MaterialMenuDrawable.IconState.BURGER, false);
			// The toggle's own indicator is switched off, so the toolbar shows burgerDrawable, and
			// navigation clicks are routed to ActionClickListener instead of the toggle.
			drawerToggle.setHomeAsUpIndicator(burgerDrawable);
			// turn off the toggle's own drawer indicator
			drawerToggle.setDrawerIndicatorEnabled(false);
			drawerToggle.setToolbarNavigationClickListener(new ActionClickListener(NavigationDrawerActivity.this));
			drawerLayout.addDrawerListener(drawerToggle);
			// drawer shadow
			final Drawable shadow = ContextCompat.getDrawable(drawerLayout.getContext(),
					R.drawable.navigation_drawer_shadow);
			drawerLayout.setDrawerShadow(shadow, GravityCompat.START);
			final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig
					.getInstance();
			// The defaults come from R.xml.remote_config_defaults, and the flag is read right
			// after they are requested.
			remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
			showRateApp = remoteConfig.getBoolean("navdrawer_show_rate_app");
			// Item ids 0 to 7 index drawerTitleIds and drawerIconIds, and -2 puts a divider
			// between the first five sections and the rest.
			menuItemIds = new int[] { 0, 1, 2,
					3, 4, -2,
					5, 6, 7 };
			final ViewGroup navigationDrawerItemList = (ViewGroup) findViewById(R.id.navigation_drawer_items);
			if (navigationDrawerItemList != null) {
				navigationDrawerItemList.removeAllViews();
				menuItemViews = new View[menuItemIds.length];
				final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						-1, -2);
				for (int i = 0; i < menuItemIds.length; ++i) {
					final int itemId = menuItemIds[i];
					// The section is asked for again for each row, so the row matching the current
					// screen is drawn in the accent color.
					final boolean isSelected = getCurrentSection() == itemId;
					final int layoutRes = (itemId == DIVIDER) ? R.layout.navigation_drawer_list_divider
							: R.layout.navigation_drawer_list_item;
					final View view = getLayoutInflater().inflate(layoutRes,
							navigationDrawerItemList, false);
					if (isDivider(itemId)) {
						view.setClickable(false);
						view.setFocusable(false);
						view.setContentDescription("");

						ViewCompat.setImportantForAccessibility(view, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
					} else {
						bindItemView(view, itemId, isSelected);
						view.setOnClickListener(v -> selectItem(itemId));
						// Only one of rate-app (5) and tell-a-friend (7) stays visible: 7 is
						// hidden when showRateApp is true, and 5 otherwise.
						if (showRateApp) {
							if (itemId == 7) {
								view.setVisibility(View.GONE);
							}
						} else if (itemId == 5) {
							view.setVisibility(View.GONE);
						}
					}
					menuItemViews[i] = view;
					navigationDrawerItemList.addView(menuItemViews[i], params);
				}
			}
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
			updateProfileTip();
			// syncState runs last, after the indicator and the listener are set, so the icon
			// matches the drawer's current open state.
			drawerToggle.syncState();
		});
	}

	/**
	 * Fills a row's title and icon and colors it: accent when selected, rating orange for the
	 * rate-app row, and otherwise primary text with a secondary icon tint, or secondary text when
	 * there is no icon. The text start margin follows whether an icon is shown.
	 */
	private void bindItemView(final View view, final int itemId,
			final boolean isSelected) {
		if (isDivider(itemId)) {
			return;
		}
		int itemIcon;
		int itemTitle;
		if (itemId >= 0 && itemId < NavigationDrawerActivity.drawerIconIds.length) {
			itemIcon = NavigationDrawerActivity.drawerIconIds[itemId];
			itemTitle = NavigationDrawerActivity.drawerTitleIds[itemId];
		} else {
			itemTitle = (itemIcon = 0);
		}
		// While the rate-app row is hidden, the settings row drops its icon and gets the margin
		// used for rows without one.
		if (!showRateApp && itemId == DRAWER_SETTINGS_INDEX) {
			itemIcon = 0;
		}
		final ImageView iconView = (ImageView) view
				.findViewById(R.id.navigation_drawer_list_icon);
		final TextView textView = (TextView) view
				.findViewById(R.id.navigation_drawer_list_text);
		textView.setText(itemTitle);
		if (itemIcon > 0) {
			iconView.setImageResource(itemIcon);
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}
		final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView
				.getLayoutParams();
		final int marginResId = (itemIcon > 0) ? R.dimen.content_margin_left_with_icon
				: R.dimen.content_margin_left;
		MarginLayoutParamsCompat.setMarginStart(layoutParams,
								getResources().getDimensionPixelSize(marginResId));
		if (isSelected) {
			textView.setTextColor(accentColor);
			iconView.setColorFilter(accentColor);
		} else if (itemId == DRAWER_RATE_APP_INDEX) {
			final int color = ContextCompat.getColor(this,
					R.color.dorrera_rating_orange);
			textView.setTextColor(color);
			iconView.setColorFilter(color);
		} else if (itemIcon > 0) {
			textView.setTextColor(textColorPrimary);
			iconView.setColorFilter(textColorSecondary);
		} else {
			textView.setTextColor(textColorSecondary);
		}
	}

	/**
	 * Uses the plain burger when the user is signed out or has set pref_learned_profile, or when
	 * the section is 0. Otherwise it layers the what's-new badge over the burger. The same check
	 * hides the badge on the profile row (index 2), or fades it in while the drawer is open.
	 */
	private void updateProfileTip() {
		final boolean done = shouldShowProfileTip();
		if (drawerToggle != null && burgerDrawable != null) {
			if (done || getCurrentSection() == 0) {
				drawerToggle.setHomeAsUpIndicator(burgerDrawable);
			} else {
				final LayerDrawable ld = new LayerDrawable(new Drawable[] {burgerDrawable,ContextCompat.getDrawable(this, R.drawable.tutorial_whats_new_burger_menu)});
				drawerToggle.setHomeAsUpIndicator(ld);
			}
		}
		if (menuItemViews != null) {
			if (done) {
				menuItemViews[2]
						.findViewById(R.id.navigation_drawer_list_whats_new)
						.setVisibility(View.GONE);
			} else if (this.isDrawerOpen()) {
				final View newView = menuItemViews[2]
						.findViewById(R.id.navigation_drawer_list_whats_new);
				// Alpha is set to 0 only when the badge was hidden, so an already visible badge
				// does not flicker on later calls.
				if (newView.getVisibility() != View.VISIBLE) {
					newView.setAlpha(0.0f);
					newView.setVisibility(View.VISIBLE);
				}
				newView.animate().alpha(1.0f);
			}
		}
	}

	/**
	 * Lets the next refresh run right away, for example after a login result; without the reset a
	 * refresh still in flight would block it.
	 */
	private void resetUserState() {
		userLoading = false;
		if (drawerLayout != null) {
			refreshUserProfile();
		}
	}

	/**
	 * Called for each slide step; the userLoading guard keeps this to one load per refresh cycle.
	 */
	protected void onDrawerSlide(final float slideOffset) {
		refreshUserProfile();
	}

	/**
	 * A null state means ARROW. The state is recorded even before burgerDrawable exists, but it is
	 * applied only to an existing drawable, with animation when requested.
	 */
	public final void setBurgerState(
			MaterialMenuDrawable.IconState burgerState,
			final boolean animate) {
		if (burgerState == null) {
			burgerState = MaterialMenuDrawable.IconState.ARROW;
		}
		if (burgerState != this.burgerState) {
			this.burgerState = burgerState;
			if (burgerDrawable != null) {
				if (animate) {
					burgerDrawable.animateIconState(burgerState);
				} else {
					burgerDrawable.setIconState(burgerState);
				}
			}
		}
	}

	/**
	 * The name is stored for later trackEventWithValue calls even when it is null; a screen-view
	 * event is logged only for a non-null name.
	 */
	public final void trackScreen(final String screenName) {
		this.screenName = screenName;
		final AnalyticsTracker2 tracker = AnalyticsTracker2
				.getInstance(this);
		if (screenName != null) {
			final Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
			tracker.tracker.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
		}
	}

	static {
		drawerTitleIds = new int[] { R.string.navigation_drawer_wifi_manager,
				R.string.navigation_drawer_networks,
				R.string.navigation_drawer_profile,
				R.string.navigation_drawer_my_networks,
				R.string.navigation_drawer_offline_cities,
				R.string.navigation_drawer_rate_app,
				R.string.navigation_drawer_settings,
				R.string.navigation_drawer_tell_a_friend };
		// A 0 entry means no icon: bindItemView hides the icon for any value that is not positive,
		// so the tell-a-friend row is drawn text-only.
		drawerIconIds = new int[] { R.drawable.ic_signal_wifi_4_bar,
				R.drawable.ic_place, R.drawable.ic_person,
				R.drawable.navigation_drawer_my_networks,
				R.drawable.ic_cloud_download, R.drawable.ic_star,
				R.drawable.ic_settings, 0 };
	}

	/**
	 * Loads the avatar circle-cropped to the icon size, with the tinted placeholder shown while it
	 * loads and on error. The cover is scaled to the header box computed in setupDrawer, so it has
	 * to be called after that runnable has set coverHeight.
	 */
	final void loadUserImages(final String iconUrl, final String coverUrl) {
		final int iconSize = getResources().getDimensionPixelSize(
				R.dimen.navdrawer_user_icon_size);
		final Drawable background = createCircleAvatar(iconSize);
		if (iconUrl != null) {
			Picasso.with(this).load(iconUrl).placeholder(background)
					.error(background).resize(iconSize, iconSize)
					.centerCrop()
					.transform(new CircleCropTransformation()).into(userIconView, null);
		}
		if (coverUrl != null) {
			Picasso.with(this).load(coverUrl)
					.resize(drawerWidth, coverHeight).centerCrop()
					.transform(new Transformation() {
						@Override
						public final Bitmap transform(final Bitmap source) {
							// Draws the source into a new bitmap with zero saturation, which makes
							// it grayscale, then lays the avatar background color at alpha 205
							// over it with SRC_ATOP, so only the opaque pixels are tinted.
							final Bitmap newBitmap = Bitmap.createBitmap(
									source.getWidth(), source.getHeight(),
									Bitmap.Config.ARGB_8888);
							final Canvas canvas = new Canvas(newBitmap);
							final ColorMatrix colorMatrix = new ColorMatrix();
							colorMatrix.setSaturation(0.0f);
							final int filterColor = ColorUtils.withAlpha(NavigationDrawerActivity.this.avatarBackgroundColor,
									205);
							final Paint paint = new Paint();
							paint.setFilterBitmap(false);
							paint.setColorFilter(new ColorMatrixColorFilter(
									colorMatrix));
							canvas.drawBitmap(source, 0.0f, 0.0f, paint);
							canvas.drawColor(filterColor,
									PorterDuff.Mode.SRC_ATOP);
							// Picasso expects a transformation that returns a new bitmap to
							// recycle its input.
							if (source != newBitmap) {
								source.recycle();
							}
							return newBitmap;
						}

						@Override
						public final String key() {
							// Picasso uses this key to tell the tinted cover apart from the raw
							// image in its cache.
							return "navcover";
						}
					}).into(userCoverView, null);
		}
	}

	public final void trackEvent(final String category, final String action,
			final String name) {
		trackEventWithValue(category, action, name, 0L);
	}

	/**
	 * A null category or action fails fast with NullPointerException before anything is sent. The
	 * event carries the last screen name from trackScreen, which may be null.
	 */
	public final void trackEventWithValue(final String category,
			final String action, final String name, final long value) {
		if (category == null) {
			throw new NullPointerException();
		}
		if (action == null) {
			throw new NullPointerException();
		}
		AnalyticsTracker2.getInstance(this).sendEvent(screenName, category,
				action, name, value);
	}

	@SuppressLint({ "InlinedApi" })
	protected final void setInsetsListener(
			final ScrimInsetsFrameLayout.InsetsCallback insetsCallback) {
		if (Build.VERSION.SDK_INT >= 21) {
			// The system UI flags are set only on API 21+; the insets callback is registered
			// whenever both it and the scrim layout are present.
			getWindow().getDecorView().setSystemUiVisibility(1280);
		}
		if (insetsCallback != null) {
			final ScrimInsetsFrameLayout scrimInsetsFrameLayout = (ScrimInsetsFrameLayout) findViewById(R.id.main_scrim_insets);
			if (scrimInsetsFrameLayout != null) {
				scrimInsetsFrameLayout.setOnInsetsCallback(insetsCallback);
			}
		}
	}

	protected boolean allowsOnboarding() {
		return true;
	}

	/**
	 * When the drawer is fully open and idle, count_drawer_tutorial is written as 1. Subclasses
	 * that override this hook should call through to keep that preference updated.
	 */
	protected void onDrawerStateChanged(final boolean isOpen,
			final boolean isAnimating) {
		if (isOpen && !isAnimating) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putInt("count_drawer_tutorial", 1)
					.apply();
		}
	}

	/**
	 * Maps an item id to its destination. Only the wifi manager (0) finishes the current activity,
	 * with no transition. Rate-app (5) opens the store details link for this package,
	 * tell-a-friend (7) starts the invite flow and returns, and any other id does nothing.
	 */
	final void navigateTo(final int item) {
		Intent intent = null;
		boolean finishActivity = false;
		switch (item) {
			case 0: {
				intent = new Intent(this,
						WifiManagerActivity.class);
				trackEvent("navigation_drawer", "click", "wifi_manager");
				finishActivity = true;
				break;
			}
			case 1: {
				intent = new Intent(this, MapActivity.class);
				trackEvent("navigation_drawer", "click", "networks_map");
				break;
			}
			case 2: {
				intent = new Intent(this,
						ProfileActivity.class);
				trackEvent("navigation_drawer", "click", "profile_gamification");
				break;
			}
			case 3: {
				intent = new Intent(this,
						MyNetworksActivity.class);
				trackEvent("navigation_drawer", "click", "my_networks");
				break;
			}
			case 4: {
				intent = new Intent(this,
						OfflineCitiesActivity.class);
				trackEvent("navigation_drawer", "click", "offline_networks");
				break;
			}
			case 6: {
				intent = new Intent(this,
						SettingsActivity.class);
				trackEvent("navigation_drawer", "click", "settings");
				break;
			}
			case 5: {
				final String storeUrl = String.format(Locale.US,
						"market://details?id=%s", this.getPackageName());
				intent = new Intent("android.intent.action.VIEW",
						Uri.parse(storeUrl)).addFlags(268435456);
				trackEvent("navigation_drawer", "click", "rate_app");
				AppEventsLogger.newLogger(this).logEvent(
						"navigation_drawer_rate_app", null);
				break;
			}
			case 7: {
				InviteFriendsHelper.invite(this);
				return;
			}
		}
		if (intent != null) {
			startActivity(intent);

			if (finishActivity) {
				finish();
				overridePendingTransition(0, 0);
			}
		}
	}

	/**
	 * Choosing the current section only closes the drawer. Settings, invite and rate-app navigate
	 * at once. Other rows are highlighted, the content fades out over 150ms, and navigation
	 * follows 250ms later so the drawer can close first; onResume puts the alpha back.
	 */
	final void selectItem(final int position) {
		if (position != getCurrentSection()) {
			final boolean closeImmediately = position == DRAWER_SETTINGS_INDEX
					|| position == 7
					|| position == DRAWER_RATE_APP_INDEX;
			if (closeImmediately) {
				navigateTo(position);
			} else {
				handler.postDelayed(() -> navigateTo(position), 250L);
				highlightItem(position);
				final View mainContentView = this
						.findViewById(R.id.main_content);
				if (mainContentView != null) {
					mainContentView.animate()
							.setInterpolator(new AccelerateInterpolator())
							.setDuration(150L).alpha(0.0f);
				}
			}
		}
		drawerLayout.closeDrawers();
	}

	/**
	 * -1 means the screen has no drawer section, which makes setupDrawer remove the drawer.
	 */
	protected int getCurrentSection() {
		return -1;
	}

	/**
	 * Creates the burger drawable in the inverse primary text color and tints the overflow icon
	 * with the inverse secondary color. It sets the toolbar as the support action bar, which
	 * setupDrawer requires, so it has to run before onPostCreate. Does nothing if the layout has
	 * no main_toolbar.
	 */
	protected final void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.main_toolbar);
		if (toolbar == null) {
			return;
		}
		final ColorStateList colorStateList = ContextUtils.getThemeColorStateList(this, android.R.attr.textColorPrimaryInverse);
		assert colorStateList != null;

		final int toolbarIconColor = colorStateList.getDefaultColor();
		burgerDrawable = new MaterialMenuDrawable(this,
				toolbarIconColor, MaterialMenuDrawable.Stroke.THIN);
		if (Build.VERSION.SDK_INT >= 17) {
			// Layout direction 1 turns on the drawable's RTL mode so the icon faces the right way.
			if (this.getResources().getConfiguration()
					.getLayoutDirection() == 1) {
				burgerDrawable.setRTLEnabled(true);
			}
		}
		this.setBurgerState(null, false);

		final ColorStateList colorStateList2 = ContextUtils.getThemeColorStateList(this, android.R.attr.textColorSecondaryInverse);

		final Drawable overflowIcon = ContextCompat.getDrawable(this,
				R.drawable.ic_more_vert);
		assert overflowIcon != null;
		assert colorStateList2 != null;
		final int toolbarSecondaryColor = colorStateList2.getDefaultColor();
		overflowIcon.mutate();
		overflowIcon.setColorFilter(toolbarSecondaryColor,
				PorterDuff.Mode.MULTIPLY);
		toolbar.setOverflowIcon(overflowIcon);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(burgerDrawable);
		toolbar.setNavigationOnClickListener(new DialogButtonClickListener(this));
	}

	/**
	 * Rebinds every row with the selection moved to the given item id; passing -1 leaves no row
	 * highlighted.
	 */
	private void highlightItem(final int position) {
		if (menuItemViews != null) {
			for (int i = 0; i < menuItemViews.length; ++i) {
				if (i < menuItemIds.length) {
					final int itemId = menuItemIds[i];
					bindItemView(menuItemViews[i], itemId, position == itemId);
				}
			}
		}
	}

	protected final boolean isDrawerOpen() {
		return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
	}

	protected final boolean isDrawerVisible() {
		return drawerLayout != null && drawerLayout.isDrawerVisible(GravityCompat.START);
	}

	protected final void openDrawer() {
		if (drawerLayout != null) {
			drawerLayout.openDrawer(GravityCompat.START);
		}
	}

	protected final void closeDrawer() {
		if (drawerLayout != null) {
			drawerLayout.closeDrawers();
		}
	}

	/**
	 * True only when the launch intent carries data whose scheme is exactly "dorrera".
	 */
	protected final boolean hasDorreraDeepLink() {
		final Intent intent = getIntent();
		if (intent != null) {
			final Uri deepLinkData = intent.getData();
			return deepLinkData != null && "dorrera".equals(deepLinkData.getScheme());
		}
		return false;

	}

	/**
	 * If setupDrawer's posted runnable has not yet bound the header views, it sets up the drawer
	 * if needed and reposts itself. Otherwise, unless a load is running, it clears the images and
	 * then shows the sign-in prompt or the user's name. For a signed-in user it starts the picture
	 * request that matches the login provider, a stale-data refresh and a gamification profile
	 * request.
	 */
	final synchronized void refreshUserProfile() {
		if (userNameView == null) {
			if (drawerLayout == null) {
				setupDrawer();
			}
			drawerLayout.post(this::refreshUserProfile);
		} else if (!userLoading) {
			userLoading = true;
			clearUserImages();
			if (DorreraUser.isLoggedIn(this)) {
				final DorreraUser user = DorreraUser.getCached(this);
				userNameView.setText(user.name);
				if (user.provider == DorreraUser.LoginProvider.FACEBOOK) {
					facebookPictureRequest = new ApiFacebookPicture(
							user.userId, drawerWidth,
									drawerWidth).submit(new FacebookPictureCallback(
											NavigationDrawerActivity.this));
				} else {
					googlePictureRequest = new ApiGoogleProfileImage(
							user.userId).submit(new ProfilePictureListener(NavigationDrawerActivity.this));
				}
				DorreraUser.refreshIfStale(this, user);
				final String apiKey = user.cacheKey();
				// The previous listener is removed before a new one is added, so onStop removes
				// the only one.
				if (sessionListener != null) {
					GamificationManager.getInstance(this).removeListener(
							sessionListener);
				}
				GamificationManager.getInstance(this).addListener(
						sessionListener = new GamificationManager.NoOpObjectivesListener() {
							// When gamification icons change, the guard is lifted and the header
							// reloads so new trophies appear.
							@Override
							public final void onIconsRefreshed() {
								NavigationDrawerActivity.this.userLoading = false;
								NavigationDrawerActivity.this.refreshUserProfile();
							}
						});

				gamificationRequest = new ApiGamificationProfile(
						apiKey, true,
								this).submit(new GamificationUserListener(this));
			} else {
				userNameView.setText(R.string.navigation_drawer_sign_in);
				this.pointsView.setVisibility(8);
				this.trophiesView.setVisibility(8);
			}
		}
	}

	/**
	 * Pending Picasso loads are cancelled so that a late result cannot overwrite the reset avatar
	 * and the empty cover.
	 */
	final void clearUserImages() {
		facebookPictureRequest = null;
		Picasso.with(this)
				.cancelRequest(userIconView);
		Picasso.with(this)
				.cancelRequest(userCoverView);
		userIconView.setImageDrawable(createCircleAvatar(0));
		userCoverView.setImageDrawable(null);
	}

	protected void startLogin() {
		final Intent intent = new Intent(this,
				LoginActivity.class);
		startActivityForResult(intent, 22644);
	}

	/**
	 * True when the user is signed out or pref_learned_profile is set; updateProfileTip reads true
	 * as the tip being done.
	 */
	protected final boolean shouldShowProfileTip() {
		return !DorreraUser.isLoggedIn(this)
				|| PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("pref_learned_profile",
						false);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A successful 3882 result starts the invite flow if the user is now signed in; either
		// request code then reloads the header.
		if (requestCode == 3882
				&& resultCode == RESULT_OK) {
			if (DorreraUser.isLoggedIn(this)) {
				InviteFriendsHelper.invite(this);
			}
			resetUserState();
		}
		if (requestCode == 22644 && resultCode == RESULT_OK) {
			resetUserState();
		}
	}

	@Override
	public void onBackPressed() {
		// The slide-out transition is applied only on screens that have a drawer.
		super.onBackPressed();
		if (drawerLayout == null) {
			return;
		}
		// The slide-out exit applies only to drawer screens not opened through a dorrera deep link.
		if (!hasDorreraDeepLink()) {
			overridePendingTransition(0, R.anim.slide_out);
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration configuration) {
		super.onConfigurationChanged(configuration);
		if (drawerToggle != null) {
			drawerToggle.onConfigurationChanged(configuration);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created during onCreate, so its queue is the one selectItem's delayed navigation runs
		// on.
		handler = new Handler();
		final ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		final ColorStateList colorStateList = ContextUtils.getThemeColorStateList(this, android.R.attr.textColorPrimary);
		assert colorStateList != null;
		// The row colors are cached here for bindItemView; they come from fixed color resources,
		// not from the theme lookups above.
		textColorPrimary = ContextCompat.getColor(this, R.color.wm_text_black_primary);
		final ColorStateList colorStateList2 = ContextUtils.getThemeColorStateList(this, android.R.attr.textColorSecondary);
		assert colorStateList2 != null;
		textColorSecondary = ContextCompat.getColor(this, R.color.wm_text_black_secondary);
		accentColor = ContextUtils.getThemeColor(this, R.attr.colorAccent);
		avatarBackgroundColor = ContextCompat.getColor(this,
				R.color.dorrera_deep_blue);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		--NavigationDrawerActivity.resumedCount;
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Onboarding runs first, then the drawer, then the status bar color is applied on API 21+:
		// to the drawer layout when there is one, since it draws under the status bar, and to the
		// window otherwise. The content then fades in over 250ms.
		final boolean hasDorreraDeepLink = hasDorreraDeepLink();
		final boolean allowsOnboarding = allowsOnboarding();
		// Onboarding is skipped for dorrera deep links and for subclasses that override
		// allowsOnboarding to return false.
		if (!hasDorreraDeepLink && allowsOnboarding) {
			showOnboarding = OnboardingActivity
					.showOnboardingIfNeeded(this);
		}
		this.setupDrawer();
		if (Build.VERSION.SDK_INT >= 21) {
			final int statusBarColor = ContextUtils.getThemeColor(this, R.attr.colorPrimaryDark);
			if (drawerLayout == null) {
				getWindow().setStatusBarColor(statusBarColor);
			} else {
				drawerLayout.setStatusBarBackgroundColor(statusBarColor);
			}
		}
		final View mainContentView = findViewById(R.id.main_content);
		if (mainContentView != null) {
			mainContentView.setAlpha(0.0f);
			mainContentView.animate().setDuration(250L).alpha(1.0f);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		++NavigationDrawerActivity.resumedCount;
		// For the listed result codes an error dialog is shown, and cancelling it finishes the
		// activity.
		final GoogleApiAvailability apiAvailability = GoogleApiAvailability
				.getInstance();
		final int resultCode = apiAvailability
				.isGooglePlayServicesAvailable(this);
		switch (resultCode) {
		case 1:
		case 2:
		case 3:
		case 9:
		case 18: {
			final Dialog errorDialog = apiAvailability.getErrorDialog(this,
					resultCode, 0);
			errorDialog.setOnCancelListener(dialog -> finish());
			errorDialog.show();
			break;
		}
		}
		final View mainContentView = findViewById(R.id.main_content);
		if (mainContentView != null) {
			// Undoes the fade-out from selectItem in case the user comes back to this screen.
			mainContentView.setAlpha(1.0f);
		}
		highlightItem(getCurrentSection());
		// A load from before the pause is treated as done. The profile is reloaded here only when
		// the drawer is open; otherwise the next slide triggers the reload.
		userLoading = false;
		if (drawerLayout != null) {
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				refreshUserProfile();
			}
		}
		updateProfileTip();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removes the listener registered by refreshUserProfile so the manager no longer calls
		// back into a stopped activity.
		if (sessionListener != null) {
			GamificationManager.getInstance(this).removeListener(
					sessionListener);
			sessionListener = null;
		}
	}

	final void toggleDrawer() {
		if (isDrawerOpen()) {
			closeDrawer();
		} else {
			openDrawer();
		}
	}

	/**
	 * A signed-in user goes to the profile section unless already there and the drawer closes; a
	 * signed-out user is sent to login, whose result resets the header.
	 */
	final void onUserCoverClicked() {
		if (DorreraUser.isLoggedIn(this)) {
			trackEvent("navigation_drawer", "click_on_cover",
					"profile_gamification");
			if (2 != getCurrentSection()) {
				navigateTo(2);
			}
			drawerLayout.closeDrawers();
		} else {
			trackEvent("navigation_drawer", "click", "login");
			startLogin();
		}
	}
}
