package wa;

import android.graphics.Paint;

/**
 * Measures how wide a line of text is drawn with a paint, so a caller can compare it with the
 * width saved under "wear_tv_w".
 */
public final class TextMeasurer {
    private TextMeasurer() {
    }

    public static float measureWidth(Paint paint, String text) {
        return text == null ? 0 : paint.measureText(text);
    }
}
