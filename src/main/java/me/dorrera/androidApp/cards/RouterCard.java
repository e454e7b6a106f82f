/*
 * Shows a dashboard card listing a venue's routers with their name, a colored connection status,
 * and how long ago each was last seen. render inflates a list layout once, resolves the status
 * colors and messages, keeps the views in a RouterViews tag and submits an ApiMyVenueInfo request.
 * onResult rebuilds the list from the returned routers. Both status arrays are indexed by a
 * router's status code, so render must fill them before any result arrives. bind must come before
 * the first inflation, because render builds the GestureDetector from the listener that bind
 * creates.
 */
package me.dorrera.androidApp.cards;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.core.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.requests.ApiMyVenueInfo;
import me.dorrera.androidApp.requests.data.MyVenue;
import me.dorrera.androidApp.requests.data.MyVenueInfo;
import me.dorrera.util.ContextUtils;

/**
 * Dashboard card with Router statistics.
 */
public class RouterCard extends BaseCard implements ApiResultCallback {

    /**
     * Holder from the most recent render, also stored as the view's tag and read by
     * RouterTouchListener.
     */
    RouterViews views;
    private MyVenueInfo routerInfo;
    private RequestToken request;
    private RefreshGestureListener gestureListener;
    /**
     * Two parallel arrays: index 0, 1 and 2 hold the online, offline and unknown texts and their
     * green, red and gray colors. A router's status code indexes both, so a code outside 0 to 2
     * would throw ArrayIndexOutOfBoundsException.
     */
    private String[] statusMessages;
    private int[] statusColors;

    @Override
    public final View render(LayoutInflater inflater, View view, ViewGroup parent) {
        Context context = inflater.getContext();

        if (view == null) {
            view = inflater.inflate(R.layout.card_dorrera_list, parent, false);

            ColorStateList colorStateList = ContextUtils.getThemeColorStateList(context, android.R.attr.textColorSecondary);
            assert colorStateList != null;
            int red;
            int green;
            int gray;

            // The secondary text color serves as the unknown status color and also tints the error
            // icon.
            gray = colorStateList.getDefaultColor();
            green = ContextCompat.getColor(context, R.color.dorrera_green);
            red = ContextCompat.getColor(context, R.color.dorrera_red);
            statusColors = (new int[] {green, red, gray});

            Resources resources = context.getResources();
            statusMessages = (new String[] {
                    resources.getString(R.string.dashboard_card_router_online),
                    resources.getString(R.string.dashboard_card_router_offline),
                    resources.getString(R.string.dashboard_card_router_unknown)});

            Drawable errorIcon = ContextCompat.getDrawable(context, R.drawable.ic_error);
            assert errorIcon != null;
            errorIcon.setColorFilter(gray, PorterDuff.Mode.MULTIPLY);

            views = new RouterViews();
            views.inflater = inflater;
            views.touchDetector = new GestureDetector(context, gestureListener);
            views.container = (ViewGroup) view.findViewById(R.id.dashboard_content);
            views.loading = (ProgressBar) view.findViewById(R.id.dashboard_loading);
            views.error = (ImageView) view.findViewById(R.id.dashboard_error);

            RouterTouchListener touchListener = new RouterTouchListener(this);
            views.container.setOnTouchListener(touchListener);
            views.error.setImageDrawable(errorIcon);
            views.error.setOnTouchListener(touchListener);

            TextView title = (TextView) view.findViewById(R.id.dashboard_list_title);
            title.setText(R.string.dashboard_card_router_title);

            // A placeholder row with the unknown status stays until the first result replaces the
            // list.
            View entry = inflater.inflate(R.layout.card_dorrera_router_entry, views.list, false);
            TextView name = (TextView) entry.findViewById(R.id.dashboard_router_entry_name);
            TextView status = (TextView) entry.findViewById(R.id.dashboard_router_entry_status);
            TextView message = (TextView) entry.findViewById(R.id.dashboard_router_entry_message);

            name.setText("< Router not found >");
            // UNKNOWN.code selects the gray color and the unknown message from the arrays filled
            // above.
            status.setTextColor(statusColors[MyVenueInfo.ConnectionStatus.UNKNOWN.code]);
            status.setText(statusMessages[MyVenueInfo.ConnectionStatus.UNKNOWN.code]);
            message.setText("");

            views.list = (LinearLayout) view.findViewById(R.id.dashboard_list);
            views.list.addView(entry);

            switchView(views.loading);
            view.setTag(views);
        } else {
            views = (RouterViews) view.getTag();
        }
        // needsRefresh decides whether the spinner returns and what setCacheable receives, and is
        // then cleared.
        if (venue != null) {
            if (needsRefresh) {
                switchView(views == null ? null : views.loading);
            }

            (new Object[1])[0] = needsRefresh ? "refresh" : "no refresh";
            request = new ApiMyVenueInfo(venue.venueId).setCacheable(needsRefresh).submit(this);
            needsRefresh = false;
        }
        return view;
    }

    @Override
    public final void bind(BaseAdapter adapter, MyVenue venue, LoadingListener listener) {
        gestureListener = new RefreshGestureListener(this);
        super.bind(adapter, venue, listener);
    }

    @Override
    public final void onResult(ApiResult result) {
        // Only a result matching the token from the latest render is applied. A successful result
        // with null data shows the error view.
        if (RequestManager.matches(request, result)) {
            if (result.isFailed()) {
                listener.setLoading(false);
                switchView(views == null ? null : views.error);
            } else {
                listener.setLoading(true);
                routerInfo = (MyVenueInfo) result.getData();
                if (routerInfo != null) {
                    // Divider height of 1 dp, truncated to whole pixels.
                    int oneDpInPx = (int) ContextUtils.dpToPx(views.inflater.getContext(), 1F);
                    // Removes the placeholder and the previous rows before rebuilding.
                    views.list.removeAllViews();

                    // An empty router list leaves the content area with no rows.
                    List<MyVenueInfo.MyRouter> routers = routerInfo.getRouters();
                    for (int i = 0; i < routers.size(); i++) {
                        MyVenueInfo.MyRouter router = routers.get(i);
                        View v = views.inflater.inflate(R.layout.card_dorrera_router_entry, views.list, false);

                        String statusMessage;
                        TextView name = (TextView) v.findViewById(R.id.dashboard_router_entry_name);
                        TextView status = (TextView) v.findViewById(R.id.dashboard_router_entry_status);
                        TextView message = (TextView) v.findViewById(R.id.dashboard_router_entry_message);
                        name.setText(router.ssid);
                        // The status code picks both the color and the text, so each row's color
                        // and wording always match.
                        status.setTextColor(statusColors[router.status.code]);
                        status.setText(statusMessages[router.status.code]);

                        // A lastSeenMillis of 0 or less leaves the message as the layout inflated
                        // it.
                        if (router.lastSeenMillis > 0L) {
                            SimpleDateFormat formatter;
                            Context context = views.inflater.getContext();
                            long then = router.lastSeenMillis;
                            // Elapsed milliseconds since the router was last seen. A time in the
                            // future gives a negative diff and falls into the first branch.
                            long diff = (new Date()).getTime() - then;
                            if (diff < 60000L) {
                                statusMessage = context.getString(R.string.dashboard_card_router_last_less);
                            } else if (diff < 3600000L) {
                                // Whole minutes, truncated: 150,000 ms gives 2, which also picks
                                // the plural form.
                                int diffMin = (int) (diff / 60000L);
                                Resources resources = context.getResources();
                                statusMessage = resources.getQuantityString(R.plurals.dashboard_card_router_last_minute, diffMin, new Object[] {diffMin});
                            } else if (diff < 0x5265c00L) {
                                // For example, 5,400,000 ms (90 minutes) gives 1 hour.
                                int diffHours = (int) (diff / 3600000L);
                                Resources resources = context.getResources();
                                statusMessage = resources.getQuantityString(R.plurals.dashboard_card_router_last_hour, diffHours, new Object[] {diffHours});
                            } else if (diff < 0x19bfcc00L) {
                                // For example, 200,000,000 ms gives 2 days.
                                int diffDays = (int) (diff / 0x5265c00L);
                                Resources resources = context.getResources();
                                statusMessage = resources.getQuantityString(R.plurals.dashboard_card_router_last_day, diffDays, new Object[] {diffDays});
                            } else if (diff < 0x757b12c00L) {
                                Locale dateLocale = Locale.getDefault();
                                // getBestDateTimePattern exists only from API 18. Older systems
                                // use a fixed day-month pattern, while newer ones order day and
                                // month as the locale does.
                                if (Build.VERSION.SDK_INT < 18) {
                                    formatter = new SimpleDateFormat("d MMMM", dateLocale);
                                } else {
                                    String pattern = DateFormat.getBestDateTimePattern(dateLocale, "dMMMM");
                                    formatter = new SimpleDateFormat(pattern, dateLocale);
                                }
                                statusMessage = formatter.format(Long.valueOf(then));
                            } else {
                                // Older than 365 days, so the year is added to the date.
                                Locale dateLocale = Locale.getDefault();
                                if (Build.VERSION.SDK_INT < 18) {
                                    formatter = new SimpleDateFormat("d MMMM yyyy", dateLocale);
                                } else {
                                    String pattern = DateFormat.getBestDateTimePattern(dateLocale, "dMMMMyyyy");
                                    formatter = new SimpleDateFormat(pattern, dateLocale);
                                }
                                statusMessage = formatter.format(Long.valueOf(then));
                            }
                            message.setText(" " + statusMessage);
                        }
                        views.list.addView(v);
                        // Dividers go only between rows, built the same way as LocaleCard2's
                        // createDivider.
                        if (i < routers.size() - 1) {
                            View vDivider = new View(views.inflater.getContext());
                            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, oneDpInPx);
                            vDivider.setLayoutParams(layout);
                            vDivider.setBackgroundResource(R.color.wm_divider_black);
                            views.list.addView(vDivider);
                        }
                    }
                    switchView(views.container);
                } else {
                    switchView(views == null ? null : views.error);
                }
            }
        }
    }

    /**
     * Holds one inflated layout's views, its inflater for later rows, and the gesture detector; it
     * is kept as that view's tag.
     */
    final class RouterViews {

        public ViewGroup container;
        public ProgressBar loading;
        public LinearLayout list;
        public ImageView error;
        public LayoutInflater inflater;
        public GestureDetector touchDetector;
    }

}
