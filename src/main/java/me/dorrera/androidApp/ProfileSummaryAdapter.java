/*
 * Backs the profile summary list with section objects, each of which owns its data, its row layout
 * and how it binds a holder. The constructor builds the user, ad, graph and counters sections, and
 * the order of the sections array is the row order. getItemViewType returns a section's layout id,
 * and onCreateViewHolder inflates that id and picks the holder class from it. Data arrives through
 * section setters, each of which calls notifySection to rebind its own row. The ad section can
 * remove itself from sections, so notifySection looks positions up on each call instead of storing
 * them.
 */
package me.dorrera.androidApp;

import android.content.Context;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.data.GamificationUser;
import me.dorrera.androidApp.requests.data.DorreraUserStats;
import me.dorrera.androidApp.details.GraphViewHolder;
import me.dorrera.androidApp.details.NativeAdViewHolder;
import me.dorrera.androidApp.details.ProfileCountersViewHolder;
import me.dorrera.androidApp.details.ProfileSummaryViewHolder;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

/**
 * One row per section, so there are always sections.length rows. A section's type is its starting
 * index in sections; notifySection passes on the section's current index.
 */
public final class ProfileSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Handler on the context's main looper; the fragment posts its section updates through it so
     * they reach the list on the main thread.
     */
    Handler handler;
    private LayoutInflater inflater;
    UserSection userSection;
    private AdSection adsSection;
    GraphSection graphSection;
    CountersSection countersSection;
    /**
     * Can lose its ad entry at runtime, which leaves three rows.
     */
    Section[] sections;

    public ProfileSummaryAdapter(RecyclerView recyclerView) {
        Context context = recyclerView.getContext();
        this.inflater = LayoutInflater.from(context);
        this.handler = new Handler(context.getMainLooper());
        this.userSection = new UserSection(this);
        // AdSection's constructor starts its ad request immediately, so load callbacks can arrive
        // at any time after this line.
        this.adsSection = new AdSection(this, context, "YOUR_FACEBOOK_PLACEMENT_ID");
        this.graphSection = new GraphSection(this);
        this.countersSection = new CountersSection(this);
        // The order here gives each section's starting row, which matches the type passed to its
        // constructor.
        this.sections = new Section[]{this.userSection, this.adsSection, this.graphSection, this.countersSection};
    }

    @Override
    public final int getItemCount() {
        return this.sections.length;
    }

    @Override
    public final int getItemViewType(int i) {
        // Returns a layout resource id rather than a small index; onCreateViewHolder relies on
        // this to inflate the view type directly.
        return this.sections[i].getLayoutId();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(viewType, parent, false);
        RecyclerView.ViewHolder holder = null;
        // A view type that is not one of these four layouts yields a null holder.
        switch(viewType) {
            case R.layout.list_profile_summary_graph:
                holder = new GraphViewHolder(view);
                break;
            case R.layout.list_profile_summary_user:
                holder = new ProfileSummaryViewHolder(view);
                break;
            case R.layout.list_wm_facebook_ad:
                holder = new NativeAdViewHolder(view);
                break;
            case R.layout.list_profile_summary_counters:
                holder = new ProfileCountersViewHolder(view);
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // position indexes the current sections array, so once the ad row is gone, position 1
        // binds the graph section.
        this.sections[position].bindViewHolder(viewHolder);
    }

    /**
     * Ad row section and listener for its own native ad; load results come back to onAdLoaded or
     * onError, which either rebind the row or remove it.
     */
    private final class AdSection extends Section implements NativeAdListener {
        private NativeAd adView;
        private Context context;
        private String placementId;

        AdSection(ProfileSummaryAdapter adapter, Context context, String placementId) {
            super(adapter, 1);
            this.context = context;
            this.placementId = placementId;
            this.loadAd();
        }

        private void loadAd() {
            // The ad object is made only once. Later calls only refresh the row, and only when
            // adView.isAdLoaded() is true.
            if (this.adView == null) {
                this.adView = new NativeAd(this.context, this.placementId);
                this.adView.setAdListener(this);
                this.adView.loadAd();
                // loadAd first runs from the constructor, before sections has been assigned, so
                // this shift finds sections null and the rows stay as they are.
                this.shiftAndNotify();
            } else if (this.adView.isAdLoaded()) {
                this.notifySection();
                Log.e("ProfileAdsSection", "update");
            }

        }

        // moves the sections after the ad one slot up, drops the last slot and notifies removal of position 1
        private void shiftAndNotify() {
            // sections is null only while the adapter constructor is still building it.
            if (ProfileSummaryAdapter.this.sections != null) {
                // With four sections this copies indices 2 and 3 into 1 and 2, overwriting the ad
                // entry. The array is then shortened, so the row count becomes 3.
                System.arraycopy(ProfileSummaryAdapter.this.sections, 2, ProfileSummaryAdapter.this.sections, 1, ProfileSummaryAdapter.this.sections.length - 1 - 1);
                ProfileSummaryAdapter.this.sections = Arrays.copyOf(ProfileSummaryAdapter.this.sections, ProfileSummaryAdapter.this.sections.length - 1);
                // The removal is reported at position 1, which is the ad's starting row.
                ProfileSummaryAdapter.this.notifyItemRemoved(1);
            }

        }

        @Override
        protected final int getLayoutId() {
            return R.layout.list_wm_facebook_ad;
        }

        @Override
        protected final void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            // While no ad object exists, nothing is bound and the inflated layout stays as it is.
            if (this.adView != null) {
                ((NativeAdViewHolder)viewHolder).bindNativeAd(this.adView);
            }

        }

        @Override
        public final void onAdLoaded(Ad ad) {
            Log.e("ProfileAdsSection", "onAdLoaded");
            if (this.adView != null) {
                // Views from the earlier binding are unregistered first. Because adView is already
                // set, loadAd then only calls notifySection when isAdLoaded is true, and that
                // rebinds the row through bindViewHolder.
                this.adView.unregisterView();
            }

            this.loadAd();
        }

        @Override
        public final void onError(Ad ad, AdError adError) {
            Log.e("ProfileAdsSection", "onError");
            // A load error takes the ad row out of the list.
            this.shiftAndNotify();
        }

        @Override
        public final void onAdClicked(Ad ad) {
        }

        @Override
        public final void onLoggingImpression(Ad ad) {
        }

        @Override
        public final void onMediaDownloaded(Ad ad) {
        }
    }

    /**
     * Counters row that shows connections and the size of the visited list from the latest stats.
     */
    final class CountersSection extends Section {
        private DorreraUserStats stats;

        CountersSection(ProfileSummaryAdapter adapter) {
            super(adapter, 3);
        }

        @Override
        public final int getLayoutId() {
            return R.layout.list_profile_summary_counters;
        }

        @Override
        public final void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            ProfileCountersViewHolder holder = (ProfileCountersViewHolder)viewHolder;
            if (this.stats == null) {
                // With no stats yet, or after setStats(null), both counters show zero.
                holder.bindCounters(0, 0);
            } else {
                holder.bindCounters(this.stats.connections, this.stats.visited.size());
            }

        }

        public final void setStats(DorreraUserStats stats) {
            this.stats = stats;
            this.notifySection();
        }
    }

    /**
     * Graph row that holds 30 daily points ordered oldest to newest, each with a date and a byte
     * value, plus a total. It rebinds when the holder reports a selection change through
     * onGraphUpdated.
     */
    final class GraphSection extends Section implements GraphViewHolder.GraphUpdateCallback {
        private Date[] dates;
        private long[] values;
        /**
         * Total in bytes, equal to stats.kilobytes times 1024; it is shown when no point is
         * selected.
         */
        private long maxBytes;
        /**
         * Set by setStats and cleared after each bind, so chart data is pushed only once per new
         * stats and not on every selection rebind.
         */
        private boolean dirty;

        GraphSection(ProfileSummaryAdapter adapter) {
            super(adapter, 2);
        }

        @Override
        public final int getLayoutId() {
            return R.layout.list_profile_summary_graph;
        }

        @Override
        public final void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            GraphViewHolder holder = (GraphViewHolder)viewHolder;
            // Lets the holder call back into this section, which then rebinds the row.
            holder.selectionListener = this;
            Date[] dates = this.dates;
            long[] values = this.values;
            long maxBytes = this.maxBytes;
            if (this.dirty) {
                holder.chartView.setData(values);
            }

            // A negative selectedIndex means no point is selected, so the row shows the total;
            // otherwise it shows the selected day's date, upper-cased in the default locale, and
            // that day's bytes.
            if (holder.selectedIndex < 0) {
                holder.dateView.setVisibility(4);
                holder.bindValue(maxBytes);
            } else {
                // A selection reads the arrays at selectedIndex, so it needs non-null arrays with
                // more than selectedIndex entries.
                Date date = dates[holder.selectedIndex];
                long period = values[holder.selectedIndex];
                holder.dateView.setText(SimpleDateFormat.getDateInstance().format(date).toUpperCase(Locale.getDefault()));
                holder.dateView.setVisibility(0);
                holder.bindValue(period);
            }

            this.dirty = false;
        }

        /**
         * A null argument clears the arrays and the total; otherwise the method builds 30 days
         * ending today. In both cases dirty is set and the row is notified.
         */
        public final void setStats(DorreraUserStats stats) {
            if (stats == null) {
                this.dates = null;
                this.values = null;
                this.maxBytes = 0L;
            } else {
                // Converts kilobytes to bytes: 5 kilobytes gives 5120.
                this.maxBytes = stats.kilobytes * 1024L;
                this.dates = new Date[30];
                this.values = new long[30];
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                // Clearing the time fields puts getTime at the start of the current day, so each
                // generated date can match an entry date exactly with equals.
                calendar.clear(Calendar.AM_PM);
                calendar.clear(Calendar.HOUR);
                calendar.clear(Calendar.HOUR_OF_DAY);
                calendar.clear(Calendar.MINUTE);
                calendar.clear(Calendar.SECOND);
                calendar.clear(Calendar.MILLISECOND);
                calendar.clear(Calendar.DST_OFFSET);
                List<DorreraUserStats.DorreraUserStatsDaily> daily = stats.daily;
                // Entries are read from the last one backwards, so the walk expects daily to be
                // ordered oldest first.
                int index = daily.size() - 1;
                // walks back 30 days from today, matching each day against the daily entries from the end of the list
                for (int day = 29; day >= 0; day--) {
                    Date date = calendar.getTime();

                    // Skips entries dated after this day, such as an entry for tomorrow when day
                    // 29 is today.
                    while (index >= 0 && date.before(daily.get(index).date)) {
                        --index;
                    }

                    this.dates[day] = date;
                    if (index < 0) {
                        this.values[day] = 0L;
                    } else {
                        DorreraUserStats.DorreraUserStatsDaily entry = daily.get(index);
                        // An entry older than this day is kept for later slots and this value
                        // stays at zero. Example: with entries for today and two days ago, day 29
                        // takes today's kilobytes times 1024, day 28 stays zero, and day 27 takes
                        // the older entry.
                        if (date.equals(entry.date)) {
                            this.values[day] = entry.kilobytes * 1024L;
                            --index;
                        }
                    }

                    // Stepping back after each slot makes dates[29] today and dates[0] 29 days
                    // earlier.
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                }
            }

            this.dirty = true;
            this.notifySection();
        }

        @Override
        public final void onGraphUpdated() {
            // Rebinds only this row; dirty is already false, so the chart keeps its data and only
            // the shown value and date change.
            this.notifySection();
        }
    }

    /**
     * User row: it holds the profile user and the gamification data, and either setter rebinds the
     * row with both, each of which stays null until it is set.
     */
    final class UserSection extends Section {
        private DorreraUser user;
        private GamificationUser gamification;

        UserSection(ProfileSummaryAdapter adapter) {
            super(adapter, 0);
        }

        @Override
        public final int getLayoutId() {
            return R.layout.list_profile_summary_user;
        }

        @Override
        public final void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            ((ProfileSummaryViewHolder)viewHolder).bind(this.user, this.gamification);
        }

        public final void setUser(DorreraUser user) {
            this.user = user;
            this.notifySection();
        }

        public final void setGamification(GamificationUser gamification) {
            this.gamification = gamification;
            this.notifySection();
        }
    }

    /**
     * Base for each row; type records the starting row index given at construction, and subclasses
     * supply the layout id and the binding.
     */
    private abstract class Section {
        protected final ProfileSummaryAdapter adapter;
        protected final int type;

        Section(ProfileSummaryAdapter adapter, int type) {
            this.adapter = adapter;
            this.type = type;
        }

        protected abstract int getLayoutId();

        protected abstract void bindViewHolder(RecyclerView.ViewHolder viewHolder);

        /**
         * Finds this section's current index by identity and notifies only that row; a section
         * that is no longer in sections, such as a removed ad, notifies nothing.
         */
        protected final void notifySection() {
            Section[] sections = this.adapter.sections;
            for (int i = 0; sections != null && i < sections.length; i++) {
                if (sections[i] == this) {
                    this.adapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }
}
