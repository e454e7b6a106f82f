/*
 * Runs a 375 ms circular reveal of the success dialog view. The reveal is centered on the middle
 * of the image layout and starts at half the image circle's width. It grows to sqrt((view width /
 * 2)² + (view height − center y)²), and the view is then made visible.
 */
package me.dorrera.androidApp;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;

final class CircularRevealTask implements Runnable {
    private final long revealDuration;
    private final ConnectSuccessDialog dialog;

    CircularRevealTask(ConnectSuccessDialog dialog) {
        this.dialog = dialog;
        this.revealDuration = 375;
    }

    @Override
    public void run() {
        // End radius example: a 400 x 600 view with the image center at y = 150 gives sqrt(200² +
        // 450²) = sqrt(242500), about 492.
        final Animator revealAnimator = ViewAnimationUtils.createCircularReveal(
                dialog.dialogView,
                (int) (dialog.imageLayout.getLeft() + dialog.imageLayout.getWidth() / 2.0f),
                (int) (dialog.imageLayout.getTop() + dialog.imageLayout.getHeight() / 2.0f),
                dialog.imageCircle.getWidth() / 2.0f,
                (float) Math.sqrt(
                        (dialog.dialogView.getWidth() / 2.0f) * (dialog.dialogView.getWidth() / 2.0f) +
                                (float) (dialog.dialogView.getHeight() - (int) (dialog.imageLayout.getTop() +
                                        dialog.imageLayout.getHeight() / 2.0f)) *
                                        (float) (dialog.dialogView.getHeight() - (int) (dialog.imageLayout.getTop() +
                                                dialog.imageLayout.getHeight() / 2.0f))
                )
        );
        revealAnimator.setDuration(revealDuration);
        revealAnimator.setInterpolator(new FastOutLinearInInterpolator());
        revealAnimator.start();

        dialog.dialogView.setVisibility(View.VISIBLE);
    }
}
