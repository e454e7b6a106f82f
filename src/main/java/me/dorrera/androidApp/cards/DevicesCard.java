/*
 * Dashboard card that lists each device type's share of the bound venue's visits as rows with an
 * icon, a name and a whole percentage, sorted from the largest share down. bind must run before
 * the first render, which inflates the list layout, shows a placeholder row and submits a request
 * on each call while a venue is set. onResult rebuilds the rows from scratch: in collapsed mode it
 * shows at most four rows plus an expand entry, and in expanded mode all rows plus a close entry.
 * The expanded flag lives in the view holder, and toggleExpanded flips it and notifies the
 * adapter.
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
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.requests.ApiMyStatsDevices;
import me.dorrera.androidApp.requests.data.MyStatsDevices;
import me.dorrera.androidApp.requests.data.MyVenue;
import me.dorrera.util.ContextUtils;

public class DevicesCard extends BaseCard implements ApiResultCallback {
    /**
     * Package-visible so DevicesTouchListener can read the loading panel and gesture detector.
     */
    DevicesViewHolder holder;
    private RefreshGestureListener gestureListener;
    private RequestToken request;
    private MyStatsDevices stats;

    @Override
    public final View render(LayoutInflater inflater, View view, ViewGroup container) {
        Context context = inflater.getContext();

        if (view == null) {
            view = inflater.inflate(R.layout.card_dorrera_list, container, false);

            ColorStateList tint = ContextUtils.getThemeColorStateList(context, android.R.attr.textColorSecondary);
            Drawable errorIcon = ContextCompat.getDrawable(context, R.drawable.ic_error);

            assert errorIcon != null;
            assert tint != null;

            // do not mutate/create a copy, just set the tint color
            errorIcon.setColorFilter(tint.getDefaultColor(), PorterDuff.Mode.MULTIPLY);

            holder = new DevicesViewHolder();
            // Kept so onResult, createDivider and createMoreEntry can inflate rows and reach a
            // Context later.
            holder.inflater = inflater;
            holder.gestureDetector = new GestureDetector(context, this.gestureListener);
            holder.content = (ViewGroup) view.findViewById(R.id.dashboard_content);
            holder.loading = (ProgressBar) view.findViewById(R.id.dashboard_loading);
            holder.error = (ImageView) view.findViewById(R.id.dashboard_error);

            DevicesTouchListener touchListener = new DevicesTouchListener(this);

            holder.content.setOnTouchListener(touchListener);
            holder.error.setImageDrawable(errorIcon);
            holder.error.setOnTouchListener(touchListener);

            // set title
            ((TextView) view.findViewById(R.id.dashboard_list_title)).setText(R.string.dashboard_card_devices_title);

            View deviceView = inflater.inflate(R.layout.card_dorrera_devices_entry, holder.list, false);

            ImageView iconView = (ImageView) deviceView.findViewById(R.id.dashboard_devices_entry_icon);
            TextView nameView = (TextView) deviceView.findViewById(R.id.dashboard_devices_entry_name);
            TextView percentageView = (TextView) deviceView.findViewById(R.id.dashboard_devices_entry_percentage);

            // A placeholder row that stays until the first successful result, whose removeAllViews
            // clears it.
            iconView.setImageResource(R.drawable.dashboard_devices_circle);
            nameView.setText("< not set >");
            percentageView.setText("100%");

            holder.list = (LinearLayout) view.findViewById(R.id.dashboard_list);
            holder.list.addView(deviceView);

            switchView(holder.loading);
            view.setTag(holder);
        } else {
            holder = (DevicesViewHolder) view.getTag();
        }

        // only make request if venue is set
        if (venue != null) {
            // do we need to refresh?
            if (needsRefresh) {
                // Only a requested refresh brings the loading panel back.
                switchView(holder == null ? null : holder.loading);
            }

            // The stored token replaces the previous one so onResult drops older results;
            // setCacheable gets true only on the first render after requestRefresh.
            request = new ApiMyStatsDevices(venue.venueId)
                    .setCacheable(needsRefresh)
                    .submit(this);

            // mark refresh as done
            needsRefresh = false;
        }

        return view;
    }

    @Override
    public final void bind(BaseAdapter adapter, MyVenue venue, LoadingListener listener) {
        this.gestureListener = new RefreshGestureListener(this);
        super.bind(adapter, venue, listener);
    }

    @Override
    public final void onResult(ApiResult result) {
        // A result for any token but the latest is ignored, including a failure.
        if (RequestManager.matches(request, result)) {
            // request ended with an error
            if (result.isFailed()) {
                listener.setLoading(false);
                switchView(holder == null ? null : holder.error);
            }
            // request successful
            else {
                listener.setLoading(true);
                stats = (MyStatsDevices) result.getData();

                if (stats != null) {
                    // Taken from the inflater saved in the holder, because onResult receives no
                    // Context.
                    Context context = holder.inflater.getContext();

                    // calc/get data
                    int[] counts = stats.counts;
                    int totalVisits = 0;

                    for (int count : counts) {
                        totalVisits += count;
                    }

                    // create entries and sort them...
                    List<DeviceEntry> entries = new ArrayList<>();

                    // The loop runs over deviceNames, so counts and deviceIcons must be at least
                    // as long and in the same order.
                    for (int i = 0; i < stats.deviceNames.length; i++) {
                        // Truncated, not rounded: counts {7, 2, 1} give 70, 20 and 10, while a
                        // count of 1 out of 200 gives 0 and that device is dropped. A total of
                        // zero makes each division NaN, which casts to 0, so the list ends up
                        // empty.
                        int percentage = (int) ((float) stats.counts[i] * 100 / (float) totalVisits);

                        // only add entries with a percentage > 0%
                        if (percentage > 0) {
                            // Collections.sort below is stable, so devices with equal percentages
                            // keep their server order.
                            entries.add(new DeviceEntry(stats.deviceIcons[i], stats.deviceNames[i], percentage));
                        }
                    }

                    // sort elements
                    Collections.sort(entries);

                    // One density-independent pixel converted to pixels, used for every divider.
                    int dividerHeight = (int) ContextUtils.dpToPx(context, 1.0F);
                    ColorStateList tint = ContextUtils.getThemeColorStateList(context, android.R.attr.textColorSecondary);

                    assert tint != null;

                    // only generate the correct number of entries
                    holder.list.removeAllViews();

                    // && binds tighter than ||, so the test means expanded, or an index below
                    // four. Collapsed with six entries: rows 0 to 3, each followed by a divider
                    // because none is the last entry, then at index 4 the expand entry, and the
                    // loop stops. With four or fewer entries the else branch is never reached, so
                    // no expand entry appears.
                    for (int i = 0; i < entries.size(); i++) {
                        if (holder.expanded || !holder.expanded && i < 4) {
                            DeviceEntry entry = entries.get(i);
                            // use empty layout for that...
                            View deviceView = holder.inflater.inflate(R.layout.card_dorrera_devices_entry, holder.list, false);

                            ImageView iconView = (ImageView) deviceView.findViewById(R.id.dashboard_devices_entry_icon);
                            TextView nameView = (TextView) deviceView.findViewById(R.id.dashboard_devices_entry_name);
                            TextView percentageView = (TextView) deviceView
                                    .findViewById(R.id.dashboard_devices_entry_percentage);

                            Drawable icon = ContextCompat.getDrawable(context, entry.iconRes);

                            assert icon != null;

                            // mutate keeps this row's tint off other drawables loaded from the
                            // same resource.
                            icon.mutate().setColorFilter(tint.getDefaultColor(), PorterDuff.Mode.MULTIPLY);

                            iconView.setImageDrawable(icon);
                            nameView.setText(entry.label);
                            percentageView
                                    .setText(String.format(Locale.getDefault(), "%d%%", entry.percentage));

                            holder.list.addView(deviceView);

                            // No divider follows the last entry; in expanded mode the block below
                            // adds one before the close entry.
                            if (i < entries.size() - 1) {
                                holder.list.addView(createDivider(dividerHeight));
                            }
                            // do not display any more items - add a "more..." entry instead
                        } else {
                            holder.list.addView(createMoreEntry());
                            break;
                        }
                    }

                    // display more elements - create a divider and the "more" entry
                    if (holder.expanded) {
                        // Expanded mode always ends with a divider and the close entry, even when
                        // four or fewer rows were shown.
                        holder.list.addView(createDivider(dividerHeight));
                        holder.list.addView(createMoreEntry());
                    }

                    // show content view
                    switchView(holder.content);
                } else {
                    switchView(holder == null ? null : holder.error);
                }
            }
        }
    }

    /**
     * Called by DevicesMoreClickListener. Rows are rebuilt only in onResult, so the new layout
     * appears once a result is handled after the adapter redraws.
     */
    final void toggleExpanded() {
        holder.expanded = !holder.expanded;
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a full-width view of the given pixel height filled with the divider colour, with
     * LinearLayout params to match the list it joins.
     */
    private View createDivider(int dividerHeight) {
        View divView = new View(holder.inflater.getContext());

        divView.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
        divView.setBackgroundResource(R.color.wm_divider_black);

        return divView;
    }

    /**
     * Inflates the expand or close entry from the current expanded flag, with a tinted arrow (down
     * when collapsed, up when expanded) and a click listener that toggles the state.
     */
    private View createMoreEntry() {
        View moreView = holder.inflater.inflate(R.layout.card_dorrera_more_entry, holder.list, false);

        TextView moreViewText = (TextView) moreView.findViewById(R.id.dashboard_more_entry_name);
        ImageView moreViewIcon = (ImageView) moreView.findViewById(R.id.dashboard_more_entry_arrow);
        int stringRes = holder.expanded ? R.string.dashboard_card_list_close : R.string.dashboard_card_list_expand;
        int imgRes = holder.expanded ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down;

        moreViewText.setText(stringRes);

        ColorStateList tint = ContextUtils.getThemeColorStateList(moreView.getContext(), android.R.attr.textColorSecondary);
        Drawable icon = ContextCompat.getDrawable(moreView.getContext(), imgRes);

        assert icon != null;
        assert tint != null;

        // mutate keeps the tint off other users of the arrow drawables.
        icon = icon.mutate();
        icon.setColorFilter(tint.getDefaultColor(), PorterDuff.Mode.MULTIPLY);
        moreViewIcon.setImageDrawable(icon);

        moreView.setOnClickListener(new DevicesMoreClickListener(this));
        return moreView;
    }

    /**
     * Row data for one device; the raw compareTo casts its argument, so only DeviceEntry objects
     * may be compared.
     */
    private final class DeviceEntry implements Comparable {
        final int iconRes;
        final String label;
        final int percentage;

        public DeviceEntry(int iconRes, String label, int percentage) {
            this.iconRes = iconRes;
            this.label = label;
            this.percentage = percentage;
        }

        /**
         * Sorts by descending percentage: 70 against 20 returns -1, which puts 70 first; equal
         * percentages return 0.
         */
        @Override
        public final int compareTo(Object object) {
            DeviceEntry swap = (DeviceEntry) object;

            if (this.percentage > swap.percentage) {
                return -1;
            } else if (this.percentage < swap.percentage) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * expanded starts false, so a new view starts collapsed; because the holder is attached to the
     * view through setTag, the flag belongs to that view.
     */
    final class DevicesViewHolder {
        public LayoutInflater inflater;
        public GestureDetector gestureDetector;
        public ViewGroup content;
        public ProgressBar loading;
        public ImageView error;

        protected boolean expanded;
        protected LinearLayout list;
    }
}
