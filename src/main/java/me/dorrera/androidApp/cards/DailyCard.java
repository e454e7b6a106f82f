/*
 * Dashboard card that charts daily connection counts for the bound venue over the three months up
 * to today's midnight. bind must run first so that the gesture listener exists when render
 * inflates the layout. Each render that has a venue submits a request for that range. onResult
 * turns the returned days into parallel date and count arrays for the line chart and switches
 * between the loading, error and content panels. A tooltip listener hides the title while the
 * chart shows its tooltip.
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

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.requests.ApiMyStatsDaily;
import me.dorrera.androidApp.requests.data.MyStatsDaily;
import me.dorrera.androidApp.requests.data.MyVenue;
import me.dorrera.androidApp.view.DashboardLineChartView;
import me.dorrera.util.ContextUtils;

public class DailyCard extends BaseCard implements ApiResultCallback {
    DailyViewHolder holder;
    private RefreshGestureListener gestureListener;
    private RequestToken request;
    private MyStatsDaily stats;

    @Override
    public final View render(LayoutInflater inflater, View view, ViewGroup container) {
        Context context = inflater.getContext();

        if (view == null) {
            view = inflater.inflate(R.layout.card_dorrera_daily, container, false);

            // Tinted with the inverse secondary text colour, and mutated so the shared ic_error
            // state is left untouched.
            ColorStateList tint = ContextUtils.getThemeColorStateList(context, android.R.attr.textColorSecondaryInverse);
            Drawable errorIcon = ContextCompat.getDrawable(context, R.drawable.ic_error);

            assert errorIcon != null;
            assert tint != null;

            errorIcon.mutate().setColorFilter(tint.getDefaultColor(), PorterDuff.Mode.MULTIPLY);

            holder = new DailyViewHolder();
            holder.gestureDetector = new GestureDetector(context, this.gestureListener);
            holder.content = (ViewGroup) view.findViewById(R.id.dashboard_content);
            holder.loading = (ProgressBar) view.findViewById(R.id.dashboard_loading);
            holder.error = (ImageView) view.findViewById(R.id.dashboard_error);

            DailyTouchListener touchListener = new DailyTouchListener(this);

            holder.content.setOnTouchListener(touchListener);
            holder.error.setImageDrawable(errorIcon);
            holder.error.setOnTouchListener(touchListener);

            // ViewHolder view sources
            holder.chart = (DashboardLineChartView) view.findViewById(R.id.dashboard_daily_chart);
            // Registered after holder is assigned, because DailyTooltipListener reaches
            // holder.titleText through the card.
            holder.chart.setOnTooltipVisibilityChangeListener(new DailyTooltipListener(this));

            holder.titleText = (TextView) view.findViewById(R.id.dashboard_daily_title);

            switchView(holder.loading);

            view.setTag(holder);
        } else {
            holder = (DailyViewHolder) view.getTag();
            holder.chart.setAnimated(false);
        }

        // only make request if venue is set
        if (venue != null) {
            // generate the current date (end 'from' ts and first 'to' ts)
            Calendar calendar = Calendar.getInstance();
            // get rid of the fields...
            calendar.clear(Calendar.DST_OFFSET);
            // HOUR_OF_DAY, HOUR and AM_PM must all be cleared, or Calendar would rebuild the hour
            // from whichever one remained set; with the smaller fields cleared too, the time
            // becomes today's local midnight.
            calendar.clear(Calendar.HOUR_OF_DAY);
            calendar.clear(Calendar.HOUR);
            calendar.clear(Calendar.AM_PM);
            calendar.clear(Calendar.MINUTE);
            calendar.clear(Calendar.SECOND);
            calendar.clear(Calendar.MILLISECOND);

            // fromDate holds the end of the range, today's midnight.
            long fromDate = calendar.getTimeInMillis();

            // remove three months
            calendar.add(Calendar.MONTH, -3);

            // Three months before today's midnight; Calendar.add clamps the day, so day 31 lands
            // on the last day of a shorter month. The request below takes toDate before fromDate,
            // so the earlier bound comes first.
            long toDate = calendar.getTimeInMillis();

            // do we need to refresh?
            if (needsRefresh) {
                // Only a requested refresh shows the loading panel again; other re-renders keep
                // the current panel while the request runs.
                switchView(holder == null ? null : holder.loading);
            }

            // request
            request = new ApiMyStatsDaily(venue.venueId, toDate, fromDate)
                    .setCacheable(needsRefresh)
                    .submit(this);

            // mark refresh as done
            needsRefresh = false;
        }

        return view;
    }

    @Override
    public final void bind(BaseAdapter adapter, MyVenue venue, LoadingListener listener) {
        // Created before super.bind, and render needs it when it first builds the gesture
        // detector.
        this.gestureListener = new RefreshGestureListener(this);
        super.bind(adapter, venue, listener);
    }

    @Override
    public final void onResult(ApiResult result) {
        // Results for any request other than the latest stored token are ignored.
        if (RequestManager.matches(request, result)) {
            // request ended with an error
            if (result.isFailed()) {
                listener.setLoading(false);
                switchView(holder == null ? null : holder.error);
            }
            // request successful
            else {
                listener.setLoading(true);
                stats = (MyStatsDaily) result.getData();

                if (stats != null) {
                    // The list order is kept, and each index pairs a date with its connection
                    // count for the chart; an empty list gives two empty arrays.
                    List<MyStatsDaily.MyDaily> data = stats.days;

                    int n = data.size();

                    Date[] tsArray = new Date[n];
                    long[] dataArray = new long[n];

                    for (int i = 0; i < n; i++) {
                        MyStatsDaily.MyDaily daily = data.get(i);

                        tsArray[i] = new Date(daily.timestampMillis);
                        dataArray[i] = daily.connections;
                    }

                    holder.chart.setData(tsArray, dataArray);

                    // show content page
                    switchView(holder.content);
                } else {
                    switchView(holder == null ? null : holder.error);
                }
            }
        }
    }

    final class DailyViewHolder {
        public GestureDetector gestureDetector;
        public ViewGroup content;
        public ProgressBar loading;
        public ImageView error;

        public DashboardLineChartView chart;
        public TextView titleText;
    }
}
