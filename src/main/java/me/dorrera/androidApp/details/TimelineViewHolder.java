/*
 * Row holder for one timeline entry: an icon, connector views above and below it, a title, a
 * message and points. Taps go to the listener passed in when it is built. The static getActionIcon
 * picks a drawable for an action objective, and getActionText fills a string resource with the
 * event's counter.
 */
package me.dorrera.androidApp.details;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.requests.data.GamificationObjective;
import me.dorrera.androidApp.requests.data.ObjectiveEvent;

public class TimelineViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final View iconAbove;
    public final View iconBelow;
    public final TextView titleView;
    public final TextView messageView;
    public final TextView pointsView;

    public TimelineViewHolder(View root, View.OnClickListener onClickListener) {
        super(root);
        icon = (ImageView) root.findViewById(R.id.list_timeline_icon);
        iconAbove = root.findViewById(R.id.list_timeline_icon_above);
        iconBelow = root.findViewById(R.id.list_timeline_icon_below);

        titleView = (TextView) root.findViewById(R.id.list_timeline_title);
        messageView = (TextView) root.findViewById(R.id.list_timeline_message);
        pointsView = (TextView) root.findViewById(R.id.list_timeline_points);

        root.setOnClickListener(onClickListener);
    }

    /**
     * Returns 0 for any other kind and for an unknown name, so callers must treat 0 as "no icon".
     */
    public static int getActionIcon(GamificationObjective objective) {
        // only action objectives have an icon
        if (objective.kind == 2) {
            switch (objective.name) {
                case "speedtest_action":
                    return R.drawable.profile_timeline_action_speedtest;
                case "bind_action":
                    return R.drawable.profile_timeline_action_bind;
                case "rate_action":
                    return R.drawable.profile_timeline_action_rate;
                case "unlock_action":
                    return R.drawable.profile_timeline_action_unlock;
            }
        }

        return 0;
    }

    public final String getActionText(ObjectiveEvent event, int resourceId) {
        // The counter is grouped before it is put into the text, so the resource receives it as a
        // string argument; in an English locale, 2500 becomes 2,500.
        final String counter = String.format(Locale.getDefault(), "%1$,d", event.counter);
        return itemView.getResources().getString(resourceId, counter);
    }
}
