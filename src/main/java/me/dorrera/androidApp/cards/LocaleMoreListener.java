/*
 * Click handler for the expand or close row of a LocaleCard2 list; each click flips the card's
 * expanded state.
 */
package me.dorrera.androidApp.cards;

import android.view.View;

final class LocaleMoreListener  implements View.OnClickListener {

    private final LocaleCard2 card;

    LocaleMoreListener(LocaleCard2 localeCard2) {
        card = localeCard2;
    }

    @Override
    public final void onClick(View view) {
        card.toggleExpanded();
    }
}
