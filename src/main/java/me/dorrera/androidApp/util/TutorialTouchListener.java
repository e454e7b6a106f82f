/*
 * A touch listener on the tutorial icon that forwards each event to
 * TutorialHelper.handleTutorialTouch for the activity it was created with.
 */
package me.dorrera.androidApp.util;

import android.view.MotionEvent;
import android.view.View;

import me.dorrera.androidApp.MapActivity;

final class TutorialTouchListener implements View.OnTouchListener {
    private final MapActivity activity;

    TutorialTouchListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return TutorialHelper.handleTutorialTouch(activity, event);
    }
}
