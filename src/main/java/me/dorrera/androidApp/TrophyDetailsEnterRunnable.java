/*
 * Builds the window transitions for the trophy details screen. All content slides up from the
 * bottom and fades in together over the platform's long animation time, with the toolbar and
 * system bar backgrounds left out. When the screen is opened with an animated icon, the header
 * icon gets the shared element name and an arcing bounds change; otherwise the drawer is set up at
 * once.
 */
package me.dorrera.androidApp;

import android.transition.ArcMotion;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.Window;

import java.io.File;

import me.dorrera.androidApp.system.GamificationManager;
import me.dorrera.androidApp.util.GamificationUtils;
import androidx.core.view.ViewCompat;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Configures the details window's enter transitions. With a shared element, it also starts loading
 * the trophy icon and reports the outcome to SetupDrawerListener.
 */
final class TrophyDetailsEnterRunnable implements Runnable {
    private final ProfileTrophyDetailsActivity activity;
    private final GamificationUtils.ObjectiveGroup trophy;

    TrophyDetailsEnterRunnable(final ProfileTrophyDetailsActivity activity, final GamificationUtils.ObjectiveGroup trophy) {
        this.activity = activity;
        this.trophy = trophy;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        final ProfileTrophyDetailsActivity activity = this.activity;
        final GamificationUtils.ObjectiveGroup trophy = this.trophy;

        // Shared by the enter set and the icon transition, so both finish together.
        final int dur = activity.getResources().getInteger(android.R.integer.config_longAnimTime);

        TransitionSet enter = new TransitionSet();
        enter.addTransition(new Slide(Gravity.BOTTOM));
        enter.addTransition(new Fade());
        // Excluded views stay in place instead of sliding and fading with the content.
        enter.excludeTarget(R.id.main_toolbar, true);
        enter.excludeTarget(android.R.id.statusBarBackground, true);
        enter.excludeTarget(android.R.id.navigationBarBackground, true);
        enter.setOrdering(TransitionSet.ORDERING_TOGETHER);
        enter.setDuration(dur);

        Window win = activity.getWindow();
        // With overlap off, the enter transition waits for the previous window's exit to finish.
        win.setAllowEnterTransitionOverlap(false);
        win.setAllowReturnTransitionOverlap(false);
        win.setEnterTransition(enter);

        if (activity.animateIcon) {
            // The adapter's header holder must already exist here, and its name must equal the one
            // the clicked icon carries, in the same "<name>_icon" format.
            ViewCompat.setTransitionName(activity.adapter.headerHolder.icon, trophy.objective.name + "_icon");

            ChangeBounds transition = new ChangeBounds();
            transition.addTarget(activity.adapter.headerHolder.icon);
            transition.setPathMotion(new ArcMotion());
            transition.setDuration(dur);

            win.setSharedElementEnterTransition(transition);

            final Callback callback = new SetupDrawerListener(activity);
            final File trophyImage = GamificationManager.getInstance(activity).getObjectiveIcon(trophy.objective.name, false);

            if (trophyImage != null) {
                RequestCreator creator = Picasso.with(activity).load(trophyImage);

                // Picasso's cache key includes the transform and the resize, so a later load must
                // use the same ones to reuse this fetched image.
                if (!trophy.isCompleted())
                    creator.transform(new GamificationUtils.DesaturateTransformation(77));

                creator.resizeDimen(R.dimen.profile_trophy_icon_size_big, R.dimen.profile_trophy_icon_size_big);

                // Fetched at low priority; a memory-cache hit completes at once through the
                // callback.
                creator.priority(Picasso.Priority.LOW).fetch(callback);
            } else {
                // No icon file: the error path of the callback is called directly.
                callback.onError();
            }
        } else {
            activity.setupDrawer();
        }
    }
}
