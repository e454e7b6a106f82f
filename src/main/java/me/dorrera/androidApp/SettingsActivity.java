/*
 * Settings screen inside the navigation drawer shell. onCreate sets up the layout, toolbar and
 * back indicator, then onPostCreate puts a SettingsFragment into the main content area. The
 * fragment loads the preference XML, gives each interactive preference a listener built around
 * itself, and shows the installed version in the build entry. It keeps a reference to its host
 * activity from onCreate until onDetach.
 */
package me.dorrera.androidApp;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.data.DorreraUser;

public class SettingsActivity extends NavigationDrawerActivity
{
	@Override
	protected final int getCurrentSection()
	{
		return 6;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		trackScreen("settings");
		setContentView(R.layout.activity_settings);
		setupToolbar();
		MaterialMenuDrawable.IconState indicator;
		// The notification-preferences category constant needs Lollipop, so older devices always
		// get the arrow.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// When the system opens this screen from notification settings, an X icon is shown in
			// place of the back arrow.
			indicator = this.getIntent().hasCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES) ? MaterialMenuDrawable.IconState.X : MaterialMenuDrawable.IconState.ARROW;
		} else {
			indicator = MaterialMenuDrawable.IconState.ARROW;
		}
		setBurgerState(indicator, false);
		// Passing 0 for both animations turns off the opening transition.
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home closes the screen, and the base class still gets the event.
				this.finish();
				return super.onOptionsItemSelected(item);
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		// Each onPostCreate, including after recreation, puts a fresh fragment in main_content,
		// replacing any restored one; commit is applied later, not at once.
		getFragmentManager().beginTransaction().replace(R.id.main_content, new SettingsFragment(), "settings_main").commit();
	}

	public static final class SettingsFragment extends PreferenceFragment
	{
		SettingsActivity activity;

		@Override
		public final void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// The cast expects this fragment to be hosted only by SettingsActivity.
			activity = (SettingsActivity) getActivity();
			addPreferencesFromResource(R.xml.pref_main);

			Preference accountPref = findPreference("pref_account_disconnect");
			// Disconnect works only for a logged-in user; otherwise it stays disabled and gets no
			// click listener.
			if (DorreraUser.isLoggedIn(activity))
			{
				accountPref.setEnabled(true);
				accountPref.setOnPreferenceClickListener(new AccountDisconnectClickListener(this));
			}
			else
			{
				accountPref.setEnabled(false);
			}

			findPreference("pref_connection_autoconnect").setOnPreferenceChangeListener(new AutoconnectChangeListener(this));
			findPreference("pref_notification_connected").setOnPreferenceChangeListener(new ConnectedNotificationListener(this));
			findPreference("pref_notification_ringtone").setOnPreferenceChangeListener(new RingtoneChangeListener(this));
			findPreference("pref_notification_vibrate").setOnPreferenceChangeListener(new VibrateChangeListener(this));
			findPreference("pref_notification_gamification").setOnPreferenceChangeListener(new GamificationNotificationListener(this));

			Preference buildPref = findPreference("pref_about_build");
			try
			{
				String packageName = activity.getPackageName();
				PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
				String versionName = packageInfo.versionName;
				int versionCode = packageInfo.versionCode;
				// Locale.US keeps the digits ASCII, e.g. name "1.2" and code 12 give "1.2 (12)".
				buildPref.setSummary(String.format(Locale.US, "%s (%d)", versionName, versionCode));
			}
			catch (PackageManager.NameNotFoundException nnfe)
			{
				// On failure the summary keeps whatever the XML defines.
				Logger.e("error finding package info");
			}

			findPreference("pref_about_beta").setOnPreferenceClickListener(new CommunityClickListener(this));
			findPreference("pref_about_translate").setOnPreferenceClickListener(new TranslateClickListener(this));
			findPreference("pref_about_third_party").setOnPreferenceClickListener(new CreditsClickListener(this));
			findPreference("pref_about_privacy").setOnPreferenceClickListener(new PrivacyClickListener(this));
			findPreference("pref_about_terms").setOnPreferenceClickListener(new TermsClickListener(this));
		}

		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View view = super.onCreateView(inflater, container, savedInstanceState);
			// The base view may be null, so the list is only changed when it exists.
			if (view != null)
			{
				ListView listView = (ListView) view.findViewById(android.R.id.list);
				// Clearing both the divider and its height removes the lines between rows.
				listView.setDivider(null);
				listView.setDividerHeight(0);
			}

			return view;
		}

		@Override
		public final void onDetach()
		{
			super.onDetach();
			// Clearing the reference keeps the fragment, and the listeners that hold it, from
			// keeping a finished activity alive.
			activity = null;
		}
	}

}
