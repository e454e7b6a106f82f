/*
 * Forwards touches on the devices card's panels to its gesture detector, so a double tap
 * refreshes, except while the loading panel is shown.
 */
package me.dorrera.androidApp.cards;

import android.view.MotionEvent;
import android.view.View;

final class DevicesTouchListener implements View.OnTouchListener {
    private final DevicesCard card;

    DevicesTouchListener(DevicesCard card) {
        this.card = card;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return this.card.view != this.card.holder.loading
               && this.card.holder.gestureDetector.onTouchEvent(event);
    }
}
