/*
 * Reads theme attributes, the tablet flag and display measurements from an Android Context. Theme
 * lookups resolve an attribute through the context's theme, and fall back to transparent or null
 * when it does not resolve. Display metrics come from the first context passed in and are cached
 * in a static field that the dp conversions share on every later call.
 */
package me.dorrera.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class ContextUtils {

    public static int getThemeColor(final Context context, final int resId) {
        int color = Color.TRANSPARENT;
        final TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(resId, value, true)) {
            return color;
        } else if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            color = value.data;
        } else {
            final TypedArray array = context.obtainStyledAttributes(value.data, new int[]{resId});
            color = array.getColor(0, Color.TRANSPARENT);
            // Recycled right after reading, since a TypedArray must be returned once used.
            array.recycle();
        }
        return color;
    }

    public static boolean isTablet(final Context context) {
        return context.getResources().getBoolean(ResourceIds.Ids.ui_is_tablet);
    }

    public static ColorStateList getThemeColorStateList(final Context context, final int resId) {
        final TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(resId, value, true)) {
            return null;
        }
        final TypedArray array = context.obtainStyledAttributes(value.data, new int[]{resId});
        final ColorStateList stateList = array.getColorStateList(0);
        array.recycle();
        return stateList;
    }

    private static DisplayMetrics metrics;

    public static DisplayMetrics getDisplayMetrics(final Context context) {
        // Filled once, so later calls return the first context's metrics even after a
        // configuration change.
        if (metrics == null) {
            metrics = context.getResources().getDisplayMetrics();
        }
        return metrics;
    }

    public static float dpToPx2(final Context context, final float dp) {
        final DisplayMetrics metrics = getDisplayMetrics(context);
        // With density 2.0, 16 dp gives 32 px.
        return dp * metrics.density;
    }

    public static float dpToPx(final Context context, final float dp) {
        return dp * getDisplayMetrics(context).density;
    }

    public static int getStatusBarHeight(final Resources resources) {
        int result = 0;
        // getIdentifier returns 0 when the system dimen is absent, so the height stays 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
