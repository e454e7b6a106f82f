package me.dorrera.androidApp.details;

import android.view.View;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.ResultListAdapter;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.requests.data.SharedNetworkSimple;
import me.dorrera.androidApp.system.SharedNetworkStore;

/**
 * Dashboard action: the admin counterpart of AdminResultHolder. It is shown only when the network
 * is remembered and its shared record, looked up by bssid, exists and is verified.
 */
public final class DashboardResultHolder extends ActionCard {

    private ResultListAdapter network;

    public DashboardResultHolder(View view, ResultListAdapter holder) {
        super(view,
                holder,
                3,
                2,
                R.string.result_button_dashboard,
                R.drawable.my_networks_stats);
        network = holder;
    }


    @Override
    public final void bind() {
        NetworkItem item = network.ratingCard;
        // No store lookup happens without a rating card or for a network that is not remembered.
        boolean show = item != null && item.remembered;
        if (show) {
            SharedNetworkSimple shared = SharedNetworkStore.getInstance(network.context).getNetwork(item.bssid);
            show = shared != null && shared.verified;
        }
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
