/*
 * Builds a looping frame animation from PNG frames in the assets folder that matches the screen
 * density. createLoadingAnimation opens frames 02 through 13 in order, decodes each with the
 * display's density, and adds it for 100 ms, with the last frame held for 200 ms. A frame that
 * fails to open is logged and ends the loop, so the result holds only the frames before it and may
 * be empty.
 */
package me.dorrera.androidApp.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import me.dorrera.util.ContextUtils;
import timber.log.Timber;

public final class SpeedtestLoadingAnimation {

    private Context context;

    public SpeedtestLoadingAnimation(Context context) {
        if (context == null) throw new NullPointerException();
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public final AnimationDrawable createLoadingAnimation() {
        AssetManager assetManager = this.context.getAssets();
        Resources res = this.context.getResources();

        TypedValue value = new TypedValue();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // decode frames with the display density
        float displayDensity = ContextUtils.getDisplayMetrics(this.context).density;
        opts.inDensity = ContextUtils.getDisplayMetrics(this.context).densityDpi;

        // pick the asset folder matching the display density
        String dpiPath = displayDensity >= 3.0 ? "xxh"
                : displayDensity >= 2.0 ? "xh"
                : displayDensity >= 1.5 ? "h"
                : "m";

        String pattern = "speedtest_loading/drawable-%sdpi/";
        String base = String.format(Locale.US, pattern, dpiPath);

        AnimationDrawable animation = new AnimationDrawable();
        // Loop the animation
        animation.setOneShot(false);
        // %02d pads the number, so i = 2 gives speedtest_loading_02.png; the 12 frames make one
        // cycle of 11·100 + 200 = 1300 ms.
        for (int i = 2; i <= 13; i++) {
            String filename = String.format(Locale.US, "speedtest_loading_%02d.png", i);
            // Try-with-resources closes each stream after its frame is decoded, including when the
            // decode throws.
            try (InputStream in = assetManager.open(base + filename)) {
                Drawable drawable = Drawable.createFromResourceStream(res, value, in, null, opts);
                // The last image is shown longer
                animation.addFrame(drawable, i == 13 ? 200 : 100);
            } catch (IOException e) {
                Timber.e(e, "error loading frame %s%s", base, filename);
                break;
            }
        }
        return animation;
    }
}
