/*
 * Logs whether subscribing to the all_users messaging topic succeeded; PackageReplacedReceiver
 * attaches the one shared, stateless instance after each app update.
 */
package me.dorrera.androidApp.receivers;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import timber.log.Timber;

public final class SubscribeCallback<TResult> implements OnCompleteListener<Void> {
    public static final SubscribeCallback instance = new SubscribeCallback<>();

    public SubscribeCallback() {
    }

    @Override
    public final void onComplete(Task<Void> it) {
        String message = "subscribeTo(all_users): isSuccessful = " + it.isSuccessful();
        Timber.d(message);
    }
}
