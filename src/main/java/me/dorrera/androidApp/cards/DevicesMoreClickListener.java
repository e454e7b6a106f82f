/*
 * Click handler for the expand or close entry; it toggles the devices list between four rows and
 * all rows.
 */
package me.dorrera.androidApp.cards;

import android.view.View;

final class DevicesMoreClickListener implements View.OnClickListener {
    private final DevicesCard card;

    DevicesMoreClickListener(DevicesCard card) {
        this.card = card;
    }

    @Override
    public final void onClick(View view) {
        this.card.toggleExpanded();
    }
}
