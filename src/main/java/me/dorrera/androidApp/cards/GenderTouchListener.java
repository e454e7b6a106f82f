/*
 * Forwards touches on a GenderCard2's content and error views to its gesture detector, except
 * while the card's view field is its loading spinner.
 */
package me.dorrera.androidApp.cards;

import android.view.MotionEvent;
import android.view.View;

final class GenderTouchListener implements View.OnTouchListener {

    private final GenderCard2 card;

    GenderTouchListener(GenderCard2 genderCard2) {
        card = genderCard2;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean handled = false;
        if (card.view != card.views.loading)
            handled = card.views.touchDetector.onTouchEvent(motionEvent);
        return handled;
    }
}
