/*
 * Renders the dashboard stats card: totals for connections, users and traffic, plus a 30-day line
 * chart built from days. Callers set the public fields before render. render aligns the day counts
 * to the 30 calendar days ending yesterday, filling missing days with zero. A StatsTooltipListener
 * hides the connections title while the chart tooltip is visible.
 */
package me.dorrera.androidApp.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.view.DashboardLineChartView;
import me.dorrera.util.StringUtils;

public final class StatsCard implements DashboardCard {
    public int connectionCount;
    public int userCount;
    public int kilobytes;
    /**
     * Must be sorted ascending by date and hold midnight dates, because render walks it from the
     * end and matches with equals; null hides the chart.
     */
    public List<DayCount> days;

    /**
     * Orders by date, so sorting days with Collections.sort gives the order render needs.
     */
    public final class DayCount implements Comparable {
        public Date date;
        public int count;

        @Override
        public final int compareTo(Object o) {
            StatsCard.DayCount other = (StatsCard.DayCount) o;

            return date.compareTo(other.date);
        }
    }


    StatsHolder holder;

    @Override
    public final View render(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.card_dashboard_stats, parent, false);
            holder = new StatsHolder();
            holder.chart = (DashboardLineChartView) convertView.findViewById(R.id.dashboard_stats_chart);
            holder.connectionsText = (TextView) convertView.findViewById(R.id.dashboard_stats_connections);
            holder.usersText = (TextView) convertView.findViewById(R.id.dashboard_stats_users);
            holder.bytesText = (TextView) convertView.findViewById(R.id.dashboard_stats_bytes);
            holder.connectionsTitle = (TextView) convertView.findViewById(R.id.dashboard_stats_connections_title);

            // The listener keeps the card, not the holder, so it always acts on the holder from
            // the latest render.
            holder.chart.setOnTooltipVisibilityChangeListener(new StatsTooltipListener(this));

            convertView.setTag(holder);
        }
        else {
            holder = (StatsHolder) convertView.getTag();
            holder.chart.setAnimated(false);
        }

        if (days == null) {
            holder.chart.setVisibility(View.GONE);
        }
        else {
            // One slot per day; slots with no matching count stay 0, the default for a new long
            // array.
            Date[] dates = new Date[30];
            long[] values = new long[30];
            // Clearing the time fields is meant to give midnight dates that can equal the stored
            // day dates.
            Calendar c = Calendar.getInstance(Locale.getDefault());
            c.clear(Calendar.HOUR);
            c.clear(Calendar.HOUR_OF_DAY);
            c.clear(Calendar.MINUTE);
            c.clear(Calendar.SECOND);
            c.clear(Calendar.MILLISECOND);
            c.clear(Calendar.AM_PM);

            // walk back over the last 30 days, matching them against the sorted day counts
            Date date;
            // i fills slots from the newest day down; j walks the sorted list backwards at the
            // same time.
            for (int i=29,j=days.size()-1; i>=0; i--) {
                // The step happens before the date is read, so slot 29 is yesterday and slot 0 is
                // 30 days ago.
                c.add(Calendar.DAY_OF_YEAR, -1);
                date = c.getTime();

                // Skips entries later than the current date, e.g. an entry for today when the walk
                // starts at yesterday.
                while (j >= 0 && date.before(days.get(j).date)) {
                    j--;
                }

                dates[i] = date;

                if (j < 0) {
                    values[i] = 0;
                }
                else {
                    DayCount dayCount = days.get(j);
                    // Only an exact date match takes the count and moves j on; an entry earlier
                    // than the date is kept for a later slot.
                    if (date.equals(dayCount.date)) {
                        values[i] = dayCount.count;
                        j--;
                    }
                }
            }

            holder.chart.setData(dates, values);
            holder.chart.setVisibility(View.VISIBLE);
        }


        holder.connectionsText.setText(StringUtils.formatCount(connectionCount));
        holder.usersText.setText(StringUtils.formatCount(userCount));
        // Multiplying by 1024L does the math in long, so large kilobyte values do not overflow
        // int.
        holder.bytesText.setText(StringUtils.formatBytes(kilobytes * 1024L));

        return convertView;
    }

    final class StatsHolder {
        public DashboardLineChartView chart;
        public TextView connectionsText;
        public TextView usersText;
        public TextView bytesText;
        public TextView connectionsTitle;
    }
}
