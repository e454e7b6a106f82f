/*
 * Shows a dashboard for one venue as a scrolling list of cards, using the venue id passed in the
 * launching intent. In onCreate the cards are built and wrapped in a list adapter, and the cached
 * venue store is queried with a filter for that id. If the venue field is still null after that,
 * the activity shows a toast and finishes. Otherwise each card is bound to the adapter, the venue
 * and this activity as its loading listener, and the list is refreshed. Loading callbacks from the
 * cards drive two toasts: a one-time double-tap hint and a rate-limited error message.
 */
package me.dorrera.androidApp;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cards.AgeCard2;
import me.dorrera.androidApp.cards.BaseCard;
import me.dorrera.androidApp.cards.DailyCard;
import me.dorrera.androidApp.cards.DevicesCard;
import me.dorrera.androidApp.cards.GenderCard2;
import me.dorrera.androidApp.cards.LocaleCard2;
import me.dorrera.androidApp.cards.PairedCard;
import me.dorrera.androidApp.cards.RouterCard;
import me.dorrera.androidApp.cards.StatsCard2;
import me.dorrera.androidApp.requests.data.MyVenue;

public class MyDashboardActivity extends NavigationDrawerActivity implements BaseCard.LoadingListener {

    /**
     * Called by the cards as a LoadingListener; a true value may show the double-tap hint, while
     * any false value is handled as an error that may show a toast.
     */
    @Override
    public final void setLoading(boolean isLoading) {
        if (isLoading) {
            // The in-memory flag skips the preference read after the first loading call in this
            // activity instance; the stored preference keeps the hint from showing again on later
            // launches.
            if (!doubleTapHintShown) {
                doubleTapHintShown = true;

                if (!PreferenceManager.getDefaultSharedPreferences(this).
                        getBoolean("my_dashboard_double_tap_shown", false)) {

                    PreferenceManager.getDefaultSharedPreferences(this).
                            edit().
                            putBoolean("my_dashboard_double_tap_shown", true).
                            apply();

                    Toast.makeText(getApplicationContext(), R.string.dashboard_toast_double_tap, Toast.LENGTH_LONG).
                            show();
                }
            }
        } else {
            // Example: lastErrorToastMillis starts at 0, so the first false call shows the toast;
            // if that happens at t=1000 ms, a call at t=50000 is skipped because 50000 > 61000 is
            // false, and a call at t=62000 shows it again.
            long now = System.currentTimeMillis();

            // show the error toast at most once a minute
            if (now > lastErrorToastMillis + TimeUnit.MINUTES.toMillis(1)) {
                lastErrorToastMillis = now;
                Toast.makeText(getApplicationContext(), R.string.dashboard_toast_error, Toast.LENGTH_SHORT).
                        show();
            }
        }
    }

    /**
     * Checked after the cache lookup in onCreate; the card binding further down relies on it being
     * non-null.
     */
    MyVenue venue;

    private DailyCard profileSection;
    private RouterCard contactSection;
    private StatsCard2 hoursSection;
    private AgeCard2 detailsSection;
    private GenderCard2 photosSection;
    private LocaleCard2 reviewsSection;
    private DevicesCard mapSection;

    private SectionAdapter adapter;
    private boolean doubleTapHintShown;
    /**
     * Time of the last shown error toast in epoch milliseconds; 0 until the first one.
     */
    private long lastErrorToastMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackScreen("my_dashboard");

        setContentView(R.layout.activity_my_dashboard);

        setupToolbar();
        setBurgerState(MaterialMenuDrawable.IconState.ARROW, false);

        // Turns off the transition animation for opening this activity.
        overridePendingTransition(0, 0);

        profileSection = new DailyCard();
        contactSection = new RouterCard();
        hoursSection = new StatsCard2();
        detailsSection = new AgeCard2();
        photosSection = new GenderCard2();
        // Photos and details share one list row through this pair, so the adapter gets six rows
        // even though seven cards are bound below.
        PairedCard gendersSection = new PairedCard(photosSection, detailsSection);
        reviewsSection = new LocaleCard2();
        mapSection = new DevicesCard();

        ListView content = (ListView) findViewById(R.id.main_content);
        adapter = new SectionAdapter(getLayoutInflater(),
                profileSection, contactSection, hoursSection, gendersSection, reviewsSection, mapSection);

        content.setAdapter(adapter);

        String venueId = getIntent().getStringExtra("my_dashboard_id");

        // look up the cached venue with this id
        CacheManager.getInstance(MyDashboardActivity.this).
                getStore(MyVenue.class).
                setIndexFilter(new VenueMatchFilter(MyDashboardActivity.this, venueId)).
                removeLast();

        // The activity cannot show anything without a venue, so it closes and points the user back
        // to login.
        if (venue == null) {
            Toast.makeText(getApplicationContext(), "Venue not found. Please repeat login.", Toast.LENGTH_SHORT).
                    show();

            finish();

        } else {
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(venue.name);
                actionBar.setDisplayShowTitleEnabled(true);
            }

            // Each card receives the adapter so it can refresh the list, and this activity as the
            // listener for setLoading.
            profileSection.bind(adapter, venue, this);
            contactSection.bind(adapter, venue, this);
            hoursSection.bind(adapter, venue, this);
            detailsSection.bind(adapter, venue, this);
            photosSection.bind(adapter, venue, this);
            reviewsSection.bind(adapter, venue, this);
            mapSection.bind(adapter, venue, this);

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps list positions straight onto the fixed card array given at construction; the order of
     * the varargs is the order on screen.
     */
    private final class SectionAdapter extends BaseAdapter {

        private BaseCard[] sections;
        private LayoutInflater inflater;

        public SectionAdapter(LayoutInflater inflater, BaseCard... sections) {
            this.inflater = inflater;
            this.sections = sections;
        }

        @Override
        public final int getCount() {
            return sections.length;
        }

        @Override
        public final Object getItem(int position) {
            return sections[position];
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        // every section has its own view type
        @Override
        public final int getItemViewType(int position) {
            return position;
        }

        /**
         * Must match the number of distinct values returned by getItemViewType, which are the
         * positions 0 to sections.length - 1.
         */
        @Override
        public final int getViewTypeCount() {
            return sections.length;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Because each position has its own view type, any recycled convertView passed here
            // was produced by the same card's render.
            return sections[position].render(inflater, convertView, parent);
        }
    }
}
