/*
 * Lets the user pull the trophy list down past its top. While the list rests at its top, a
 * downward drag moves it by a quarter of the finger distance and reports each offset to the
 * activity. On release, handleScroll's answer decides whether the list springs back.
 */
package me.dorrera.androidApp;

import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class TrophyDetailsTouchListener implements View.OnTouchListener {
    private final ProfileTrophyDetailsActivity activity;

    TrophyDetailsTouchListener(final ProfileTrophyDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent evt) {
        final ProfileTrophyDetailsActivity activity = this.activity;
        final int eventY = (int) evt.getY();

        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start point for every offset in this gesture.
                activity.touchStartY = eventY;
                break;

            case MotionEvent.ACTION_MOVE:
                final LinearLayoutManager lm = (LinearLayoutManager) activity.trophyList.getLayoutManager();
                final int first = lm.findFirstVisibleItemPosition();
                // Pulling applies only when item 0 is visible and its top sits exactly at the
                // list's top padding, that is, when the list is fully scrolled up.
                if (first != 0 || lm.findViewByPosition(first).getTop() != activity.trophyList.getPaddingTop())
                    break;

                final int count = evt.getHistorySize();
                // Only the batched historical samples are applied, one by one in order.
                for (int i = 0; i < count; i++) {
                    final int historyY = (int) evt.getHistoricalY(i);
                    // A quarter of the drag: moving from 100 to 300 gives 50, and integer division
                    // turns drags under 4 px into 0.
                    final int offset = (historyY - activity.touchStartY) / 4;
                    // Upward or zero offsets are skipped, so the list never moves above its rest
                    // position.
                    if (offset <= 0)
                        continue;

                    activity.trophyList.setTranslationY(offset);
                    activity.handleScroll(Math.abs(offset), false);
                }
                break;

            case MotionEvent.ACTION_UP:
                final int position = (int) activity.trophyList.getTranslationY();
                // A zero translation means no drag happened. The return only starts when
                // handleScroll does not take the final offset as a close.
                if (position == 0 || !activity.handleScroll(position, true))
                    break;

                // Both use 300 ms, so the toolbar elevation comes back as the return animation
                // ends. Change them together.
                activity.setToolbarElevation(true, 300);
                activity.trophyList.animate()
                    .translationY(0)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator(2.5F))
                    .start();
                break;
        }

        // While the list is translated, the event is consumed here; otherwise the list handles it
        // as a normal scroll.
        return activity.trophyList.getTranslationY() != 0 || activity.trophyList.onTouchEvent(evt);
    }
}
