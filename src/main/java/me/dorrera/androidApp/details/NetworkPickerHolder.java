/*
 * Row of the network picker list whose icon, name and info views the adapter fills. Clicks are
 * wired only when a listener is given. A click passes the NetworkItem stored in the row's tag to
 * that listener, so the adapter must set the tag when binding.
 */
package me.dorrera.androidApp.details;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.dorrera.androidApp.PickerAdapter;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.network.status.NetworkItem;

public final class NetworkPickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Lock icons ordered from empty to high signal; indexed by the caller.
     */
    public static final int[] signalIcons = new int[]{
            R.drawable.wifi_icon_lock_empty,
            R.drawable.wifi_icon_lock_low,
            R.drawable.wifi_icon_lock_mid_low,
            R.drawable.wifi_icon_lock_mid_high,
            R.drawable.wifi_icon_lock_high
    };

    public final ImageView iconView;

    public final TextView nameView;

    public final TextView infoView;

    private final PickerAdapter.PickerListener listener;

    public NetworkPickerHolder(View itemView, PickerAdapter.PickerListener listener) {
        super(itemView);
        this.listener = listener;
        iconView = (ImageView) itemView.findViewById(R.id.picker_icon);
        nameView = (TextView) itemView.findViewById(R.id.picker_name);
        infoView = (TextView) itemView.findViewById(R.id.picker_info);
        if (listener != null) {
            itemView.setOnClickListener(this);
        }
    }

    /**
     * Converts signal strength to levels from 0 to 3
     *
     * @param rssi the rssi
     */
    public static int rssiToLevel(int rssi) {
        // Thresholds are strict: -59 gives 3, -60 gives 2, -72 gives 1, and -82 or anything lower
        // gives 0.
        return rssi > -60 ? 3 : rssi > -72 ? 2 : rssi > -82 ? 1 : 0;
    }

    @Override
    public final void onClick(View view) {
        // Runs only when a listener was given, since the click listener is otherwise never set;
        // the tag must hold a NetworkItem.
        listener.onNetworkSelected((NetworkItem) view.getTag());
    }
}
