/*
 * Keeps one process-wide manager that listens to Wi-Fi scan and connection updates, ranks the
 * scanned networks and drives connection attempts and connectivity checks. Each update reaches
 * selectNetwork through onUpdate; selectNetwork filters candidates through a chain of rules,
 * rescales their level with scorers, picks the best one and then either starts a NetworkTester
 * against it or runs a ConnectivityThread over the current connection. Results come back through
 * onNetworkChanged, the test onResult, and the route handler callbacks onSuccess and showMessage,
 * which end in onNetworkOnline or onNetworkFailed to record history, update notifications and
 * refresh the connection. The fields pendingTest, activeTest and captivePortalHandler each mark
 * one stage in progress, and selectNetwork starts nothing while any of them is set. The static
 * entry points synchronize on LOCK and do nothing until start has created the instance.
 */
package me.dorrera.androidApp.connect;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.SupplicantState;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.OfflineCitiesActivity;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.rules.CaptiveNetworkRule;
import me.dorrera.androidApp.rules.EmptySsidRule;
import me.dorrera.androidApp.rules.FlaggedNetworkRule;
import me.dorrera.androidApp.rules.GreyTestedRule;
import me.dorrera.androidApp.rules.NoPasswordClosedRule;
import me.dorrera.androidApp.rules.PasswordNoPositionRule;
import me.dorrera.androidApp.rules.RecentFailureRule;
import me.dorrera.androidApp.rules.RecentlyDisconnectedRule;
import me.dorrera.androidApp.rules.UnhandledClosedRule;
import me.dorrera.androidApp.scoring.BoostScorer;
import me.dorrera.androidApp.scoring.CooldownScorer;
import me.dorrera.androidApp.scoring.HistoryScorer;
import me.dorrera.androidApp.scoring.OpenConnectionScorer;
import me.dorrera.androidApp.scoring.RecentSsidScorer;
import me.dorrera.androidApp.scoring.SavedNetworkScorer;
import me.dorrera.androidApp.network.status.NetworkCache;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.NetworkListener;
import me.dorrera.androidApp.network.status.NetworkStatus2;
import me.dorrera.androidApp.network.status.SecurityState;
import me.dorrera.androidApp.data.NetworkHistory;
import me.dorrera.androidApp.data.NotificationsVenueHistory;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiMyNotificationGet;
import me.dorrera.androidApp.requests.data.MyNotification;
import me.dorrera.androidApp.requests.data.MyNotificationShowed;
import me.dorrera.androidApp.requests.data.WimapCaptive;
import me.dorrera.androidApp.router.RequestRouter;
import me.dorrera.androidApp.router.RouteHandler;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.androidApp.system.NotificationHelper;
import me.dorrera.androidApp.system.ScheduledNotificationDismissedService;
import me.dorrera.androidApp.system.SharedNetworksManager;
import me.dorrera.androidApp.util.NetworkStatusCache;
import me.dorrera.androidApp.util.WifiUpdateManager;
import me.dorrera.connection.model.ConnectionEvent;
import me.dorrera.connection.util.ConnectionResult2;
import me.dorrera.connection.util.FreeNetworks;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.settings.SdkSettings;
import me.dorrera.util.AppContexts;
import me.dorrera.wifi.ConnectionStatus;
import timber.log.Timber;

/**
 * Subscribes for network information updates and processes them according to given criteria.
 * When a candidate which is implicated for connection meets those criteria, it will be used
 * in attempt to establish a connection.
 */
public final class ConnectionManager implements ApiResultCallback, RouteHandler.RouteListener, NetworkListener,
      ConnectivityThread.Callback, WifiUpdateManager.UpdateListener {

   /**
    * Single instance, created by start and read by every static entry point under LOCK. It stays
    * non-null after stop, which only detaches it from updates and clears its work in progress.
    */
   private static ConnectionManager instance;
   /** Delay before a scan is started while moving without a connection. */
   private static final long RESCAN_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(3);
   /** Minimum time in nanoseconds between two connectivity tests. */
   private static final long CAPTIVE_CHECK_INTERVAL_NANOS = TimeUnit.MINUTES.toNanos(2);
   /** Timeout for the connectivity test. */
   private static final long CAPTIVE_SCAN_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(20);
   /** Time in nanoseconds after a supplicant state change before a possibly unknown connection may be replaced. */
   private static final long RETRY_INTERVAL_NANOS = TimeUnit.MINUTES.toNanos(10);
   /** Delay before {@link #rescanRunnable} runs. */
   private static final long NOTIFICATION_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(1);

   /**
    * Monitor guarding instance and the static entry points; the listener callbacks do not take it
    * themselves.
    */
   private static final Object LOCK = new Object();

   /**
    * Mirrors the autoconnect preference. When false, selectNetwork still filters and ranks
    * candidates and may run connectivity tests, but it never creates a NetworkTester, and
    * onNetworkFailed skips forgetting the failed network.
    */
   private boolean autoConnectEnabled;

   /** Connection attempt to the selected network, in progress. */
   private NetworkTester pendingTest;

   /** Connectivity test in progress. */
   private ConnectivityThread activeTest;

   /**
    * Route handler carrying out a captive portal login. It is set in the test result when a
    * logged-in handler exists for the redirect url, and cleared by showMessage, onSuccess or stop;
    * while it is set, selectNetwork starts nothing.
    */
   private RouteHandler captivePortalHandler;

   /** Ssid of the current connection, without quotes. */
   private String currentSsid;

   /** Most recent notification request in progress, used to assign notification when result is received. */
   private RequestToken notificationRequest;
   /**
    * Network whose venue notification request is outstanding; onResult builds the venue
    * notification for this network once the reply arrives.
    */
   private NetworkItem pendingNetwork;

   /**
    * Context taken through AppContexts.getApplication in the constructor; it is package-private,
    * so other classes of this package can read it as well.
    */
   final Context context;
   /**
    * Rules applied in the order they are added in the constructor. Its filter result is the
    * candidate list that selectNetwork scores and ranks; an empty result means no candidate is
    * ranked and only the connectivity test may run.
    */
   private final FilterChain connectionChecks;

   /**
    * The rule and the scorer objects held in fields are the same objects added to the chains, kept
    * aside so updateCurrentNetwork can write the current ssid and times into them.
    */
   private RecentFailureRule connectionCheck;
   private CaptiveNetworkRule connectionCheckState;

   /**
    * Scorers whose results are summed per candidate, in the order they are added, to rescale its
    * level into displayLevel.
    */
   private final ScorerRegistry scanChecks;
   private RecentSsidScorer scanCheck;
   private CooldownScorer scanCheckState;

   /** Handler on the main looper. */
   private final Handler handler;

   /**
    * Posted one minute after the connection is lost, after a failed notification request, or after
    * an online result that makes no notification request.
    */
   private final Runnable rescanRunnable;
   /** Time in nanoseconds when the supplicant state was last seen not completed. */
   private long lastScanNanos;
   /** Time in nanoseconds of the last connectivity test. */
   private long lastTestNanos;
   /** Time in nanoseconds of the last update of the current ssid. */
   private long lastSignalNanos;

   /**
    * Posted RESCAN_DELAY_MILLIS after a scan seen while moving without a connection and with
    * autoconnect on. Each later scan either pushes it back or removes it, so it runs only after
    * three minutes with no further scan.
    */
   private Runnable scanRunnable;

   // ------------------------------------------------------------------ Method definitions

   private ConnectionManager(Context context) {
      this.context = AppContexts.getApplication(context);
      // Rules and scorers are built once here and kept for the life of the instance; their order
      // decides the order in which they are applied.
      connectionChecks = new FilterChain();
      connectionChecks.addFilter(new EmptySsidRule());
      connectionChecks.addFilter(new UnhandledClosedRule());
      connectionChecks.addFilter(new PasswordNoPositionRule(context));
      connectionChecks.addFilter(new NoPasswordClosedRule());
      connectionCheck = new RecentFailureRule(context);
      connectionChecks.addFilter(connectionCheck);
      connectionChecks.addFilter(new FlaggedNetworkRule());
      connectionChecks.addFilter(new RecentlyDisconnectedRule(context));
      connectionCheckState = new CaptiveNetworkRule(context);
      connectionChecks.addFilter(connectionCheckState);
      connectionChecks.addFilter(new GreyTestedRule(context));

      scanChecks = new ScorerRegistry();
      scanCheck = new RecentSsidScorer();
      scanChecks.addScorer(scanCheck);
      scanCheckState = new CooldownScorer();
      scanChecks.addScorer(scanCheckState);
      scanChecks.addScorer(new SavedNetworkScorer());
      scanChecks.addScorer(new BoostScorer());
      scanChecks.addScorer(new OpenConnectionScorer());
      scanChecks.addScorer(new HistoryScorer(context));

      // Bound to the main looper, so tasks posted here run on the main thread whatever thread
      // posts them.
      handler = new Handler(this.context.getMainLooper());
      rescanRunnable = new ShutdownTask(this);
      // Long.MIN_VALUE marks never; a sum such as lastTestNanos + CAPTIVE_CHECK_INTERVAL_NANOS
      // then stays far below any current reading, so the first interval checks pass at once.
      lastScanNanos = Long.MIN_VALUE;
      lastTestNanos = Long.MIN_VALUE;
      lastSignalNanos = Long.MIN_VALUE;

      scanRunnable = new StartScanTask(this);
   }

   /** Triggers testing even if recent. */
   public static void refresh() {
      synchronized (LOCK) {
         if (instance != null) {
            // spoil the recent test rule to ensure re-testing
            instance.lastTestNanos = Long.MIN_VALUE;
            // Reuses the lists WifiUpdateManager already holds instead of waiting for a new scan;
            // without a scan list nothing is selected.
            WifiUpdateManager sm = WifiUpdateManager.getInstance(instance.context);
            List<NetworkItem> networks = sm.getNetworks();
            if (networks != null) {
               // With lastTestNanos reset above, selectNetwork can start a connection attempt or a
               // connectivity test right away.
               instance.selectNetwork(sm.getConnection(), networks);
            }
         }
      }
   }

   /** Starts checking network conditions and managing connection process. */
   public static void start(Context context) {
      // A null context is rejected before the lock is taken or the instance created.
      if (context == null) {
         throw new NullPointerException();
      }
      synchronized (LOCK) {
         // Repeated calls reuse the existing instance and only reread the preference, reset the
         // test time and register the listener again.
         if (instance == null) {
            instance = new ConnectionManager(context);
         }
         // Autoconnect counts as on when the preference has never been written.
         instance.setAutoConnectEnabled(
             PreferenceManager.getDefaultSharedPreferences(instance.context).getBoolean("pref_connection_autoconnect", true));
         // Resetting the test time lets the first update after start run a connectivity test
         // without waiting out the two-minute spacing.
         instance.lastTestNanos = Long.MIN_VALUE;
         WifiUpdateManager.getInstance(instance.context).addListener(instance);
      }
   }

   /** Records a change of the current ssid. */
   public static void onSsidChanged(String ssid) {
      synchronized (LOCK) {
         if (instance != null) {
            // Stamped with System.nanoTime, the clock used by every interval in this class.
            instance.updateCurrentNetwork(ssid, System.nanoTime());
         }
      }
   }

   /**
    * Copies the stripped ssid and the given time into the rules and scorers kept as fields, so the
    * next filtering and scoring see the current network. stop passes null and Long.MIN_VALUE to
    * clear them, and onUpdate passes a time ten minutes earlier to age them.
    */
   private void updateCurrentNetwork(String resolvedSsid, long scanNanos) {
      currentSsid = NetworkUtils.stripQuotes(resolvedSsid);
      lastSignalNanos = scanNanos;
      connectionCheck.lastFailedSsid = currentSsid;
      connectionCheck.lastCheckNanos = scanNanos;
      connectionCheckState.lastSsid = currentSsid;
      scanCheck.lastSsid = currentSsid;
      scanCheck.lastSeenNanos = scanNanos;
      scanCheckState.lastAttemptNanos = scanNanos;
   }

   /**
    * Retrieve results, connect according to ranking or any requirements met.
    */
   @SuppressWarnings("ConstantConditions")
   private void selectNetwork(ConnectionEvent connection, List<NetworkItem> networks) {
      // Any known supplicant state other than COMPLETED stamps lastScanNanos, even when the method
      // returns early below; the retry check further down compares against this stamp.
      SupplicantState supplicantState = me.dorrera.connection.ConnectionManager.getInstance(context).getSupplicantState();
      if (supplicantState != null && supplicantState != SupplicantState.COMPLETED) {
         lastScanNanos = System.nanoTime();
      }
      // Only one stage runs at a time: a pending attempt, a running connectivity test or a portal
      // login each stops selection here.
      if (pendingTest != null) {
         return;
      }
      if (activeTest != null) {
         return;
      }
      if (captivePortalHandler != null) {
         return;
      }
      // onUpdate passes a null connection while Wi-Fi is disabled, so nothing is selected then.
      if (networks == null) {
         return;
      }
      if (connection == null) {
         return;
      }
      // a connection that is still being set up is left alone, unless it is associated without a bssid
      if ((connection.connecting || connection.authenticating)
            && !(connection.associated && !connection.disconnected && "00:00:00:00:00:00".equals(connection.bssid))) {
         return;
      }
      // A connected network with a bssid that NetworkCache does not know for its ssid and security
      // may be one joined outside this manager. It is replaced only once RETRY_INTERVAL_NANOS has
      // passed since the supplicant was last seen not completed.
      boolean maybeUnknown = (connection.connected && connection.bssid != null && !NetworkCache.isKnown(context, connection.ssid, connection.security.securityType));
      // Shared network data is refreshed in the background whenever the connection is associated,
      // before any candidate is considered.
      if (connection.associated) {
         SharedNetworksManager.getInstance(context).refreshInBackground(false);
      }

      try {
         // Works on a copy so the event object the caller passed is left unchanged; if cloning
         // fails, the original is used and the error logged.
         connection = (ConnectionEvent) connection.clone();
      } catch (CloneNotSupportedException e) {
         Timber.e(e, "clone not supported: this should not happen");
      }

      // filter...
      List<NetworkItem> filtered = connectionChecks.filter(networks);
      // Only candidates that passed every filtering step are scored; with an empty list the
      // scoring and ranking below do nothing.
      if (!filtered.isEmpty()) {
         // ...and compute
         ScorerRegistry registry = scanChecks;
         for (NetworkItem candidate : filtered) {
            // The candidate's own signal level is the base that the summed scores scale.
            int baseLevel = candidate.level;
            int bonus = 0;
            for (Scorer scorer : registry.scorers) {
               bonus = scorer.score(candidate) + bonus;
            }
            // Each scorer's result is a percentage of the candidate's own level, and the sum is
            // written into candidate.displayLevel, which ranks the candidates; level stays the
            // signal's. For example, base 60 with scores totalling 20 gives ceil(20 * 0.6 + 60) =
            // 72, and a total of -50 gives 30.
            candidate.displayLevel = (int) Math.ceil(bonus * (baseLevel / 100.0F) + baseLevel);
         }
      }

      // find best...
      NetworkItem ranked = null;
      NetworkItem connected = null;
      // Starts at Integer.MIN_VALUE so the first candidate always takes the lead; on equal
      // displayLevel the earlier candidate in the filtered list is kept.
      int level = Integer.MIN_VALUE;
      // levelRaw is the connection's displayLevel and connectionLevel its signal level; both feed
      // the keep-the-current-connection checks below.
      int levelRaw = connection == null ? Integer.MIN_VALUE : connection.displayLevel;
      int connectionLevel = connection == null ? Integer.MIN_VALUE : connection.level;
      int frequency = connection == null ? Integer.MIN_VALUE : connection.frequency;
      for (NetworkItem p : filtered) {
         // The candidate sharing the connection's bssid is remembered so the favorite check can
         // compare against it.
         if (connection != null && p.bssid != null && p.bssid.equals(connection.bssid)) {
            connected = p;
         }
         if (p.displayLevel > level) {
            ranked = p;
            level = p.displayLevel;
         }
      }
      // The branches are checked in order and the first that matches decides: the first two keep
      // ranked, and the remaining ones set it to null so the current connection stays.
      if (connection != null && ranked != null) {
         if (ranked.bssid.equals(connection.bssid)) {
            // already connected to the best candidate
         } else if (ranked.favorite && (connected == null || !connected.favorite)) {
            // if connection is not favorite, always choose favorites
         } else if (frequency > -72) {
            ranked = null;
         } else if (ranked.level > connectionLevel - 10 && ranked.level < levelRaw + 10) {
            // Example: with connectionLevel 50 and levelRaw 55, a ranked level of 52 lies between
            // 40 and 65, so the connection is kept; a ranked level of 70 is above 65 and falls
            // through to the later checks.
            ranked = null;
         } else if (ranked.level < 25) {
            ranked = null;
         } else if (!ranked.connected && connectionLevel > level + 25) {
            // Here level is the best displayLevel, so an unconnected best candidate loses when the
            // connection's own level exceeds it by more than 25, for example 90 against a best of
            // 60.
            ranked = null;
         }
      }

      if (ranked != null) {
         NetworkItem selected = ranked;
         // A negative network id means the network is not in the system's saved configurations,
         // so connecting adds it: it is joined automatically. A network already connected under
         // its name is left as it is.
         selected.autoJoin = selected.networkId < 0;
         // An attempt is made only with autoconnect on and only for a candidate not already
         // connected.
         if (autoConnectEnabled && !selected.connected) {
            // For a free network without a logged-in user the login notification is shown, and the
            // attempt still goes ahead.
            if (FreeNetworks.isFreeNetwork(selected)) {
               if (!DorreraUser.isLoggedIn(context)) {
                  NotificationHelper.getInstance(context).showLoginNotification();
               }
            }
            // Example: if the supplicant was last seen not completed four minutes ago, a possibly
            // unknown connection is kept for six more minutes; resetScanTimestamp lifts the wait.
            if (!maybeUnknown || System.nanoTime() > lastScanNanos + RETRY_INTERVAL_NANOS) {
               // pendingTest is set before test is called; results come back through
               // onNetworkChanged, which clears it after any status.
               pendingTest = new NetworkTester(context);
               pendingTest.test(selected, this, false);
            }
         }
      }
      // Without a new attempt the current connection is tested instead; startConnectivityTest
      // skips when a test ran within two minutes or nothing is connected.
      if (pendingTest == null) {
         startConnectivityTest(NetworkItem.create(context, connection));
      }
   }

   /** Sets whether auto connect is on or off. */
   public static void setAutoConnect(boolean enabled) {
      // Does nothing before start, and the value is not written to the preference, which start
      // rereads on every call.
      synchronized (LOCK) {
         if (instance != null) {
            instance.setAutoConnectEnabled(enabled);
         }
      }
   }

   /** Resets the time the supplicant state was last seen not completed. */
   public static void resetScanTimestamp() {
      synchronized (LOCK) {
         if (instance != null) {
            // With the stamp cleared, the next selectNetwork that sees a completed supplicant may
            // replace a possibly unknown connection without waiting RETRY_INTERVAL_NANOS.
            instance.lastScanNanos = Long.MIN_VALUE;
         }
      }
   }

   // ------------------------------------------------------------------ Connection core definitions

   /**
    * Starts a {@link ConnectivityThread} if not performed recently.
    *
    * @param network to perform test over.
    */
   private void startConnectivityTest(NetworkItem network) {
      // A null network is logged with a stack trace and otherwise ignored.
      if (network == null) {
         Timber.e(new NullPointerException("network is null?"), "network is null?");
         return;
      }

      // Example: a test started at t blocks further tests until t plus two minutes; refresh,
      // start, onNetworkChanged and onUpdate reset lastTestNanos to bypass this spacing.
      long current = System.nanoTime();
      // skip when tested recently
      if (current < lastTestNanos + CAPTIVE_CHECK_INTERVAL_NANOS) {
         return;
      }

      // test only when connected
      if (!me.dorrera.connection.ConnectionManager.getInstance(context).isConnected()) {
         return;
      }

      // Stamped before the thread starts, so updates arriving while it runs are refused both here
      // and by the activeTest check in selectNetwork.
      lastTestNanos = System.nanoTime();
      activeTest = new ConnectivityThread(context, this, network);
      // The thread reports through onResult(NetworkItem, ConnectionResult2, boolean), which
      // handles the outcome and then clears activeTest.
      activeTest.timeoutMillis = CAPTIVE_SCAN_TIMEOUT_MILLIS;
      activeTest.start();
   }

   private void setAutoConnectEnabled(boolean enabled) {
      autoConnectEnabled = enabled;
   }

   /**
    * Stops all connectivity activities and network information listeners.
    */
   public static void stop() {
      synchronized (LOCK) {
         // Each field is cleared before its task is cancelled. Results that arrive afterwards are
         // dropped, because onNetworkChanged and onResult act only while their field is
         // non-null.
         if (instance != null) {
            // Removing the listener first keeps new updates from reaching selectNetwork while the
            // rest is torn down.
            WifiUpdateManager.getInstance(instance.context).removeListener(instance);
            NetworkTester test = instance.pendingTest;
            instance.pendingTest = null;
            if (test != null) {
               test.cancel();
            }
            ConnectivityThread thread = instance.activeTest;
            instance.activeTest = null;
            if (thread != null) {
               thread.cancel();
            }
            instance.captivePortalHandler = null;
            // Clears the ssid and times held by the rules and scorers, as if no network had been
            // seen.
            instance.updateCurrentNetwork(null, Long.MIN_VALUE);
            // The persistent, rating and offline notifications are removed together with the work
            // in progress.
            NotificationHelper.getInstance(instance.context).clearNotification(NotificationHelper.NotificationType.PERSISTENT);
            NotificationHelper.getInstance(instance.context).cancelRating();
            NotificationHelper.getInstance(instance.context).cancelOffline();
         }
      }
   }

   // ------------------------------------------------------------------ Result core definitions

   private void onNetworkOnline(NetworkItem network) {
      // Open networks are handed to SdkSettings with their ssid, bssid, frequency and network id.
      if (network.security.securityType == SecurityType.OPEN) {
         SdkSettings
               .connectToNetwork(context, network.ssid, network.bssid, network.frequency, network.networkId);
      }

      // A secured network whose bssid SharedNetworksManager greylists is marked remembered, which
      // makes it count as valid for MetricsCollector below.
      if (network.security.securityType != SecurityType.OPEN && SharedNetworksManager.getInstance(context).isGreylisted(network.bssid)) {
         network.remembered = true;
      }

      // The offline schedule is kept in the default preferences of the application context,
      // which this manager holds too.
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      // The offline schedule reminder shows only when a schedule location was stored and its
      // notification has not been dismissed.
      boolean scheduleActive = !preferences.getBoolean("offline_scheduled_notification_dismissed", false)
            && preferences.contains("offline_scheduled_lat");
      if (scheduleActive) {
         NotificationHelper helper = NotificationHelper.getInstance(context);
         boolean ringtone = helper.preferences.getBoolean("pref_notification_ringtone", true);
         boolean vibrate = helper.preferences.getBoolean("pref_notification_vibrate", true);
         NotificationCompat.Builder builder = new NotificationCompat.Builder(helper.context);
         Intent intent = new Intent(helper.context, OfflineCitiesActivity.class);
         intent.putExtra("from_notification", true);
         // FLAG_UPDATE_CURRENT lets a pending intent that already exists take this intent's
         // extras.
         PendingIntent contentIntent = PendingIntent.getActivity(helper.context, 0, intent,
               PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
         // Swiping the notification away starts ScheduledNotificationDismissedService with the
         // DISMISS_SCHEDULE action.
         Intent dismissIntent = new Intent(helper.context, ScheduledNotificationDismissedService.class);
         dismissIntent.setAction("me.dorrera.androidApp.DISMISS_SCHEDULE");
         PendingIntent dismissPendingIntent = PendingIntent.getService(helper.context, 0, dismissIntent, PendingIntent.FLAG_IMMUTABLE);
         String title = helper.context.getString(R.string.notification_schedule_title);
         String message = helper.context.getString(R.string.notification_schedule_message);
         NotificationCompat.Builder titled = builder.setTicker(title).setContentTitle(title).setContentText(message).setSmallIcon(R.drawable.ic_cloud);
         titled.setColor(ContextCompat.getColor(helper.context, R.color.dorrera_orange));
         NotificationCompat.Builder configured = titled.setAutoCancel(true).setOnlyAlertOnce(true).setDeleteIntent(dismissPendingIntent);
         configured.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
         configured.setContentIntent(contentIntent);
         configured.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
         // The Notification default flags are 1 for sound and 2 for vibration, so 3 asks for both;
         // when both preferences are off no defaults are set.
         if (ringtone && vibrate) {
            builder.setDefaults(3);
         } else if (ringtone) {
            builder.setDefaults(1);
         } else if (vibrate) {
            builder.setDefaults(2);
         }
         helper.notificationManager.notify(523698, builder.build());
      }

      NetworkHistory.record(context, network, NetworkHistory.Outcome.SUCCESS);

      // The network counts as valid when its security state is open or it was marked remembered
      // above.
      MetricsCollector.setValidNetwork(context, network.getSecurityState() == SecurityState.OPEN || network.remembered);

      // The offline, rating and reminder notifications give way to the connected Wi-Fi
      // notification.
      NotificationHelper.getInstance(context).cancelRating();
      NotificationHelper.getInstance(context).cancelOffline();
      NotificationHelper.getInstance(context).cancelReminder();
      NotificationHelper.getInstance(context).showWifiNotification(network);
      // Free networks and networks whose hash holds a recognised portal url request a venue
      // notification, answered in onResult; all others schedule rescanRunnable instead.
      if (FreeNetworks.isFreeNetwork(network) || FreeNetworks.isPortalUrl(network.hash)) {
         pendingNetwork = network;
         // The returned token is kept so onResult can ignore replies to other or earlier requests.
         notificationRequest = new ApiMyNotificationGet(network.bssid).setCacheable(true).submit(this);
      } else {
         handler.postDelayed(rescanRunnable, NOTIFICATION_DELAY_MILLIS);
      }
      NetworkCache.syncHistory(context);

      // The connection layer refreshes its state after the outcome is recorded, as onNetworkFailed
      // does too.
      me.dorrera.connection.ConnectionManager.getInstance(context).refreshConnection();
   }

   private void onTestInterrupted(NetworkItem network) {
      // An interrupted test is recorded as its own outcome and leaves the network invalid, without
      // changing any notification.
      NetworkHistory.record(context, network, NetworkHistory.Outcome.INTERRUPTED);
      MetricsCollector.setValidNetwork(context, false);
   }

   private void onNetworkFailed(NetworkItem network) {
      NetworkHistory.record(context, network, NetworkHistory.Outcome.FAILURE);

      MetricsCollector.setValidNetwork(context, false);
      NotificationHelper.getInstance(context).clearNotification(NotificationHelper.NotificationType.PERSISTENT);
      // Only connect, wrong password and network errors and portals with no usable handler can
      // lead to forgetting the network below.
      if (network.status == NetworkStatus2.ERROR_CONNECT ||
            network.status == NetworkStatus2.ERROR_WRONG_PASSWORD ||
            network.status == NetworkStatus2.ERROR_NETWORK ||
            network.status == NetworkStatus2.CAPTIVE_UNMANAGED) {

         // The saved network is dropped only with autoconnect on, when it is not the current ssid
         // and NetworkCache knows it.
         if (autoConnectEnabled && !network.ssid.equals(currentSsid) && NetworkCache.isKnown(context, network.ssid, network.security.securityType)) {
            // countFailures is read after this failure was recorded above; from two counted
            // failures on, the saved configuration is kept.
            int tries = NetworkHistory.countFailures(context, network);
            if (tries < 2) {
               // Disconnects, resets configExpiryNanos and rereads the network id; a non-negative
               // id means a saved configuration exists, which is then forgotten before the id is
               // read again.
               me.dorrera.connection.ConnectionManager.getInstance(context).getWifiManager().disconnect();
               ConnectionStatus.getInstance(context).configExpiryNanos = Long.MIN_VALUE;
               int networkId = network.updateNetworkId(context);
               if (networkId >= 0) {
                  NetworkUtils.forgetNetwork(me.dorrera.connection.ConnectionManager.getInstance(context).getWifiManager(), networkId);
                  ConnectionStatus.getInstance(context).configExpiryNanos = Long.MIN_VALUE;
                  network.updateNetworkId(context);
               }
            }
         }
      }
      NetworkCache.syncHistory(context);

      me.dorrera.connection.ConnectionManager.getInstance(context).refreshConnection();
   }

   @Override
   @SuppressWarnings("unchecked")
   public final void onResult(ApiResult result) {
      // Only the reply to the latest notification request is handled; a failed reply schedules
      // rescanRunnable, as an online network without a request does.
      if (RequestManager.matches(notificationRequest, result)) {
         if (result.success) {
            List<MyNotification> notifications = (List<MyNotification>) result.getData();
            if (notifications != null && notifications.size() > 0) {
               // NotificationManager2 picks which of the returned notifications to use; nothing is
               // shown when it finds none or pendingNetwork is null.
               MyNotification notification = NotificationManager2.getInstance(context).findNotification(notifications);
               if (notification != null && this.pendingNetwork != null) {
                  NotificationManager2 nm2 = NotificationManager2.getInstance(context);
                  NetworkItem network = this.pendingNetwork;
                  String title = notification.title;
                  String message = notification.message;
                  String iconUrl = notification.image;
                  // updatedAt serves as the notification's id when it is compared with the shown
                  // time stored for the venue.
                  long notificationId = notification.updatedAt;
                  String venueId = notification.idNotification;
                  Bitmap icon;
                  try {
                     // get blocks this thread until the icon task finishes; on interruption or
                     // failure the notification goes out without a large icon.
                     icon = (Bitmap) nm2.new VenueIconTask(iconUrl).execute(new Void[0]).get();
                  } catch (InterruptedException e) {
                     Timber.e(e, "venue icon get interrupted exception");
                     icon = null;
                  } catch (ExecutionException e) {
                     icon = null;
                     Timber.e(e, "venue icon get execution exception");
                  }
                  // Pending refreshes of NotificationManager2 are removed before the venue
                  // notification is decided.
                  nm2.handler.removeCallbacks(nm2.refresher);
                  NotificationHelper helper = NotificationHelper.getInstance(nm2.context);
                  if (network == null) {
                     throw new NullPointerException();
                  }
                  // The connected notification preference counts as on when it has never been
                  // written.
                  if (helper.preferences.getBoolean("pref_notification_connected", true)) {
                     long shownAt = MyNotificationShowed.getShownAt(helper.context, venueId);
                     // updated is true when the notification has a positive update time no later
                     // than the last venue notification's time plus VENUE_VALIDITY_MILLIS, and
                     // that time differs from the one stored as shown for this venue.
                     boolean updated = notificationId > 0L
                           && notificationId <= helper.venueHistory.timestamp + NotificationHelper.VENUE_VALIDITY_MILLIS
                           && notificationId != shownAt;
                     // In the Play services library 0 is SUCCESS and 2 is
                     // SERVICE_VERSION_UPDATE_REQUIRED; any other result skips the venue
                     // notification.
                     int playServices = GoogleApiAvailability.getInstance()
                           .isGooglePlayServicesAvailable(helper.context);
                     // shown again only for another venue, after the validity period or when the notification changed
                     if ((playServices == 0 || playServices == 2) && (helper.venueHistory.type
                           != NotificationHelper.NotificationType.PERSISTENT || helper.venueHistory.venueName == null
                           || !helper.venueHistory.venueId.equals(venueId)
                           || System.currentTimeMillis() - helper.venueHistory.timestamp >= NotificationHelper.VENUE_VALIDITY_MILLIS
                           || updated)) {
                        // Without both ssid and bssid the persistent notification is cleared
                        // instead of shown.
                        if (network.ssid != null && network.bssid != null) {
                           NotificationCompat.Builder builder = new NotificationCompat.Builder(helper.context);
                           NotificationCompat.Builder titled = builder.setContentTitle(title).setContentText(Html.fromHtml(message)).setSmallIcon(R.drawable.ic_logo);
                           titled.setLargeIcon(icon);
                           titled.setColor(ContextCompat.getColor(helper.context, R.color.dorrera_azure));
                           titled.setAutoCancel(false).setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                           // The expanded text style with its own title is set only when an icon
                           // was loaded.
                           if (icon != null) {
                              NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                              style.bigText(Html.fromHtml(message));
                              style.setBigContentTitle(title);
                              builder.setStyle(style);
                           }
                           // at most three notifications within the rate window
                           List shownTimes = helper.venueHistory.ticks;
                           // While fewer than three times are stored, the current time is appended
                           // and the notification shows at once.
                           boolean hasRoom = shownTimes.size() < 3;
                           if (hasRoom) {
                              shownTimes.add(Long.valueOf(System.currentTimeMillis()));
                           }
                           // Otherwise the oldest stored time decides: with times 10, 40 and 50
                           // minutes ago and a window shorter than 50 minutes, the 50-minute slot
                           // takes the current time and the notification shows; if all three lie
                           // inside the window, nothing is shown.
                           int oldest = shownTimes.indexOf(Collections.min(shownTimes));
                           if (hasRoom || System.currentTimeMillis() - (Long) shownTimes.get(oldest)
                                 > NotificationHelper.RATE_WINDOW_MILLIS) {
                              // The shown time is stored per venue, so the same notification no
                              // longer counts as updated on the next reply.
                              MyNotificationShowed.setShownAt(helper.context, venueId, notificationId);
                              if (!hasRoom) {
                                 shownTimes.set(oldest, System.currentTimeMillis());
                              }
                              helper.notificationManager.notify(523696, builder.build());
                              // The new history, carrying the updated time list, is saved to the
                              // cache store and replaces the helper's copy that later replies
                              // compare against.
                              NotificationsVenueHistory history = NotificationsVenueHistory.create(System.currentTimeMillis(),
                                    NotificationHelper.NotificationType.PERSISTENT, network.ssid, network.bssid, shownTimes, venueId);
                              if (history == null) {
                                 throw new NullPointerException();
                              }
                              CacheManager.getInstance(helper.context).getStore(NotificationsVenueHistory.class)
                                    .insert(history);
                              helper.venueHistory = history;
                           }
                        } else {
                           helper.clearNotification(NotificationHelper.NotificationType.PERSISTENT);
                        }
                     }
                  }
               }
            }
         } else {
            handler.postDelayed(rescanRunnable, NOTIFICATION_DELAY_MILLIS);
         }
      }
   }
   // ------------------------------------------------------------------ Core callback interface

   @Override
   public final void onNetworkChanged(NetworkItem network) {
      // Status changes count only while an attempt is pending, and the attempt is cleared after
      // any status, including those not handled here.
      if (pendingTest != null) {
         switch (network.status) {
            case ONLINE:
               // ONLINE after an attempt forces a connectivity test at once, bypassing the
               // two-minute spacing; onNetworkOnline runs only when that test succeeds.
               lastTestNanos = Long.MIN_VALUE;
               startConnectivityTest(network);
               break;
            case ERROR_CONNECT:
            case ERROR_WRONG_PASSWORD:
            case ERROR_NETWORK:
               onNetworkFailed(network);
               break;
            case TEST_INTERRUPTED:
               onTestInterrupted(network);
               break;
            default:
               break;
         }
         pendingTest = null;
      }
   }

   @Override
   public final void showMessage(NetworkItem network, int resId, int redirectType) {
      // A message from the portal handler ends the login as a failure; without a login in progress
      // it is ignored.
      if (captivePortalHandler != null) {
         onNetworkFailed(network);
         captivePortalHandler = null;
      }
   }

   // ------------------------------------------------------------------ Network test listener interface

   @Override
   public final void onResult(NetworkItem network, ConnectionResult2 result, boolean interrupted) {
      // Results arriving after activeTest was cleared, for example by stop, are dropped.
      if (activeTest != null) {
         if (interrupted) {
            network.status = NetworkStatus2.TEST_INTERRUPTED;
            onTestInterrupted(network);
         } else {
            // A failed test gives ERROR_NETWORK, a portal goes to a logged-in handler or fails as
            // CAPTIVE_UNMANAGED, and any other result marks the network online.
            if (result.failed) {
               network.status = NetworkStatus2.ERROR_NETWORK;
               onNetworkFailed(network);
            } else if (result.captivePortal) {
               // The redirect url is kept in hash, and onNetworkOnline later checks it with
               // FreeNetworks.isPortalUrl.
               network.hash = result.redirectUrl;
               RouteHandler handler = RequestRouter.getInstance(context).findHandler(result.redirectUrl);
               // With a logged-in handler the login continues asynchronously, and its outcome
               // arrives through onSuccess or showMessage.
               if (handler != null && handler.isLoggedIn()) {
                  network.status = NetworkStatus2.CAPTIVE_MANAGED;
                  captivePortalHandler = handler;
                  captivePortalHandler.handle(network, this);
               } else {
                  network.status = NetworkStatus2.CAPTIVE_UNMANAGED;
                  // For a portal url that FreeNetworks recognises, the login notification is shown
                  // before the failure is recorded.
                  if (FreeNetworks.isPortalUrl(result.redirectUrl)) {
                     NotificationHelper.getInstance(context).showLoginNotification();
                  }
                  onNetworkFailed(network);
               }
            } else {
               network.status = NetworkStatus2.ONLINE;
               onNetworkOnline(network);
            }
         }
         // The status set above is cached for every outcome, interrupted tests included.
         NetworkStatusCache.cacheStatus(context, network);
         // A check that got an answer is also kept for the next WifiMappingSync upload, under the
         // BSSID that ApiWimapCheck sends as mac (create gives null without one).
         WimapCaptive captive = interrupted || result.failed ? null : WimapCaptive.create(network.bssid, result.captivePortal, null);
         if (captive != null) {
            CacheManager.getInstance(context).getStore(WimapCaptive.class).insert(captive);
         }
         // Cleared last, so selectNetwork stays blocked until the whole outcome is handled; a
         // portal login keeps it blocked afterwards through captivePortalHandler.
         activeTest = null;
      }
   }

   // ------------------------------------------------------------------ WifiStateUpdater Listener implementation (scan/connection updates)

   @Override
   public final void onUpdate(WifiUpdateManager.UpdateType type, ConnectionEvent connection, List<NetworkItem> scanResults) {
      switch (type) {
         case UPDATE_CONNECTION:
            // Losing the connection with no attempt pending resets the test spacing, removes the
            // connected notifications and schedules rescanRunnable.
            if (!connection.connected && pendingTest == null) {
               lastTestNanos = Long.MIN_VALUE;
               NotificationHelper.getInstance(context).clearNotification(NotificationHelper.NotificationType.PERSISTENT);
               NotificationHelper.getInstance(context).cancelRating();
               NotificationHelper.getInstance(context).cancelOffline();
               handler.postDelayed(rescanRunnable, NOTIFICATION_DELAY_MILLIS);
            }
            if (connection.enabled) {
               // History is synced only when no attempt is pending and the system is not
               // connecting.
               if (pendingTest == null && !me.dorrera.connection.ConnectionManager.getInstance(context).isConnecting()) {
                  NetworkCache.syncHistory(context);
               }
               // With Wi-Fi on but neither authenticating nor connected, the stored time is moved
               // ten minutes back, so a signal at t becomes t minus ten minutes for the rules and
               // scorers; repeated updates move it further, and a time cleared to Long.MIN_VALUE
               // is skipped.
               if (!connection.authenticating && !connection.connected && lastSignalNanos >= 0) {
                  updateCurrentNetwork(currentSsid, lastSignalNanos - TimeUnit.MINUTES.toNanos(10));
               }
            } else {
               // With Wi-Fi disabled the persistent and reminder notifications are removed.
               NotificationHelper.getInstance(context).clearNotification(NotificationHelper.NotificationType.PERSISTENT);
               NotificationHelper.getInstance(context).cancelReminder();
            }
            break;
         case UPDATE_SCAN:
            SharedNetworksManager.refreshLoginNotifications(context, scanResults);
            // While moving without a connection and with autoconnect on, each scan pushes
            // scanRunnable three minutes ahead; any other scan removes it.
            if (autoConnectEnabled && LocationTracker.getSpeedKmh() > 0.0
                  && !me.dorrera.connection.ConnectionManager.getInstance(context).isConnected()) {
               handler.removeCallbacks(scanRunnable);
               handler.postDelayed(scanRunnable, RESCAN_DELAY_MILLIS);
            } else {
               handler.removeCallbacks(scanRunnable);
            }
            break;
         default:
            break;
      }

      //noinspection ConstantConditions
      selectNetwork(connection.enabled ? connection : null, scanResults);
   }

   @Override
   public final void onSuccess(NetworkItem network) {
      // Called when the portal handler finishes; the network is checked again with
      // fullMismatchStatus, and any non-zero status counts as a failure.
      if (captivePortalHandler != null) {
         int status = NetworkUtils.fullMismatchStatus(context, network);
         if (status != 0) {
            onNetworkFailed(network);
            captivePortalHandler = null;
         } else {
            int id = network.networkId;
            // Tells the system that the captive portal login succeeded
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && id >= 0) {
               // The broadcast carries the network id as text and result 1, and is sent only from
               // Lollipop on and for a saved network id.
               Intent intent = new Intent("android.net.netmon.captive_portal_logged_in");
               intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(id));
               intent.putExtra("result", "1");
               context.sendBroadcast(intent);
            }
            network.status = NetworkStatus2.ONLINE;
            onNetworkOnline(network);
            // Cleared after onNetworkOnline, so selection stays blocked until the online handling
            // ends.
            captivePortalHandler = null;
         }
      }
   }

   // ------------------------------------------------------------------ Object definitions

   @Override
   public final boolean equals(Object o) {
      // Any two ConnectionManager objects are equal and share one hash code, which matches the
      // single instance the class keeps.
      return o != null && (getClass().equals(o.getClass()));
   }

   @Override
   public final int hashCode() {
      return getClass().hashCode();
   }
}
