/*
 * Turns the ConnectionManager's scan callbacks into an RxJava Observable source that emits each
 * list of found access points to its subscriber. Each subscription registers its own ScanListener
 * with the shared ConnectionManager instance and attaches a teardown that removes that same
 * listener on unsubscribe. Only onNext is ever signalled, so the stream runs until the subscriber
 * unsubscribes.
 */
package me.dorrera.connection.listener;

import android.content.Context;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.ScanListener;
import me.dorrera.connection.model.AccessPoint;

public final class ScanHandler implements Observable.OnSubscribe {
    final Context context;

    public ScanHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void call(Object o) {
        // The argument is always cast to Subscriber, so any other type fails here with
        // ClassCastException.
        final Subscriber subscriber = (Subscriber) o;
        final ScanListener scanListener = new ScanListener() {
            @Override
            public final void onScanResults(ConnectionManager connectionManager, List<AccessPoint> accessPoints) {
                // forward results only while the subscriber is still subscribed
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(accessPoints);
                }
            }
        };
        // Registration comes before the teardown is attached, and the listener stays registered
        // until the subscription is unsubscribed.
        ConnectionManager.getInstance(context).addScanListener(scanListener);
        // Removing exactly this listener instance on unsubscribe stops the manager from holding
        // it, and the subscriber it captures, after the stream ends.
        subscriber.add(Subscriptions.create(new Action0() {
            @Override
            public final void call() {
                ConnectionManager.getInstance(context)
                        .removeListener((ConnectionManager.ConnectionChangeListener) scanListener);
            }
        }));
    }
}
