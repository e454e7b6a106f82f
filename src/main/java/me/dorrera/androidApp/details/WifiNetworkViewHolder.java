/*
 * Row holder for a Wi-Fi network in the section card. It looks up the row's views, pre-tints the
 * overflow and key icons, and sends taps to the card. One click handler serves the row, the unlock
 * button and the action button, telling them apart by view id. It passes the NetworkItem stored in
 * the row's tag to accept, reject or archive. The static helpers turn a security type plus network
 * status, and an RSSI value, into indices into wifiIconResIds.
 */
package me.dorrera.androidApp.details;

import androidx.core.content.ContextCompat;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.WifiSectionCard;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.NetworkStatus2;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.util.ContextUtils;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class WifiNetworkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Public so binding code can reach the card; its textColor also tints the progress bar.
     */
    public final WifiSectionCard listener;

    public final MaterialProgressBar progressBar;
    public final ImageView iconView;
    public final TextView nameView;
    public final TextView infoView;
    public final TextView additionalInfoView;
    public final Button unlockButton;
    public final ImageButton actionButton;

    /**
     * Both icons are built and tinted once per holder, not on each bind. moreIcon uses the theme's
     * secondary text color and keyIcon uses dorrera_azure.
     */
    public final Drawable moreIcon;
    public final Drawable keyIcon;

    public WifiNetworkViewHolder(View view, WifiSectionCard listener) {
        super(view);

        this.listener = listener;

        progressBar = (MaterialProgressBar) view.findViewById(R.id.wifi_manager_network_progress);
        iconView = (ImageView) view.findViewById(R.id.wifi_manager_network_icon);
        nameView = (TextView) view.findViewById(R.id.wifi_manager_network_name);
        infoView = (TextView) view.findViewById(R.id.wifi_manager_network_info);
        additionalInfoView = (TextView) view.findViewById(R.id.wifi_manager_network_additional_info);
        unlockButton = (Button) view.findViewById(R.id.wifi_manager_network_unlock);
        actionButton = (ImageButton) view.findViewById(R.id.wifi_manager_network_action);

        progressBar.setProgressTintList(ColorStateList.valueOf(listener.textColor));

        // The row tap reaches accept only when the root view's id is wifi_manager_network_layout;
        // otherwise onClick matches no case and does nothing.
        view.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        ColorStateList tint = ContextUtils.getThemeColorStateList(view.getContext(), android.R.attr.textColorSecondary);
        moreIcon = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_more_vert);
        assert moreIcon != null && tint != null;
        moreIcon.mutate();
        moreIcon.setColorFilter(tint.getDefaultColor(), PorterDuff.Mode.MULTIPLY);

        keyIcon = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_vpn_key);
        assert keyIcon != null;
        keyIcon.mutate();
        keyIcon.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.dorrera_azure), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Any security other than OPEN gives 2, whatever the status. An open network gives 1 when the
     * status is CAPTIVE_UNMANAGED or ERROR_NETWORK, and 0 otherwise. These values follow the row
     * order of wifiIconResIds: regular, captive, lock.
     */
    public static int getSecurityCategory(SecurityType security, NetworkStatus2 status) {
        boolean captive = status == NetworkStatus2.CAPTIVE_UNMANAGED
                || status == NetworkStatus2.ERROR_NETWORK;
        return security != SecurityType.OPEN ? 2 : captive ? 1 : 0;
    }

    /**
     * The thresholds are strict: -59 gives 3, -60 and -65 give 2, -72 gives 1, and -82 or lower
     * gives 0.
     */
    public static int getSignalLevel(int rssi) {
        return rssi > -60 ? 3 : rssi > -72 ? 2 : rssi > -82 ? 1 : 0;
    }

    /**
     * Indexed first by getSecurityCategory. Each row runs from the empty icon to the high icon.
     */
    public static final int[][] wifiIconResIds = new int[][]{
            new int[]{ // regular
                    R.drawable.wifi_icon_empty,
                    R.drawable.wifi_icon_low,
                    R.drawable.wifi_icon_mid_low,
                    R.drawable.wifi_icon_mid_high,
                    R.drawable.wifi_icon_high,
            },
            new int[]{ // captive
                    R.drawable.wifi_icon_captive_empty,
                    R.drawable.wifi_icon_captive_low,
                    R.drawable.wifi_icon_captive_mid_low,
                    R.drawable.wifi_icon_captive_mid_high,
                    R.drawable.wifi_icon_captive_high,
            },
            new int[]{ // lock
                    R.drawable.wifi_icon_lock_empty,
                    R.drawable.wifi_icon_lock_low,
                    R.drawable.wifi_icon_lock_mid_low,
                    R.drawable.wifi_icon_lock_mid_high,
                    R.drawable.wifi_icon_lock_high,
            },
    };

    @Override
    public void onClick(View view) {
        NetworkItem item;
        // A null tag, as on a row not yet bound, makes every branch do nothing.
        switch (view.getId()) {
            case R.id.wifi_manager_network_layout:
                if ((item = (NetworkItem) itemView.getTag()) != null) {
                    listener.accept(item);
                }
                break;
            case R.id.wifi_manager_network_unlock:
                if ((item = (NetworkItem) itemView.getTag()) != null) {
                    listener.reject(item);
                }
                break;
            case R.id.wifi_manager_network_action:
                if ((item = (NetworkItem) itemView.getTag()) != null) {
                    listener.archive(item);
                }
                break;
        }
    }
}
