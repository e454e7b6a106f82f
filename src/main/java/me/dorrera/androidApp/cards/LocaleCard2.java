/*
 * Shows a dashboard card listing the languages of a venue's visitors with their share in percent.
 * render inflates a list layout once, keeps its views in a LocaleViews tag and submits an
 * ApiMyStatsLocale request. onResult turns the counts into percentages and rebuilds the list,
 * showing at most four rows plus an expand entry while collapsed. Clicking that entry goes through
 * LocaleMoreListener to toggleExpanded, which flips the flag in the view holder and notifies the
 * adapter. bind must precede the first inflation, because render builds the GestureDetector from
 * the listener that bind creates.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.requests.ApiMyStatsLocale;
import me.dorrera.androidApp.requests.data.MyStatsLocale;
import me.dorrera.androidApp.requests.data.MyVenue;
import me.dorrera.util.ContextUtils;
import me.dorrera.util.StringUtils;

/**
 * Dashboard card with Locale statistics.
 */
public class LocaleCard2 extends BaseCard implements ApiResultCallback {

    /**
     * View holder from the most recent render. Its expanded flag is the only place the collapsed
     * or expanded state is kept, so a newly inflated layout starts collapsed.
     */
    LocaleViews views;
    private MyStatsLocale localeStats;
    private RequestToken request;
    private RefreshGestureListener gestureListener;

    /**
     * Builds a full-width bar of the given pixel height to separate rows. It needs views.inflater,
     * which render sets.
     */
    private View createDivider(int height) {
        View divider = new View(views.inflater.getContext());
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        divider.setLayoutParams(layout);
        divider.setBackgroundResource(R.color.wm_divider_black);
        return divider;
    }

    /**
     * Builds the row that ends the list: "close" with an up arrow when expanded, "expand" with a
     * down arrow otherwise. A click reaches toggleExpanded through LocaleMoreListener.
     */
    private View createMoreEntry() {
        View entry = views.inflater.inflate(R.layout.card_dorrera_more_entry, views.list, false);

        TextView name = (TextView) entry.findViewById(R.id.dashboard_more_entry_name);
        ImageView arrow = (ImageView) entry.findViewById(R.id.dashboard_more_entry_arrow);
        int nameId;
        int arrowId;
        if (views.expanded) {
            nameId = R.string.dashboard_card_list_close;
            arrowId = R.drawable.ic_arrow_drop_up;
        } else {
            nameId = R.string.dashboard_card_list_expand;
            arrowId = R.drawable.ic_arrow_drop_down;
        }

        name.setText(nameId);

        ColorStateList textColor = ContextUtils.getThemeColorStateList(entry.getContext(), android.R.attr.textColorSecondary);
        Drawable errorIcon = ContextCompat.getDrawable(entry.getContext(), arrowId);
        assert errorIcon != null && textColor != null;
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        errorIcon.mutate().setColorFilter(textColor.getDefaultColor(), PorterDuff.Mode.MULTIPLY);
        arrow.setImageDrawable(errorIcon);
        entry.setOnClickListener(new LocaleMoreListener(this));
        return entry;
    }

    @Override
    public final View render(LayoutInflater inflater, View view, ViewGroup parent) {
        Context context = inflater.getContext();

        if (view == null) {
            view = inflater.inflate(R.layout.card_dorrera_list, parent, false);

            ColorStateList colorStateList = ContextUtils.getThemeColorStateList(context, android.R.attr.textColorSecondary);
            Drawable errorIcon = ContextCompat.getDrawable(context, R.drawable.ic_error);
            assert errorIcon != null && colorStateList != null;
            errorIcon.setColorFilter(colorStateList.getDefaultColor(), PorterDuff.Mode.MULTIPLY);

            views = new LocaleViews();
            // Kept so onResult and the row helpers can inflate views and reach the context later.
            views.inflater = inflater;
            views.touchDetector = new GestureDetector(context, gestureListener);
            views.container = (ViewGroup) view.findViewById(R.id.dashboard_content);
            views.loading = (ProgressBar) view.findViewById(R.id.dashboard_loading);
            views.error = (ImageView) view.findViewById(R.id.dashboard_error);

            LocaleTouchListener touchListener = new LocaleTouchListener(this);
            views.container.setOnTouchListener(touchListener);
            views.error.setImageDrawable(errorIcon);
            views.error.setOnTouchListener(touchListener);

            TextView title = (TextView) view.findViewById(R.id.dashboard_list_title);
            title.setText(R.string.dashboard_card_locale_title);

            // A placeholder row that stays until the first result clears and rebuilds the list.
            View entry = inflater.inflate(R.layout.card_dashboard_locale_entry, views.list, false);
            TextView name = (TextView) entry.findViewById(R.id.dashboard_locale_entry_name);
            TextView percentage = (TextView) entry.findViewById(R.id.dashboard_locale_entry_percentage);
            name.setText("< not set >");
            percentage.setText("100%");

            views.list = (LinearLayout) view.findViewById(R.id.dashboard_list);
            views.list.addView(entry);

            // A new layout shows the spinner until a result arrives.
            switchView(views.loading);
            view.setTag(views);
        } else {
            views = (LocaleViews) view.getTag();
        }
        // needsRefresh decides whether the spinner returns and what setCacheable receives, and is
        // then cleared.
        if (venue != null) {
            if (needsRefresh) {
                switchView(views == null ? null : views.loading);
            }

            (new Object[1])[0] = needsRefresh ? "refresh" : "no refresh";
            request = new ApiMyStatsLocale(venue.venueId).setCacheable(needsRefresh).submit(this);
            needsRefresh = false;
        }
        return view;
    }

    @Override
    public final void bind(BaseAdapter adapter, MyVenue venue, LoadingListener listener) {
        // The refresh listener must exist before render builds the GestureDetector.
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
                localeStats = (MyStatsLocale) result.getData();
                if (localeStats != null) {
                    // The sum of all counts is the denominator for every percentage. For an empty
                    // list it stays 0, but the second loop then never divides.
                    int total = 0;
                    for (MyStatsLocale.MyLocale locale : localeStats.locales)
                        total += locale.count;

                    List<LocaleEntry> entries = new ArrayList<>();
                    for (MyStatsLocale.MyLocale locale : localeStats.locales) {
                        // Counts 7, 2 and 1 give a total of 10 and 70%, 20% and 10%. Truncation
                        // hides small groups: 1 of 300 is 0.33, cast to 0, and the check below
                        // drops it. If every count is 0, the float division yields NaN, which
                        // casts to 0, so nothing is listed.
                        int percentage = (int) ((100F * locale.count) / total);
                        if (percentage > 0) {
                            String name = locale.localeCode;
                            // Shows the language's name in the device locale when toLocale returns
                            // a Locale; otherwise the raw code is shown.
                            Locale loc = StringUtils.toLocale(locale.localeCode);
                            if (loc != null)
                                name = StringUtils.capitalize(loc.getDisplayLanguage(Locale.getDefault()));
                            entries.add(new LocaleEntry(name, percentage));
                        }
                    }

                    // Divider height of 1 dp, truncated to whole pixels.
                    int oneDpInPx = (int) ContextUtils.dpToPx(views.inflater.getContext(), 1F);
                    // Clears the placeholder, the old rows and any expand entry before rebuilding.
                    views.list.removeAllViews();
                    for (int i = 0; i < entries.size(); i++) {
                        // The condition reduces to collapsed with i >= 4. With six entries
                        // collapsed, rows 0 to 3 are added, each followed by a divider because
                        // more follow, then the expand entry ends the list.
                        if (!views.expanded && (views.expanded || i >= 4)) {
                            views.list.addView(createMoreEntry());
                            break;
                        }
                        LocaleEntry entry = (LocaleEntry) entries.get(i);
                        View v = views.inflater.inflate(R.layout.card_dashboard_locale_entry, views.list, false);
                        TextView name = (TextView) v.findViewById(R.id.dashboard_locale_entry_name);
                        TextView percentage = (TextView) v.findViewById(R.id.dashboard_locale_entry_percentage);
                        name.setText(entry.name);
                        percentage.setText(String.format(Locale.getDefault(), "%d%%", new Object[] {entry.percentage}));
                        views.list.addView(v);
                        // No divider follows the last row of the full list.
                        if (i < entries.size() - 1)
                            views.list.addView(createDivider(oneDpInPx));
                    }

                    // When expanded, a divider and the close entry follow the rows. A collapsed
                    // list of four or fewer rows gets no entry at all.
                    if (views.expanded) {
                        views.list.addView(createDivider(oneDpInPx));
                        views.list.addView(createMoreEntry());
                    }
                    switchView(views.container);
                } else {
                    switchView(views == null ? null : views.error);
                }
            }
        }
    }

    /**
     * Called from LocaleMoreListener. The rows are rebuilt only by onResult, which reads this
     * flag, so the adapter notification is what leads to a new layout.
     */
    final void toggleExpanded() {
        views.expanded = !views.expanded;
        adapter.notifyDataSetChanged();
    }


    /**
     * A language's display name and truncated percentage, collected before any row is inflated.
     */
    private final class LocaleEntry {

        final String name;
        final int percentage;

        public LocaleEntry(String s, int i) {
            name = s;
            percentage = i;
        }
    }

    /**
     * Per-layout holder stored as the view's tag; expanded defaults to false.
     */
    final class LocaleViews {

        public boolean expanded;
        public ViewGroup container;
        public ProgressBar loading;
        public LinearLayout list;
        public ImageView error;
        public LayoutInflater inflater;
        public GestureDetector touchDetector;
    }

}
