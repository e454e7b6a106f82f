package me.dorrera.androidApp.connect;

import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.NetworkListener;
import rx.Subscriber;

/**
 * Callback that relays the checked network to the subscriber.
 * After relaying, the subscriber is marked as completed.
 *
 * @see me.dorrera.androidApp.connect.SelectionJob
 */
final class SelectionCallback implements NetworkListener {

    /**
     * This is the same object that SelectionJob registers the check's cancel action on.
     */
    private final Subscriber<? super NetworkItem> emitter;

    SelectionCallback(final Subscriber<? super NetworkItem> emitter) {
        this.emitter = emitter;
    }

    /**
     * Publishes the network to the emitter and marks the emitter as completed,
     * unless it has already unsubscribed.
     */
    @Override
    public void onNetworkChanged(final NetworkItem network) {
        // When the guard fails, both the value and the completion are skipped together.
        if (!emitter.isUnsubscribed()) {
            emitter.onNext(network);
            emitter.onCompleted();
        }
    }

}
