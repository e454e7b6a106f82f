/*
 * Renders the dashboard age card: setCounts turns the age stats into five bucket counts and a
 * total, and render later draws them in an IntervalChartView and names the largest bucket.
 * setCounts must be called before render for data to appear; until then, or with a zero total,
 * render shows the no-data state. The holder is rebuilt on first inflation and otherwise read back
 * from the recycled view's tag.
 */
package me.dorrera.androidApp.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.requests.data.NetworkStats;
import me.dorrera.androidApp.view.IntervalChartView;

public final class AgeCard {
    private final class AgeHolder {
        public IntervalChartView chart;
        public TextView percentageText;
        public TextView ageText;
    }

    /**
     * Five counts in bucket order (< 20, 20-30, 30-40, 40-50, > 50), or null when no stats were
     * given.
     */
    private int[] counts;
    private int total;
    private AgeHolder holder;
    
    /**
     * Four bounds split the axis into the five ranges that match ageRangeLabels and counts by
     * index.
     */
    private String[] ageBounds = new String[]{"20", "30", "40", "50"};
    private String[] ageRangeLabels = new String[]{"< 20", "20 - 30", "30 - 40", "40 - 50", "> 50"};

    public final View render(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.card_dashboard_age, parent, false);
            holder = new AgeHolder();
            holder.chart = (IntervalChartView) convertView.findViewById(R.id.dashboard_age_chart);
            holder.percentageText = (TextView) convertView.findViewById(R.id.dashboard_age_percentage);
            holder.ageText = (TextView) convertView.findViewById(R.id.dashboard_age_age);

            convertView.setTag(holder);
        }
        else {
            holder = (AgeHolder) convertView.getTag();
            holder.chart.setAnimated(false);
        }

        // A zero total counts as no data, so all-zero stats show the placeholder text instead of
        // an empty chart.
        if (counts == null || total == 0) {
            holder.chart.setData(ageBounds, null);
            holder.percentageText.setText("---");
            holder.ageText.setText(R.string.dashboard_card_ages_no_data);
        }
        else {
            // Finds the index of the largest bucket; because the test is strictly greater, ties
            // keep the earlier bucket, e.g. counts {3, 8, 8, 2, 1} give index 1, "20 - 30".
            int largest = 0;

            for (int i=1; i<counts.length; i++) {
                if (counts[i] > counts[largest]) {
                    largest = i;
                }
            }

            holder.chart.setData(ageBounds, counts);
            holder.percentageText.setText(ageRangeLabels[largest]);
            holder.ageText.setText(R.string.dashboard_card_ages_mean_age);
        }

        return convertView;
    }

    /**
     * Resets the total first so that repeated calls do not add to an old sum.
     */
    public final void setCounts(NetworkStats.AgeStats ageStats) {
        total = 0;
        if (ageStats == null) {
            counts = null;
        }
        else {
            counts = new int[5];
            counts[0] = ageStats.age20;
            counts[1] = ageStats.age20To30;
            counts[2] = ageStats.age30To40;
            counts[3] = ageStats.age40To50;
            counts[4] = ageStats.age50;

            for (int i : counts) {
                total += i;
            }
        }
    }

}
