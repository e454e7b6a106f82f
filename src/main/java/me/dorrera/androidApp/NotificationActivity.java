/*
 * Shows a notification text ("ns") and a rating ("nr"), and updates them whenever a new intent
 * reaches the running activity. The text is limited to one line if its measured width is under the
 * text view width stored in preferences, and to two lines otherwise.
 */
package me.dorrera.androidApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RatingBar;
import android.widget.TextView;

import wa.TextMeasurer;
import wa.TextWidthSaver;

public class NotificationActivity extends Activity
{
	private TextView textView;
	private RatingBar ratingBar;

	private void showNotification (Intent intent)
	{
		final String notification = intent.getStringExtra ("ns");
		final TextView tv = textView;
		Context context = tv.getContext ();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences (context);
		// Store the text view width once it is known
		if (!prefs.contains ("wear_tv_w"))
			tv.post (new TextWidthSaver (tv, prefs));
		// With no stored width the default is 0, the width comparison is false, and the text gets
		// two lines.
		int maxWidth = PreferenceManager.getDefaultSharedPreferences (context).getInt ("wear_tv_w", 0);
		tv.setMaxLines (TextMeasurer.measureWidth (tv.getPaint (), notification) < maxWidth ? 1 : 2);
		tv.setText (notification);
		// A missing rating shows as 0.
		ratingBar.setRating (intent.getFloatExtra ("nr", 0f));
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		overridePendingTransition (0, 0);
		setContentView (R.layout.activity_notification);

		textView = (TextView) findViewById (R.id.notification_text);
		ratingBar = (RatingBar) findViewById (R.id.notification_rating);
		showNotification (getIntent ());
	}

	@Override
	protected void onNewIntent (Intent intent)
	{
		super.onNewIntent (intent);
		showNotification (intent);
	}
}
