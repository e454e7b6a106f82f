/*
 * Feeds the trophy details list: row 0 is a header with the trophy's name, completion percentage
 * and large icon, and each further row shows one badge of the trophy. Until trophy is set, the
 * list holds only the header, which then binds nothing. View types are layout resource ids, so
 * onCreateViewHolder inflates the type directly and keeps the header holder for the enter
 * transition. Icons are files from GamificationManager, loaded through Picasso, with a drawable
 * fallback when no file exists and a transform for unfinished items.
 */
package me.dorrera.androidApp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Locale;

import me.dorrera.androidApp.details.BadgeDetailsViewHolder;
import me.dorrera.androidApp.details.TrophyDetailsViewHolder;
import me.dorrera.androidApp.details.TrophyDetailsViewHolder$1;
import me.dorrera.androidApp.system.GamificationManager;
import me.dorrera.androidApp.util.GamificationUtils;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

@SuppressWarnings({
    "WeakerAccess",
    "unused"
})
public final class TrophyDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    // Bound to the main looper of the list's context, for posting work onto the UI thread.
    Handler handler;
    // The most recently created header holder; TrophyDetailsEnterRunnable reads its icon for the
    // shared element transition.
    TrophyDetailsViewHolder headerHolder;
    // Null until data arrives; it is assigned from outside and followed by notifyDataSetChanged.
    GamificationUtils.ObjectiveGroup trophy;

    public TrophyDetailsAdapter(final RecyclerView recyclerView) {
        // The list's context is needed for the inflater and the handler, so a null list fails
        // here.
        if (recyclerView == null)
            throw new NullPointerException();

        final Context context = recyclerView.getContext();
        inflater = LayoutInflater.from(context);
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public final int getItemViewType(final int position) {
        // Layout ids double as view types, so position 3, for example, gives the badge layout.
        return position == 0 ? R.layout.list_profile_trophy_details_header : R.layout.list_profile_trophy_details_badge;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v = inflater.inflate(viewType, parent, false);

        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case R.layout.list_profile_trophy_details_header:
                final TrophyDetailsViewHolder header = new TrophyDetailsViewHolder(v);
                headerHolder = header;

                holder = header;
                break;

            case R.layout.list_profile_trophy_details_badge:
            default:
                holder = new BadgeDetailsViewHolder(v);
                break;
        }

        return holder;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (position == 0) {
            final TrophyDetailsViewHolder header = (TrophyDetailsViewHolder) holder;

            final GamificationUtils.ObjectiveGroup trophy = this.trophy;
            // Without data the header keeps its inflated content.
            if (trophy == null)
                return;

            // Uses the same "<name>_icon" format as the enter transition, so the shared element
            // names match.
            ViewCompat.setTransitionName(header.icon, trophy.objective.name + "_icon");

            final Context context = header.itemView.getContext();
            header.nameView.setText(trophy.objective.title);

            // Rounds up, so any started trophy shows at least 1%. For example, progress 0.341
            // gives "35%", and 0.001 gives "1%" (the string takes the percent as text, as in
            // TrophiesAdapter).
            final int percent = (int) Math.ceil(trophy.getProgress() * 100);
            header.progressView.setText(context.getString(R.string.profile_trophies_completion_progress, String.format(Locale.getDefault(), "%1$d%%", percent)));

            final GamificationManager gamificationManager = GamificationManager.getInstance(context);
            final File badgeFile = gamificationManager.getObjectiveIcon(trophy.objective.name, false);

            if (badgeFile == null) {
                // Cancelling any pending Picasso load into this view keeps it from replacing the
                // placeholder later, for example after the view is recycled.
                Picasso.with(context).cancelRequest(header.icon);

                header.icon.setImageDrawable(GamificationUtils.tintDrawable(header.itemView.getContext(),
                    ContextCompat.getDrawable(header.itemView.getContext(), R.drawable.profile_trophy_placeholder),
                    trophy.isCompleted(),
                    header.itemView.getResources().getDimensionPixelSize(R.dimen.profile_trophy_icon_size_big),
                    true));
                return;
            }

            RequestCreator creator = Picasso.with(context).load(badgeFile);

            if (!trophy.isCompleted())
                creator.transform(new TrophyDetailsViewHolder$1(header));

            // The loaded icon appears without Picasso's fade-in.
            creator.noFade();
            creator.resizeDimen(R.dimen.profile_trophy_icon_size_big, R.dimen.profile_trophy_icon_size_big);
            creator.into(header.icon, null);
        } else {
            final BadgeDetailsViewHolder badge = (BadgeDetailsViewHolder) holder;

            // Badge rows are shifted by the header, so position 1 reads item 0.
            final int pos = position - 1;

            final GamificationUtils.ObjectiveItem item = (GamificationUtils.ObjectiveItem) trophy.getItems().get(pos);

            badge.nameView.setText(item.objective.title);
            badge.descriptionView.setText(item.objective.description);
            // Signed, with grouping: 1500 points shows as "+1,500" in a US locale, and -20 as
            // "-20".
            badge.pointsView.setText(String.format(Locale.getDefault(), "%+,d", item.objective.points));

            final Context context = badge.itemView.getContext();
            final GamificationManager gamificationManager = GamificationManager.getInstance(context);
            File iconFile;

            if ((iconFile = gamificationManager.getObjectiveIcon(item.objective.name, false)) == null) {
                Picasso.with(context)
                    .cancelRequest(badge.icon);
                badge.icon.setImageDrawable(badge.getBadgeIcon(item.isCompleted()));
                return;
            }

            RequestCreator creator = Picasso.with(context).load(iconFile);
            Drawable placeholder;

            // When there is one, the badge drawable for the completed or unfinished state shows
            // while the file loads.
            if ((placeholder = badge.getBadgeIcon(item.isCompleted())) != null)
                creator.placeholder(placeholder);

            if (!item.isCompleted())
                creator.transform(new GamificationUtils.DesaturateTransformation(77));

            creator.resizeDimen(R.dimen.profile_badge_icon_size, R.dimen.profile_badge_icon_size)
                .into(badge.icon, null);
        }
    }

    @Override
    public final int getItemCount() {
        // One header row plus one row per badge
        final int count = (trophy == null ? 0 : trophy.getItems().size()) + 1;
        return count;
    }

    @Override
    public final long getItemId(final int position) {
        // The header's id is 0; a badge's id is the hash of its objective name, so ids follow the
        // objective rather than its position.
        return position == 0 ? 0 : ((GamificationUtils.ObjectiveItem) trophy.getItems().get(position - 1)).objective.name.hashCode();
    }
}
