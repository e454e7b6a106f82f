/*
 * Expanding counterpart of HideRevealRunnable that grows the description panel from the toggle
 * button's centre to a radius reaching the panel's far bottom corner. The panel, left INVISIBLE by
 * DescriptionHolder, becomes visible as the animation starts. The toggle becomes clickable again
 * when it ends.
 */
package me.dorrera.androidApp.details;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

final class ShowRevealRunnable implements Runnable {

    private final DescriptionHolder holder;

    ShowRevealRunnable(DescriptionHolder holders) {
        this.holder = holders;
    }

    @Override
    public void run() {
        float fX = holder.toggleButton.getX();
        float fY = holder.toggleButton.getY();
        float hX = holder.toggleButton.getWidth();
        float hY = holder.toggleButton.getHeight();

        int x = (int) (fX + hX / 2);
        int y = (int) (fY + hY / 2 - holder.descriptionContainer.getY());

        float dx1 = x;
        if (holder.itemView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // In RTL the span is measured to the panel's right edge, so width 720 and x 100 give
            // 620.
            dx1 = holder.descriptionContainer.getWidth() - x;
        }
        float dy1 = holder.descriptionContainer.getHeight() + holder.descriptionContainer.getY() - y;
        float radius = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);

        // Starting at radius 0 and ending at the corner distance makes the panel grow outwards
        // from the button.
        Animator animator = ViewAnimationUtils.createCircularReveal(holder.descriptionContainer, x, y, 0, radius);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible only once the reveal starts, so the panel does not appear fully
                // drawn before the animation.
                holder.descriptionContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                holder.toggleButton.setClickable(true);
            }

        });

        animator.setDuration(375);
        animator.start();
    }
}
