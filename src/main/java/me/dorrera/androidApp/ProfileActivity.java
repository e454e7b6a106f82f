package me.dorrera.androidApp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.util.BottomBanner;
import me.dorrera.androidApp.util.ProfileTutorial;

/**
 * The drawer's profile section: the signed-in user's summary, timeline, trophies and leaderboard
 * in tabs. A signed-out user is sent to LoginActivity first. Opened with profile_tab to start on
 * a given tab (the gamification notification opens the trophies). A signed-in user is shown the
 * profile tutorial the first time.
 */
public class ProfileActivity extends NavigationDrawerActivity {
	/** Request code of the coachmark screen the tabs show (LeaderboardFragment finishes it). */
	static final int REQUEST_COACHMARK = 3880;

	/**
	 * A tab of the profile. The activity marks the tab on screen active and tells each tab when it
	 * is shown and hidden.
	 */
	public abstract static class TabFragment extends Fragment {
		protected boolean active;

		/** The tab was picked again while shown: it goes back to its top. */
		public void createPage() {
		}

		public void onShow() {
		}

		public void onHide() {
		}
	}

	/** Shared by the tabs, which hide and show it as their lists scroll; null without a stub. */
	BottomBanner bottomBanner;
	private TabFragment[] tabs;
	private int currentTab = -1;
	private boolean coachmarkVisible;

	@Override
	protected int getCurrentSection() {
		return 2;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		setupToolbar();
		trackScreen("profile_gamification");

		final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		final BottomBanner.Builder bannerBuilder = BottomBanner.builder(this)
				.withRemoteConfig(remoteConfig, "profile_ad_show");
		bannerBuilder.placementId = "YOUR_AD_PLACEMENT_ID";
		bannerBuilder.analyticsId = "profile";
		bottomBanner = bannerBuilder.inflateInto((ViewStub) findViewById(R.id.profile_bottom_banner));

		tabs = new TabFragment[] { new ProfileSummaryFragment(), new ProfileTimelineFragment(),
				new ProfileTrophiesFragment(), LeaderboardFragment.newInstance() };
		final int[] titles = { R.string.profile_tab_summary, R.string.profile_tab_timeline,
				R.string.profile_tab_trophies, R.string.profile_tab_leaderboard };
		final ViewPager pager = (ViewPager) findViewById(R.id.profile_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
				FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public int getCount() {
				return tabs.length;
			}

			@NonNull
			@Override
			public Fragment getItem(final int position) {
				return tabs[position];
			}

			@NonNull
			@Override
			public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
				final TabFragment tab = (TabFragment) super.instantiateItem(container, position);
				if (tab != tabs[position]) {
					tab.active = tabs[position].active;
					tabs[position] = tab;
					if (tab.active) {
						tab.onShow();
					}
				}
				return tab;
			}

			@Override
			public CharSequence getPageTitle(final int position) {
				return getString(titles[position]);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				selectTab(position);
			}
		});
		final TabLayout tabLayout = (TabLayout) findViewById(R.id.profile_tabs);
		tabLayout.setupWithViewPager(pager);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(final TabLayout.Tab tab) {
			}

			@Override
			public void onTabUnselected(final TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(final TabLayout.Tab tab) {
				tabs[tab.getPosition()].createPage();
			}
		});

		final int startTab = getIntent().getIntExtra("profile_tab", 0);
		if (getIntent().getBooleanExtra("profile_badge", false)) {
			trackEvent("notification_gamification", "click", null);
		}
		pager.setCurrentItem(startTab, false);
		selectTab(startTab);

		if (DorreraUser.isLoggedIn(this)) {
			DorreraUser.refresh(this, DorreraUser.getCached(this), new UserProfileCallback(this));
			// The points tutorial, once.
			ProfileTutorial.show(this);
		} else {
			startLogin();
		}
	}

	private void selectTab(final int position) {
		if (position == currentTab) {
			return;
		}
		if (currentTab >= 0) {
			tabs[currentTab].active = false;
			tabs[currentTab].onHide();
		}
		currentTab = position;
		tabs[position].active = true;
		tabs[position].onShow();
		trackEvent("profile_gamification", "tab", String.valueOf(position));
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_COACHMARK) {
			coachmarkVisible = false;
		}
		// Signing in was declined: there is no profile to show.
		if (requestCode == 22644 && resultCode != RESULT_OK) {
			finish();
		}
	}

	@Override
	public void startActivityForResult(final Intent intent, final int requestCode, final Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		if (requestCode == REQUEST_COACHMARK) {
			coachmarkVisible = true;
		}
	}

	final boolean isCoachmarkVisible() {
		return coachmarkVisible;
	}

	/**
	 * Opens a trophy's details; with shared views the trophy's icon moves over in a shared
	 * element transition.
	 */
	@SafeVarargs
	final void openTrophyDetails(final String name, final Pair<View, String>... sharedViews) {
		trackEvent("profile_gamification", "trophy_details", name);
		final Intent intent = new Intent(this, ProfileTrophyDetailsActivity.class);
		intent.putExtra("profile_trophy_deatils_name", name);
		final boolean animateIcon = sharedViews.length > 0;
		intent.putExtra("profile_trophy_deatils_animate_icon", animateIcon);
		if (animateIcon) {
			ActivityCompat.startActivity(this, intent,
					ActivityOptionsCompat.makeSceneTransitionAnimation(this, sharedViews).toBundle());
		} else {
			startActivity(intent);
		}
	}
}
