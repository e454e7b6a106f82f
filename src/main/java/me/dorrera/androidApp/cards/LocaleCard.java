/*
 * Renders the dashboard locale card as a list of languages with their share of the total count.
 * setLocales stores the stats, sums their counts and sorts them, and render then rebuilds the
 * entry rows on every call. Locale codes are turned into display names in the default locale when
 * they can be parsed. Thin divider views are placed between rows.
 */
package me.dorrera.androidApp.cards;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.requests.data.NetworkStats;
import me.dorrera.util.ContextUtils;
import me.dorrera.util.StringUtils;

public final class LocaleCard implements DashboardCard {
    /**
     * The list passed to setLocales, not a copy, sorted in place; null when no stats are present.
     */
    private List<NetworkStats.LocaleStat> locales;
    /**
     * Sum of all counts, used as the denominator for every percentage.
     */
    private int totalCount;
    private final class LocaleHolder {
        public TextView nameText;
        public LinearLayout listLayout;
    }

    /**
     * Context and inflater are refreshed on each render call before the rows are built.
     */
    private Context context;
    private LayoutInflater inflater;
    private LocaleHolder holder;

    @Override
    public final View render(LayoutInflater inflater, View convertView, ViewGroup parent) {
        this.context = inflater.getContext();
        this.inflater = inflater;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.card_dashboard_locale, parent, false);
            holder = new LocaleHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.dashboard_locale_title);
            holder.listLayout = (LinearLayout) convertView.findViewById(R.id.dashboard_locale_list);

            convertView.setTag(holder);
        }
        else {
            holder = (LocaleHolder) convertView.getTag();
        }

        // keep only the first child of the list
        while (holder.listLayout.getChildCount() > 1) {
            // The child at index 0 comes from the layout; every later child is a row or separator
            // from an earlier render, so removing them prevents duplicated entries.
            holder.listLayout.removeViewAt(1);
        }

        // With no data a single placeholder row is shown, with its percentage view hidden.
        if (locales == null || locales.isEmpty()) {
            // Inflating with a null parent means the entry's root layout parameters from XML are
            // not applied.
            View localeEntry = inflater.inflate(R.layout.card_dashboard_locale_entry, null, false);
            ((TextView) localeEntry.findViewById(R.id.dashboard_locale_entry_name)).setText(R.string.dashboard_card_locale_no_data);
            localeEntry.findViewById(R.id.dashboard_locale_entry_percentage).setVisibility(View.GONE);
            holder.listLayout.addView(localeEntry);
        }
        else {
            for (int i=0; i<locales.size(); i++) {
                View localeEntry = inflater.inflate(R.layout.card_dashboard_locale_entry, null, false);
                String name = locales.get(i).locale;
                // If the code cannot be parsed into a Locale, the raw locale string from the stats
                // is shown as the name.
                Locale locale = StringUtils.toLocale(locales.get(i).locale);
                if (locale != null) {
                    name = StringUtils.capitalize(locale.getDisplayLanguage(Locale.getDefault()));
                }
                // Truncated share of the total, e.g. a count of 1 out of 3 gives 33.33, shown as
                // 33%.
                int percentage = (int) ((locales.get(i).count * 100.0f) / totalCount);
                ((TextView) localeEntry.findViewById(R.id.dashboard_locale_entry_name)).setText(name);
                ((TextView) localeEntry.findViewById(R.id.dashboard_locale_entry_percentage)).setText(String.format(Locale.getDefault(), "%d%%", percentage));
                holder.listLayout.addView(localeEntry);

                // Separators go only between rows, so three entries get two separators.
                if (i < locales.size() - 1) {
                    View separator = new View(context);
                    // The separator is 1 dp high, converted to pixels for the current display
                    // density.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ContextUtils.dpToPx(context, 1.0f));
                    separator.setLayoutParams(layoutParams);
                    separator.setBackgroundColor(ContextCompat.getColor(context, R.color.wm_divider_black));
                    holder.listLayout.addView(separator);
                }
            }
        }


        return convertView;
    }

    /**
     * Must be called before render; it resets the total so that repeated calls do not add to it.
     */
    public final void setLocales(List<NetworkStats.LocaleStat> localeStats) {
        totalCount = 0;
        if (localeStats == null || localeStats.isEmpty()) {
            locales = null;
        }
        else {
            this.locales = localeStats;

            for (NetworkStats.LocaleStat localeStat : localeStats) {
                totalCount += localeStat.count;
            }

            // Sorts ascending by count, so rows appear from the least to the most common locale.
            Collections.sort(locales, LocaleComparator.BY_COUNT);
        }
    }

}
