/*
 * Shows statistics for one network, named by the MAC address in the launching intent, as a list of
 * three cards. onStart reads the intent and submits an ApiWimapStats request. onResult accepts
 * only the reply to the latest request, then either shows an error panel with a retry button or
 * copies the counts into the cards and fades the list in. The cards are created once in onCreate,
 * and the list adapter renders them at fixed positions.
 */
package me.dorrera.androidApp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.cards.AgeCard;
import me.dorrera.androidApp.cards.DashboardCard;
import me.dorrera.androidApp.cards.DemographicsCard;
import me.dorrera.androidApp.cards.GenderCard;
import me.dorrera.androidApp.cards.LocaleCard;
import me.dorrera.androidApp.cards.StatsCard;
import me.dorrera.androidApp.requests.ApiWimapStats;
import me.dorrera.androidApp.requests.data.NetworkStats;

public class DashboardActivity extends NavigationDrawerActivity implements View.OnClickListener, ApiResultCallback {
    private TextView errorMessage;
    private View errorView;
    /**
     * Progress, error panel and list take turns: a request shows progress and hides the error, and
     * onResult replaces progress with either the error panel or the list.
     */
    View progressView;
    private ListView listView;

    private StatsCard headerSection;
    /**
     * The age and gender cards are parts of this demographics card, so changes to countsSection
     * and summarySection show up in this card's row.
     */
    private DemographicsCard wimapSection;
    private LocaleCard trendSection;

    private GenderCard summarySection;
    private AgeCard countsSection;

    private String macAddress;
    /**
     * Token of the latest submitted request; onResult drops results that RequestManager does not
     * match to it.
     */
    private RequestToken pendingRequest;

    /**
     * Does nothing without a MAC address, leaving the progress and error views as they were. Each
     * call replaces pendingRequest, so after a retry any earlier reply no longer matches.
     */
    private void setupDrawer() {
        if (macAddress != null) {
            errorView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);

            pendingRequest = new ApiWimapStats(macAddress)
                    .setCacheable(true)
                    .submit(this);
        }
    }

    @Override
    public final void onResult(final ApiResult result) {
        // Disconnected is checked before failure, so an offline result shows the offline message
        // rather than the generic error.
        if (RequestManager.matches(pendingRequest, result)) {
            if (result.disconnected) {
                progressView.setVisibility(View.GONE);
                errorMessage.setText(R.string.dashboard_loading_offline);
                errorView.setVisibility(View.VISIBLE);
            }
            else if (result.isFailed()) {
                progressView.setVisibility(View.GONE);
                errorMessage.setText(R.string.dashboard_loading_error);
                errorView.setVisibility(View.VISIBLE);
            }
            else {
                progressView.animate()
                        .alpha(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                progressView.setVisibility(View.GONE);
                            }
                        });

                final NetworkStats stats = (NetworkStats) result.getData();

                final StatsCard header = headerSection;
                final List<NetworkStats.DailyStat> history = stats.daily;
                // Without daily data every header total is zeroed as well, even if the response
                // carries totals.
                if (history == null) {
                    header.days = null;
                    header.connectionCount = 0;
                    header.userCount = 0;
                    header.kilobytes = 0;
                }
                else {
                    header.connectionCount = stats.connections;
                    header.userCount = stats.users;
                    header.kilobytes = stats.bytes;
                    header.days = new ArrayList<>();
                    // Matches timestamps with milliseconds and a literal T and Z; a new formatter
                    // is made for each result, since SimpleDateFormat is not thread-safe.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    for (NetworkStats.DailyStat item : history) {
                        StatsCard.DayCount entry = header.new DayCount();
                        try {
                            entry.date = format.parse(item.date);
                        }
                        catch (ParseException e) {
                            // A day whose date fails to parse is logged and still added with its
                            // count, its date left at the DayCount default.
                            Logger.e("parse exception for string %s", item.date);
                        }
                        entry.count = item.connections;
                        header.days.add(entry);
                    }
                    // Days are put in DayCount's natural order.
                    Collections.sort(header.days);
                }

                final GenderCard genderCard = summarySection;
                final NetworkStats.GenderStats gender = stats.gender;
                // Missing gender data leaves the previous counts in place.
                if (gender != null) {
                    genderCard.menCount = gender.male;
                    genderCard.womenCount = gender.female;
                }
                countsSection.setCounts(stats.age);
                trendSection.setLocales(stats.locales);

                // Show list
                listView.setAlpha(0);
                // The list starts transparent and fades to full opacity.
                listView.setVisibility(View.VISIBLE);
                listView.animate().alpha(1);
            }
        }
    }

    @Override
    protected final int getCurrentSection() {
        // Section 3 marks this screen as current in the drawer.
        return 3;
    }

    @Override
    public void onClick(final View v) {
        // The retry button resubmits the request with the same MAC address.
        if (v.getId() == R.id.dashboard_error_button) {
            // Retry loading
            setupDrawer();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackScreen("dashboard");

        setContentView(R.layout.activity_dashboard);

        setupToolbar();

        // Shows the arrow icon instead of the burger, without animating.
        setBurgerState(MaterialMenuDrawable.IconState.ARROW, false);

        overridePendingTransition(0, 0);

        errorView = findViewById(R.id.dashboard_error);
        errorMessage = (TextView) findViewById(R.id.dashboard_error_message);

        final Button button = (Button) findViewById(R.id.dashboard_error_button);

        progressView = findViewById(R.id.dashboard_progress);
        listView = (ListView) findViewById(R.id.dashboard_list);
        // The adapter reads the card fields when it renders rows, not when it is constructed.
        listView.setAdapter(new ListAdapter(getLayoutInflater()));

        headerSection = new StatsCard();
        wimapSection = new DemographicsCard();
        countsSection = wimapSection.ageCard;
        summarySection = wimapSection.genderCard;
        trendSection = new LocaleCard();

        assert button != null;
        button.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = getIntent();
        // The extras are read again on every start, so each return to the screen submits a new
        // request.
        final String ssid = intent.getStringExtra("dashboard_ssid");
        macAddress = intent.getStringExtra("dashboard_mac");

        // Unused argument array
        Object[] logArgs = {ssid, macAddress};

        ActionBar actionBar = getDelegate().getSupportActionBar();
        // The title changes only when an ssid was passed and an action bar exists.
        if (ssid != null && actionBar != null) {
            actionBar.setTitle(ssid);
        }

        setupDrawer();
    }

    /**
     * Three fixed rows, each with its own view type, so any recycled view handed to a card's
     * render always came from that same card.
     */
    private final class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ListAdapter(final LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public final int getViewTypeCount() {
            return 3;
        }

        @Override
        public final int getCount() {
            return 3;
        }

        @Override
        public final Object getItem(final int i) {
            return getSection(i);
        }

        @Override
        public final long getItemId(final int i) {
            return i;
        }

        @Override
        public final int getItemViewType(final int i) {
            return i;
        }

        @Override
        public final View getView(final int type, final View convertView, final ViewGroup parent) {
            return getSection(type).render(inflater, convertView, parent);
        }

        /**
         * Position 0 is the stats header, 1 the demographics card and 2 the locales card; any
         * other position gives null.
         */
        private DashboardCard getSection(final int position) {
            switch (position) {
                case 0:
                    return headerSection;
                case 1:
                    return wimapSection;
                case 2:
                    return trendSection;
            }
            return null;
        }
    }
}
