/*
 * Runs a captive-portal check for one network on its own thread and hands one DisconnectResult to
 * the listener on the main looper. The network is either given or built from the current
 * connection snapshot when run starts. Connectivity is checked before and after detection, and an
 * optional timer can report early; whichever report comes first is the only one delivered.
 */
package me.dorrera.settings;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

import me.dorrera.logging.Logger;
import me.dorrera.f.model.NetworkItem;
import me.dorrera.wifi.ConnectionStatus;
import me.dorrera.wifi.security.ConnectionUtils;
import me.dorrera.wifi.security.DisconnectResult;

final class CaptivePortalTester extends Thread {
  private final Context context;
  private NetworkItem network;
  private final Handler handler;
  private final ResultListener listener;
  /**
   * Zero or negative schedules no timer; run reads it once, so it must be set before start.
   */
  long timeoutMillis;
  
  /**
   * Guarded by the monitor; once true, later reports from the timer or the main path are dropped.
   */
  private boolean reported;
  private boolean cancelled;
  
  private Timer timer;
  
  CaptivePortalTester(Context context, ResultListener listener) {
    this(context, listener, null);
  }
  
  CaptivePortalTester(Context context, ResultListener listener, NetworkItem network) {
    Logger.debug("CaptivePortalTestAsync", "CaptivePortalTestAsync");
    if (context == null) {
      throw new NullPointerException();
    }
    this.context = context;
    this.handler = new Handler(context.getMainLooper());
    this.listener = listener;
    this.network = network;
  }
  
  /**
   * Synchronized against the timer thread, so the first caller wins; the callback is posted to the
   * main looper, and nothing is posted when listener is null.
   */
  private synchronized void reportResult(final NetworkItem network, final DisconnectResult result) {
    if (reported) {
      return;
    }
    reported = true;
    if (listener != null) {
      handler.post(new Runnable() {
        @Override public void run() {
          listener.onResult(network, result);
        }
      });
    }
  }
  
  final synchronized void cancel() {
    if (!cancelled) {
      cancelled = true;
      interrupt();
    }
  }
  
  @Override public final void run() {
    Logger.debug("CaptivePortalTestAsync", "run current==null: "+(network==null));
    if (network == null) {
      network = NetworkItem.createNetwork(context, ConnectionStatus.getInstance(context).getConnectionSnapshot());
    }
    // Being offline or getting a non-zero status from isConnectedWithValidIp skips detection and
    // reports a DisconnectResult(false, true) at once.
    if (!ConnectionStatus.getInstance(context).isOnline() || ConnectionUtils.isConnectedWithValidIp(context, network) != 0) {
      reportResult(network, new DisconnectResult(false, true));
    } else {
      if (timeoutMillis > 0) {
        // reports a failed check if detection takes longer than the timeout
        timer = new Timer();
        timer.schedule(new TimerTask() {
          @Override public void run() {
            reportResult(network, new DisconnectResult(false, true));
          }
        }, timeoutMillis);
      }
      DisconnectResult result = ConnectionStatus.getInstance(context).detectCaptivePortal();
      // Cancelling after detection stops a late timeout; if it already fired, the result below is
      // dropped by reportResult.
      if (timer != null) {
        timer.cancel();
      }
      if (!ConnectionStatus.getInstance(context).isOnline() || ConnectionUtils.isConnectedWithValidIp(context, network) != 0) {
        reportResult(network, new DisconnectResult(false, true));
      } else {
        // A result with neither found nor disconnected set turns pinging off when metrics are
        // enabled, also removing any pending ping timeout callback.
        if (!result.found && !result.disconnected) {
          if (MetricsAgent.enabled) {
            SdkSettings.disablePing(context);
            if (AutoConnectAgent.pingHandler != null && AutoConnectAgent.pingTimeout != null) {
              AutoConnectAgent.pingHandler.removeCallbacks(AutoConnectAgent.pingTimeout);
            }
          }
        }
        reportResult(network, result);
      }
    }
  }
  
  interface ResultListener {
    void onResult(NetworkItem network, DisconnectResult result);
  }
}
