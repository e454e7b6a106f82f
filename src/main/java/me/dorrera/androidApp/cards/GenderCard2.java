/*
 * Shows a dashboard card with a venue's male and female split as a pie chart, a percentage and a
 * label for the larger group. render inflates the layout once, keeps its child views in a
 * GenderViews tag, and submits an ApiMyStatsGender request with this card as the callback.
 * onResult fills the chart only when the result matches the latest request token. bind must run
 * before the first inflation, because render builds the GestureDetector from the listener that
 * bind creates; GenderTouchListener forwards touches on the content and error views to that
 * detector.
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

import java.util.Locale;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.requests.ApiMyStatsGender;
import me.dorrera.androidApp.requests.data.MyStatsGender;
import me.dorrera.androidApp.requests.data.MyVenue;
import me.dorrera.androidApp.view.PieChartView;
import me.dorrera.util.ContextUtils;

/**
 * Dashboard card with Gender statistics.
 */
public class GenderCard2 extends BaseCard implements ApiResultCallback {

    /**
     * Colors are resolved only when a layout is first inflated and are kept on the card. onResult
     * reads them, so they stay valid when later renders reuse a view.
     */
    int blueColor;
    /**
     * Holds the view holder from the most recent render, which onResult and GenderTouchListener
     * read. It is also stored as the view's tag, so a reused view restores it.
     */
    GenderViews views;
    int redColor;
    int secondaryTextColor;

    private MyStatsGender genderStats;
    /**
     * Token of the last submitted request. onResult ignores any result that RequestManager.matches
     * does not pair with it.
     */
    private RequestToken request;
    /**
     * Created in bind and given to each GestureDetector that render builds.
     */
    private RefreshGestureListener gestureListener;

    @Override
    public final View render(LayoutInflater inflater, View view, ViewGroup parent) {
        Context context = inflater.getContext();
        if (view == null) {
            view = inflater.inflate(R.layout.card_dorrera_gender, parent, false);

            ColorStateList textColor = ContextUtils.getThemeColorStateList(context, android.R.attr.textColorSecondary);
            assert textColor != null;
            secondaryTextColor = textColor.getDefaultColor();
            blueColor = ContextCompat.getColor(context, R.color.dorrera_blue);
            redColor = ContextCompat.getColor(context, R.color.dorrera_red);

            Drawable errorIcon = ContextCompat.getDrawable(context, R.drawable.ic_error);
            assert errorIcon != null;
            // Tints the error icon with the secondary text color by multiplying its pixels.
            errorIcon.setColorFilter(textColor.getDefaultColor(), PorterDuff.Mode.MULTIPLY);

            views = new GenderViews();
            // gestureListener is still null here unless bind has run first.
            views.touchDetector = new GestureDetector(context, gestureListener);
            views.container = (ViewGroup) view.findViewById(R.id.dashboard_content);
            views.loading = (ProgressBar) view.findViewById(R.id.dashboard_loading);
            views.error = (ImageView) view.findViewById(R.id.dashboard_error);

            // One listener is shared by the content and error views, so touches on either reach
            // views.touchDetector.
            GenderTouchListener touchListener = new GenderTouchListener(this);
            views.container.setOnTouchListener(touchListener);
            views.error.setImageDrawable(errorIcon);
            views.error.setOnTouchListener(touchListener);

            views.chart = (PieChartView) view.findViewById(R.id.dashboard_gender_chart);
            views.percentage = (TextView) view.findViewById(R.id.dashboard_gender_percentage);
            views.genderLabel = (TextView) view.findViewById(R.id.dashboard_gender_gender);

            // A new layout starts on the spinner until onResult switches it.
            switchView(views.loading);
            view.setTag(views);
        } else {
            views = (GenderViews) view.getTag();
            // A reused view has its chart animation turned off; a freshly inflated chart keeps its
            // default.
            views.chart.setAnimated(false);
        }
        // With no venue bound, no request is made and the view keeps its current state.
        if (venue != null) {
            if (needsRefresh) {
                switchView(views == null ? null : views.loading);
            }

            (new Object[1])[0] = needsRefresh ? "refresh" : "no refresh";
            // needsRefresh is passed to setCacheable and then cleared, so only the first render
            // after it is set shows the spinner again.
            request = new ApiMyStatsGender(venue.venueId).setCacheable(needsRefresh).submit(this);
            needsRefresh = false;
        }
        return view;
    }

    @Override
    public final void bind(BaseAdapter adapter, MyVenue venue, LoadingListener listener) {
        // A new refresh listener is made on each bind; it must exist before render inflates the
        // view.
        gestureListener = new RefreshGestureListener(this);
        super.bind(adapter, venue, listener);
    }

    @Override
    public final void onResult(ApiResult result) {
        if (RequestManager.matches(request, result)) {
            if (result.isFailed()) {
                listener.setLoading(false);
                switchView(views == null ? null : views.error);
            } else {
                listener.setLoading(true);
                genderStats = (MyStatsGender) result.getData();
                if (genderStats != null) {
                    // For example, male 30 and female 70 give a total of 100 and take the else
                    // branch, showing 70% with the women label.
                    int total = genderStats.male + genderStats.female;
                    // When both counts are zero, the chart gets one gray slice of value 0 and a
                    // placeholder percentage, and no division happens.
                    if (total == 0) {
                        views.chart.setColors(new int[] {secondaryTextColor});
                        views.chart.setValues(new int[] {0});
                        views.percentage.setText("--%");
                        views.genderLabel.setText(R.string.dashboard_card_gender_no_data);
                    } else {
                        int percentage;
                        // The larger group is listed first with its own color. A tie goes to the
                        // else branch, so 5 and 5 shows 50% women.
                        if (genderStats.male > genderStats.female) {
                            // Float division is truncated by the cast: 2 men and 1 woman give
                            // 66.66, shown as 66%.
                            percentage = (int) ((100F * genderStats.male) / total);
                            views.chart.setColors(new int[] {blueColor, redColor});
                            views.chart.setValues(new int[] {genderStats.male, genderStats.female});
                            views.genderLabel.setText(R.string.dashboard_card_gender_men);
                        } else {
                            percentage = (int) ((100F * genderStats.female) / total);
                            views.chart.setColors(new int[] {redColor, blueColor});
                            views.chart.setValues(new int[] {genderStats.female, genderStats.male});
                            views.genderLabel.setText(R.string.dashboard_card_gender_women);
                        }
                        views.percentage.setText(String.format(Locale.getDefault(), "%d%%", new Object[] {percentage}));
                    }
                    // The content replaces the spinner only after the chart and both labels are
                    // set.
                    switchView(views.container);
                } else {
                    switchView(views == null ? null : views.error);
                }
            }
        }
    }

    /**
     * Holds one inflated layout's child views and its gesture detector; an instance is created per
     * inflation and kept as that view's tag.
     */
    final class GenderViews {

        public PieChartView chart;
        public ViewGroup container;
        public ImageView error;
        public TextView genderLabel;
        public ProgressBar loading;
        public TextView percentage;
        public GestureDetector touchDetector;
    }

}
