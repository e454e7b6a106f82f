/*
 * Runs the collapsing circular reveal for a DescriptionHolder's description panel, centred on the
 * toggle button, and hides the panel when it ends. The holder's descriptionContainer must already
 * be inflated and laid out. The end of the animation makes the toggle clickable again.
 */
package me.dorrera.androidApp.details;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

final class HideRevealRunnable implements Runnable {

    private final DescriptionHolder holder;

    HideRevealRunnable(DescriptionHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        float fX = holder.toggleButton.getX();
        float fY = holder.toggleButton.getY();
        float hX = holder.toggleButton.getWidth();
        float hY = holder.toggleButton.getHeight();
        // Centre of the toggle button, with y shifted into the panel's coordinates by subtracting
        // the panel's top.
        int x = (int) (fX + hX / 2);
        int y = (int) (fY + hY / 2 - holder.descriptionContainer.getY());

        float dx1 = x;
        if (holder.itemView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            dx1 = holder.descriptionContainer.getWidth() - x;
        }
        float dy1 = holder.descriptionContainer.getHeight() + holder.descriptionContainer.getY() - y;
        // Example: width 720, x 600, panel top 100, height 300, toggle centre y 40 (so y is -60).
        // LTR gives dx1 600 and dy1 300+100+60 = 460, so the radius is about 756.
        float radius = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);

        // Shrinks from the full radius to 0, so the panel closes into the toggle.
        Animator animator = ViewAnimationUtils.createCircularReveal(holder.descriptionContainer, x, y,
                radius, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                holder.toggleButton.setClickable(true);
                holder.descriptionContainer.setVisibility(View.GONE);
            }
        });
        // 375 ms, matching ShowRevealRunnable.
        animator.setDuration(375);
        animator.start();
    }
}
