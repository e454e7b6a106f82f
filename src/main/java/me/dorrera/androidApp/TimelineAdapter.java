/*
 * Turns two position-keyed sparse arrays into RecyclerView rows, where each position holds either
 * an ObjectiveEvent row or a date header. setItems posts a TimelineUpdater to a main-looper
 * Handler; it rebuilds items, dates, todayPosition and yesterdayPosition and then calls
 * notifyDataSetChanged. Binding looks up each event's objective in GamificationManager and styles
 * the row by kind, trophy, badge or action, loading icons with Picasso. Row clicks come back
 * through onClick, which maps the holder position to its event and passes it to the
 * OnObjectiveClickListener.
 */
package me.dorrera.androidApp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.details.DateHeaderViewHolder;
import me.dorrera.androidApp.details.TimelineViewHolder;
import me.dorrera.androidApp.requests.data.GamificationObjective;
import me.dorrera.androidApp.requests.data.ObjectiveEvent;
import me.dorrera.androidApp.system.GamificationManager;
import me.dorrera.androidApp.util.GamificationUtils;
import me.dorrera.util.ContextUtils;
import me.dorrera.transform.ColorizeTransformation;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

/**
 * A RecyclerView adapter, providing a timeline of achieved achievements, for
 * the user profile/gamification screen.
 */
public final class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    /**
     * Receives the clicked event together with the row view, which the fragment uses to find the
     * row's holder and icon.
     */
    public interface OnObjectiveClickListener {
        void onObjectiveClick(ObjectiveEvent objective, View view);
    }

    /** The items that should be shown in the timeline. */
    SparseArray<ObjectiveEvent> items;

    /**
     * Date markers that should appear in the timeline. The key specifies the
     * item position where the date marker should appear.
     */
    SparseArray<Date> dates;

    /** Position of the date marker for today, or -1 if none today. */
    int todayPosition;

    /** Position of the date marker for yesterday, or -1 if none. */
    int yesterdayPosition;

    /**
     * Used in onClick to turn a clicked row view back into its holder and adapter position.
     */
    private final RecyclerView recyclerView;

    /**
     * May be null, in which case clicks are ignored.
     */
    private OnObjectiveClickListener listener;

    /** Used to inflate layouts in onCreateViewHolder(). */
    private LayoutInflater inflater;

    /** Handler used to update item list in a safe manner. */
    private Handler handler;

    /**
     * The adapter does not attach itself; the caller calls recyclerView.setAdapter.
     */
    public TimelineAdapter(RecyclerView recyclerView,
                           OnObjectiveClickListener listener) {
        Context context = recyclerView.getContext();
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        // Updates run on the main looper, so the arrays are only changed on the UI thread, between
        // layout passes.
        this.handler = new Handler(context.getMainLooper());
        this.items = new SparseArray<>();
        this.dates = new SparseArray<>();
        // -1 is never a valid position, so no header shows "today" or "yesterday" until
        // TimelineUpdater sets these.
        this.todayPosition = -1;
        this.yesterdayPosition = -1;
    }

    /**
     * Builds a key identifying a date (day), used to compare the days of
     * items. The time part is removed.
     */
    static int dayKey(Calendar calendar) {
        // The year is shifted past 16 bits and the day of year, at most 366, fills the low bits.
        // Two different calendar days never share a key: days 40 and 41 of one year differ by 1,
        // and a year change adds 65536.
        return (calendar.get(Calendar.YEAR) << 16)
                | calendar.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public final int getItemCount() {
        // Every position is either an item or a date header, so the total is the sum of both
        // arrays.
        return items.size() + dates.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
        // directly.
        return isDateHeader(position)
                ? R.layout.list_profile_timeline_date
                : R.layout.list_profile_timeline_item;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is always one of the two layout ids that getItemViewType returns.
        View view = inflater.inflate(viewType, parent, false);

        switch (viewType) {
            case R.layout.list_profile_timeline_item:
                // The adapter is passed as the row's click listener, which leads into onClick
                // below.
                return new TimelineViewHolder(view, this);

            case R.layout.list_profile_timeline_date:
                return new DateHeaderViewHolder(view);

            default:
                // Reached only if getItemViewType starts returning a new layout without a matching
                // case here.
                throw new IllegalArgumentException("unexpected view type " + viewType);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position with no date marker is an item row.
        Date date = dates.get(position);

        if (date == null) {
            // Neighbors count only when they are items: a date header at position - 1 or + 1 makes
            // the get call return null.
            boolean hasAbove = items.get(position - 1) != null;
            boolean hasBelow = items.get(position + 1) != null;

            TimelineViewHolder timelineViewHolder = (TimelineViewHolder) holder;
            ObjectiveEvent item = items.get(position);

            // set transition name for shared element transition to/from detail screen
            ViewCompat.setTransitionName(timelineViewHolder.icon, item.objectiveName + "_icon");

            // return early if objective not found, should not generally happen
            Context context = holder.itemView.getContext();
            // Objective metadata is looked up by name for every bind, so a refresh in
            // GamificationManager shows up once the row is bound again.
            GamificationManager manager = GamificationManager.getInstance(context);
            GamificationObjective objective = manager.getObjective(item.objectiveName);
            // Logs and returns, so the rest of the recycled row keeps whatever it showed before.
            if (objective == null) {
                Logger.e("!!! objective %s not found", item.objectiveName);
                return;
            }

            // update UI appearance depending on objective kind
            if (objective.kind == 0) {
                // trophy
                timelineViewHolder.itemView.setClickable(true);
                timelineViewHolder.itemView.setFocusable(true);

                // show disabled placeholder image by default
                Drawable placeholder = ContextCompat.getDrawable(
                        context, R.drawable.profile_trophy_placeholder);
                // Trophy rows use the large icon size, while badge and action placeholders use the
                // thumbnail dimension.
                int imageSize = context.getResources().getDimensionPixelSize(
                        R.dimen.profile_timeline_icon_size_big);
                Drawable drawable = GamificationUtils.tintDrawable(
                        context, placeholder, true, imageSize, true);
                assert drawable != null;

                // ensure height matches the one used for image but leave width
                // unchanged to allow stretching
                ViewGroup.LayoutParams params = timelineViewHolder.icon.getLayoutParams();
                // Fixing only the height forces a new layout just when a recycled row had a
                // different height, for example after it showed an action icon with WRAP_CONTENT.
                if (params.height != imageSize) {
                    params.height = imageSize;
                    timelineViewHolder.icon.requestLayout();
                }

                // Trophies ask for the icon with false and badges ask with true; a null file means
                // no icon is available to load.
                File file = manager.getObjectiveIcon(
                        objective.name, false);
                if (file != null) {
                    // The file is scaled to fit inside an imageSize square, and the tinted
                    // placeholder shows while loading and after an error.
                    Picasso.with(context)
                            .load(file)
                            .resize(imageSize, imageSize)
                            .centerInside()
                            .error(drawable)
                            .placeholder(drawable)
                            .into(timelineViewHolder.icon, null);
                } else {
                    // Cancelling is needed because a recycled view may still have a load pending
                    // from an earlier binding, which would otherwise replace the placeholder.
                    Picasso.with(context)
                            .cancelRequest(timelineViewHolder.icon);
                    timelineViewHolder.icon.setImageDrawable(drawable);
                }

                // Trophy rows set the title and message in the blue color and the points in the
                // accent color. The other kinds set only the points and message colors below.
                int colorBlue = ContextCompat.getColor(context, R.color.dorrera_blue);
                timelineViewHolder.titleView.setTextColor(colorBlue);
                timelineViewHolder.pointsView.setTextColor(
                        ContextUtils.getThemeColor(context, R.attr.colorAccent));
                timelineViewHolder.messageView.setTextColor(colorBlue);
                timelineViewHolder.messageView.setText(R.string.profile_timeline_new_trophy);
                timelineViewHolder.messageView.setVisibility(View.VISIBLE);

            } else {
                if (objective.kind == 2) {
                    // action
                    timelineViewHolder.itemView.setClickable(false);
                    timelineViewHolder.itemView.setFocusable(false);

                    // A return of 0 means there is no resource icon for this action, so the badge
                    // placeholder at thumbnail size is used.
                    int icon = TimelineViewHolder.getActionIcon(objective);
                    if (icon == 0) {
                        // show disabled placeholder image by default
                        Drawable placeholder = ContextCompat.getDrawable(
                                context, R.drawable.profile_badge_placeholder);
                        int imageSize = context.getResources().getDimensionPixelSize(
                                R.dimen.gamification_icon_thumbnail);
                        Drawable drawable = GamificationUtils.tintDrawable(
                                context, placeholder, true, imageSize, true);

                        // ensure height matches the one used for image but leave width
                        // unchanged to allow stretching
                        ViewGroup.LayoutParams params = timelineViewHolder.icon.getLayoutParams();
                        if (params.height != imageSize) {
                            params.height = imageSize;
                            timelineViewHolder.icon.requestLayout();
                        }

                        // This cancels any earlier Picasso load on this recycled view so it cannot
                        // replace the placeholder later.
                        Picasso.with(context)
                                .cancelRequest(timelineViewHolder.icon);
                        timelineViewHolder.icon.setImageDrawable(drawable);

                    } else {
                        // set icon only without more specific styling
                        ColorStateList colors = ContextUtils.getThemeColorStateList(
                                context, android.R.attr.textColorSecondary);
                        assert colors != null;

                        // The resource icon is recolored to the theme's secondary text color.
                        Picasso.with(context)
                                .load(icon)
                                .transform(new ColorizeTransformation(colors.getDefaultColor()))
                                .into(timelineViewHolder.icon, null);

                        // ensure height does not force transformed image to become stretched
                        ViewGroup.LayoutParams params = timelineViewHolder.icon.getLayoutParams();
                        // Undoes a fixed height left over from a trophy or badge binding of the
                        // same recycled view.
                        if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            timelineViewHolder.icon.requestLayout();
                        }
                    }

                } else {
                    // badge
                    timelineViewHolder.itemView.setClickable(true);
                    // Badge rows are clickable; onObjectiveClick opens the parent trophy for them.
                    timelineViewHolder.itemView.setFocusable(true);

                    // show disabled placeholder image by default
                    Drawable placeholder = ContextCompat.getDrawable(
                            context, R.drawable.profile_badge_placeholder);
                    int imageSize = context.getResources().getDimensionPixelSize(
                            R.dimen.gamification_icon_thumbnail);
                    Drawable drawable = GamificationUtils.tintDrawable(
                            context, placeholder, true, imageSize, true);
                    assert drawable != null;

                    // ensure height matches the one used for image but leave width
                    // unchanged to allow stretching
                    ViewGroup.LayoutParams params = timelineViewHolder.icon.getLayoutParams();
                    if (params.height != imageSize) {
                        params.height = imageSize;
                        timelineViewHolder.icon.requestLayout();
                    }

                    // Badge icons are loaded at their own size, with no resize call, unlike trophy
                    // icons.
                    File file = manager.getObjectiveIcon(
                            objective.name, true);
                    if (file != null) {
                        Picasso.with(context)
                                .load(file)
                                .error(drawable)
                                .placeholder(drawable)
                                .into(timelineViewHolder.icon, null);
                    } else {
                        Picasso.with(context)
                                .cancelRequest(timelineViewHolder.icon);
                        timelineViewHolder.icon.setImageDrawable(drawable);
                    }
                }

                // text color
                ColorStateList primaryColors = ContextUtils.getThemeColorStateList(
                        context, android.R.attr.textColorPrimary);
                ColorStateList secondaryColors = ContextUtils.getThemeColorStateList(
                        context, android.R.attr.textColorSecondary);
                assert primaryColors != null;
                assert secondaryColors != null;

                // Points on badge and action rows use the secondary text color; trophy rows keep
                // the accent color set above.
                timelineViewHolder.pointsView.setTextColor(secondaryColors.getDefaultColor());

                // badge inner item
                if (objective.kind == 1) {
                    // Within this branch a kind of 1 means a badge, since trophies were handled
                    // above.
                    timelineViewHolder.messageView.setTextColor(secondaryColors.getDefaultColor());
                    timelineViewHolder.messageView.setText(R.string.profile_timeline_new_badge);
                    timelineViewHolder.messageView.setVisibility(View.VISIBLE);
                } else {
                    // no message (e.g. action item)
                    timelineViewHolder.messageView.setVisibility(View.GONE);
                }
            }

            // texts
            TextView view = timelineViewHolder.titleView;
            String text;

            // Action rows pick a string template through getActionText for known action names; any
            // other name falls back to the objective's title.
            if (objective.kind == 2) {
                switch (objective.name) {
                    case "speedtest_action":
                        text = timelineViewHolder.getActionText(item, R.string.profile_timeline_action_speedtest);
                        break;
                    case "bind_action":
                        text = timelineViewHolder.getActionText(item, R.string.profile_timeline_action_bind);
                        break;
                    case "rate_action":
                        text = timelineViewHolder.getActionText(item, R.string.profile_timeline_action_rate);
                        break;
                    case "unlock_action":
                        text = timelineViewHolder.getActionText(item, R.string.profile_timeline_action_unlocked);
                        break;
                    default:
                        text = objective.title;
                        break;
                }
            } else {
                text = objective.title;
            }

            view.setText(text);

            // The "%+,d" format always prints a sign and uses the default locale's grouping, so
            // 1500 becomes "+1,500" in English, -20 stays "-20", and 0 becomes "+0".
            timelineViewHolder.pointsView.setText(
                    String.format(Locale.getDefault(), "%+,d", item.points));

            // continuation lines
            timelineViewHolder.iconAbove.setVisibility(hasAbove ? View.VISIBLE : View.INVISIBLE);
            // Lines join only items of the same day. For today, with items A and B: header 0, A 1,
            // B 2. A shows only its lower line and B only its upper line.
            timelineViewHolder.iconBelow.setVisibility(hasBelow ? View.VISIBLE : View.INVISIBLE);

        } else {
            // date divider
            DateHeaderViewHolder dateViewHolder = (DateHeaderViewHolder) holder;
            // TimelineUpdater marks at most one today position and one yesterday position; every
            // other header prints its date with the holder's dateFormat.
            boolean isToday = position == todayPosition;
            boolean isYesterday = position == yesterdayPosition;

            if (isToday) {
                dateViewHolder.text.setText(R.string.profile_timeline_today);
            } else if (isYesterday) {
                dateViewHolder.text.setText(R.string.profile_timeline_yesterday);
            } else {
                dateViewHolder.text.setText(dateViewHolder.dateFormat.format(date));
            }
        }
    }

    /**
     * Updates the data items shown in the user timeline.
     *
     * @param items the items to show, in decreasing time order (newest first)
     */
    public final void setItems(List<ObjectiveEvent> items) {
        // The rebuild is posted, not run inline, so the arrays and getItemCount change only when
        // the main thread runs the TimelineUpdater.
        handler.post(new TimelineUpdater(this, items));
    }

    public final boolean isDateHeader(int position) {
        // indexOfKey performs a binary search over the sorted keys; a result of 0 or more means a
        // header sits at this position.
        return dates.indexOfKey(position) >= 0;
    }

    @Override
    public final void onClick(View view) {
        if (listener != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder != null) {
                // Date headers and NO_POSITION (-1) have no entry in items, so get returns null
                // and no event is passed on.
                int position = holder.getAdapterPosition();
                ObjectiveEvent item = items.get(position);
                if (item != null) {
                    listener.onObjectiveClick(item, view);
                }
            }
        }
    }
}
