/*
 * Runs a network speed test inside an off-screen WebView and relays its progress and results to a
 * paired Wear device and the backend. The page script reports through the AndroidInterface bridge
 * into jsMessage, and a Timer polls that field, turning data, finished and error messages into
 * State changes that are pushed as Wearable data items. Results then pass through an optional
 * reverse geocode, an ApiWimapSpeedAdd submit and a local SpeedTestHistory record, a chain driven
 * by onResult. Tests start from intents of type activity, watch or background, and a background
 * intent can schedule a randomly delayed run. Each path that ends a run calls reset, which clears
 * the static flags and stops the service.
 */
package me.dorrera.androidApp.wear;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import logging.Logger;
import me.dorrera.androidApp.SpeedTestActivity;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.data.SpeedTestHistory;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiReverseGeocode;
import me.dorrera.androidApp.requests.ApiWimapSpeedAdd;
import me.dorrera.androidApp.requests.data.DorreraGeocode;
import me.dorrera.androidApp.system.AnalyticsTracker2;
import me.dorrera.androidApp.system.GamificationEventSender;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.connection.ConnectionCallback;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.model.ConnectionEvent;
import me.dorrera.processing.Cacheable;

public class SpeedTestService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
																												 DataApi.DataListener, ApiResultCallback, ConnectionCallback
{
	/**
	 * Static so isRunning can be read without a service instance; set when a test starts and
	 * cleared only by reset.
	 */
	static boolean running;
	/**
	 * Marks a run that was scheduled after a random delay. A delayed run does not connect the Wear
	 * client at start, sends no gamification event, and is flagged to ApiWimapSpeedAdd.
	 */
	private static boolean delayed;
	private GoogleApiClient apiClient;
	WebView webView;
	Handler handler;

	/**
	 * Latest page message with its first three characters removed by JavascriptBridge; the poll
	 * timer copies it once per tick.
	 */
	String jsMessage;
	/**
	 * Current phase; its ordinal is what the watch receives as s, and onConnected replays it when
	 * the Wear client connects.
	 */
	State state = State.STARTING;

	/**
	 * Poll ticks since the test started; past 50 ticks with no test type the run is treated as a
	 * connect error.
	 */
	int pollCount;
	private Timer pollTimer;
	/**
	 * Phase named by the last data message, or null until one arrives or when the page sends the
	 * text null.
	 */
	String testType;

	/**
	 * Last progress values, kept so onConnected can resend them if the client connects mid-test.
	 */
	double speed;
	double percent;
	/**
	 * Final results parsed from the finished message; startSpeedAdd scales them by 1000 for the
	 * kbps fields.
	 */
	double downloadSpeed;
	double uploadSpeed;
	int latency;

	/**
	 * Tokens that let onResult tell the geocode reply from the speed-add reply; a set
	 * speedAddRequest also blocks a second submit.
	 */
	RequestToken geocodeRequest;
	private RequestToken speedAddRequest;

	/**
	 * BSSID captured when a delayed test was scheduled, compared with the current one before a
	 * delayed run polls.
	 */
	private String bssid;
	/**
	 * A history entry younger than this one day stops a background trigger from scheduling a test;
	 * maxDelayMs caps the random delay at ten minutes.
	 */
	private long maxAgeMs = TimeUnit.DAYS.toMillis(1);
	private long maxDelayMs = (int) TimeUnit.MINUTES.toMillis(10);

	/**
	 * Set only by a watch request; gates every Wearable send and analytics event.
	 */
	boolean watchMode = false;
	/**
	 * Report-once flags so each analytics event fires at most once per run; reset clears them all.
	 */
	private boolean startReported;
	boolean completedReported;
	boolean errorReported;
	private boolean interruptReported;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Started-only service: binding always fails with this exception.
		throw new UnsupportedOperationException("bind not supported");
	}

	public static boolean isRunning()
	{
		return running;
	}

	public static boolean isDelayed()
	{
		return delayed;
	}

	/**
	 * Builds the Wear data client with this service as connection and failure listener, and a
	 * JavaScript-enabled WebView with caching off so each run loads the test page fresh.
	 */
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override public void onCreate()
	{
		super.onCreate();

		apiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

		webView = new WebView(getApplicationContext());
		WebSettings webSettings = webView.getSettings();
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);

		// jsLog on this bridge is the only channel from the page back to the service.
		webView.addJavascriptInterface(new JavascriptBridge(), "AndroidInterface");
		webView.setWebViewClient(new WebViewClient()
		{
			@Override public final void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
			}

			// Returning false keeps every navigation inside this WebView instead of handing it to
			// another app.
			@Override public final boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return false;
			}
		});

		// Main-looper handler; the timer thread posts WebView work through it, and scheduleTest
		// posts restarts.
		handler = new Handler(getMainLooper());
	}

	/**
	 * Sorts the intent by action and type, then starts a test only if none is running. Example: a
	 * background intent on a network tested in the past day returns at once; without such a test
	 * it sets delayed and schedules a postdelay intent that comes back here and starts the run.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String currentBssid = ConnectionManager.getInstance((Context) this).getBssid();

		if (intent != null)
		{
			// A postdelay intent records the scheduled BSSID and falls through to start a delayed
			// test.
			if ("postdelay".equals(intent.getAction()))
			{
				bssid = intent.getStringExtra("bssid");
				delayed = true;
			}
			else if ("speedtest".equals(intent.getAction()))
			{
				String type = intent.getStringExtra("type");

				if ("activity".equals(type))
				{
					// An activity request during a delayed run stops that run; otherwise it falls
					// through to start a test.
					if (running && delayed)
					{
						reset();
						return START_NOT_STICKY;
					}
				}
				else if ("watch".equals(type))
				{
					watchMode = true;
					// A watch request during a delayed run stops it and schedules a fresh watch
					// test half a second later.
					if (running && delayed)
					{
						reset();
						scheduleTest(false);
						return START_NOT_STICKY;
					}
				}
				else if ("background".equals(type))
				{
					// Background triggers never start a test directly; at most they schedule one.
					if (!running)
					{
						HistoryMatcher matcher = new HistoryMatcher(currentBssid);
						CacheManager.getInstance(this).getStore(SpeedTestHistory.class)
												.setIndexFilter(matcher)
												.removeLast();

						// Example: an entry stored 20 hours ago is under the 24-hour maxAgeMs, so
						// nothing is scheduled.
						boolean foundRecent = matcher.match != null &&
												( System.currentTimeMillis() - matcher.match.timestamp ) < maxAgeMs;

						if (!foundRecent)
						{
							// The delayed check keeps repeated background triggers from queuing
							// more than one pending test.
							if (!delayed)
							{
								delayed = true;
								scheduleTest(true);
								return START_NOT_STICKY;
							}
						}
					}

					return START_NOT_STICKY;
				}
			}
		}

		if (! running)
		{
			// When setupDrawer returns true no test starts and the state becomes
			// ERROR_RUNNING_ON_PHONE.
			if (! SpeedTestActivity.setupDrawer())
			{
				if (ConnectionManager.getInstance((Context) this).isConnected())
				{
					// Registered so onConnectionResult can end the run if the network drops.
					ConnectionManager.getInstance((Context) this).addCallback(this);
					state = State.STARTING;

					running = true;
					webView.loadUrl("https://speedtest.service.example/v2");
					if (! startReported)
					{
						startReported = true;
						if (watchMode) AnalyticsTracker2.getInstance(this).sendEvent(null, "speed_test_wear", "start", null, 0);
					}

					// A delayed run polls only while the device is still on the network recorded
					// at scheduling; the Wear client is connected here only for non-delayed runs.
					if (! delayed || ConnectionManager.getInstance((Context) this).getBssid().equals(bssid))
					{
						if (! delayed) apiClient.connect();

						pollTimer = new Timer();
						// Worked timeout: ticks run at 300 ms and then every 600 ms, so pollCount
						// first exceeds 50 on tick 51, at 300 + 50 × 600 = 30300 ms.
						pollTimer.scheduleAtFixedRate(new TimerTask()
						{
							@Override public void run()
							{
								// Reading the shared field once lets every check in this tick see
								// the same message.
								String message = jsMessage;
								pollCount ++;

								// if no test type has arrived by now, handle it as an error
								if (pollCount > 50 && testType == null)
								{
									pollCount = 0;

									state = State.ERROR_CONNECT;
									if (!errorReported)
									{
										errorReported = true;
										if (watchMode) AnalyticsTracker2.getInstance(SpeedTestService.this).sendEvent(null, "speed_test_wear", "error", "timeout", 0);
									}
									sendData(createDataRequest(State.ERROR_CONNECT));
									reset();
								}
								else
								{
									if (message != null)
									{
										if (message.startsWith("error"))
										{
											// TimerTask.cancel stops further ticks of this task
											// before the error path runs.
											cancel();
											state = State.ERROR_TEST;
											handleError();
											return;
										}
										else if (message.startsWith("finished"))
										{
											cancel();
											state = State.RESULTS;
											handleResults();
											return;
										}
										else if (message.startsWith("data"))
										{
											// Example: data:download#42.5#18.3 gives type
											// download, percent 42.5 and speed 18.3; a field that
											// fails to parse leaves the unparsed numbers at 0 and
											// the update is still sent.
											String[] data = parseMessage(message);
											testType = "null".equals(data[0]) ? null : data[0];
											double percent =0;
											double speed = 0;

											try
											{
												percent = Double.parseDouble(data[1]);
												speed = Double.parseDouble(data[2]);
											}
											catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
											{
												Logger.e("speed parse exception");
											}

											Object[] dummy = {testType, SpeedTestService.this.speed, SpeedTestService.this.percent};

											boolean up = "upload".equals(testType);
											// Only download and upload phases reach the watch;
											// other types only update testType.
											if (up || "download".equals(testType))
											{
												sendSpeedUpdate(up, speed, percent);
											}
										}
									}

									// Posted on each tick that neither times out nor ends the
									// test, including ticks with no message.
									handler.post(new JsLogRunnable(SpeedTestService.this));
								}
							}
						}, 300, 600);
					}
				}
				else state = State.ERROR_GONE;
			}
			else state = State.ERROR_RUNNING_ON_PHONE;

			// For a watch request an error found above is sent now if the client is connected;
			// otherwise connecting leads to onConnected, which replays the state.
			if (watchMode)
			{
				if (apiClient.isConnected())
				{
					if (State.isError(state)) sendData(createDataRequest(state));
				}
				else apiClient.connect();
			}
		}

		return START_NOT_STICKY;
	}

	/**
	 * Starts listening for watch data and replays the current state: progress with tSpeed and
	 * tPercent, results with rDownload, rUpload and rLatency, or a bare error; STARTING, FINISHED
	 * and INTERRUPTED send nothing.
	 */
	@Override public void onConnected(Bundle bundle)
	{
		Wearable.DataApi.addListener(apiClient, this);
		PutDataMapRequest dataRequest = null;

		switch (state)
		{
			case DOWNLOAD:
			case UPLOAD:
				dataRequest = createDataRequest(state);

				dataRequest.getDataMap().putDouble("tSpeed", speed);
				dataRequest.getDataMap().putDouble("tPercent", percent);

				break;

			case RESULTS:
				dataRequest = createDataRequest(state);

				dataRequest.getDataMap().putDouble("rDownload", downloadSpeed);
				dataRequest.getDataMap().putDouble("rUpload", uploadSpeed);
				dataRequest.getDataMap().putInt("rLatency", latency);

				break;

			case ERROR_CONNECT:
			case ERROR_TEST:
			case ERROR_GONE:
			case ERROR_RUNNING_ON_PHONE:
				dataRequest = createDataRequest(state);
				break;
		}

		if (dataRequest != null) sendData(dataRequest);

		// An error found before any test started leaves running false, so the service shuts down
		// once the error is sent.
		if (State.isError(state))
		{
			if (! running) reset();
		}
	}

	@Override public void onConnectionSuspended(int i)
	{
	}

	/**
	 * Failure to reach Play services ends the run, reporting the error at most once.
	 */
	@Override public void onConnectionFailed(ConnectionResult connectionResult)
	{
		Object[] args = {connectionResult};

		if (!errorReported)
		{
			errorReported = true;
			if (watchMode) AnalyticsTracker2.getInstance(this).sendEvent(null, "speed_test_wear", "error", "play_services_connection_failed", 0);
		}
		reset();
	}

	@Override public void onDataChanged(DataEventBuffer dataEventBuffer)
	{
		// An item on the interrupt path from the watch cancels the test; other paths are ignored.
		for (DataEvent event : dataEventBuffer)
		{
			String path = event.getDataItem().getUri().getPath();
			if ("/dorrera/w/speed/interrupt".equals(path))
			{
				if (!interruptReported)
				{
					interruptReported = true;
					if (watchMode) AnalyticsTracker2.getInstance(this).sendEvent(null, "speed_test_wear", "interrupted", null, 0);
				}
				reset();
			}
		}
	}

	/**
	 * The geocode reply starts the speed add, passing geocode data only on success; the speed-add
	 * reply stores history and, for non-delayed runs, sends a gamification event on success, then
	 * resets either way.
	 */
	@Override
	public final void onResult(ApiResult result)
	{
		if (RequestManager.matches(geocodeRequest, result))
		{
			if (result.success)
			{
				DorreraGeocode geocode = (DorreraGeocode)result.getData();
				startSpeedAdd(geocode);
			}
			else
			{
				startSpeedAdd(null);
			}
		}
		else if (RequestManager.matches(speedAddRequest, result))
		{
			if (result.success)
			{
				// This entry is what a later background trigger finds through HistoryMatcher.
				SpeedTestHistory.store(this,
									   ConnectionManager.getInstance((Context) this).getBssid(),
									   ConnectionManager.getInstance((Context) this).getSsid(),
									   System.currentTimeMillis(),
									   downloadSpeed,
									   uploadSpeed,
									   latency);

				if (!delayed)
				{
					GamificationEventSender.create(this)
											 .sendSpeedTestEvent(downloadSpeed, uploadSpeed, latency);
				}
			}

			reset();
		}
	}

	@Override
	public final void onConnectionResult(ConnectionManager connectionManager, ConnectionEvent result)
	{
		// Only a disconnect while a test runs matters; other connection events are ignored.
		if (running && !connectionManager.isConnected())
		{
			sendData(createDataRequest(State.ERROR_GONE));
			if (!errorReported)
			{
				errorReported = true;
				if (watchMode) AnalyticsTracker2.getInstance(this).sendEvent(null, "speed_test_wear", "error", "network_gone", 0);
			}
			reset();
		}
	}

	/**
	 * Returns each field to its idle value and stops the service. It is called from the timer
	 * thread as well as from callbacks, so WebView work goes through handler.
	 */
	public final void reset()
	{
		running = false;
		delayed = false;

		watchMode = false;

		// The timer is null if no run reached the polling stage.
		if (pollTimer != null) pollTimer.cancel();
		pollCount = 0;
		state = State.STARTING;
		jsMessage = null;
		testType = null;
		geocodeRequest = null;
		speedAddRequest = null;

		startReported = false;
		completedReported = false;
		errorReported = false;
		interruptReported = false;

		handler.post(new ClearWebViewTask(this));
		Wearable.DataApi.removeListener(apiClient, this);
		apiClient.disconnect();
		stopSelf();
	}

	/**
	 * Sends nothing outside watch mode; when the client is down the update is only logged, not
	 * queued.
	 */
	private void sendData(PutDataMapRequest dataRequest)
	{
		if (watchMode)
		{
			if (apiClient.isConnected())
			{
				// setUrgent asks the Data API to deliver the item without batching delay.
				Wearable.DataApi.putDataItem(apiClient, dataRequest.asPutDataRequest().setUrgent())
										 .setResultCallback(new DataSetResultCallback(this));
			}
			else Logger.e("%s: Google API client not connected", state);
		}
	}

	/**
	 * Submits the result to the backend once per run; a call while speedAddRequest is set is
	 * logged and dropped. Location fields go with the request only when a geocode is given.
	 */
	private void startSpeedAdd(DorreraGeocode geocode)
	{
		if (speedAddRequest != null)
		{
			Logger.w(new Exception("attempted a new speed add (rejected)"), "attempted a new speed add (rejected)");
		}
		else
		{
			DorreraUser cachedUser = DorreraUser.getCached(this);
			String userId = cachedUser != null ? cachedUser.cacheKey() : null;

			String bssid = ConnectionManager.getInstance((Context) this).getBssid();
			// Strips one leading and one trailing quote, so a quoted "HomeNet" becomes HomeNet.
			String ssid = ConnectionManager.getInstance((Context) this).getSsid().trim().replaceAll("^\"|\"$", "");

			Object[] args = {ssid};

			// Scales by 1000 and rounds up, e.g. 2.5 becomes 2500 and 0.0014 becomes 2.
			int kbpsDownload = (int) Math.ceil(downloadSpeed * 1000);
			int kbpsUpload = (int) Math.ceil(uploadSpeed * 1000);

			if (geocode != null)
			{
				String city = geocode.city;
				String area = geocode.county;
				String country = geocode.country;
				double lat = geocode.geolocation.latitude;
				double lng = geocode.geolocation.longitude;

				speedAddRequest = new ApiWimapSpeedAdd(userId, bssid,
														 lat, lng,
														 ssid, kbpsDownload, kbpsUpload, latency,
														 city, area, country, delayed)
													.submit(this);
			}
			else
			{
				speedAddRequest = new ApiWimapSpeedAdd(userId, bssid, ssid, kbpsDownload, kbpsUpload, latency, delayed)
													.submit(this);
			}
		}
	}

	/**
	 * Stores the progress so onConnected can replay it, then pushes it to the watch.
	 */
	private void sendSpeedUpdate(boolean upload, double speed, double percent)
	{
		state = upload ? State.UPLOAD : State.DOWNLOAD;
		this.speed = speed;
		this.percent = percent;

		PutDataMapRequest dataRequest = createDataRequest(upload ? State.UPLOAD : State.DOWNLOAD);

		dataRequest.getDataMap().putDouble("tSpeed", speed);
		dataRequest.getDataMap().putDouble("tPercent", percent);

		sendData(dataRequest);
	}

	private void handleError()
	{
		String message;
		// A message without a numeric code or without a text part after '#' lands in the catch and
		// logs the raw message.
		try
		{
			String[] data = parseMessage(jsMessage);
			// Format "error:code#text". The code is expected to parse as an integer.
			message = "test error " + Integer.parseInt(data[0]) + ": " + data[1];
		}
		catch (RuntimeException e)
		{
			message = "test error: " + jsMessage;
		}
		Logger.e(new Exception(message), message);

		if (!errorReported)
		{
			errorReported = true;
			if (watchMode) AnalyticsTracker2.getInstance(this).sendEvent(null, "speed_test_wear", "error", "test_error", 0);
		}

		sendData(createDataRequest(State.ERROR_TEST));
		reset();
	}

	/**
	 * Does nothing unless a test is running. Example: finished:12.4#3.1#25 gives download 12.4,
	 * upload 3.1 and latency 25; any other field count keeps the previous values.
	 */
	private void handleResults()
	{
		if (running)
		{
			if (! completedReported)
			{
				completedReported = true;
				if (watchMode) AnalyticsTracker2.getInstance(this).sendEvent(null, "speed_test_wear", "completed", null, 0);
			}

			try
			{
				String[] data = parseMessage(jsMessage);
				if (data.length == 3 )
				{
					downloadSpeed = Double.parseDouble(data[0]);
					uploadSpeed = Double.parseDouble(data[1]);
					latency = Integer.parseInt(data[2]);
				}

				PutDataMapRequest dataRequest = createDataRequest(State.RESULTS);
				dataRequest.getDataMap().putDouble("rDownload", downloadSpeed);
				dataRequest.getDataMap().putDouble("rUpload", uploadSpeed);
				dataRequest.getDataMap().putInt("rLatency", latency);
				sendData(dataRequest);

				Object[] args = {latency, downloadSpeed, uploadSpeed};

				// With a stored location the speed add waits for the geocode reply in onResult;
				// without one it is submitted now without place fields.
				StoredLocation location = LocationTracker.getStoredLocation();
				if (location != null)
				{
					geocodeRequest = new ApiReverseGeocode(location.geolocation).submit(this);
				}
				else startSpeedAdd(null);
			}
			catch (Exception e)
			{
				// Any parse or send failure ends the run without a submit.
				Logger.e(e, "exception parsing result");
				reset();
			}
		}
	}

	private static String[] parseMessage(String message)
	{
		// drop the type prefix up to the first ':' and split the fields on '#'
		int start = message.indexOf(':') + 1;

		// A message with no ':' keeps its full text, since indexOf gives -1 and start becomes 0.
		return message.substring(start).split("#");
	}

	/**
	 * Every state goes to one path with s as the ordinal, so reordering State changes what the
	 * watch reads, e.g. ERROR_TEST is 7. t varies per call, so resending the same state still
	 * changes the item.
	 */
	private static PutDataMapRequest createDataRequest(State state)
	{
		if (state == null) throw new NullPointerException();

		Object[] args = {state};
		PutDataMapRequest dataRequest = PutDataMapRequest.create("/dorrera/h/speed");

		dataRequest.getDataMap().putInt("s", state.ordinal());
		dataRequest.getDataMap().putInt("t", (int)System.nanoTime());
		return dataRequest;
	}

	/**
	 * With delay true, requeues a postdelay intent after a random 0 to 599999 ms; with false, a
	 * watch speedtest. The BSSID captured now travels with the intent for the later network check.
	 */
	private void scheduleTest(boolean delay)
	{
		bssid = ConnectionManager.getInstance((Context) this).getBssid();
		final Intent intent = new Intent(SpeedTestService.this, SpeedTestService.class);
		Random random = new Random();
		long delayMs = random.nextInt((int) maxDelayMs);

		intent.setAction("postdelay");
		intent.putExtra("bssid", bssid);

		if (! delay)
		{
			// watch tests start after half a second instead of a random delay
			delayMs = 500;
			intent.setAction("speedtest");
			intent.putExtra("type", "watch");
		}

		handler.postDelayed(() -> startService(intent), delayMs);
	}

	enum State
	{
		STARTING,
		DOWNLOAD,
		UPLOAD,
		RESULTS,
		FINISHED,
		INTERRUPTED,
		ERROR_CONNECT,
		ERROR_TEST,
		ERROR_GONE,
		ERROR_RUNNING_ON_PHONE,
		ERROR_PHONE_UNREACHABLE
		;

		/**
		 * FINISHED and INTERRUPTED count as endings, not errors; null is never an error.
		 */
		public static boolean isError(State state)
		{
			if (state == null) return false;

			switch (state)
			{
				case ERROR_CONNECT:
				case ERROR_TEST:
				case ERROR_GONE:
				case ERROR_RUNNING_ON_PHONE:
				case ERROR_PHONE_UNREACHABLE:
					return true;
			}

			return false;
		}
	}

	/**
	 * Once a match is found, accept returns true for every later entry, and a later entry with the
	 * same host replaces match.
	 */
	private final class HistoryMatcher implements IndexedFilter
	{
		SpeedTestHistory match;
		private final String bssid;

		public HistoryMatcher(String bssid)
		{
			this.bssid = bssid;
		}

		@Override
		public final boolean accept(int dummy, Cacheable cacheable)
		{
			SpeedTestHistory speedTest = (SpeedTestHistory) cacheable;
			if (speedTest.host.equals(bssid)) match = speedTest;

			return match != null;
		}
	}

	private final class JavascriptBridge
	{
		@JavascriptInterface
		public final void jsLog(String message)
		{
			// Null or shorter-than-three input clears jsMessage instead of keeping the old
			// message.
			jsMessage = message != null && message.length() >= 3 ? message.substring(3) : null;
		}
	}
}
