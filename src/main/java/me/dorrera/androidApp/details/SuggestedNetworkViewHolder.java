/*
 * Row holder for a suggested network. When built, it tints a Wi-Fi icon and a walking icon with
 * the theme's secondary text color. On a tap, it passes the network stored in the row's tag to the
 * section listener. The binding code must put a SuggestedNetwork into itemView's tag for the tap
 * to carry one.
 */
package me.dorrera.androidApp.details;

import androidx.core.widget.TextViewCompat;
import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.SuggestedNetworksSection2;
import me.dorrera.androidApp.WifiSectionCard;
import me.dorrera.androidApp.data.SuggestedNetwork;
import me.dorrera.util.ContextUtils;

public class SuggestedNetworkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final WifiSectionCard listener;

    public final TextView nameView;
    public final TextView distanceView;
    public final TextView infoView;

    public SuggestedNetworkViewHolder(View view, WifiSectionCard listener) {
        super(view);
        this.listener = listener;
        ImageView iconView = (ImageView) view.findViewById(R.id.wifi_manager_network_icon);
        nameView = (TextView) view.findViewById(R.id.wifi_manager_network_name);
        distanceView = (TextView) view.findViewById(R.id.wifi_manager_network_distance);
        infoView = (TextView) view.findViewById(R.id.wifi_manager_network_info);
        Context context = view.getContext();
        // getDefaultColor takes the color for the default state, so the icons do not follow
        // pressed or disabled states.
        ColorStateList textColorSecondary = ContextUtils.getThemeColorStateList(context, android.R.attr.textColorSecondary);
        assert textColorSecondary != null;
        int color = textColorSecondary.getDefaultColor();
        Drawable walkIcon = ContextCompat.getDrawable(context, R.drawable.ic_directions_walk);
        // mutate gives each row its own drawable state, so the MULTIPLY filter does not spread to
        // other users of the same resource.
        walkIcon.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        Drawable wifiIcon = ContextCompat.getDrawable(context, R.drawable.wifi_icon_empty);
        wifiIcon.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        iconView.setImageDrawable(wifiIcon);
        // Relative placement puts the walking icon after the distance text: on the right in
        // left-to-right layouts, and on the left in right-to-left ones.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(distanceView, null, null, walkIcon, null);

        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The listener must be a SuggestedNetworksSection2 when the row is tapped, or the cast
        // below throws ClassCastException.
        SuggestedNetwork network = (SuggestedNetwork) itemView.getTag();

        ((SuggestedNetworksSection2) listener).selectNetwork(network);
    }
}
