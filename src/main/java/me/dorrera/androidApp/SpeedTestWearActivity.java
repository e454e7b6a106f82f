/*
 * Runs the watch side of a speed test that a phone performs, using the Wearable data layer. After
 * the API client connects, it sends a start message to the first connected node and then listens
 * for data items on one path; each item carries a status ordinal plus speed, percent or result
 * values. Each value received updates latestStatus, and advanceStatus moves the displayed
 * currentStatus forward one step at a time by posting page runnables to the main handler. The
 * transitioning flag holds it back while an animation runs, and each runnable clears the flag and
 * calls advanceStatus again to catch up. The intro fades, the waiting animation and two circle
 * expansions must finish before any status page shows, and stopping the activity sends an
 * interrupt item if a test is live.
 */
package me.dorrera.androidApp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.BoxInsetLayout;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.wear.view.AutoScrollWearChartView;
import me.dorrera.androidApp.wear.view.CircleExpandView;
import me.dorrera.androidApp.wear.view.CircularProgressWear;
import me.dorrera.androidApp.wear.view.WaitingAnimationView;

import logging.Logger;

import wa.CircleExpandListener;
import wa.DismissListener;
import wa.IntroStartRunnable;
import wa.PeerListener;
import wa.ReachabilityCallback;
import wa.SpeedTestStatus;
import wa.TimeoutRunnable;
import wa.WaitingAnimationListener;

public class SpeedTestWearActivity extends Activity implements DataApi.DataListener, PeerListener, ReachabilityCallback, CircleExpandListener, DismissListener, WaitingAnimationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Base unit in milliseconds for the enter and exit animations; other durations and even pixel
     * offsets are fractions or multiples of it, e.g. 360 * 8 / 3 = 960 ms for the foreground fade.
     */
    private static final long ENTER_LEAVE_ANIMATION_DURATION = 360;
    /**
     * One minute; scheduleTimeout posts timeoutRunnable after this delay once the results or error
     * screen is up.
     */
    private static final long TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(1);
    private BoxInsetLayout mainContent;
    private View backgroundView, foregroundView;
    private WaitingAnimationView introView;
    private CircleExpandView enterView1, enterView2;
    private CircularProgressWear progressView;
    private ViewGroup pageLayout, bottomLayout, bottomInner, resultLayout, errorLayout;
    private TextView stepText, integerText, decimalText, resultUpload, resultLatency, errorText;
    private View pageBottomPlaceholder;
    private AutoScrollWearChartView bottomChart;
    private Handler handler;
    private GoogleApiClient apiClient;
    private int azureColor, primaryTextColor, backgroundColor;
    private int width, height;
    /**
     * True while an enter, page or error animation runs; advanceStatus returns early while it is
     * set, so status steps queue in latestStatus until a runnable clears it.
     */
    private boolean transitioning;
    /**
     * Makes the chart setup run only on the first UPLOAD item, not on every later one.
     */
    private boolean chartStarted;
    /**
     * Guards onDismissRequested so a second dismiss during the exit slide starts no second
     * animation.
     */
    private boolean exiting;
    /**
     * Set only after the start message reached a node; it gates the interrupt sent in onStop, the
     * peer-loss error and the phone's error statuses in onDataChanged.
     */
    private boolean phoneConnected;
    /**
     * Latency from the RESULTS item, shown by showResultsScreen with grouping separators.
     */
    private int latency;
    /**
     * Locale decimal separator, used by displaySpeed to split the formatted number into its
     * integer and decimal views.
     */
    private char decimalSeparator;
    /**
     * currentStatus is what the screen shows; latestStatus is the newest value received or set
     * locally. advanceStatus only moves currentStatus towards latestStatus, never back.
     */
    private SpeedTestStatus currentStatus, latestStatus;
    private double totalSpeed, totalPercent, downloadSpeed, uploadSpeed;
    private Runnable timeoutRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both resources turns off the window transition so the intro animations are
        // the only entry effect.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_speedtest_wear);

        mainContent = (BoxInsetLayout) findViewById(R.id.main_content);
        backgroundView = findViewById(R.id.speedtest_background);
        foregroundView = findViewById(R.id.speedtest_foreground);
        introView = (WaitingAnimationView) findViewById(R.id.speedtest_intro);
        enterView1 = (CircleExpandView) findViewById(R.id.speedtest_expand_enter_1);
        enterView2 = (CircleExpandView) findViewById(R.id.speedtest_expand_enter_2);
        progressView = (CircularProgressWear) findViewById(R.id.speedtest_progress);
        pageLayout = (ViewGroup) findViewById(R.id.speedtest_page_layout);
        stepText = (TextView) findViewById(R.id.speedtest_page_step);
        integerText = (TextView) findViewById(R.id.speedtest_page_integer);
        decimalText = (TextView) findViewById(R.id.speedtest_page_decimal);
        pageBottomPlaceholder = findViewById(R.id.speedtest_page_bottom_placeholder);
        bottomLayout = (ViewGroup) findViewById(R.id.speedtest_bottom_layout);
        bottomInner = (ViewGroup) findViewById(R.id.speedtest_bottom_inner);
        bottomChart = (AutoScrollWearChartView) findViewById(R.id.speedtest_bottom_chart);
        resultLayout = (ViewGroup) findViewById(R.id.speedtest_result);
        resultUpload = (TextView) findViewById(R.id.speedtest_result_upload);
        resultLatency = (TextView) findViewById(R.id.speedtest_result_latency);
        errorLayout = (ViewGroup) findViewById(R.id.speedtest_error_layout);
        errorText = (TextView) findViewById(R.id.speedtest_error_text);

        Resources res = getResources();
        azureColor = res.getColor(R.color.dorrera_azure);
        primaryTextColor = res.getColor(R.color.primary_text_wear_dark);
        backgroundColor = res.getColor(R.color.background_material_dark);

        // Runnables posted here run on the main thread, so the page runnables touch views there.
        handler = new Handler(getMainLooper());
        // Both start at STARTING, so advanceStatus does nothing until a later status arrives.
        currentStatus = latestStatus = SpeedTestStatus.STARTING;
        decimalSeparator = new DecimalFormatSymbols(Locale.getDefault()).getDecimalSeparator();

        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .build();

        // Keeps the watch screen on during the test; the one-minute timeout bounds how long the
        // final screen stays up.
        mainContent.setKeepScreenOn(true);
        timeoutRunnable = new TimeoutRunnable(this);

        introView.setListener(this);
        enterView1.setListener(this);
        enterView2.setListener(this);

        // The ring has a range of 100, so ProgressUpdateRunnable can pass the rounded percent
        // straight in.
        progressView.setTotal(100);

        // Posting defers the size read until the layout has been measured; read in onCreate, width
        // and height would still be 0, and both the reveal centres and the bottom panel height
        // depend on them.
        mainContent.post(new Runnable() {
            @Override
            public void run() {
                width = mainContent.getMeasuredWidth();
                height = mainContent.getMeasuredHeight();
                startIntroAnimations();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here leads to onConnected or onConnectionFailed, and only then are the data
        // listener and the reachability check started.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The interrupt is sent only while a test is live; FINISHED, INTERRUPTED and every error
        // path clear phoneConnected first, so a finished test sends nothing.
        if (phoneConnected) {
            if (apiClient.isConnected()) {
                // The item holds the current nanoTime under "t" and the INTERRUPTED ordinal under
                // "s".
                PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/dorrera/w/speed/interrupt");
                dataMapRequest.getDataMap().putLong("t", System.nanoTime());
                dataMapRequest.getDataMap().putInt("s", SpeedTestStatus.INTERRUPTED.ordinal());
                Wearable.DataApi.putDataItem(apiClient, dataMapRequest.asPutDataRequest())
                        .setResultCallback(new InterruptSentCallback(this));
            } else {
                Logger.error("google client not connected");
            }
        }
        // The listener is removed and the client disconnected after the put is queued, and the
        // activity finishes, so a stopped speed test is never resumed.
        phoneConnected = false;
        Wearable.DataApi.removeListener(apiClient, this);
        apiClient.disconnect();
        if (!this.isFinishing()) {
            finish();
        }
    }

    @Override
    public final void onWaitingFinished(WaitingAnimationView view) {
        // This reads latestStatus rather than currentStatus, so an error received while
        // advanceStatus was held by the intro still diverts to the error layout here.
        if (SpeedTestStatus.isError(latestStatus)) {
            showErrorLayout();
        } else {
            view.setVisibility(View.GONE);
            enterView1.setVisibility(View.VISIBLE);
            // Grows the first circle over 630 ms after a 150 ms delay; its end arrives in
            // onExpandFinished.
            enterView1.animateExpansion(true, 630, 150, new FastOutSlowInInterpolator());
        }
    }

    @Override
    public final void onExpandFinished(CircleExpandView view) {
        // The two circles chain: the first one's end reveals the ring and page and starts the
        // second, and the second one's end releases the status machine.
        if (view == enterView1) {
            progressView.setVisibility(View.VISIBLE);
            enterView2.setVisibility(View.VISIBLE);
            enterView2.animateExpansion(true, 480, 0, new FastOutSlowInInterpolator());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                pageLayout.setAlpha(0.0f);
                pageLayout.setVisibility(View.VISIBLE);
                pageLayout.animate()
                        .setInterpolator(new DecelerateInterpolator())
                        .alpha(1.0f);
            } else {
                // Centre of the screen with a radius of half the smaller side, e.g. 320 x 290
                // gives centre (160, 145) and radius 145, which fits a round face.
                int x = (int) (width / 2.0f), y = (int) (height / 2.0f);
                float radius = width < height ? x : y;
                Animator anim = ViewAnimationUtils.createCircularReveal(pageLayout, x, y, 0, radius);
                pageLayout.setVisibility(View.VISIBLE);
                anim.setInterpolator(new FastOutSlowInInterpolator());
                anim.setDuration(480);
                anim.start();
                // The bottom panel can only be sized once the page and its placeholder have
                // positions, so this runs after the reveal has laid the page out.
                pageBottomPlaceholder.post(new PlaceholderLayoutRunnable(this));
            }
        } else if (view == enterView2) {
            enterView1.setVisibility(View.GONE);
            enterView2.setVisibility(View.GONE);
            // Clearing the flag, then showing the newest values and advancing, lets data received
            // during the intro take effect at once.
            transitioning = false;
            postStatusUpdate();
            advanceStatus();
        }
    }

    private void startIntroAnimations() {
        new StringBuilder("beginAnimations(w=").append(width).append(" h=").append(height).append(")");

        // Holds advanceStatus until the second circle expansion ends.
        transitioning = true;
        backgroundView.setAlpha(0.0f);
        backgroundView.setVisibility(View.VISIBLE);
        // Background fades in over 720 ms while the foreground takes 960 ms; the intro starts
        // after 240 ms.
        backgroundView.animate()
                .setDuration(ENTER_LEAVE_ANIMATION_DURATION * 2)
                .setInterpolator(new DecelerateInterpolator(0.8f))
                .alpha(1.0f);
        foregroundView.setAlpha(0.0f);
        foregroundView.setVisibility(View.VISIBLE);
        foregroundView.animate()
                .setDuration(ENTER_LEAVE_ANIMATION_DURATION * 8 / 3)
                .setInterpolator(new DecelerateInterpolator(0.8f))
                .alpha(1.0f);
        introView.postDelayed(new IntroStartRunnable(this), ENTER_LEAVE_ANIMATION_DURATION * 2 / 3);
    }

    private void scheduleTimeout() {
        // Removing first keeps at most one pending timeout, so each call restarts the full minute.
        mainContent.removeCallbacks(timeoutRunnable);
        mainContent.postDelayed(timeoutRunnable, TIMEOUT_MILLIS);
    }

    private void postStatusUpdate() {
        // No progress is drawn once an error is shown, since the ring and page are replaced by the
        // error layout.
        if (!SpeedTestStatus.isError(currentStatus)) {
            handler.post(new ProgressUpdateRunnable(this));
        }
    }

    @Override
    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.error("Google API client failed to connect with result: " + connectionResult);
        // A failed client connection shows the same error as a failure reported from the phone.
        showErrorStatus(SpeedTestStatus.ERROR_RUNNING_ON_PHONE);
    }

    @Override
    public final void onConnected(final Bundle connectionHint) {
        // Listeners are added only after connecting and are removed in onStop.
        // Play services 17 has no node listener, so a phone lost during the test shows as the
        // screen timeout rather than through onPeerDisconnected.
        Wearable.DataApi.addListener(apiClient, SpeedTestWearActivity.this);
        // Sends the start message to the first connected node with no payload; the answer arrives
        // in onReachabilityChecked.
        new PhoneReachabilityChecker(this).check("wear:/dorrera/w/speedtest", null, SpeedTestWearActivity.this);
    }

    @Override
    public final void onConnectionSuspended(int i) {
    }

    @Override
    public final void onDataChanged(final DataEventBuffer buffer) {
        // Frozen copies stay valid after the buffer is released, which must happen for the buffer
        // to be freed.
        List<DataEvent> events = FreezableUtils.freezeIterable(buffer);
        buffer.release();
        if (!apiClient.isConnected()) {
            // Waits up to 3 seconds for a reconnect; on failure all events in this batch are
            // dropped and the error screen is shown.
            ConnectionResult connectionResult = apiClient.blockingConnect(3, TimeUnit.SECONDS);
            if (!connectionResult.isSuccess()) {
                Logger.error("Failed to connect to GoogleApiClient, error code: " + connectionResult.getErrorCode());
                showErrorStatus(SpeedTestStatus.ERROR_RUNNING_ON_PHONE);
                return;
            }
        }
        for (DataEvent event : events) {
            // Type 1 is a changed item and type 2 a deleted one; deleted items are ignored without
            // logging.
            if (event.getType() == 1) {
                if ("/dorrera/h/speed".equals(event.getDataItem().getUri().getPath())) {
                    DataMapItem datamap = DataMapItem.fromDataItem(event.getDataItem());
                    // The "s" key holds the status ordinal that the phone wrote for this step.
                    SpeedTestStatus status = SpeedTestStatus.values()[datamap.getDataMap().getInt("s")];
                    new StringBuilder("received status: ").append(status);
                    switch (status) {
                        case FINISHED:
                        case INTERRUPTED:
                            // A finished or interrupted test is no longer live, so onStop will not
                            // send an interrupt.
                            phoneConnected = false;
                            break;
                        case ERROR_PHONE_UNREACHABLE:
                            break;
                        case ERROR_CONNECT:
                        case ERROR_GONE:
                        case ERROR_TEST:
                        case ERROR_RUNNING_ON_PHONE:
                            // Phone errors count only while a test is live; after FINISHED or
                            // before reachability is confirmed they are ignored.
                            if (phoneConnected) {
                                showErrorStatus(status);
                            }
                            break;
                        case UPLOAD:
                            // The first UPLOAD item randomizes the chart and turns its line red,
                            // then falls through to DOWNLOAD to store the speed and percent.
                            if (!chartStarted) {
                                chartStarted = true;
                                bottomChart.randomizeValues();
                                bottomChart.setLineColor(getResources().getColor(R.color.dorrera_red));
                            }
                        case DOWNLOAD:
                            latestStatus = status;
                            totalSpeed = datamap.getDataMap().getDouble("tSpeed");
                            totalPercent = datamap.getDataMap().getDouble("tPercent");
                            // advanceStatus runs before the update so a page change can be queued
                            // ahead of the new numbers.
                            advanceStatus();
                            postStatusUpdate();
                            break;
                        case RESULTS:
                            // No progress update here; ResultsPageRunnable shows the stored
                            // results.
                            latestStatus = status;
                            downloadSpeed = datamap.getDataMap().getDouble("rDownload");
                            uploadSpeed = datamap.getDataMap().getDouble("rUpload");
                            latency = datamap.getDataMap().getInt("rLatency");
                            advanceStatus();
                            break;
                    }
                } else {
                    new StringBuilder("Unrecognized path: ").append(event.getDataItem().getUri().getPath());
                }
            } else if (event.getType() != 2) {
                new StringBuilder("Unrecognized event: ").append(event.getType());
            }
        }
    }


    // Moves the displayed status one step towards the latest received one, unless an animation is running.
    private synchronized void advanceStatus() {
        // The snapshot keeps the status shown before this step, so the error case can tell whether
        // the intro was still on screen.
        final SpeedTestStatus currentStatusSnapshot = currentStatus;
        if (latestStatus.ordinal() > currentStatus.ordinal()) {
            // A running animation or a shown error stops the step; a shown error makes
            // currentStatus final.
            if (transitioning || SpeedTestStatus.isError(currentStatus)) {
                return;
            }
            // Errors jump straight to latestStatus; other statuses move only to the next ordinal,
            // so each page in the enum order is passed through.
            currentStatus = SpeedTestStatus.isError(latestStatus) ? latestStatus : SpeedTestStatus.values()[currentStatus.ordinal() + 1];
            new StringBuilder("updating status to ").append(currentStatus);
            switch (currentStatus) {
                case DOWNLOAD:
                    transitioning = true;
                    introView.setActiveColor(primaryTextColor);
                    // When the next step is DOWNLOAD but an UPLOAD or later value has already
                    // arrived, the download page is skipped and the upload page shown, e.g.
                    // current STARTING with latest UPLOAD goes straight to UPLOAD.
                    if (latestStatus.ordinal() > SpeedTestStatus.DOWNLOAD.ordinal()) {
                        currentStatus = SpeedTestStatus.UPLOAD;
                        handler.post(new UploadPageRunnable(this));
                    } else {
                        handler.post(new DownloadPageRunnable(this));
                    }
                    break;
                // Upload does not set transitioning, as UploadPageRunnable only recolours and
                // resets the ring.
                case UPLOAD:
                    handler.post(new UploadPageRunnable(this));
                    break;
                case RESULTS:
                    // Held until ResultsPageRunnable has built the results screen.
                    transitioning = true;
                    handler.post(new ResultsPageRunnable(this));
                    break;
                case ERROR_CONNECT:
                case ERROR_GONE:
                case ERROR_TEST:
                case ERROR_RUNNING_ON_PHONE:
                case ERROR_PHONE_UNREACHABLE:
                    transitioning = true;
                    // An error while the intro is still shown only recolours the intro.
                    // onWaitingFinished then sees the error and opens the error layout instead of
                    // expanding the circles.
                    if (currentStatusSnapshot == SpeedTestStatus.STARTING && introView.getVisibility() != View.GONE) {
                        introView.setActiveColor(backgroundColor);
                    } else {
                        handler.post(new ErrorPageRunnable(this));
                    }
                    break;
            }
        }
    }

    private void showErrorStatus(SpeedTestStatus status) {
        // Sets latestStatus directly, so the error outranks any running test status in
        // advanceStatus.
        latestStatus = status;
        // Clearing the flag stops onStop from sending an interrupt and makes later phone errors
        // and peer loss be ignored.
        phoneConnected = false;
        int errorTextId;
        switch (latestStatus) {
            case ERROR_CONNECT:
                errorTextId = R.string.speedtest_error_connect;
                break;
            case ERROR_GONE:
                errorTextId = R.string.speedtest_error_gone;
                break;
            case ERROR_TEST:
                errorTextId = R.string.speedtest_error_test;
                break;
            case ERROR_RUNNING_ON_PHONE:
                errorTextId = R.string.speedtest_error_running_on_phone;
                break;
            case ERROR_PHONE_UNREACHABLE:
                errorTextId = R.string.speedtest_error_phone_unreachable;
                break;
            default:
                // A non-error status sets no text and does not advance, although latestStatus and
                // phoneConnected were already changed above.
                return;
        }
        errorText.setText(errorTextId);
        advanceStatus();
    }

    private void showErrorLayout() {
        // Makes the error final for advanceStatus and makes a dismiss finish at once.
        currentStatus = latestStatus;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            errorLayout.setAlpha(0.0f);
            errorLayout.setVisibility(View.VISIBLE);
            errorLayout.animate()
                    .setInterpolator(new DecelerateInterpolator())
                    .alpha(1.0f);
        } else {
            int x = (int) (width / 2.0f), y = (int) (height / 2.0f);
            // The full diagonal as radius, e.g. 320 x 320 gives about 452, so the circle from the
            // centre covers every corner well before the 1440 ms end.
            float radius = (float) Math.sqrt(width * width + height * height);
            Animator anim = ViewAnimationUtils.createCircularReveal(errorLayout, x, y, 0, radius);
            errorLayout.setVisibility(View.VISIBLE);
            anim.setInterpolator(new FastOutSlowInInterpolator());
            anim.setDuration(1440);
            anim.start();
        }
        scheduleTimeout();
    }

    private void showResultsScreen() {
        scheduleTimeout();

        // Starts the page 45 px low (360 * 3 / 24) and slides it up while fading in, after a 60 ms
        // delay over 600 ms.
        pageLayout.setTranslationY(ENTER_LEAVE_ANIMATION_DURATION * 3.0f / 24);
        pageLayout.setAlpha(0.0f);
        // The results reuse the page's big number for the download speed, while upload and latency
        // go in the result rows.
        stepText.setText(R.string.speedtest_download);
        displaySpeed(downloadSpeed);
        pageLayout.animate()
                .setStartDelay(ENTER_LEAVE_ANIMATION_DURATION / 6)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(ENTER_LEAVE_ANIMATION_DURATION * 5 / 3)
                .alpha(1.0f)
                .translationY(0);

        Resources res = getResources();
        Resources.Theme theme = getTheme();
        // mutate gives each icon its own state, so the azure tint is not applied to other users of
        // the same drawable.
        Drawable uploadIcon = ResourcesCompat.getDrawable(res, R.drawable.speedtest_result_upload, theme)
                .mutate();
        uploadIcon.setColorFilter(azureColor, PorterDuff.Mode.MULTIPLY);
        Drawable latencyIcon = ResourcesCompat.getDrawable(res, R.drawable.speedtest_result_latency, theme)
                .mutate();
        latencyIcon.setColorFilter(azureColor, PorterDuff.Mode.MULTIPLY);

        resultUpload.setCompoundDrawablesRelativeWithIntrinsicBounds(uploadIcon, null, null, null);
        // One decimal with grouping, e.g. 12345.67 becomes "12,345.7" in an English locale.
        resultUpload.setText(String.format(Locale.getDefault(), "%,.1f", uploadSpeed));
        resultLatency.setCompoundDrawablesRelativeWithIntrinsicBounds(latencyIcon, null, null, null);
        resultLatency.setText(String.format(Locale.getDefault(), "%,d", latency));

        resultLayout.setVisibility(View.VISIBLE);
        resultLayout.animate()
                .setInterpolator(new FastOutSlowInInterpolator())
                .setStartDelay(140)
                .setDuration(ENTER_LEAVE_ANIMATION_DURATION * 8 / 5)
                .translationY(0);
    }

    private void displaySpeed(double speed) {
        // Splits at the locale separator and keeps it with the decimal part, e.g. 1234.56 in an
        // English locale gives "1,234.6", index 5, so "1,234" and ".6".
        String numberString = String.format(Locale.getDefault(), "%,.1f", speed);
        int index = numberString.indexOf(decimalSeparator);
        String integerPart = numberString.substring(0, index);
        String decimalPart = numberString.substring(index);
        integerText.setText(integerPart);
        decimalText.setText(decimalPart);
    }

    @Override
    public final void onPeerConnected(Node result) {
    }

    @Override
    public final void onPeerDisconnected(Node connectionResult) {
        // Losing the peer matters only while a test is live.
        if (phoneConnected) {
            showErrorStatus(SpeedTestStatus.ERROR_PHONE_UNREACHABLE);
        }
    }

    @Override
    public final void onReachabilityChecked(boolean connected) {
        // A failed check ends the test with the unreachable error; success starts tracking the
        // live test.
        if (connected) {
            phoneConnected = true;
        } else {
            showErrorStatus(SpeedTestStatus.ERROR_PHONE_UNREACHABLE);
        }
    }

    @Override
    public final void onDismissRequested() {
        if (exiting) {
            return;
        }
        exiting = true;
        // An error screen has no page animation, so it closes straight away.
        if (SpeedTestStatus.isError(currentStatus)) {
            finish();
        } else {
            pageLayout.animate()
                    .setInterpolator(new AccelerateInterpolator(0.8f))
                    .setDuration(ENTER_LEAVE_ANIMATION_DURATION)
                    .translationY(-ENTER_LEAVE_ANIMATION_DURATION / 12.0f)
                    .alpha(0.0f);
            // Growing the bottom panel to full height and moving it to y = 0 makes it cover the
            // screen as it rises; the activity finishes when that slide ends.
            bottomLayout.getLayoutParams().height = height;
            bottomLayout.requestLayout();
            bottomInner.animate()
                    .setDuration(ENTER_LEAVE_ANIMATION_DURATION * 3 / 4)
                    .setInterpolator(new AccelerateInterpolator(0.8f))
                    .alpha(0.0f);
            bottomLayout.animate()
                    .setListener(new ExitAnimationListener(this))
                    .setDuration(ENTER_LEAVE_ANIMATION_DURATION)
                    .setInterpolator(new AccelerateInterpolator(0.8f))
                    .y(0);
        }
    }


    /**
     * Exposes the intro view to classes outside this one.
     */
    public static WaitingAnimationView getIntroView(SpeedTestWearActivity activity) {
        return activity.introView;
    }

    /**
     * Logs an interrupt that did not reach the phone.
     */
    private static final class InterruptSentCallback implements ResultCallback<DataApi.DataItemResult> {
        /**
         * The activity argument is not kept; only the send result is used.
         */
        InterruptSentCallback(SpeedTestWearActivity activity) {
        }

        @Override
        public void onResult(DataApi.DataItemResult result) {
            if (!result.getStatus().isSuccess()) {
                Logger.error("speed test interrupt not sent: " + result.getStatus());
            }
        }
    }

    /**
     * Sends the start message to the phone and tells the callback whether a phone got it.
     */
    private static final class PhoneReachabilityChecker {
        private final SpeedTestWearActivity activity;

        PhoneReachabilityChecker(SpeedTestWearActivity activity) {
            this.activity = activity;
        }

        void check(final String path, final byte[] data, final ReachabilityCallback callback) {
            // The start message goes only to the first node in the list; no nodes, or a failed
            // send, reports the phone as unreachable.
            Wearable.NodeApi.getConnectedNodes(activity.apiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                @Override
                public void onResult(NodeApi.GetConnectedNodesResult nodes) {
                    if (nodes.getNodes().isEmpty()) {
                        callback.onReachabilityChecked(false);
                        return;
                    }
                    Wearable.MessageApi.sendMessage(activity.apiClient, nodes.getNodes().get(0).getId(), path, data)
                            .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                                @Override
                                public void onResult(MessageApi.SendMessageResult result) {
                                    callback.onReachabilityChecked(result.getStatus().isSuccess());
                                }
                            });
                }
            });
        }
    }

    /**
     * Shows the latest speed and percent on the ring and the page.
     */
    private static final class ProgressUpdateRunnable implements Runnable {
        private final SpeedTestWearActivity activity;

        ProgressUpdateRunnable(SpeedTestWearActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The percent is rounded onto the ring of 100, e.g. 47.6 becomes 48.
            activity.progressView.setProgress((int) Math.round(activity.totalPercent));
            activity.displaySpeed(activity.totalSpeed);
        }
    }

    /**
     * Puts up the download page, then lets the status catch up.
     */
    private static final class DownloadPageRunnable implements Runnable {
        private final SpeedTestWearActivity activity;

        DownloadPageRunnable(SpeedTestWearActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.stepText.setText(R.string.speedtest_download);
            activity.progressView.setForegroundColor(activity.azureColor);
            // Clearing the flag and advancing again catches up with any status that arrived during
            // the transition.
            activity.transitioning = false;
            activity.advanceStatus();
        }
    }

    /**
     * Puts up the upload page, with the ring restarted in red, then lets the status catch up.
     */
    private static final class UploadPageRunnable implements Runnable {
        private final SpeedTestWearActivity activity;

        UploadPageRunnable(SpeedTestWearActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.stepText.setText(R.string.speedtest_upload);
            activity.progressView.setForegroundColor(activity.getResources().getColor(R.color.dorrera_red));
            // The upload phase restarts the ring from 0, and the update posted after it redraws it
            // with the newest percent and speed.
            activity.progressView.setProgress(0);
            activity.transitioning = false;
            activity.advanceStatus();
            activity.postStatusUpdate();
        }
    }

    /**
     * Hides the ring and shows the results.
     */
    private static final class ResultsPageRunnable implements Runnable {
        private final SpeedTestWearActivity activity;

        ResultsPageRunnable(SpeedTestWearActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The ring and chart are hidden before the results animate in.
            activity.progressView.setVisibility(View.GONE);
            activity.bottomChart.setVisibility(View.GONE);
            activity.showResultsScreen();
            activity.transitioning = false;
            activity.advanceStatus();
        }
    }

    /**
     * Shows the error layout for a status held back because the intro was gone or the status was
     * not STARTING.
     */
    private static final class ErrorPageRunnable implements Runnable {
        private final SpeedTestWearActivity activity;

        ErrorPageRunnable(SpeedTestWearActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.showErrorLayout();
        }
    }

    /**
     * Lines the bottom panel up with the page's bottom placeholder once the page is laid out.
     */
    private static final class PlaceholderLayoutRunnable implements Runnable {
        private final SpeedTestWearActivity activity;

        PlaceholderLayoutRunnable(SpeedTestWearActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The placeholder's top is relative to the page, so the page's top is added, e.g. page
            // at 0, placeholder at 220 and height 320 give a 100 px panel.
            final int top = activity.pageLayout.getTop() + activity.pageBottomPlaceholder.getTop();
            activity.bottomLayout.getLayoutParams().height = activity.height - top;
            activity.bottomLayout.requestLayout();
            activity.bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the screen when the exit slide ends.
     */
    private static final class ExitAnimationListener extends AnimatorListenerAdapter {
        private final SpeedTestWearActivity activity;

        ExitAnimationListener(SpeedTestWearActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Ends the activity once the bottom panel has slid over the whole screen.
            activity.finish();
        }
    }
}
