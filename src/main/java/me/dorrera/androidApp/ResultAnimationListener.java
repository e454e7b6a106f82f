/*
 * Animator listener for the speed test result: when an animation ends, it animates the activity's
 * result background elevation back to zero, on API 21 and above only.
 */
package me.dorrera.androidApp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ResultAnimationListener extends AnimatorListenerAdapter {

    final SpeedTestActivity activity;

    ResultAnimationListener(SpeedTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        View imageView = activity.resultBackground;
        // translationZ exists only from Lollipop on. resultBackground is null until onCreate binds
        // it.
        if (imageView != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            imageView.animate().translationZ(0.0F);
        }
    }
}
