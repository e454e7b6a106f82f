package me.dorrera.androidApp;

import android.widget.Toast;

import java.util.Locale;

import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiWimapRatingAdd;
import me.dorrera.androidApp.system.GamificationEventSender;
import me.dorrera.connection.ConnectionManager;

/**
 * Submits a Dorrera rating and reports it as a gamification "rate" event. A toast is shown on
 * failure.
 */
final class RatingAddRunnable implements Runnable {
    private final ResultActivity activity;
    private final String wimapId,
            source,
            referrer;
    private final int rating;

    RatingAddRunnable(final ResultActivity activity, final String wimapId, final int rating, final String source, final String referrer) {
        this.activity = activity;
        this.wimapId = wimapId;
        this.rating = rating;
        this.source = source;
        this.referrer = referrer;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        final ResultActivity activity = this.activity;
        final String wimapId = this.wimapId,
                source = this.source,
                referrer = this.referrer;

        final int rating = this.rating;
        final ApiWimapRatingAdd apiWimapRatingAdd = new ApiWimapRatingAdd(DorreraUser.getCached(activity).cacheKey(), wimapId, rating);

        // The gamification event is only sent when the enqueue result reports success.
        if (RequestManager.getInstance().enqueue(apiWimapRatingAdd).success) {
            final GamificationEventSender sender = GamificationEventSender.create(activity);

            // 1 when launchCount is 0, otherwise 0.
            final int ratingEvent = (activity.launchCount == 0) ? 1 : 0;

            sender.sendGamificationEvent(
                "rate",
                String.format(Locale.US,
                    "%d;%d",
                    rating,
                    ratingEvent), source, referrer, wimapId,

                String.valueOf(ConnectionManager.getInstance(sender.context).getCurrentConnection().networkId),
                null);
        } else if (!activity.isFinishing()) {
            // The application context is used, and only while the activity is not finishing; this
            // runs off the main thread, so the toast is shown on the UI thread.
            activity.runOnUiThread(() -> Toast.makeText(activity.getApplicationContext(), R.string.result_rating_add_error, Toast.LENGTH_SHORT).show());
        }
    }
}
