package wa;

import me.dorrera.androidApp.wear.view.CircleExpandView;

/**
 * Told when a circle's expansion has run to its end.
 */
public interface CircleExpandListener {
    void onExpandFinished(CircleExpandView view);
}
