package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for the wearable support library's DelayedConfirmationView (not served): a countdown
 * that calls its listener when the time is up, or when the view is tapped first.
 */
public class DelayedConfirmationView extends ImageView {
    public interface DelayedConfirmationListener {
        void onTimerFinished(android.view.View view);

        void onTimerSelected(android.view.View view);
    }

    private DelayedConfirmationListener listener;
    private long totalTimeMs;
    private float progress;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            if (listener != null) listener.onTimerFinished(DelayedConfirmationView.this);
        }
    };

    public DelayedConfirmationView(Context context) {
        super(context);
    }

    public DelayedConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(DelayedConfirmationListener listener) {
        this.listener = listener;
    }

    public void setTotalTimeMs(long totalTimeMs) {
        this.totalTimeMs = totalTimeMs;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void start() {
        removeCallbacks(finish);
        postDelayed(finish, totalTimeMs);
    }

    public void reset() {
        removeCallbacks(finish);
        progress = 0f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            removeCallbacks(finish);
            listener.onTimerSelected(this);
        }
        return true;
    }
}
