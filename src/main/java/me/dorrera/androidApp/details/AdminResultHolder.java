/*
 * Turns the adapter's current rating item into a visibility decision for one action card. The
 * shared-network store is read only after the item is known to be remembered. The card text and
 * icon are fixed at construction. bind() is the only place the card is shown or hidden, so it has
 * to run again whenever ratingCard or the store contents change.
 */
package me.dorrera.androidApp.details;

import android.view.View;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.ResultListAdapter;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.requests.data.SharedNetworkSimple;
import me.dorrera.androidApp.system.SharedNetworkStore;

/**
 * Admin action. It is shown only for a remembered network whose shared record, looked up by bssid,
 * exists and is not verified.
 */
public final class AdminResultHolder extends ActionCard {

    /**
     * Kept alongside the reference handed to ActionCard so bind() can read ratingCard and context
     * from the same adapter.
     */
    private ResultListAdapter network;

    public AdminResultHolder(View view, ResultListAdapter holder) {
        super(view,
                holder,
                5,
                4,
                R.string.result_button_become_admin,
                R.drawable.result_admin);
        network = holder;
    }

    @Override
    public final void bind() {
        NetworkItem item = network.ratingCard;
        boolean show = item != null && item.remembered;
        if (show) {
            // A lookup that finds nothing for this bssid gives null here, which keeps the card
            // hidden.
            SharedNetworkSimple shared = SharedNetworkStore.getInstance(network.context).getNetwork(item.bssid);
            show = shared != null && !shared.verified;
        }
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
