/*
 * Share action card, shown only for a rating item that is not remembered and whose security state
 * is neither OPEN nor CLOSED_NOT_HANDLED. Its visibility is decided afresh from the adapter's
 * current ratingCard each time bind() runs.
 */
package me.dorrera.androidApp.details;

import android.view.View;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.ResultListAdapter;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.SecurityState;

public final class ShareResultHolder extends ActionCard {

    private ResultListAdapter network;

    public ShareResultHolder(View view, ResultListAdapter holder) {
        super(view,
                holder,
                4,
                3,
                R.string.result_button_share,
                R.drawable.ic_people);
        network = holder;
    }

    @Override
    public final void bind() {
        NetworkItem item = network.ratingCard;
        // Remembered networks are ruled out first, so getSecurityState is only called for the
        // rest.
        boolean show = item != null && !item.remembered;
        if (show) {
            SecurityState state = item.getSecurityState();
            show = state != SecurityState.OPEN && state != SecurityState.CLOSED_NOT_HANDLED;
        }
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
