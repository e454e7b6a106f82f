/*
 * Runs a speed test by loading a web page in a WebView. The page's script reports progress through
 * a JavaScript bridge into lastMessage, which a fixed-rate timer reads every 300 ms and turns into
 * UI updates posted to the main thread. A static activeTest marks the one instance whose test is
 * running. onStart captures the current BSSID, and the test ends with an error once the connection
 * stops matching it. On a finished message the download, upload and latency values are shown, then
 * sent to the server through a reverse geocode request and a speed add request, both answered in
 * onResult. Errors and the waiting state share one connecting screen whose button restarts the
 * test.
 */
package me.dorrera.androidApp;

import android.animation.AnimatorListenerAdapter;
import android.animation.Animator;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiReverseGeocode;
import me.dorrera.androidApp.requests.ApiWimapSpeedAdd;
import me.dorrera.androidApp.requests.data.DorreraGeocode;
import me.dorrera.androidApp.system.GamificationEventSender;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.androidApp.util.SpeedtestLoadingAnimation;
import me.dorrera.androidApp.view.AutoScrollChartView;
import me.dorrera.androidApp.view.CircularProgress;
import me.dorrera.androidApp.wear.SpeedTestService;
import me.dorrera.connection.ConnectionCallback;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.model.ConnectionEvent;
import me.dorrera.util.ColorUtils;
import me.dorrera.util.ContextUtils;
import timber.log.Timber;

public class SpeedTestActivity extends NavigationDrawerActivity implements View.OnClickListener, ApiResultCallback, CircularProgress.CycleListener, ConnectionCallback {

    private final class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Object[] args = {newProgress};
        }
    }

    /**
     * Reloads the speed test page after a load error, up to DEMO_RELOAD_COUNT times per client.
     * resetUserState installs a new client, and so a new count, on each start.
     */
    private final class ReloadWebViewClient extends WebViewClient {

        int reloadCount;

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Gives up with an error if the network changed, if the reload limit is reached, or if
            // activeTest is no longer set.
            if (!matchesNetwork(ConnectionManager.getInstance(SpeedTestActivity.this).getCurrentEvent())
                    || reloadCount >= DEMO_RELOAD_COUNT
                    || !setupDrawer()) {
                Timber.e("page load error");
                highlightItem(R.string.speed_test_error_init);
                return;
            }

            Timber.d("asked speed test reload", new Object[0]);
            reloadCount++;
            view.reload();
        }
    }

    /**
     * The poll timer's task. The runnables it posts reach the activity through outer.
     */
    abstract class SpeedTestCallback extends TimerTask {
        final SpeedTestActivity outer = SpeedTestActivity.this;
    }

    /**
     * Hides the test panel once the result animation has run.
     */
    final class PanelVisibilityListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            panelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Bridge object the page's script reaches as AndroidInterface. WebView calls its methods on
     * its own background thread, so lastMessage is written there and read on the poll timer's
     * thread.
     */
    private class JSInterface {

        @JavascriptInterface
        public void jsLog(String msg) {
            // The first three characters of each message are dropped. A null message, or one
            // shorter than three characters, sets lastMessage to null.
            lastMessage = (msg != null && msg.length() >= 3) ? msg.substring(3) : null;
        }
    }

    /**
     * Poll period in milliseconds for the timer that reads lastMessage.
     */
    static final int DEMO_POLL_TIME = 300;
    /**
     * Most reloads ReloadWebViewClient tries after page load errors before it shows the init
     * error.
     */
    static final int DEMO_RELOAD_COUNT = 20;

    /**
     * Static, so it is shared by every instance: set to this when a test starts, cleared when it
     * finishes or stops. onCreate stops a test that another instance left running.
     */
    static SpeedTestActivity activeTest;
    AnimatorSet resultAnimator;
    AnimationDrawable connectingAnimation;
    private TextView connectingTitle;
    private TextView connectingInfo;
    private Button connectingButton;
    private TextView speedInteger;
    private TextView speedDecimal;
    private TextView uploadText;
    private TextView latencyText;
    /**
     * Decimal separator of the default locale, read in onCreate and used by showSpeed to split the
     * formatted speed.
     */
    private char decimalSeparator;
    private Timer pollTimer;
    private String lastNetworkId;
    private boolean wearBlocked;
    ViewGroup mainContent;
    WebView webView;
    CircularProgress progressView;
    ImageView connectingIcon;
    LinearLayout connectingLayout;
    ViewGroup resultIconLayout;
    ImageView resultIcon;
    View resultBackground;
    ViewGroup speedLayout;
    ViewGroup panelLayout;
    TextView panelInfo;
    AutoScrollChartView chartView;
    ViewGroup resultLayout;
    /**
     * Latest bridge message, written by JSInterface and read by the poll task. Null means there is
     * no message to handle.
     */
    String lastMessage;
    int pollTicks;
    /**
     * Set once a finished result is parsed. It blocks further starts in resetUserState and stops
     * the ad listener from re-posting the enter animation.
     */
    boolean finished;
    boolean testRunning;
    /**
     * Time of the last onPause in milliseconds, or 0 while resumed. The poll task stops the test
     * once a pause lasts over 30 seconds.
     */
    long pausedAt;
    /**
     * Phase name from the latest data message, or null until the page reports one.
     */
    String phase;
    double currentSpeed;
    double percent;
    double downloadSpeed;
    double uploadSpeed;
    int latency;
    double latitude;
    double longitude;
    /**
     * Set by the first requestSpeedAdd call and never cleared, so at most one speed add request is
     * sent per activity instance.
     */
    private RequestToken speedAddRequest;
    RequestToken geocodeRequest;
    AnimatorSet panelAnimator;

    /**
     * Returns true while a speed test instance is active.
     */
    public static boolean setupDrawer() {
        return SpeedTestActivity.activeTest != null;
    }

    /**
     * Posts the enter animation to mainContent, so it runs on the UI thread after the messages
     * already queued. onCreate calls this, and the ad listener calls it again.
     */
    final void updateProfileTip() {
        mainContent.post(new SpeedTestEnterAnimator(this));
    }

    /**
     * Starts a test unless one is running on the wearable, one is already active, this one has
     * finished, or the network has changed since onStart. onStart and the connecting button both
     * call it.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void resetUserState() {
        // wearBlocked is set in onCreate when this activity started the wear service itself, so
        // only a wear test started elsewhere counts as a conflict.
        if (SpeedTestService.isRunning() && !wearBlocked) {
            Timber.e("speed test running on wearable");
            highlightItem(R.string.speed_test_error_running_on_wear);
        } else {
            // Returning here keeps onStart from restarting an active test or rerunning a finished
            // one. After an error, stopTest has already cleared activeTest, so the button can
            // retry.
            if (setupDrawer() || finished) {
                return;
            }
            if (!matchesNetwork(ConnectionManager.getInstance(SpeedTestActivity.this).getCurrentEvent())) {
                highlightItem(R.string.speed_test_error_network_gone);
                return;
            }

            // The cache is turned off so each run loads the page afresh.
            WebSettings settings = webView.getSettings();
            settings.setAppCacheEnabled(false);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebViewClient(new ReloadWebViewClient());
            webView.setWebChromeClient(new ProgressChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new JSInterface(), "AndroidInterface");
            webView.loadUrl("https://speedtest.example/v2");

            // 0 selects the waiting state of the connecting screen.
            highlightItem(0);
            progressView.setTotal(100);
            testRunning = false;
            // Set before the timer starts, so setupDrawer is true on the first tick and inside
            // ReloadWebViewClient.
            activeTest = this;
            lastMessage = null;
            currentSpeed = 0.0d;

            // The first tick comes after 100 ms and the rest follow every DEMO_POLL_TIME ms on the
            // timer's own thread. That is why every view change is posted with runOnUiThread.
            pollTimer = new Timer();
            pollTimer.scheduleAtFixedRate(new SpeedTestCallback() {

                public final void run() {

                    // Read once, so a bridge write during the tick cannot change the message
                    // midway. lastMessage is not cleared here, so the same message is handled
                    // again on each tick until the page sends another.
                    String msg = lastMessage;
                    pollTicks++;
                    // still no test phase reported after about 20 seconds of polling
                    if (pollTicks > 67 && phase == null) {
                        // Tick 68 is the first to pass, at 100 + 67 × 300 = 20,200 ms. The
                        // runnable is then posted on every later tick while phase stays null.
                        runOnUiThread(new SpeedTestFinishRunnable(this));
                    }

                    // Only a pause longer than 30,000 ms stops the test. onResume resets pausedAt
                    // to 0, so a short stay in the background lets the test go on.
                    if (pausedAt > 0l && System.currentTimeMillis() > pausedAt + 30000l) {
                        Timber.e("test stopped in background");
                        stopTest();
                        return;
                    }
                    if (msg != null) {
                        // Example: error:404#Not found gives test error 404: Not found. A
                        // non-numeric code or a missing second field throws, and the raw message
                        // is logged instead.
                        if (msg.startsWith("error")) {
                            // cancel stops further runs of this task, so no later tick handles the
                            // same message again.
                            cancel();
                            String[] response = splitResult(msg);
                            String error;
                            try {
                                error = "test error " + Integer.parseInt(response[0]) + ": " + response[1];
                            } catch (RuntimeException e) {
                                error = "test error: " + msg;
                            }
                            Timber.e(new Exception(error), error);
                            runOnUiThread(new SpeedTestErrorRunnable(SpeedTestActivity.this));
                            return;
                        }
                        if (msg.startsWith("finished")) {
                            cancel();
                            // The result is used only while a test is active; after stopTest it is
                            // dropped.
                            if (setupDrawer()) {
                                try {
                                    String[] str = splitResult(msg);
                                    // Example: finished:52.4#11.8#23 gives download 52.4, upload
                                    // 11.8 and latency 23. Any other field count keeps the
                                    // previous values, which start at 0.
                                    if (str.length == 3) {
                                        downloadSpeed = Double.parseDouble(str[0]);
                                        uploadSpeed = Double.parseDouble(str[1]);
                                        latency = Integer.parseInt(str[2]);
                                    }
                                    activeTest = null;
                                    finished = true;
                                    Object[] args = new Object[]{
                                            latency, downloadSpeed, uploadSpeed
                                    };
                                    // The completion event is tracked only when the activity was
                                    // not paused at that moment.
                                    if (pausedAt == 0) {
                                        trackEvent("speed_test", "completed", null);
                                    }
                                    // A result that comes before any progress report still
                                    // takes the screen off the connecting message.
                                    runOnUiThread(new SpeedTestCancelRunnable(this));
                                    runOnUiThread(new SpeedTestStartRunnable(SpeedTestActivity.this));
                                    // With a stored location, the speed add waits for the reverse
                                    // geocode answer in onResult. Without one, it is sent at once
                                    // from this timer thread, without coordinates.
                                    StoredLocation loc = LocationTracker.getStoredLocation();
                                    if (loc != null) {
                                        latitude = loc.geolocation.latitude;
                                        longitude = loc.geolocation.longitude;
                                        geocodeRequest = new ApiReverseGeocode(Geolocation.of(latitude, longitude))
                                                .submit(SpeedTestActivity.this);
                                    } else {
                                        requestSpeedAdd(null);
                                    }
                                } catch (Exception e) {
                                    Timber.e(e, "exception parsing result");
                                    runOnUiThread(new SpeedTestErrorRunnable(SpeedTestActivity.this));
                                }
                            }
                            return;
                        }
                        // Example: data:download#45.5#12.34 sets phase download, percent 45.5 and
                        // speed 12.34, while the text null clears phase. A bad field leaves any
                        // fields parsed before it already changed.
                        if (msg.startsWith("data")) {
                            String[] str = splitResult(msg);
                            try {
                                phase = "null".equals(str[0]) ? null : str[0];
                                percent = Double.parseDouble(str[1]);
                                currentSpeed = Double.parseDouble(str[2]);
                            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                                Timber.e(e, "speed parse exception");
                            }

                            Object[] logArgs = {phase, currentSpeed, percent};
                            String.format(Locale.US, "testing: %s speed=%.2f %.1f%%", logArgs);
                            boolean isUpload = "upload".equals(phase);

                            // Only the download and upload phases move the progress display. Other
                            // phases only update the fields.
                            if (isUpload || "download".equals(phase)) {
                                runOnUiThread(new SpeedTestCancelRunnable(this));
                                runOnUiThread(new SpeedTestProgressRunnable(SpeedTestActivity.this,
                                        isUpload, percent, currentSpeed));
                            }
                        }
                    }
                    // Reached on every tick that did not return above, with or without a message.
                    runOnUiThread(new SpeedTestJsLogRunnable(this));
                }
            }, 100, DEMO_POLL_TIME);
            // Keeps the screen on during the test; onPause turns this off.
            progressView.setKeepScreenOn(true);
        }
    }

    /**
     * Resets the test state, cancels the timer, then posts the view reset to the UI thread, since
     * the poll task also calls this from its own thread. finished is left as it is.
     */
    final void stopTest() {
        activeTest = null;
        lastMessage = null;
        pollTicks = 0;
        testRunning = false;
        phase = null;
        // pollTimer stays null until the first test starts.
        if (pollTimer != null)
            pollTimer.cancel();
        runOnUiThread(new SpeedTestResetRunnable(this));
    }

    /**
     * The body runs only while the connecting icon is not GONE. It sets the icon to GONE itself,
     * so later calls do nothing until highlightItem shows the icon again.
     */
    final void showTestPanel() {
        if (connectingIcon.getVisibility() != View.GONE) {
            trackEvent("speed_test", "start", null);
            connectingLayout.animate().setInterpolator(new AccelerateInterpolator()).alpha(0f);
            connectingIcon.setVisibility(View.GONE);
            if (connectingAnimation != null) {
                connectingAnimation.stop();
            }
            panelLayout.setVisibility(View.VISIBLE);
            // The panel starts one measured height below its place and slides up to 0. If it has
            // not been measured yet, the height is 0 and there is no slide.
            panelLayout.setTranslationY(panelLayout.getMeasuredHeight());
            panelLayout.animate().setInterpolator(new DecelerateInterpolator()).translationY(0f);
            speedLayout.setVisibility(View.VISIBLE);
        }
    }

    final void showSpeed(double aSpeed) {
        // Example in a US locale: 1234.5 formats as 1,234.50 and is shown as 1,234 and .50. The
        // split works because both the format and decimalSeparator come from the default locale.
        String str = String.format(Locale.getDefault(), "%,.2f", aSpeed);
        int index = str.indexOf(decimalSeparator);
        String intPart = str.substring(0, index);
        String decPart = str.substring(index + 1);
        speedInteger.setText(intPart);
        speedDecimal.setText(String.format("%c%s", decimalSeparator, decPart));

        AutoScrollChartView chart = chartView;
        // The chart stores the speed × 1024 as a long, clamped at 0: 12.5 becomes 12800.
        long speed = (long) (1024 * aSpeed);
        if (speed < 0)
            speed = 0;
        chart.timestamps.add(speed);
        // valueRange grows to the largest value seen and is kept at 1 or more.
        if (speed > chart.valueRange) {
            chart.valueRange = speed;
        }
        if (chart.valueRange < 1) {
            chart.valueRange = 1;
        }
        // While updateInterval is 0, scrollOffset holds the time of the previous sample, so the
        // gap between the first two samples becomes the interval. Samples 300 ms apart set it to
        // 300.
        if (chart.updateInterval == 0) {
            long now = System.currentTimeMillis();
            if (chart.scrollOffset > 0) {
                chart.updateInterval = now - chart.scrollOffset;
            }
            chart.scrollOffset = now;
        }
        // advance is called only while the chart animation is idle.
        if (!chart.animator.isRunning()) {
            chart.advance();
        }
    }

    /**
     * 0 shows the waiting state with the loading animation. Any other value is a string resource
     * shown as an error; it also stops the test and fades in the button that calls resetUserState.
     */
    final void highlightItem(int error) {
        Object[] args = {error};
        progressView.setProgress(0);
        panelLayout.setVisibility(View.INVISIBLE);
        speedLayout.setVisibility(View.INVISIBLE);
        if (error != 0) {
            stopTest();
            connectingTitle.setText(R.string.speed_test_error_title);
            connectingInfo.setText(error);
            // The fade runs only when the button is not yet visible, so repeated errors do not
            // replay it.
            if (connectingButton.getVisibility() != View.VISIBLE) {
                ViewPropertyAnimator animation = connectingButton.animate();
                connectingButton.setAlpha(0f);
                animation.setInterpolator(new DecelerateInterpolator()).alpha(1f);
                connectingButton.setVisibility(View.VISIBLE);
            }
            connectingIcon.setImageResource(R.drawable.speedtest_error);
        } else {
            connectingTitle.setText(R.string.speed_test_wait_title);
            connectingInfo.setText(R.string.speed_test_wait_message);
            connectingButton.setVisibility(View.GONE);
            // The loading animation is built once and reused on later waits.
            if (connectingAnimation == null) {
                connectingAnimation = new SpeedtestLoadingAnimation(this)
                        .createLoadingAnimation();
            }
            connectingIcon.setImageDrawable(connectingAnimation);
            connectingAnimation.start();
        }
        connectingLayout.setAlpha(1f);
        connectingLayout.setVisibility(View.VISIBLE);
        connectingIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onResult(ApiResult result) {
        // Each answer is matched against the token of its own request. A failed geocode still
        // sends the speed, only without city, county and country.
        if (RequestManager.matches(geocodeRequest, result)) {
            if (result.success) {
                requestSpeedAdd((DorreraGeocode) result.getData());
            } else {
                requestSpeedAdd(null);
            }
        } else if (RequestManager.matches(speedAddRequest, result)) {
            if (result.success) {
                // The gamification event is sent only after the server accepted the speed.
                GamificationEventSender.create(SpeedTestActivity.this).sendSpeedTestEvent(
                        downloadSpeed, uploadSpeed, latency);
            }
        }
    }

    private void requestSpeedAdd(DorreraGeocode geocode) {
        if (speedAddRequest != null) {
            Timber.w(new Exception("attempted a new speed add (rejected)"), "attempted a new speed add (rejected)");
            return;
        }

        // Without a cached user the request carries a null key.
        DorreraUser user = DorreraUser.getCached(this);
        String userCacheKey = null;
        if (user != null) {
            userCacheKey = user.cacheKey();
        }
        String mac = ConnectionManager.getInstance(this).getBssid();
        // strip the quotes around the SSID
        String ssid = ConnectionManager.getInstance(this).getSsid().trim().replaceAll("^\"|\"$", "");
        // Speeds are scaled by 1000 and rounded up: 12.3456 becomes 12346.
        int download = (int) Math.ceil(downloadSpeed * 1000d);
        int upload = (int) Math.ceil(uploadSpeed * 1000d);

        // With a geocode, the request carries the coordinates saved by the poll task and the place
        // names. Without one, it carries neither.
        if (geocode != null) {
            String city = geocode.city;
            String county = geocode.county;
            String country = geocode.country;
            speedAddRequest = new ApiWimapSpeedAdd(userCacheKey, mac,
                    latitude, longitude, ssid, download, upload, latency,
                    city, county, country, false)
                    .submit(SpeedTestActivity.this);
        } else {
            speedAddRequest = new ApiWimapSpeedAdd(userCacheKey, mac, ssid,
                    download, upload, latency, false).submit(SpeedTestActivity.this);
        }
    }

    /**
     * Drops everything up to and including the first colon, then splits on #. Example:
     * data:upload#80#9.5 gives upload, 80 and 9.5. With no colon, indexOf gives -1, so the whole
     * string is split.
     */
    private static String[] splitResult(String str) {
        str = str
                .substring(str.indexOf(':') + 1);
        return str.split("#");
    }

    /**
     * The circle has collapsed onto the result icon once its inner edge stops shrinking.
     */
    @Override
    public final void onCycleEnd(boolean wasContracting) {
        if (wasContracting) {
            showResult(false);
        }
    }

    /**
     * true only hides the speed digits. false switches to the result screen: it shows the
     * download, upload and latency, and sets the icon scale to 0 and the result layout one height
     * down before resultAnimator starts.
     */
    public final void showResult(boolean forceAnimation) {
        Object[] args = {forceAnimation};
        if (forceAnimation) {
            speedLayout.setAlpha(0f);
        } else {
            resultIconLayout.setVisibility(View.VISIBLE);
            resultIcon.setScaleX(0f);
            resultIcon.setScaleY(0f);
            progressView.setVisibility(View.GONE);
            panelLayout.setVisibility(View.GONE);
            resultLayout.setTranslationY(resultLayout.getMeasuredHeight());
            resultLayout.setVisibility(View.VISIBLE);
            showSpeed(downloadSpeed);
            uploadText.setText(String.format(Locale.getDefault(),
                    "%,.2f Mbps", uploadSpeed));
            latencyText.setText(String.format(Locale.getDefault(),
                    "%,d ms", latency));
            resultAnimator.start();
        }
    }

    @Override
    public final void onConnectionResult(ConnectionManager manager, ConnectionEvent event) {
        // Only a running, unfinished test turns a network change into an error; a change after the
        // result is ignored here.
        if (setupDrawer() && !finished
                && !matchesNetwork(event)) {
            highlightItem(R.string.speed_test_error_network_gone);
        }
    }

    /**
     * The same network means a connected event whose BSSID equals the one captured in
     * onStart. A null id or a null event never matches.
     */
    private boolean matchesNetwork(ConnectionEvent event) {
        return this.lastNetworkId != null && event != null
                && event.connected && this.lastNetworkId.equals(event.bssid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // wearBlocked records that this activity started the wear service itself, which
        // resetUserState then does not treat as a conflict.
        if (SpeedTestService.isDelayed()) {
            Intent intent = new Intent(SpeedTestActivity.this, SpeedTestService.class);
            intent.setAction("speedtest");
            intent.putExtra("type", "activity");
            startService(intent);
            wearBlocked = true;
        }
        trackScreen("speed_test");
        setContentView(R.layout.activity_speedtest);
        setupToolbar();
        toolbar.setNavigationOnClickListener(new FinishClickListener(this));
        setInsetsListener(new SpeedTestInsetsListener(this));

        ActionBar actionBar = getDelegate().getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(false);

        mainContent = (ViewGroup) findViewById(R.id.main_content);

        webView = (WebView) findViewById(R.id.speedtest_webview);
        progressView = (CircularProgress) findViewById(R.id.speedtest_progress);
        connectingIcon = (ImageView) findViewById(R.id.speedtest_connecting);
        connectingLayout = (LinearLayout) findViewById(R.id.speedtest_connecting_layout);
        connectingTitle = (TextView) findViewById(R.id.speedtest_connecting_title);
        connectingInfo = (TextView) findViewById(R.id.speedtest_connecting_info);
        connectingButton = (Button) findViewById(R.id.speedtest_connecting_button);

        resultIconLayout = (ViewGroup) findViewById(R.id.speedtest_result_big_icon);
        resultIcon = (ImageView) findViewById(R.id.speedtest_result_big);
        resultBackground = findViewById(R.id.speedtest_result_big_background);

        speedLayout = (ViewGroup) findViewById(R.id.speedtest_speed);
        speedInteger = (TextView) findViewById(R.id.speedtest_speed_integer);
        speedDecimal = (TextView) findViewById(R.id.speedtest_speed_decimal);

        panelLayout = (ViewGroup) findViewById(R.id.speedtest_panel);
        panelInfo = (TextView) findViewById(R.id.speedtest_panel_info);
        chartView = (AutoScrollChartView) findViewById(R.id.speedtest_chart);

        resultLayout = (ViewGroup) findViewById(R.id.speedtest_result);
        uploadText = (TextView) findViewById(R.id.speedtest_result_upload);
        latencyText = (TextView) findViewById(R.id.speedtest_result_latency);

        ImageView panelIcon = (ImageView) findViewById(R.id.speedtest_panel_icon);
        ImageView resultIconView = (ImageView) findViewById(R.id.speedtest_result_icon);

        chartView.setUpdateInterval(300);
        decimalSeparator = new DecimalFormatSymbols(Locale.getDefault())
                .getDecimalSeparator();

        connectingButton.setOnClickListener(this);

        ColorStateList colors = ContextUtils.getThemeColorStateList(panelLayout.getContext(),
                android.R.attr.textColorSecondary);
        Drawable panelDrawable = ContextCompat.getDrawable(this, R.drawable.ic_swap_vert);
        assert colors != null;
        // mutate keeps the color filter from reaching other users of the same drawable resource.
        panelDrawable.mutate();
        panelDrawable.setColorFilter(colors.getDefaultColor(), PorterDuff.Mode.MULTIPLY);
        panelIcon.setImageDrawable(panelDrawable);

        colors = ContextUtils.getThemeColorStateList(resultLayout.getContext(),
                android.R.attr.textColorSecondary);
        Drawable resultDrawable = ContextCompat.getDrawable(this, R.drawable.result_speed);
        assert colors != null;
        resultDrawable.mutate();
        resultDrawable.setColorFilter(colors.getDefaultColor(), PorterDuff.Mode.MULTIPLY);
        resultIconView.setImageDrawable(resultDrawable);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getBooleanExtra("from_notification", false)) {
                trackEvent("notification_connected", "click", "speed_test");
            }
        }

        colors = ContextUtils.getThemeColorStateList(progressView.getContext(),
                android.R.attr.textColorPrimary);
        assert colors != null;
        int foregroundColor = ColorUtils.withAlpha(colors.getDefaultColor(), 0xff);
        // The background takes the primary text color's disabled-state color, or 0 if there is
        // none; the minus sign selects state_enabled being false.
        progressView.setBackgroundColor(colors.getColorForState(new int[]{-android.R.attr.state_enabled}, 0));
        progressView.setForegroundColor(foregroundColor);

        // Runs the enter animation; the ad listener may post it again.
        updateProfileTip();

        // Only one test may be active, so a test left by another instance is stopped first.
        if (setupDrawer()) {
            activeTest.stopTest();
        }
        // The banner is shown only when the remote config flag speed_test_ad_show is true.
        if (FirebaseRemoteConfig.getInstance()
                .getBoolean("speed_test_ad_show")) {
            AdView fbAdView = new AdView(this,
                    "YOUR_FACEBOOK_PLACEMENT_ID",
                    ContextUtils.isTablet(this) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
            fbAdView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    Object[] errorArgs = new Object[2];
                    errorArgs[0] = error.getErrorCode();
                    errorArgs[1] = error.getErrorMessage();

                    // Unless the test has finished, the enter animation is posted again once the
                    // banner loads or fails.
                    if (!SpeedTestActivity.this.finished) {
                        updateProfileTip();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (!SpeedTestActivity.this.finished) {
                        updateProfileTip();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });

            FrameLayout adView = (FrameLayout) findViewById(R.id.speedtest_ad);
            adView.addView(fbAdView);
            // load the ad
            fbAdView.loadAd();
        }
    }

    @Override
    protected void onPause() {
        // pausedAt lets the still-running poll task stop the test if the pause lasts over 30
        // seconds.
        pausedAt = System.currentTimeMillis();
        ConnectionManager.getInstance(this).unregister(this);
        progressView.setKeepScreenOn(false);
        // With no active test, the timer is cancelled now; an active test keeps running in the
        // background.
        if (!setupDrawer())
            stopTest();
        // A GONE connecting icon means the test panel was shown, so leaving before the result
        // counts as interrupted.
        if (connectingIcon.getVisibility() == View.GONE && !finished) {
            trackEvent("speed_test", "interrupted", null);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A network other than the one captured in onStart closes the screen. Otherwise connection
        // events are watched again until onPause.
        if (!matchesNetwork(ConnectionManager.getInstance(SpeedTestActivity.this).getCurrentEvent())) {
            Toast.makeText(this, R.string.speed_test_offline, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            pausedAt = 0;
            ConnectionManager.getInstance(SpeedTestActivity.this).register(SpeedTestActivity.this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The BSSID has to be captured before resetUserState, which checks the current connection
        // against it.
        lastNetworkId = ConnectionManager.getInstance(this).getBssid();
        resetUserState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (connectingAnimation != null) {
                connectingAnimation.start();
            }
        }
    }

    @Override
    public void onClick(View button) {
        resetUserState();
    }
}
