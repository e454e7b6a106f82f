/*
 * Passes touches on a LocaleCard2's content and error views to its gesture detector, unless the
 * card's view field is the loading spinner.
 */
package me.dorrera.androidApp.cards;

import android.view.MotionEvent;
import android.view.View;

final class LocaleTouchListener implements View.OnTouchListener {

    private final LocaleCard2 card;

    LocaleTouchListener(LocaleCard2 localeCard2) {
        card = localeCard2;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean handled = false;
        if (card.view != card.views.loading)
            handled = card.views.touchDetector.onTouchEvent(motionEvent);
        return handled;
    }
}
