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

/**
 * Configures the details window's enter transitions. With a shared element, it also starts loading
 * the trophy icon and reports the outcome to TrophyDetailsLoadCallback.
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

        // One duration is used for both the enter set and the shared-element bounds change, so
        // they finish together.
        final int dur = activity.getResources().getInteger(android.R.integer.config_longAnimTime);

        TransitionSet enter = new TransitionSet();
        enter.addTransition(new Slide(Gravity.BOTTOM));
        enter.addTransition(new Fade());
        // The toolbar and the system bar backgrounds are excluded so they stay put while the
        // content slides up and fades in.
        enter.excludeTarget(R.id.main_toolbar, true);
        enter.excludeTarget(android.R.id.statusBarBackground, true);
        enter.excludeTarget(android.R.id.navigationBarBackground, true);
        enter.setOrdering(TransitionSet.ORDERING_TOGETHER);
        enter.setDuration(dur);

        Window win = activity.getWindow();
        // Overlap is disabled so enter and return transitions run after the previous window's
        // transition, not during it.
        win.setAllowEnterTransitionOverlap(false);
        win.setAllowReturnTransitionOverlap(false);
        win.setEnterTransition(enter);

        if (activity.sharedElement) {
            // The name is "<id>_icon", the same one TrophyDetailsAdapter gives the header icon.
            // Both sides must agree.
            android.support.v4.view.r.a(activity.adapter.headerHolder.icon, trophy.objective.id + "_icon");

            ChangeBounds transition = new ChangeBounds();
            transition.addTarget(activity.adapter.headerHolder.icon);
            transition.setPathMotion(new ArcMotion());
            transition.setDuration(dur);

            win.setSharedElementEnterTransition(transition);

            final com.e.b.e_2 callback = new TrophyDetailsLoadCallback(activity);
            final File trophyImage = GamificationManager.getInstance(activity).getObjectiveIcon(trophy.objective.id, false);

            if (trophyImage != null) {
                com.e.b.z creator = com.e.b.v.a(activity).a(trophyImage);

                // Incomplete trophies are desaturated with the same factor that badge rows use.
                if (!trophy.isCompleted())
                    creator.a(new GamificationUtils.DesaturateTransformation(77));

                creator.a(R.dimen.profile_trophy_icon_size_big, R.dimen.profile_trophy_icon_size_big);

                // Captured before the request is built and passed to creator.a(started).
                final long started = System.nanoTime();

                if (creator.d)
                    throw new IllegalStateException("Fit cannot be used with fetch.");

                if (creator.b.a()) {
                    // Low priority unless one has already been set
                    if (creator.b.o == null) {
                        final com.e.b.y.a_2 builder = creator.b;
                        final com.e.b.v.e_2 priority = com.e.b.v.e_2.LOW;
                        if (priority == null)
                            throw new IllegalArgumentException("Priority invalid.");
                        if (builder.o != null)
                            throw new IllegalStateException("Priority already set.");
                        builder.o = priority;
                    }

                    final com.e.b.y request = creator.a(started);
                    final String requestKey = com.e.b.ag.a(request, new StringBuilder());

                    // A hit for requestKey completes at once through callback.a() and queues
                    // nothing.
                    if (creator.a.b(requestKey) != null) {
                        if (creator.a.n)
                            com.e.b.ag.a("Main", "completed", request.b(), "from " + com.e.b.v.d_2.MEMORY);

                        callback.a();
                        return;
                    }

                    final com.e.b.k action = new com.e.b.k(creator.a, request, creator.g, creator.h, creator.j, requestKey, callback);
                    creator.a.b(action);
                }
            } else {
                // No icon file: callback.b() is called directly.
                callback.b();
            }
        } else {
            // Without a shared element, no icon load is started and the fallback setup runs
            // instead.
            activity.setupFallback();
        }
    }
}
