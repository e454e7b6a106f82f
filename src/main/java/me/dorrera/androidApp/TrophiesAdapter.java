/*
 * Shows one card for each trophy group. Each card has a title, a completion line, an icon and its
 * badges. The list and user are set from outside, for example by TrophiesUpdater, which rebuilds
 * them and calls notifyDataSetChanged. Clicks on a card resolve to its ObjectiveGroup and go to
 * OnTrophyClickListener.
 */
package me.dorrera.androidApp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.Collections;
import java.util.List;

import me.dorrera.androidApp.details.TrophiesCardViewHolder;
import me.dorrera.androidApp.requests.data.GamificationUser;
import me.dorrera.androidApp.system.GamificationManager;
import me.dorrera.androidApp.util.GamificationUtils;
import androidx.core.view.ViewCompat;

/**
 * A RecyclerView adapter, providing the list of trophies and their progress,
 * for the user profile/gamification screen.
 */
public final class TrophiesAdapter extends RecyclerView.Adapter
        implements View.OnClickListener {

    public interface OnTrophyClickListener {
        void onTrophyClick(GamificationUtils.ObjectiveGroup group, View view);
    }

    /** The items that should be shown in the trophy list. */
    List<GamificationUtils.ObjectiveGroup> trophies;

    /** The current user object. */
    GamificationUser user;

    Context context;
    OnTrophyClickListener listener;
    Handler handler;
    private RecyclerView recyclerView;
    private LayoutInflater inflater;

    public TrophiesAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
        this.inflater = LayoutInflater.from(context);
        this.handler = new Handler(context.getMainLooper());
        // Starts empty, so the list shows no cards until data is set.
        this.trophies = Collections.emptyList();
    }

    @Override
    public final int getItemCount() {
        return trophies.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Only one view type exists; it is the card layout id, which onCreateViewHolder inflates.
        return R.layout.card_profile_trophies;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(viewType, parent, false);
        // Each card's root view routes its clicks to onClick below.
        view.setOnClickListener(this);
        return new TrophiesCardViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TrophiesCardViewHolder cardHolder = (TrophiesCardViewHolder) holder;
        GamificationUtils.ObjectiveGroup group = trophies.get(position);

        // shared element transition name for image
        ViewCompat.setTransitionName(cardHolder.iconView, group.objective.name + "_icon");

        // title header
        cardHolder.titleView.setText(group.objective.title);

        // "completed" progress line
        cardHolder.progressView.setText(cardHolder.itemView.getResources().getString(
                R.string.profile_trophies_completion_progress,
                TrophiesCardViewHolder.formatPercent(group)));

        // trophy icon
        Context context = cardHolder.itemView.getContext();
        GamificationManager manager = GamificationManager.getInstance(context);
        File file = manager.getObjectiveIcon(group.objective.name, false);

        if (file != null) {
            // icon file known, queue async load
            RequestCreator creator = Picasso.with(context).load(file);

            // The placeholder depends on completion; a null one means none is set.
            Drawable placeholder = cardHolder.getTrophyIcon(group.isCompleted());
            if (placeholder != null) {
                creator.placeholder(placeholder);
            }

            // Trophies that are not completed get desaturated by
            // GamificationUtils.DesaturateTransformation.
            if (!group.isCompleted()) {
                // desaturate icon of a trophy not yet completed
                creator.transform(new GamificationUtils
                        .DesaturateTransformation(77));
            }

            creator
                    .resizeDimen(R.dimen.profile_trophy_icon_size, R.dimen.profile_trophy_icon_size)
                    .into(cardHolder.iconView, null);

        } else {
            // Cancels any earlier load still pending on this recycled view before showing the
            // fallback icon.
            Picasso.with(context).cancelRequest(cardHolder.iconView);
            cardHolder.iconView.setImageDrawable(cardHolder.getTrophyIcon(group.isCompleted()));
        }

        // badges view items
        cardHolder.badgesView.setBadges(group.getSortedItems());
    }

    @Override
    public final long getItemId(int position) {
        // The id is the hash of the objective's name, so two names with the same hash get the same
        // id.
        return trophies.get(position).objective.name.hashCode();
    }

    @Override
    public final void onClick(View view) {
        if (listener != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            int position = holder.getAdapterPosition();
            // A holder that is being removed reports NO_POSITION, which would not be a valid index
            // into trophies.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            GamificationUtils.ObjectiveGroup group = trophies.get(position);
            listener.onTrophyClick(group, view);
        }
    }
}
