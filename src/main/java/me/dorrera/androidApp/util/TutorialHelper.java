/*
 * Shows a one-time "slide up" hint over the map screen and records in default SharedPreferences
 * that it has been seen. It fades the hint in from a ViewStub and fades it out again when hidden.
 * A tap on the hint's icon expands the list bottom sheet, and a tap on the hint itself hides it.
 * The static tutorialSeen flag caches the stored preference, and tutorialVisible tracks whether
 * hideTutorial has anything to animate.
 */
package me.dorrera.androidApp.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import logging.Logger;
import me.dorrera.androidApp.MapActivity;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.system.AnalyticsTracker2;

public class TutorialHelper {
    private static boolean tutorialVisible;
    private static boolean tutorialSeen;

    /**
     * The preference is written only on the first call in a process. After that the in-memory flag
     * short-circuits.
     */
    public static void markTutorialSeen(Context context) {
        if (!tutorialSeen) {
            tutorialSeen = true;
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("tutorial_slide_up_seen", true)
                    .apply();
        }
    }

    public static void hideTutorial(final MapActivity activity) {
        // When no tutorial is showing, this only resets the flag. When one is showing, the view
        // fades out over 300 ms and is removed from its parent once the animation ends.
        if (tutorialVisible) {
            final View slide = activity.findViewById(R.id.map_tutorial_slide);
            if (slide != null) {
                slide.animate().setDuration(300)
                        .setInterpolator(new AccelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (slide.getParent() != null)
                                    ((ViewGroup) slide.getParent()).removeView(slide);
                            }
                        })
                        .alpha(0.0f);
            } else {
                Logger.e("tutorial view not found!!!");
            }
        }
        tutorialVisible = false;
    }

    /**
     * The tutorial is marked as seen when it is shown, not when it is dismissed, so it appears at
     * most once even if the user never interacts with it.
     */
    public static void showTutorial(final MapActivity activity, int bottomMargin) {
        markTutorialSeen(activity);

        final ViewStub stub = ((ViewStub) activity.findViewById(R.id.map_tutorial_slide_up_stub));
        // A ViewStub removes itself from the hierarchy when inflated, so a second call finds no
        // stub and returns. That return happens before tutorialVisible is set.
        if (stub == null) {
            Logger.e("stub is null!");
            return;
        }

        tutorialVisible = true;
        View tutorial = stub.inflate();
        final View slide = tutorial.findViewById(
                R.id.map_tutorial_slide);

        ViewParent tempParent = slide.getParent();
        View view = (View) tempParent;
        // The slide's parent gets a listener that returns the insets unchanged, and is then asked
        // to re-apply them.
        ViewCompat.setOnApplyWindowInsetsListener(view, InsetsPassthrough.instance);
        ViewCompat.requestApplyInsets(view);

        MarginLayoutParams marginLayoutParams = ((MarginLayoutParams) slide.getLayoutParams());
        // The caller's bottom margin positions the hint, and requestLayout makes it take effect.
        marginLayoutParams.bottomMargin = bottomMargin;

        slide.requestLayout();
        slide.findViewById(R.id.map_tutorial_slide_icon).setOnTouchListener(
                new TutorialTouchListener(activity));

        slide.setAlpha(0.0f);
        slide.setVisibility(View.VISIBLE);
        // The hint fades in over 300 ms after a 300 ms delay. The click-to-dismiss listener is
        // attached only when the fade-in ends, so taps during the animation do nothing.
        slide.animate().setDuration(300)
                .setStartDelay(300)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        slide.setOnClickListener(v -> {
                            switch (v.getId()) {
                                case R.id.map_tutorial_slide:
                                    AnalyticsTracker2.getInstance(v.getContext()).sendEvent(
                                            "networks_map", "tutorial_swipe_up", "click", "touch_outside", 0);
                                    hideTutorial(activity);
                                    break;
                            }
                        });
                    }
                })
                .alpha(1.0f);
    }

    static final WindowInsetsCompat passInsets(WindowInsetsCompat windowInsets) {
        return windowInsets;
    }

    /**
     * The bottom sheet is expanded only when the finger is lifted, and only then is the event
     * reported as consumed. Every other action returns false.
     */
    static final boolean handleTutorialTouch(MapActivity activity, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            AnalyticsTracker2.getInstance(activity).sendEvent(
                    "networks_map", "tutorial_swipe_up", "click", "touch_arrow", 0);
            FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.map_list_sheet);
            assert frameLayout != null;
            BottomSheetBehavior.from(frameLayout).setState(BottomSheetBehavior.STATE_EXPANDED);
            return true;
        }
        return false;
    }

    /**
     * Preferences are read only while the flag is still false. Once seen, the in-memory value is
     * returned and the hint is never shown again.
     */
    public static boolean shouldShowTutorial(Context context) {
        if (!tutorialSeen) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            tutorialSeen = prefs.getBoolean("tutorial_slide_up_seen", false);
        }
        return !tutorialSeen;
    }
}
