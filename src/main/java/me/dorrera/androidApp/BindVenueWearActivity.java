/*
 * Runs the watch side of binding a network to a venue, from a request to the phone through to
 * saving the choice. onCreate reads the launch extras, finds the views and builds the Google API
 * client, then posts LayoutReadyRunnable. onStart connects, and onConnected sends the start
 * message. onDataChanged turns the phone's reply into either an error screen or a Venue list plus
 * a VenueImageThread. The public static accessors read or set the activity's private fields and
 * start its animations from code outside the class. introPlaying decides whether an error is
 * handed to the intro view or revealed at once, and each shown result restarts a 90-second
 * timeout.
 */
package me.dorrera.androidApp;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.dorrera.androidApp.wear.view.CircleExpandView;
import me.dorrera.androidApp.wear.view.WaitingAnimationView;

import logging.Logger;

import wa.BackgroundFadeListener;
import wa.ExpandStartRunnable;
import wa.IntroStartRunnable;
import wa.LayoutReadyRunnable;
import wa.MessageSendListener;
import wa.MessageSender;
import wa.TimeoutRunnable;
import wa.Venue;
import wa.VenueAdapter;
import wa.VenueBindSaver;
import wa.VenueImageThread;
import wa.WaitingAnimationListener;

/**
 * Wear screen that asks the phone for nearby venues and lists them. On start it connects and sends
 * a start message. A reply data item at "/dorrera/h/bind" carries either an error code or a venue
 * list. A chosen venue is confirmed in DelayedConfirmationActivity.
 */
public class BindVenueWearActivity extends Activity
        implements WaitingAnimationListener, WearableListView.ClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener, MessageSendListener
{
	/**
	 * onActivityResult uses this code to recognise the confirmation screen's result; any other
	 * code goes to the superclass.
	 */
	private static final int REQUEST_CONFIRM = 22415;

	private GoogleApiClient apiClient;
	private BoxInsetLayout mainLayout;
	private WaitingAnimationView introView;
	private CircleExpandView expandView;
	private WearableListView venueList;
	private ViewGroup errorLayout;
	private TextView errorText;
	/**
	 * Created once in onCreate and kept so scheduleTimeout can remove the pending post before
	 * posting it again.
	 */
	private Runnable timeoutRunnable;

	private VenueAdapter venueAdapter;
	/**
	 * Raw list of Venue objects, replaced as a whole by each venue reply and read by showVenues
	 * when it builds the adapter.
	 */
	private List venues;
	/**
	 * Set from outside through setVenueImages and passed to VenueAdapter together with venues.
	 */
	private Map venueImages;

	/**
	 * introPlaying is true from onCreate until onWaitingFinished; errorShown is set only by
	 * showError and read through isErrorShown.
	 */
	private boolean introPlaying, errorShown;
	/**
	 * Copied from the "bSsid" and "bBssid" launch extras and saved as a pair by VenueBindSaver
	 * once a venue is confirmed.
	 */
	private String venueSsid, venueBssid;
	/**
	 * Zero until setWidth and setHeight are called; with zero sizes the circular reveal would
	 * start at 0,0 with a radius of 0.
	 */
	private int width, height;
	private int backgroundColor;

	/**
	 * Returns the stored value, so a caller can assign it and use it in the same expression.
	 */
	public static int setWidth (BindVenueWearActivity activity, int width)
	{
		activity.width = width;
		return width;
	}

	public static BoxInsetLayout getMainLayout (BindVenueWearActivity activity)
	{
		return activity.mainLayout;
	}

	public static Map setVenueImages (BindVenueWearActivity activity, Map venueImages)
	{
		activity.venueImages = venueImages;
		return venueImages;
	}

	public static int setHeight (BindVenueWearActivity activity, int height)
	{
		activity.height = height;
		return height;
	}

	/**
	 * The window background starts as a fully transparent ColorDrawable (color 0).
	 * BackgroundFadeListener gets the evaluator, the target color and that drawable, and updates
	 * it over 720 ms on a decelerating curve.
	 */
	public static void beginAnimations (BindVenueWearActivity activity)
	{
		new StringBuilder ("beginAnimations(w=").append (activity.width).append (" h=").append (activity.height).append (")");
		int color = activity.backgroundColor;
		ColorDrawable background = new ColorDrawable (0);
		ArgbEvaluator evaluator = new ArgbEvaluator ();
		ValueAnimator animator = ValueAnimator.ofFloat (0f, 1f);
		animator.setDuration (720);
		animator.setInterpolator (new DecelerateInterpolator (0.8f));
		animator.addUpdateListener (new BackgroundFadeListener (activity, evaluator, color, background));
		// The drawable is put on the window before the animator starts, so the first frame already
		// draws through it.
		activity.getWindow ().setBackgroundDrawable (background);
		animator.start ();
		// The intro animation starts 240 ms after the fade has begun.
		activity.introView.postDelayed (new IntroStartRunnable (activity), 240);
	}

	public static WaitingAnimationView getIntroView (BindVenueWearActivity activity)
	{
		return activity.introView;
	}

	public static CircleExpandView getExpandView (BindVenueWearActivity activity)
	{
		return activity.expandView;
	}

	public static boolean isErrorShown (BindVenueWearActivity activity)
	{
		return activity.errorShown;
	}

	public static void startErrorReveal (BindVenueWearActivity activity)
	{
		activity.revealErrorLayout ();
	}

	public static void showVenues (BindVenueWearActivity activity)
	{
		// The new adapter is stored as well as set, because onClick reads the chosen item from
		// venueAdapter.items.
		activity.venueList.setAdapter (activity.venueAdapter = new VenueAdapter (activity.venues, activity.venueImages));
		activity.venueList.setAlpha (0f);
		activity.venueList.setVisibility (View.VISIBLE);
		// The list fades in from alpha 0 over 480 ms after a 270 ms delay.
		activity.venueList.animate ().setStartDelay (270).setDuration (480).setInterpolator (new FastOutSlowInInterpolator ())
				.alpha (1f);
		activity.scheduleTimeout ();
	}

	public static GoogleApiClient getApiClient (BindVenueWearActivity activity)
	{
		return activity.apiClient;
	}

	public static Map getVenueImages (BindVenueWearActivity activity)
	{
		return activity.venueImages;
	}

	private void revealErrorLayout ()
	{
		// ViewAnimationUtils.createCircularReveal exists only from API 21, so older devices get a
		// plain alpha fade instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			errorLayout.setAlpha(0f);
			errorLayout.setVisibility(View.VISIBLE);
			errorLayout.animate().setInterpolator (new DecelerateInterpolator ())
					.alpha(1f);
		}
		else
		{
			// The reveal grows from the screen centre. For example, 320x320 gives cx = cy = 160
			// and a radius of sqrt(204800), about 452.5.
			int cx = (int) (width / 2f);
			int cy = (int) (height / 2f);
			// Diagonal length of the screen as reveal radius
			float finalRadius = (float) Math.sqrt(width * width + height * height);
			Animator anim = ViewAnimationUtils.createCircularReveal(errorLayout, cx, cy, 0f, finalRadius);

			// The layout is made visible before the animator starts, so the reveal is drawn from
			// its first frame.
			errorLayout.setVisibility(View.VISIBLE);
			anim.setInterpolator (new FastOutSlowInInterpolator ());
			anim.setDuration (630);
			anim.start();
		}
		// Both branches restart the inactivity timeout once the error is on screen.
		scheduleTimeout ();
	}

	/**
	 * Maps a reply code to a message: 1, 2, 3 and 4 come from the phone's reply, and 10 is also
	 * used locally when connecting or sending fails.
	 */
	private void showError (int error)
	{
		int errorMsg;
		switch (error)
		{
			case 1:
				errorMsg = R.string.bind_no_location;
				break;
			case 2:
				errorMsg = R.string.bind_disconnected;
				break;
			case 4:
				errorMsg = R.string.bind_not_logged_in;
				break;
			case 3:
				errorMsg = R.string.bind_api_error;
				break;
			case 10:
				errorMsg = R.string.bind_phone_unreachable;
				break;
			default:
				// An unknown code, such as 5, changes nothing: no text is set, errorShown stays
				// false and no timeout is started.
				return;
		}
		errorText.setText (errorMsg);
		errorShown = true;
		// While the intro is still playing, introView is activated rather than revealing the error
		// layout now.
		if (introPlaying)
			introView.activate ();
		else
			revealErrorLayout ();
	}

	@Override
	public void onConnected (Bundle bundle)
	{
		// The listener is registered before the start message goes out, so a quick reply still
		// reaches onDataChanged.
		Wearable.DataApi.addListener (apiClient, this);
		// The payload is null. The result comes back to onStartMessageSent, and the real reply
		// arrives later through onDataChanged.
		new MessageSender (this).send ("wear:/dorrera/w/bind_venue", null, this);
	}

	@Override
	public void onConnectionSuspended (int cause)
	{
	}

	@Override
	public void onConnectionFailed (ConnectionResult result)
	{
		Logger.error ("Google API client failed to connect with result: " + result);
		// Code 10 shows the phone-unreachable message.
		showError (10);
	}

	// (Re)starts the inactivity timeout
	private void scheduleTimeout ()
	{
		// Removing the pending post first means repeated calls leave a single timeout, due 90 s
		// after the latest call.
		mainLayout.removeCallbacks (timeoutRunnable);
		mainLayout.postDelayed (timeoutRunnable, 90000);
	}

	@Override
	public void onWaitingFinished (WaitingAnimationView view)
	{
		// Once this is false, a later showError reveals the error layout directly.
		introPlaying = false;
		expandView.postDelayed(new ExpandStartRunnable(this), 150);
	}

	@Override
	public void onDataChanged (DataEventBuffer eb)
	{
		// The events are frozen into a list so they stay usable after the buffer is released on
		// the next line.
		final List events = FreezableUtils.freezeIterable (eb);
		eb.release ();
		for (final DataEvent event: (List<DataEvent>) events)
		{
			final int type = event.getType ();
			// only care about changes to it
			if (type == 1)
			{
				if ("/dorrera/h/bind".equals (event.getDataItem ().getUri().getPath()))
				{
					final DataMapItem dataMap = DataMapItem.fromDataItem (event.getDataItem ());
					DataMap data = dataMap.getDataMap ();
					// getInt returns 0 when "e" is absent, so a reply without it is read as
					// carrying no error.
					int error = data.getInt ("e");
					// error code sent instead of venues
					if (error > 0)
					{
						showError (error);
						// Skips venue parsing only for this event; later events in the same batch
						// are still handled.
						continue;
					}

					List placeList = data.getDataMapArrayList ("v");
					// Without a "v" list, venues keeps its old value and no image thread starts.
					if (placeList != null)
					{
						List places = new ArrayList (placeList.size ());
						for (DataMap place: (List<DataMap>) placeList)
						{
							String id = place.getString ("v_id");
							String name = place.getString ("v_name");
							String summary = place.getString ("v_summary");
							double lat = place.getDouble ("v_lat");
							double lng = place.getDouble ("v_lng");
							String category = place.getString ("v_cat");
							places.add (new Venue (id, name, summary, lat, lng, category));
						}
						venues = places;
						// venues is assigned before the thread starts, and the thread receives the
						// whole DataMap rather than only the list.
						new VenueImageThread (this, data).start ();
					}
				}
				else
				{
					new StringBuilder ("Unrecognized path: ").append (event.getDataItem ().getUri ().getPath ());
				}
			}
		}
	}

	@Override
	public void onStartMessageSent (boolean success)
	{
		// On success nothing happens here; the reply still has to come through onDataChanged.
		if (!success)
		{
			Logger.error ("error sending start message");
			showError (10);
		}
	}

	@Override
	public void onClick (WearableListView.ViewHolder item)
	{
		// The adapter position indexes straight into the adapter's item list.
		Venue place = (Venue) venueAdapter.items.get (item.getAdapterPosition ());
		Intent confirmActivity = new Intent (this, DelayedConfirmationActivity.class);
		confirmActivity.putExtra ("b", venueBssid);
		confirmActivity.putExtra ("v_id", place.id);
		confirmActivity.putExtra ("v_name", place.name);
		confirmActivity.putExtra ("v_lat", place.lat);
		confirmActivity.putExtra ("v_lng", place.lng);
		confirmActivity.putExtra ("v_cat", place.category);
		startActivityForResult (confirmActivity, REQUEST_CONFIRM);
	}

	@Override
	public void onTopEmptyRegionClick ()
	{
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_CONFIRM)
		{
			// A cancelled or failed bind leaves the list open; only RESULT_OK saves the pair and
			// closes this screen.
			if (resultCode == RESULT_OK)
			{
				new VenueBindSaver (this).save (venueSsid, venueBssid);
				finish ();
			}
		}
		else
			super.onActivityResult (requestCode, resultCode, data);
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		// Turns off the system enter transition; beginAnimations fades the background in instead.
		overridePendingTransition (0, 0);

		Intent intent = getIntent ();
		venueSsid = intent.getStringExtra ("bSsid");
		venueBssid = intent.getStringExtra ("bBssid");

		setContentView (R.layout.activity_bind_venue);

		mainLayout = (BoxInsetLayout) findViewById (R.id.main_content);
		introView = (WaitingAnimationView) findViewById (R.id.bind_intro);
		expandView = (CircleExpandView) findViewById (R.id.bind_expand);
		venueList = (WearableListView) findViewById (R.id.bind_list);
		errorLayout = (ViewGroup) findViewById (R.id.bind_error_layout);
		errorText = (TextView) findViewById (R.id.bind_error_text);

		backgroundColor = getResources().getColor(R.color.background_material_dark);

		apiClient = new GoogleApiClient.Builder (this)
			.addApi (Wearable.API)
			.addConnectionCallbacks (this)
			.addOnConnectionFailedListener (this)
			.build ();

		// Keeps the display awake for as long as this layout is shown.
		mainLayout.setKeepScreenOn (true);

		timeoutRunnable = new TimeoutRunnable (this);

		venueList.setClickListener (this);
		introView.setListener (this);
		// Set before LayoutReadyRunnable is posted, so an error that arrives early is routed to
		// the intro view.
		introPlaying = true;
		mainLayout.post (new LayoutReadyRunnable (this));
	}

	@Override
	protected void onStart ()
	{
		super.onStart ();
		// Connecting here pairs with the disconnect in onStop, and a successful connect leads to
		// onConnected.
		apiClient.connect ();
	}

	@Override
	protected void onStop ()
	{
		super.onStop ();
		// The data listener is removed while the client is still connected, before the disconnect.
		Wearable.DataApi.removeListener (apiClient, this);
		apiClient.disconnect ();
		// The activity finishes whenever it stops, so leaving the screen ends the flow and the
		// next launch starts over.
		if (!isFinishing ())
			finish ();
	}
}
