package me.dorrera.androidApp.cards;

import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards a card's touch events to its refresh gesture detector, except while the loading view is
 * showing.
 */
final class CardTouchListener implements View.OnTouchListener {

    private final StatsCard2 card;

    CardTouchListener(StatsCard2 card) {
        this.card = card;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // avoid touch events during loading
        if (card.view == card.viewHolder.loadingView) return false;
        // use secondary gesture detector to detect refresh trigger
        // and ignore touch events to avoid moving cards during loading
        return card.viewHolder.gestureDetector.onTouchEvent(event);
    }
}
