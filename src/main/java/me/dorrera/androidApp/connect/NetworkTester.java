package me.dorrera.androidApp.connect;

import android.content.Context;

import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.NetworkListener;
import rx.Observable;
import rx.Subscription;

/**
 * Connects to a network through a {@link SelectionJob} and hands the tested network, with its
 * resulting status, to a {@link NetworkListener} on the main thread.
 */
public final class NetworkTester {

    private final Context context;
    private Subscription subscription;

    public NetworkTester(Context context) {
        this.context = context;
    }

    /**
     * Starts connecting to the network. With captivePortalCheck the connection is also checked for
     * a captive portal before the listener hears of it.
     */
    public final void test(NetworkItem network, final NetworkListener listener, boolean captivePortalCheck) {
        SelectionJob job = new SelectionJob(context, network);
        job.captivePortalCheck = captivePortalCheck;
        cancel();
        subscription = Observable.create(job).subscribe(listener::onNetworkChanged);
    }

    /**
     * Stops the test; the listener is not called any more.
     */
    public final void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
