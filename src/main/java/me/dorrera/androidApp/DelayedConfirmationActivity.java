/*
 * Shows the chosen venue's name under a 2.5-second countdown that the user can cancel. When the
 * countdown ends, the venue's details go to a BindRequestSender, whose result comes back through
 * showConfirmation. That method sets this activity's result and opens the system success or
 * failure animation. When that animation returns, this activity finishes and hands its result to
 * the caller. Tapping the timer finishes the activity at once without sending anything.
 */
package me.dorrera.androidApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.DelayedConfirmationView;
import android.view.View;
import android.widget.TextView;

import wa.BindRequestSender;
import wa.BindResultListener;

public class DelayedConfirmationActivity extends Activity
        implements DelayedConfirmationView.DelayedConfirmationListener, BindResultListener
{
	private DelayedConfirmationView confirmationView;
	private String venueSsid, venueId, venueName, venueCategory;
	private double venueLat, venueLng;
	/**
	 * Set when the timer ends, so onResume does not restart the countdown after the confirmation
	 * animation returns.
	 */
	private boolean confirmed;

	@Override
	public void showConfirmation (int error)
	{
		Intent intent = new Intent (this, ConfirmationActivity.class);
		intent.addFlags (Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Only error 0 yields RESULT_OK; any other value cancels the bind and shows the failure
		// message.
		if (error == 0)
		{
			setResult (Activity.RESULT_OK);
			intent.putExtra (ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.SUCCESS_ANIMATION);
		}
		else
		{
			setResult (Activity.RESULT_CANCELED);
			intent.putExtra (ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.FAILURE_ANIMATION);
			intent.putExtra (ConfirmationActivity.EXTRA_MESSAGE, getString (R.string.bind_delayed_confirmation_failure));
		}

		// The fixed request code 9353 is matched in onActivityResult to finish once the animation
		// is done.
		startActivityForResult (intent, 9353);
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 9353)
			finish ();
		else
			super.onActivityResult (requestCode, resultCode, data);
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.color.background_material_dark);
		setContentView (R.layout.activity_bind_delayed_confirmation);

		final TextView venueText = (TextView) findViewById (R.id.bind_delayed_venue);
		confirmationView = (DelayedConfirmationView) findViewById (R.id.bind_delayed_confirmation);

		Intent data = getIntent ();
		venueSsid = data.getStringExtra ("b");
		venueId = data.getStringExtra ("v_id");
		venueName = data.getStringExtra ("v_name");
		// A missing coordinate defaults to 0.
		venueLat = data.getDoubleExtra ("v_lat", 0f);
		venueLng = data.getDoubleExtra ("v_lng", 0f);
		venueCategory = data.getStringExtra ("v_cat");

		venueText.setText (venueName);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Reset the confirmation timer
		confirmationView.reset ();
		confirmationView.setProgress (0f);
		confirmationView.invalidate ();
	}

	@Override
	protected void onResume()
	{
		super.onResume ();
		if (!confirmed)
		{
			confirmationView.setTotalTimeMs(2500);
			confirmationView.setListener (this);
			// Start the confirmation timer
			confirmationView.start ();
		}
	}

	@Override
	public void onTimerFinished (View view)
	{
		// A timer that runs out while the activity is already finishing sends nothing.
		if (!isFinishing ())
		{
			confirmed = true;
			BindRequestSender sender = new BindRequestSender (this, this);
			sender.bssid = venueSsid;
			sender.venueId = venueId;
			sender.venueName = venueName;
			sender.lat = venueLat;
			sender.lng = venueLng;
			sender.category = venueCategory;
			new StringBuilder ("starting bind send to wearable bssid=").append (venueSsid).append (" id=").append (venueId)
					.append (" name=").append (venueName);
			// All request fields are filled in before the sender's client starts connecting.
			sender.apiClient.connect ();
		}
	}

	@Override
	public void onTimerSelected (View view)
	{
		// No result is set here, so the caller receives RESULT_CANCELED and nothing is saved.
		finish ();
	}
}
