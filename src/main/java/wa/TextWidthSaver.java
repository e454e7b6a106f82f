package wa;

import android.content.SharedPreferences;
import android.widget.TextView;

/**
 * Saves the laid-out width of the notification text view under "wear_tv_w", the limit that decides
 * whether a network name needs the larger card.
 */
public final class TextWidthSaver implements Runnable {
    private final TextView textView;
    private final SharedPreferences prefs;

    public TextWidthSaver(TextView textView, SharedPreferences prefs) {
        this.textView = textView;
        this.prefs = prefs;
    }

    @Override
    public void run() {
        prefs.edit().putInt("wear_tv_w", textView.getWidth()).apply();
    }
}
