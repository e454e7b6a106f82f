/*
 * Shows a web page in a WebView and, in captive-portal mode, drives a Wi-Fi login flow. onCreate
 * reads either a VIEW link host or extras for the title, URL and mode. In captive-portal mode it
 * binds the process to a Wi-Fi network, loads the probe address and posts a CaptivePortalCheckTask
 * on handler2. The check reports through onResult: it finishes on open internet, re-posts itself
 * after eight seconds while the portal persists, and otherwise passes the network to handleResult.
 * handleResult, also reached when the page navigates to the probe address, broadcasts, opens
 * ResultActivity and closes this screen.
 */
package me.dorrera.androidApp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.connect.ConnectionManager;
import me.dorrera.androidApp.connect.ConnectivityThread;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.connection.util.ConnectionResult2;
import me.dorrera.util.ContextUtils;
import timber.log.Timber;

public class BrowserActivity
    extends NavigationDrawerActivity
    implements SwipeRefreshLayout.OnRefreshListener, ConnectivityThread.Callback {

    /**
     * Delay between captive-portal checks while the portal is still present.
     */
    private static final long timeoutMillis = TimeUnit.SECONDS.toMillis(8);
    private SwipeRefreshLayout swipeRefresh;
    private WebView webView;
    private String url;
    private boolean cptvMode;

    /**
     * netId of the bound Wi-Fi network, or -1 when none was parsed. handleResult sends its
     * broadcast only when this is 0 or more.
     */
    private int wifiNetId = -1;

    /**
     * Created only in captive-portal mode; timeoutRunnable is the check task posted on it.
     */
    private Handler handler2;
    private Runnable timeoutRunnable;

    /**
     * Before API 23 the static process-default call is used, and from 23 on the instance method.
     * Passing a null network clears the binding.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void bindToWifiNetwork(ConnectivityManager cm, Network net) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ConnectivityManager.setProcessDefaultNetwork(net);
        } else {
            if (cm == null) {
                cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            cm.bindProcessToNetwork(net);
        }
    }

    /**
     * Acts only on a result that has both an SSID and a BSSID. Other results are ignored, so the
     * flow keeps waiting for the next check.
     */
    private void handleResult(NetworkItem item) {
        if (item != null && item.bssid != null && item.ssid != null) {
            // final result
            handler2.removeCallbacks(timeoutRunnable);

            // send cptv broadcast
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    this.wifiNetId >= 0) {
                // The extras carry the netId as a string and a result of "1".
                Intent broadcast = new Intent("android.net.netmon.captive_portal_logged_in");
                broadcast.putExtra(Intent.EXTRA_TEXT, String.valueOf(this.wifiNetId)); // netId
                broadcast.putExtra("result", "1");
                sendBroadcast(broadcast);
            }

            // start result activity
            Intent main = new Intent(this, ResultActivity.class);
            main.putExtra("result_ssid", item.ssid);
            main.putExtra("result_bssid", item.bssid);
            // The enum ordinal is passed instead of the item itself, so ResultActivity receives
            // only plain extras.
            main.putExtra("result_security", item.security.securityType.ordinal()); // just a reference, item is not inside bundle
            this.finish();
            this.startActivity(main);

            // complete
            ConnectionManager.refresh();
            Toast.makeText(getApplicationContext(), R.string.login_success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing below API 21. Binding picks the first network of Wi-Fi type in the order
     * getAllNetworks returns, and unbinding passes null to clear the binding.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setWifiBinding(boolean bind) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (bind) {
                // bind to best wifi
                ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                Network[] allNetworks = cm.getAllNetworks();
                if (allNetworks != null) {
                    for (Network net : allNetworks) {
                        NetworkInfo netInfo = cm.getNetworkInfo(net);
                        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            this.bindToWifiNetwork(cm, net);

                            // extract netId
                            this.wifiNetId = -1;
                            try {
                                // The netId is read by parsing the network's string form as an
                                // integer. If that fails, the error is logged and wifiNetId stays
                                // -1.
                                this.wifiNetId = Integer.parseInt(net.toString());
                            } catch (NumberFormatException e) {
                                Timber.e(e, "unable to parse netId from %s", net);
                            }
                            break;
                        }
                    }
                }
            } else {
                // unbind
                this.bindToWifiNetwork(null, null);
            }
        }
    }

    @Override
    protected final boolean allowsOnboarding() {
        return false;
    }

    @Override
    public final void onRefresh() {
        webView.reload();
    }

    /**
     * The request code here is the one onActivityResult matches to detect a finished login.
     */
    @Override
    protected final void startLogin() {
        startActivityForResult(
                new Intent(this, LoginActivity.class).putExtra("login_dorrera", true),
                22644
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login in captive-portal mode, the check runs at once instead of
        // waiting for the delayed retry.
        if (requestCode == 22644 && resultCode == Activity.RESULT_OK) {
            // login called
            if (handler2 != null && me.dorrera.connection.ConnectionManager.getInstance(this).isCaptivePortal()) {
                // networks as cptv, check cptv now
                handler2.post(timeoutRunnable);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The WebView goes back only when exactly one page lies behind the current one. With no
        // history, or with two or more pages behind, back leaves the activity.
        if (webView.canGoBack() && !webView.canGoBackOrForward(-2)) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Set to null when a check reports a captive portal.
     */
    ConnectivityThread connectionManager;
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setting-up analytics
        this.trackScreen("browser");

        // setting up view
        setContentView(R.layout.activity_browser);
        setupToolbar();
        setBurgerState(MaterialMenuDrawable.IconState.ARROW, false);

        // disabling animations
        overridePendingTransition(0, 0);

        // getting views
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.browser_refresh);
        webView = (WebView)findViewById(R.id.main_content);

        // getting intent parameters
        Intent intent = getIntent();
        String title;
        // Without an intent, setTitle is never called, no WebView settings or clients are
        // installed, and no URL is loaded.
        if (intent != null) {
            title = getString(R.string.app_name);
            // A VIEW link with host "terms" or "privacy" maps to a fixed page. Any other host
            // leaves url null, so nothing is loaded.
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
                // special links handling
                if ("terms".equals(intent.getData().getHost())) {
                    title = getString(R.string.login_terms_conditions);
                    this.url = "http://legal.example/en/eula/app";
                    trackEvent("onboarding", "click", "terms");
                } else if ("privacy".equals(intent.getData().getHost())) {
                    title = getString(R.string.login_privacy_policy);
                    this.url = "http://legal.example/en/privacy/";
                    trackEvent("onboarding", "click", "privacy");
                }
            } else {
                // coming from nav drawer
                title = intent.hasExtra("browser_title") ? intent.getStringExtra("browser_title") : getString(R.string.app_name);
                // The URL and mode come from extras; a missing browser_cptv_mode means normal
                // browsing.
                this.url = intent.getStringExtra("browser_url");
                this.cptvMode = intent.getBooleanExtra("browser_cptv_mode", false);
            }

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Together with ChromeClient refusing onCreateWindow, this keeps every navigation
            // inside this one WebView.
            webSettings.setSupportMultipleWindows(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setDefaultFixedFontSize(8);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webSettings.setDisplayZoomControls(false);

            webView.setWebChromeClient(new ChromeClient());
            webView.setWebViewClient(new PageClient());

            setTitle(title);
        }

        swipeRefresh.setColorSchemeColors(ContextUtils.getThemeColor(this, R.attr.colorAccent));
        swipeRefresh.setOnRefreshListener(this);
        // Outside captive-portal mode, pull-to-refresh is disabled and a null URL leaves the page
        // blank.
        if (this.cptvMode) {
            // bind to best wifi
            this.setWifiBinding(true);

            // clearing, enabling session cookies and load address
            if (savedInstanceState == null) {
                // Only a fresh start clears the cache and loads the probe address. After a
                // recreation, the saved WebView state is restored in onRestoreInstanceState
                // instead.
                CookieManager.getInstance().setAcceptCookie(true);
                webView.clearCache(true);
                webView.loadUrl("http://ping.example/v2/");
            }

            // setting up timeout
            handler2 = new Handler();
            // The first check is posted to run at once; later ones are scheduled by onResult.
            handler2.post(timeoutRunnable = new CaptivePortalCheckTask(this));
        } else {
            // disabling refresh
            swipeRefresh.setEnabled(false);

            // showing page
            if (this.url != null) {
                webView.loadUrl(this.url);
            }
        }
    }

    private final class ChromeClient extends WebChromeClient {
        @Override
        public final boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            return false;
        }
    }

    private final class PageClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            (new Object[1])[0] = url;
            // Navigating to the probe address counts as a completed login, so the currently
            // connected network is passed to handleResult. Returning false lets the WebView load
            // every URL itself.
            if ("http://ping.example/v2/".equals(url)) {
                // connected!
                handleResult(NetworkItem.create(BrowserActivity.this, me.dorrera.connection.ConnectionManager.getInstance(BrowserActivity.this).getConnectionInfo()));
            }

            return false;
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The refresh spinner doubles as a page-loading indicator, started on each page start
            // and stopped on each finish.
            if (!swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(true);
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Pausing clears the Wi-Fi binding and restarts the app-wide connection checks; onResume
     * reverses both.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // remove wifi binding
        this.setWifiBinding(false);
        // check connection
        ConnectionManager.start(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // bind to best wifi
        this.setWifiBinding(true);
        // While this screen is visible, connection checks are stopped and the current SSID is
        // reported to ConnectionManager.
        ConnectionManager.stop();
        ConnectionManager.onSsidChanged(me.dorrera.connection.ConnectionManager.getInstance(BrowserActivity.this).getCurrentSsid());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public final void onResult(NetworkItem item, ConnectionResult2 result, boolean preempted) {
        (new Object[1])[0] = result;
        // Preempted results are ignored entirely and schedule no further check.
        if (!preempted) {
            if (result.internetAvailable) {
                // internet connection?! fantastic
                handler2.removeCallbacks(timeoutRunnable);
                finish();
            } else {
                if (result.captivePortal) {
                    // cptv! checking again later
                    connectionManager = null;
                    // A portal that is still present re-runs the check after timeoutMillis, which
                    // is 8000 ms.
                    handler2.postDelayed(timeoutRunnable, timeoutMillis);
                } else {
                    // everything ok
                    handleResult(item);
                }
            }
        }
    }
}
