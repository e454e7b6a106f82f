/*
 * Rebuilds a TimelineAdapter's position maps from an event list that is newest first. A date
 * header goes at each change of calendar day, and the headers for today and yesterday are
 * recorded. It runs on the adapter's main-looper handler, and a null list leaves the timeline
 * empty.
 */
package me.dorrera.androidApp;

import java.util.Calendar;
import java.util.List;

import me.dorrera.androidApp.requests.data.ObjectiveEvent;

/**
 * A runnable that updates a timeline adapter by copying data items from a list
 * while inserting a date marker before the first item of each day.
 */
final class TimelineUpdater implements Runnable {
    private final TimelineAdapter adapter;
    private final List items;

    TimelineUpdater(TimelineAdapter adapter, List items) {
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public void run() {
        // data source
        TimelineAdapter adapter = this.adapter;
        List items = this.items;

        // clear existing data
        adapter.items.clear();
        adapter.dates.clear();
        adapter.todayPosition = -1;
        adapter.yesterdayPosition = -1;

        if (items != null) {
            int pos = 0;
            // No real key is negative, and i == 0 forces a header before the first item anyway.
            int prevDayKey = -1;  // initial invalid key
            Calendar calendar = Calendar.getInstance();
            int dayTodayKey = TimelineAdapter.dayKey(calendar);

            // Calendar.add rolls over year boundaries, so the first day of a year still finds the
            // last day of the previous year as yesterday.
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            int dayYesterdayKey = TimelineAdapter.dayKey(calendar);

            for (int i = 0; i < items.size(); i++) {
                ObjectiveEvent objective = (ObjectiveEvent) items.get(i);
                calendar.setTime(objective.date);
                int day = TimelineAdapter.dayKey(calendar);

                // Only consecutive items are compared, so a list not sorted by day gets a second
                // header for a day it returns to.
                if (i == 0 || prevDayKey != day) {
                    adapter.dates.put(pos, objective.date);
                    prevDayKey = day;

                    if (dayTodayKey == day) {
                        adapter.todayPosition = pos;
                    } else if (dayYesterdayKey == day) {
                        adapter.yesterdayPosition = pos;
                    }

                    pos += 1;
                }

                // Example: events today, today, yesterday give header 0, items 1 and 2, header 3,
                // item 4, with todayPosition 0 and yesterdayPosition 3.
                adapter.items.put(pos, objective);
                pos += 1;
            }
        }

        // A full refresh, because positions can shift anywhere once headers are inserted.
        adapter.notifyDataSetChanged();
    }
}
