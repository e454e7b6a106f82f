/*
 * Checks on its own thread whether a network can be reached and reports the result once, on the
 * main looper, to an optional callback. run() defaults the target to the current connection and
 * requires an online connection with a valid IP before and after the blocking ping. A failed ping
 * is passed to AutoConnectAgent's captive portal test instead of the callback, and an optional
 * delay timer can report failure first.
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
import me.dorrera.wifi.security.SuccessResult;

final class PingTestThread extends Thread {
    private final PingTestCallback callback;
    private final Handler handler;
    private NetworkItem target;
    /**
     * Set under the instance lock, so the watchdog timer and the ping path cannot both deliver a
     * result.
     */
    private boolean dispatched;
    private final Context context;
    private boolean stopped;
    /**
     * Watchdog in milliseconds, set by the caller before start(); 0 or less means no timer and the
     * ping may block for as long as testPing takes.
     */
    long delay;
    private Timer timer;

    interface PingTestCallback {
        void onPingResponseReceived(NetworkItem item, SuccessResult result);
    }

    PingTestThread(Context context, PingTestCallback callback, NetworkItem target) {
        if (context == null) {
            throw new NullPointerException();
        } else {
            this.context = context;
            this.handler = new Handler(context.getMainLooper());
            this.callback = callback;
            this.target = target;
        }
    }

    /**
     * The first caller wins and later calls do nothing. With a null callback the result is dropped
     * but still counts as delivered.
     */
    private synchronized void dispatchResult(final NetworkItem item, final SuccessResult result) {
        if (!this.dispatched) {
            this.dispatched = true;
            if (this.callback != null) {
                this.handler.post(new Runnable() {
                    public final void run() {
                        PingTestThread.this.callback.onPingResponseReceived(item, result);
                    }
                });
            }
        }

    }

    public final void run() {
        if (this.target == null) {
            // With no target given, the network currently connected is the one tested.
            this.target = NetworkItem.createNetwork(this.context, ConnectionStatus.getInstance(this.context).getConnectionSnapshot());
        }

        if (!this.stopped && ConnectionStatus.getInstance(this.context).isOnline() && 0 == ConnectionUtils.isConnectedWithValidIp(this.context, this.target)) {
            // Example: with delay 5000 and a ping that takes 8 seconds, the timer reports failure
            // at 5 seconds, and the later success dispatch is ignored because dispatched is
            // already true.
            if (this.delay > 0L) {
                this.timer = new Timer();
                this.timer.schedule(new TimerTask() {
                    public final void run() {
                        PingTestThread.this.dispatchResult(PingTestThread.this.target, new SuccessResult(false));
                    }
                }, this.delay);
            }

            SuccessResult result = ConnectionStatus.getInstance(this.context).testPing();
            if (this.timer != null) {
                this.timer.cancel();
            }

            // Checked again because the connection may have changed while testPing blocked.
            if (!this.stopped && ConnectionStatus.getInstance(this.context).isOnline() && 0 == ConnectionUtils.isConnectedWithValidIp(this.context, this.target)) {
                Logger.debug("PingTestAsync", "PingTestAsync dispatchPingResponse");
                // No result is dispatched here; the agent's pingTest reference is cleared and the
                // captive portal test takes over the same target.
                if (!result.success) {
                    MetricsAgent.enabled = true;
                    AutoConnectAgent.getInstance(context).pingTest = null;
                    AutoConnectAgent.getInstance(context).testCaptive(target);
                } else {
                    MetricsAgent.enabled = false;
                    this.dispatchResult(this.target, result);
                }

            } else {
                this.dispatchResult(this.target, new SuccessResult(false));
            }
        } else {
            this.dispatchResult(this.target, new SuccessResult(false));
        }
    }
}
