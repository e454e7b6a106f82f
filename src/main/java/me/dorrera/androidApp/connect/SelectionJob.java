package me.dorrera.androidApp.connect;

import android.content.Context;

import me.dorrera.androidApp.network.status.NetworkItem;
import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

/**
 * Runs a check on the given network and emits the result to the subscriber.
 */
public final class SelectionJob implements Observable.OnSubscribe<NetworkItem> {

    private final Context context;
    private final NetworkItem request;
    private final boolean forceRefresh;
    /**
     * Set by {@link NetworkTester} before subscribing; handed on to the check.
     */
    boolean captivePortalCheck;

    public SelectionJob(Context context, NetworkItem request) {
        this.context = context;
        this.request = request;
        // The only constructor sets this to false, so every check here runs without a forced
        // refresh.
        this.forceRefresh = false;
    }

    @Override
    public void call(Subscriber<? super NetworkItem> emitter) {
        SelectionCallback callback = new SelectionCallback(emitter);
        // A new check is made per call, and the cancel action below is bound to this instance
        // only.
        CaptivePortalCheck check = new CaptivePortalCheck(context);
        check.captivePortalCheck = captivePortalCheck;

        check.connect(request, callback, forceRefresh);
        // Cancel the check when the subscription ends
        emitter.add(Subscriptions.create(check::cancel));
    }
}
