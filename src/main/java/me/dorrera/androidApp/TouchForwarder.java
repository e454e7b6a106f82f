/*
 * Touch listener that passes motion events on to the swipe listener and returns false on every
 * call, so the view's own handling still receives them.
 */
package me.dorrera.androidApp;

import android.view.MotionEvent;
import android.view.View;

final class TouchForwarder implements View.OnTouchListener {
    private final SwipeTouchListener target;

    TouchForwarder(SwipeTouchListener swipeTouchListener) {
        target = swipeTouchListener;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Forward everything except ACTION_CANCEL
        if (motionEvent.getAction() != 3) {
            target.onTouch(view, motionEvent);
        }
        // Returning false means this listener never consumes the event.
        return false;
    }
}
