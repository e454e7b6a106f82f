package me.dorrera.androidApp.api;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

/**
 * Runs a request when subscribed and delivers its data or its failure to the subscriber.
 */
public final class ApiResultDeliverer implements Observable.OnSubscribe<Object> {
    private final Request callback;

    ApiResultDeliverer(Request callback) {
        this.callback = callback;
    }

    @Override
    public final void call(Subscriber<? super Object> subscriber) {
        Subscriber<? super Object> stationSubscriber = subscriber;
        stationSubscriber.add(Subscriptions.empty());
        // The result is returned directly, so delivery happens on the thread that subscribed.
        ApiResult result = RequestManager.getInstance().enqueue(callback);
        // deliver only while the subscriber is still subscribed
        if (!stationSubscriber.isUnsubscribed()) {
            if (result.isFailed()) {
                // The whole result travels inside the exception, so its status flags stay
                // available.
                stationSubscriber.onError(new RequestException(result));
            } else {
                stationSubscriber.onNext(result.getData());
                stationSubscriber.onCompleted();
            }
        }
    }

}
