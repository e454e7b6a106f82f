/*
 * Dashboard card showing today's and total connection and user counts for the bound venue. bind
 * creates the refresh gesture listener before delegating to BaseCard, and render needs that
 * listener to build a GestureDetector for a freshly inflated view. render then inflates and stores
 * the views in a ViewHolder tag, or reuses the tag from a recycled view. It submits a stats
 * request whenever a venue is set. onResult drops responses that don't match the latest request
 * token, then switches the card between loading, error and content views.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.requests.ApiMyStatsTotals;
import me.dorrera.androidApp.requests.data.MyStatsTotals;
import me.dorrera.androidApp.requests.data.MyVenue;
import me.dorrera.util.ContextUtils;
import me.dorrera.util.StringUtils;

public class StatsCard2 extends BaseCard implements ApiResultCallback {

    /**
     * Replaced on every render, so onResult ignores answers to earlier requests.
     */
    private RequestToken statsRequest;
    ViewHolder viewHolder;
    private MyStatsTotals stats;
    /**
     * Created in bind; render passes it to the GestureDetector of a new view, so bind has to run
     * before the first render with a null convertView.
     */
    private BaseCard.RefreshGestureListener touchHandler;

    // region BaseCard

    @Override
    public final View render(LayoutInflater inflater, View convertView, ViewGroup parent) {
        final Context context = inflater.getContext();

        if (convertView == null) 
        {
            // create view for this card
            convertView = inflater.inflate(R.layout.card_dorrera_stats, parent, false);

            // create error drawable
            final ColorStateList textColorSecondaryList = 
                ContextUtils.getThemeColorStateList(context, android.R.attr.textColorSecondary);
            final Drawable errorDrawable = ContextCompat.getDrawable(context, R.drawable.ic_error);
            
            assert errorDrawable != null && textColorSecondaryList != null;
            final int tintColor = textColorSecondaryList.getDefaultColor();
            // MULTIPLY tints the error icon with the theme's secondary text color.
            errorDrawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
            
            // create holder for easy access to views
            // store in tag for future convertView's
            viewHolder = new ViewHolder();
            viewHolder.gestureDetector = new GestureDetector(context, touchHandler);
            viewHolder.content = (ViewGroup) convertView.findViewById(R.id.dashboard_content);
            viewHolder.loadingView = (ProgressBar) convertView.findViewById(R.id.dashboard_loading);
            viewHolder.errorView = (ImageView) convertView.findViewById(R.id.dashboard_error);

            // One listener serves both content and error views, so a refresh gesture works whether
            // the stats or the error icon is showing.
            final CardTouchListener touchListener = new CardTouchListener(this);
            viewHolder.content.setOnTouchListener(touchListener);
            
            viewHolder.errorView.setImageDrawable(errorDrawable);
            viewHolder.errorView.setOnTouchListener(touchListener);

            viewHolder.connectionsTodayCount = (TextView) convertView.findViewById(R.id.dashboard_stats_today_connections_count);
            viewHolder.connectionsTodayLabel = (TextView) convertView.findViewById(R.id.dashboard_stats_today_connections_text);
            viewHolder.usersTodayCount = (TextView) convertView.findViewById(R.id.dashboard_stats_today_users_count);
            viewHolder.usersTodayLabel = (TextView) convertView.findViewById(R.id.dashboard_stats_today_users_text);

            viewHolder.connectionsTotalCount = (TextView) convertView.findViewById(R.id.dashboard_stats_total_connections_count);
            viewHolder.connectionsTotalLabel = (TextView) convertView.findViewById(R.id.dashboard_stats_total_connections_text);
            viewHolder.usersTotalCount = (TextView) convertView.findViewById(R.id.dashboard_stats_total_users_count);
            viewHolder.usersTotalLabel = (TextView) convertView.findViewById(R.id.dashboard_stats_total_users_text);

            // show loading view by default
            switchView(viewHolder.loadingView);
            // The tag lets recycled views reuse this holder instead of repeating the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        
        // A request goes out on every render with a venue, not only for new views. needsRefresh
        // only decides whether it is forced and whether loading is shown first.
        if (venue != null) 
        {
            if (needsRefresh) {
                switchView(viewHolder != null ? viewHolder.loadingView : null);
            }

            statsRequest = new ApiMyStatsTotals(venue.venueId)
                    .setForceRefresh(needsRefresh)
                    .submit(this);
            // Cleared after submission, so later renders send unforced requests until BaseCard
            // sets the flag again.
            needsRefresh = false;
        }
        
        return convertView;
    }

    @Override
    public final void bind(BaseAdapter adapter, MyVenue venue, LoadingListener loadingListener) {
        touchHandler = new RefreshGestureListener(this);
        super.bind(adapter, venue, loadingListener);
    }
    
    // endregion

    // region public

    @Override
    public final void onResult(ApiResult result) {
        
        // Results that RequestManager.matches doesn't tie to the current token are ignored,
        // including those from superseded renders.
        if (!RequestManager.matches(statsRequest, result)) return;
        
        if (result.isFailed()) {
            
            // On failure the loading state is cleared and the error icon replaces whatever was
            // showing.
            listener.setLoading(false);
            switchView(viewHolder != null ? viewHolder.errorView : null);
        }
        else {
            
            listener.setLoading(true);
            stats = (MyStatsTotals) result.getData();

            // Null data shows the error view.
            if (stats != null) {
                // Each count is formatted, and its label picks a plural form from the same number,
                // e.g. 1 versus 5 connections.
                viewHolder.connectionsTodayCount.setText(StringUtils.formatCount(stats.connectionsToday));
                viewHolder.connectionsTodayLabel.setText(viewHolder.content.getResources()
                        .getQuantityString(R.plurals.dashboard_card_stats_today_connections, stats.connectionsToday));
                
                viewHolder.usersTodayCount.setText(StringUtils.formatCount(stats.usersToday));
                viewHolder.usersTodayLabel.setText(viewHolder.content.getResources()
                        .getQuantityString(R.plurals.dashboard_card_stats_today_users, stats.usersToday));

                viewHolder.connectionsTotalCount.setText(StringUtils.formatCount(stats.connections));
                viewHolder.connectionsTotalLabel.setText(viewHolder.content.getResources()
                        .getQuantityString(R.plurals.dashboard_card_stats_total_connections, stats.connections));
                
                viewHolder.usersTotalCount.setText(StringUtils.formatCount(stats.users));
                viewHolder.usersTotalLabel.setText(viewHolder.content.getResources()
                        .getQuantityString(R.plurals.dashboard_card_stats_total_users, stats.users));
                
                // Content is shown only after all eight text views are filled.
                switchView(viewHolder.content);
            } else {
                // A successful result with null data shows the error view.
                switchView(viewHolder == null ? null : viewHolder.errorView);
            }
        }
    }

    // endregion

    // region views

    final class ViewHolder {
        public GestureDetector gestureDetector;
        public ViewGroup content;
        public ProgressBar loadingView;
        public ImageView errorView;
        
        public TextView connectionsTodayCount;
        public TextView usersTodayCount;
        public TextView connectionsTotalCount;
        public TextView usersTotalCount;

        public TextView connectionsTodayLabel;
        public TextView usersTodayLabel;
        public TextView connectionsTotalLabel;
        public TextView usersTotalLabel;
    }

    // endregion
}
