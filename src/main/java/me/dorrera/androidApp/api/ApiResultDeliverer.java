package me.dorrera.androidApp.api;

/**
 * Runs a request when subscribed and delivers its data or its failure to the subscriber.
 */
public final class ApiResultDeliverer implements f.d_2.a_2 {
    private final Request callback;

    ApiResultDeliverer(Request callback) {
        this.callback = callback;
    }

    @Override
    public final void a(Object subscriber) {
        f.j stationSubscriber = (f.j) subscriber;
        stationSubscriber.a(f.i.d_2.a());
        // The result is returned directly, so delivery happens on the thread that subscribed.
        ApiResult result = RequestManager.getInstance().enqueue(callback);
        // deliver only while the subscriber is still subscribed
        if (!stationSubscriber.a.b) {
            if (result.isFailed()) {
                // The whole result travels inside the exception, so its status flags stay
                // available.
                stationSubscriber.a_(new RequestException(result));
            } else {
                stationSubscriber.a(result.getData());
                stationSubscriber.s_();
            }
        }
    }

}
