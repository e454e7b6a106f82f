package me.dorrera.androidApp.connect;

import android.content.Context;

import me.dorrera.androidApp.network.status.NetworkItem;

/**
 * Runs a check on the given network and emits the result to the subscriber.
 */
public final class SelectionJob implements f.d_2.a_2 {

    private final Context context;
    private final NetworkItem request;
    private final boolean forceRefresh;

    public SelectionJob(Context context, NetworkItem request) {
        this.context = context;
        this.request = request;
        // The only constructor sets this to false, so every check here runs without a forced
        // refresh.
        this.forceRefresh = false;
    }

    @Override
    public void a(Object arg) {
        f.j emitter = (f.j) arg;

        SelectionCallback callback = new SelectionCallback(emitter);
        // A new check is made per call, and the cancel action below is bound to this instance
        // only.
        CaptivePortalCheck check = new CaptivePortalCheck(context);

        check.start(request, callback, forceRefresh);
        // Cancel the check when the subscription ends
        emitter.a(f.i.d_2.a(check::cancel));
    }
}
