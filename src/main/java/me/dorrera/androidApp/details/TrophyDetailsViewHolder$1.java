/*
 * Picasso transformation that greys out a trophy image. It paints the image's shape in the theme
 * background color, then lays a partly transparent grayscale copy on top. The holder it is built
 * with only supplies the context for reading that theme color, and key names this transformation
 * in Picasso's cache.
 */
package me.dorrera.androidApp.details;

import com.squareup.picasso.Transformation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import me.dorrera.util.ContextUtils;

public final class TrophyDetailsViewHolder$1 implements Transformation {
    final TrophyDetailsViewHolder holder;

    public TrophyDetailsViewHolder$1(TrophyDetailsViewHolder holder) {
        this.holder = holder;
    }

    // Draws the bitmap tinted with the theme background, then a faded grayscale copy on top
    @Override
    public final Bitmap transform(Bitmap source) {
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        int background = ContextUtils.getThemeColor(holder.itemView.getContext(), android.R.attr.colorBackground);
        // SRC_ATOP keeps the source's alpha but replaces its color, giving a flat silhouette in
        // the background color.
        paint.setColorFilter(new PorterDuffColorFilter(background, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(source, 0, 0, paint);
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 turns the second draw into grayscale.
        colorMatrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        int opacity = 77;
        // Paint alpha runs from 0 to 255, so this copy only partly covers the silhouette
        // underneath.
        paint.setAlpha(opacity);
        canvas.drawBitmap(source, 0, 0, paint);
        // Picasso expects a transformation that returns a new bitmap to recycle its input. The
        // check avoids recycling the bitmap being returned.
        if (source != bitmap) {
            source.recycle();
        }
        return bitmap;
    }

    @Override
    public final String key() {
        // Picasso includes this key in its cache key, so a change to the output needs a new key,
        // or an older cached result may be reused.
        return "bg_trophy_details";
    }
}
