/*
 * RecyclerView adapter for the place picker with a fixed home row at position 0, one row per venue
 * after it, and an attribution row last. View types are layout resource ids that
 * onCreateViewHolder inflates directly. A click records the single selected position, rebinds the
 * old and new rows so their activated state updates, and reports the venue, or null for home, to
 * the listener.
 */
package me.dorrera.androidApp;

import com.squareup.picasso.Picasso;
import androidx.core.content.ContextCompat;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import me.dorrera.androidApp.details.PickerViewHolder;
import me.dorrera.androidApp.requests.data.FoursquareVenue;
import me.dorrera.util.ContextUtils;

public final class VenuePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener
{
    private final OnVenueSelectedListener listener;
    private int iconSize;
    private int accentColor;
    /**
     * -1 means nothing is selected yet.
     */
    private int selectedPosition = -1;

    /**
     * Package-private so AdapterRefreshCallback can replace it; the code here never sets it to
     * null.
     */
    List<FoursquareVenue> venues;

    @Override
    public final int getItemViewType(int position)
    {
        // Positions 0 to venues.size() are place rows and venues.size()+1 is attribution. Example:
        // 3 venues give 5 items, with the attribution row at 4.
        if (position > venues.size())
        {
            return me.dorrera.androidApp.R.layout.list_connect_picker_place_attribution;
        }
        else
        {
            return me.dorrera.androidApp.R.layout.list_connect_picker_place;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == me.dorrera.androidApp.R.layout.list_connect_picker_place_attribution)
        {
            return new RecyclerView.ViewHolder(view)
            {
            };
        }
        else
        {
            return new PickerViewHolder(view, iconSize, accentColor, this);
        }
    }

    public interface OnVenueSelectedListener
    {
        void onVenueSelected(FoursquareVenue venue);
    }

    public VenuePickerAdapter(Context context, OnVenueSelectedListener listener)
    {
        this.listener = listener;
        this.iconSize = (int) ContextUtils.dpToPx(context, 32);
        this.accentColor = ContextCompat.getColor(context, me.dorrera.androidApp.R.color.dorrera_blue);
        this.venues = Collections.emptyList();
    }

    @Override
    public final int getItemCount()
    {
        // One extra item for home and one for attribution, so an empty list still gives 2.
        return venues.size() + 1 + 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (position > venues.size())
        {
            // attribution
            return;
        }
        PickerViewHolder pickerHolder = (PickerViewHolder) holder;

        if (position == 0)
        {
            // home
            boolean selected = selectedPosition == position;
            Context context = pickerHolder.itemView.getContext();

            pickerHolder.itemView.setTag(position);
            pickerHolder.itemView.setActivated(selected);
            pickerHolder.pickerName.setText(me.dorrera.androidApp.R.string.connect_place_picker_home_title);

            // The home row cancels any pending Picasso load for this recycled icon view so a late
            // venue icon can't replace the home icon.
            Picasso.with(context).cancelRequest(pickerHolder.pickerIcon);
            int p = (int) ContextUtils.dpToPx(context, 4);
            // Padding is set in both branches because holders are reused between home and venue
            // rows.
            pickerHolder.pickerIcon.setPadding(p, p, p, p);
            pickerHolder.pickerIcon.setImageDrawable(pickerHolder.icon);

            pickerHolder.pickerInfo.setText(me.dorrera.androidApp.R.string.connect_place_picker_home_info);
        }
        else
        {
            // venue
            boolean selected = selectedPosition == position;
            FoursquareVenue venue = venues.get(position - 1);
            Context context = pickerHolder.itemView.getContext();

            pickerHolder.itemView.setTag(position);
            pickerHolder.itemView.setActivated(selected);
            pickerHolder.pickerName.setText(venue.name);
            pickerHolder.pickerIcon.setPadding(0, 0, 0, 0);

            // A venue with no category still goes through Picasso with a null path, so the icon
            // view's earlier request is replaced.
            if (venue.primaryCategory == null)
                Picasso.with(context).load((String) null).into(pickerHolder.pickerIcon, null);
            else
                Picasso.with(context).load(venue.primaryCategory.sizedIconUrl(88)).resize(iconSize, iconSize).transform(pickerHolder.iconTint).centerInside().into(pickerHolder.pickerIcon, null);

            // Info text reads like "12 check in, " followed by the location; the comma part is
            // dropped when the location text is empty.
            StringBuilder sb = new StringBuilder();
            sb.append(venue.stats.checkinsCount);
            sb.append(" check in");

            String location = venue.location.toString();
            if (!TextUtils.isEmpty(location))
            {
                sb.append(", ");
                sb.append(location);
            }

            pickerHolder.pickerInfo.setText(sb);
        }
    }

    @Override
    public final void onClick(View v)
    {
        // The tag is the position stored at bind time; an untagged view does nothing.
        Integer index = (Integer) v.getTag();
        if (index != null)
        {
            int current = index;
            int previous = selectedPosition;

            selectedPosition = current;

            notifyItemChanged(current);
            // The previous row is rebound only if one was selected; clicking the selected row
            // again rebinds it twice.
            if (previous >= 0)
            {
                notifyItemChanged(previous);
            }

            if (index == 0)
            {
                // home
                listener.onVenueSelected(null);
            }
            else
            {
                // venue
                listener.onVenueSelected(venues.get(index - 1));
            }
        }
    }
}
