package wa;

import android.graphics.Bitmap;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import me.dorrera.androidApp.R;

/**
 * Rows of the watch's venue list: the category icon in the circle, the name and the summary.
 * Icons are looked up by category key.
 */
public final class VenueAdapter extends WearableListView.Adapter {
    public final List items;
    private final Map images;

    public VenueAdapter(List items, Map images) {
        this.items = items;
        this.images = images;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bind_venue, parent, false);
        return new WearableListView.ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        final Venue venue = (Venue) items.get(position);
        final View row = holder.itemView;

        ((TextView) row.findViewById(R.id.bind_item_name)).setText(venue.name);
        ((TextView) row.findViewById(R.id.bind_item_summary)).setText(venue.summary);

        final Bitmap icon = (venue.category == null || images == null) ? null : (Bitmap) images.get(venue.category);
        ((ImageView) row.findViewById(R.id.bind_item_circle)).setImageBitmap(icon);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
