package me.dorrera.connection.listener;

import android.content.Context;

import java.util.List;

import f.d_2;
import f.j;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.ScanListener;
import me.dorrera.connection.model.AccessPoint;

/**
 * Ties a scan listener's lifetime to a subscriber: results flow to it until it is released.
 */
public final class ScanHandler implements d_2.a_2 {
    final Context context;

    public ScanHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void a(Object o) {
        // The argument is always cast to j, so any other type fails here with ClassCastException.
        final j subscriber = (j) o;
        final ScanListener scanListener = new ScanListener() {
            @Override
            public final void onScanResults(ConnectionManager connectionManager, List<AccessPoint> accessPoints) {
                // forward results only while the subscriber is still subscribed
                if (!subscriber.a.b) {
                    subscriber.a(accessPoints);
                }
            }
        };
        // Registration on the shared manager happens before the removal action is handed over.
        ConnectionManager.getInstance(context).addScanListener(scanListener);
        subscriber.a(f.i.d_2.a(new f.c.a_2() {
            @Override
            public final void a() {
                // This removes the exact anonymous instance added above, which nothing else holds
                // a reference to.
                ConnectionManager.getInstance(context)
                        .removeListener((ConnectionManager.ConnectionChangeListener) scanListener);
            }
        }));
    }
}
