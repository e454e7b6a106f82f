/*
 * Sends touches on a RouterCard's content and error views to its gesture detector, except while
 * the card's view field is the loading spinner.
 */
package me.dorrera.androidApp.cards;

import android.view.MotionEvent;
import android.view.View;

final class RouterTouchListener implements View.OnTouchListener {

    private final RouterCard card;

    RouterTouchListener(RouterCard routerCard) {
        card = routerCard;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean handled = false;
        if (card.view != card.views.loading)
            handled = card.views.touchDetector.onTouchEvent(motionEvent);
        return handled;
    }
}
