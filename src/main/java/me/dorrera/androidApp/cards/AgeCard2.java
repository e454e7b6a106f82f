/*
 * Dashboard card that fetches age statistics for the bound venue and shows them as a five-bucket
 * interval chart plus the most common age range. bind must run first, because it creates the
 * gesture listener and the bucket bounds and labels that render and onResult use. render inflates
 * and caches the views once, then submits a request on every call while a venue is set. onResult
 * acts only on the result for the last stored token and cross-fades between the loading, error and
 * content panels through switchView.
 */
package me.dorrera.androidApp.cards;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.requests.ApiMyStatsAge;
import me.dorrera.androidApp.requests.data.MyStatsAge;
import me.dorrera.androidApp.requests.data.MyVenue;
import me.dorrera.androidApp.view.IntervalChartView;
import me.dorrera.util.ContextUtils;

public class AgeCard2 extends BaseCard implements ApiResultCallback {
    /**
     * Package-visible so AgeTouchListener can read the loading panel and gesture detector;
     * reassigned on each render from the inflated or recycled view.
     */
    AgeViewHolder holder;
    private RefreshGestureListener gestureListener;

    private RequestToken request;
    private MyStatsAge stats;

    /**
     * Four boundaries that split the chart into the five buckets of ageLabels; the label at index
     * i names data index i in onResult.
     */
    private String[] ageBounds;
    private String[] ageLabels;

    @Override
    public final View render(LayoutInflater inflater, View view, ViewGroup container) {
        Context context = inflater.getContext();

        if (view == null) {
            view = inflater.inflate(R.layout.card_dorrera_age, container, false);

            ColorStateList tint = ContextUtils.getThemeColorStateList(context, android.R.attr.textColorSecondary);
            Drawable errorIcon = ContextCompat.getDrawable(context, R.drawable.ic_error);

            // These asserts run only when assertions are enabled; otherwise a missing resource
            // fails with a NullPointerException on the next line.
            assert errorIcon != null;
            assert tint != null;

            // mutate gives this icon its own state, so the tint does not carry over to other
            // drawables loaded from ic_error.
            errorIcon.mutate().setColorFilter(tint.getDefaultColor(), PorterDuff.Mode.MULTIPLY);

            holder = new AgeViewHolder();
            // gestureListener is created in bind, so bind must come before the first render.
            holder.gestureDetector = new GestureDetector(context, gestureListener);
            holder.content = (ViewGroup) view.findViewById(R.id.dashboard_content);
            holder.loading = (ProgressBar) view.findViewById(R.id.dashboard_loading);
            holder.error = (ImageView) view.findViewById(R.id.dashboard_error);

            AgeTouchListener touchListener = new AgeTouchListener(this);

            holder.content.setOnTouchListener(touchListener);
            holder.error.setImageDrawable(errorIcon);
            holder.error.setOnTouchListener(touchListener);

            // ViewHolder view sources
            holder.chart = (IntervalChartView) view.findViewById(R.id.dashboard_age_chart);
            holder.percentageText = (TextView) view.findViewById(R.id.dashboard_age_percentage);
            holder.intervalText = (TextView) view.findViewById(R.id.dashboard_age_interval);

            // A freshly inflated card starts on the loading panel until the first result arrives.
            switchView(holder.loading);

            // Stored so that a recycled view passed back into render can recover the same holder
            // without new lookups.
            view.setTag(holder);
        } else {
            holder = (AgeViewHolder) view.getTag();
            holder.chart.setAnimated(false);
        }

        // only make request if venue is set
        if (venue != null) {
            // do we need to refresh?
            if (needsRefresh) {
                // Only a refresh asked for by a double tap brings the loading panel back; a plain
                // re-render keeps the current panel while the request runs.
                switchView(holder == null ? null : holder.loading);
            }

            // A request is submitted on every render that has a venue, and its token replaces the
            // previous one, so onResult drops older results. setCacheable receives needsRefresh,
            // which is true only for the first render after requestRefresh.
            this.request = new ApiMyStatsAge(venue.venueId)
                    .setCacheable(needsRefresh)
                    .submit(this);

            // mark refresh as done
            needsRefresh = false;
        }

        return view;
    }

    @Override
    public final void bind(BaseAdapter adapter, MyVenue venue, LoadingListener listener) {
        // Created on each bind before super.bind stores the adapter, venue and listener; render
        // reads it when it first inflates.
        gestureListener = new RefreshGestureListener(this);

        ageBounds = new String[]{"20", "30", "40", "50"};
        ageLabels = new String[]{"< 20", "20 - 30", "30 - 40", "40 - 50", "> 50"};

        super.bind(adapter, venue, listener);
    }

    @Override
    public final void onResult(ApiResult result) {
        int dataTotal;

        // A result whose token does not match the latest request is ignored entirely, including a
        // failure.
        if (RequestManager.matches(request, result)) {
            // request ended with an error
            if (result.isFailed()) {
                listener.setLoading(false);
                switchView(holder == null ? null : holder.error);

                // request successful
            } else {
                listener.setLoading(true);

                stats = (MyStatsAge) result.getData();

                if (stats != null) {
                    dataTotal = 0;

                    // The bucket order must match ageLabels: index 0 is under 20 and index 4 is
                    // over 50.
                    int[] data = {stats.under20, stats.age20To30, stats.age30To40,
                            stats.age40To50, stats.over50};

                    // empty?
                    for (int i = 0; i < 5; i++) {
                        dataTotal += data[i];
                    }

                    // A zero total means no visits in any bucket, so the chart gets null data and
                    // the text shows placeholder dashes.
                    if (dataTotal == 0) {
                        // set no data to "---" and the defaults settings
                        holder.chart.setData(ageBounds, null);
                        holder.percentageText.setText("---");
                        holder.intervalText.setText(R.string.dashboard_card_ages_no_data);
                    } else {
                        // Finds the largest bucket, and the strict > keeps the earliest index on
                        // ties. Example: data {3, 8, 8, 2, 1} gives highIndex 1, so the label is
                        // "20 - 30".
                        int highIndex = 0;
                        // only 5 ages!
                        for (int i = 1; i < 5; i++) {
                            if (data[i] > data[highIndex]) {
                                highIndex = i;
                            }
                        }

                        // set data to chart & set text
                        holder.chart.setData(ageBounds, data);
                        holder.percentageText.setText(ageLabels[highIndex]);
                        holder.intervalText.setText(R.string.dashboard_card_ages_mean_age);
                    }

                    // show content page
                    switchView(holder.content);
                } else {
                    switchView(holder == null ? null : holder.error);
                }
            }
        }
    }

    final class AgeViewHolder {
        public GestureDetector gestureDetector;
        public ViewGroup content;
        public ProgressBar loading;
        public ImageView error;

        public IntervalChartView chart;
        public TextView percentageText;
        public TextView intervalText;
    }
}
