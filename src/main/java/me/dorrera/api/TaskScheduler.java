package me.dorrera.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Polls scheduled API tasks every second and runs those that are due. It is used by INIT.
 */
public final class TaskScheduler {
    private static final List<BaseApi> pendingTasks = new ArrayList<>();      // The list of enqued tasks.
    private static Handler handler;                                   // The handler that runs the polling task.
    private static final Runnable pollTask = new Runnable() {         // The polling task.
        public void run() {
            // Is there any task that is past its event time?
            for (int i = 0; i < pendingTasks.size(); i++) {
                if (pendingTasks.get(i).isExhausted()) {
                    pendingTasks.get(i).onRequestComplete();
                    // Step the index back so the element that shifts into this slot is not
                    // skipped.
                    pendingTasks.remove(i--);
                }
            }

            // Reschedule the handler.
            handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
        }
    };

    public static void schedule(BaseApi api) {
        // A task past its short backoff is dropped, and its onRequestComplete never runs.
        if (api.isShortBackoff()) {
            api.increaseBackoff();
            pendingTasks.add(api);

            // The handler is created only once. The poll then reposts itself every second
            // indefinitely, even when no task is pending.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(pollTask, TimeUnit.SECONDS.toMillis(1));
            }
        }
    }
}
