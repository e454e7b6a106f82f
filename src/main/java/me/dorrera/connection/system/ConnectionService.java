/*
 * Android service that turns each start intent into one call on the ConnectionManager singleton,
 * chosen by the integer in the "cs" extra, and refuses binding.
 */
package me.dorrera.connection.system;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import logging.Logger;
import me.dorrera.connection.ConnectionManager;

public class ConnectionService extends Service {

    // dispatches the action code passed in the "cs" extra
    private synchronized void handleIntent(Intent intent) {
        // Being synchronized, intents are handled one at a time; a null intent does nothing.
        if (intent != null) {
            // A missing "cs" extra reads as 0 and so takes the default branch.
            int action = intent.getIntExtra("cs", 0);
            switch (action) {
                case 101:
                    ConnectionManager.getInstance(this).stop();
                    break;
                case 102:
                    ConnectionManager.getInstance(this).reset();
                    break;
                case 100:
                    // A missing "newRssi" extra is passed on as Integer.MIN_VALUE.
                    int newRssi = intent.getIntExtra("newRssi", Integer.MIN_VALUE);
                    ConnectionManager.getInstance(this).onRssiChanged(newRssi);
                    break;
                default:
                    // An unknown code is only logged; nothing is thrown, so the service keeps
                    // running.
                    String message = "unsupported action " + action;
                    UnsupportedOperationException e = new UnsupportedOperationException(message);
                    Logger.e(e, message);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        UnsupportedOperationException e = new UnsupportedOperationException("bind not supported");
        Logger.e(e, "bind not supported");
        // Logged and then thrown, so binding fails.
        throw e;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_NOT_STICKY: if the system kills the service, it is not restarted unless new
        // intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
