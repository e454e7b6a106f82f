/*
 * Defines place categories, each bundling a plural name resource, an icon, and a strong and a
 * light colour, and converts them to and from integers by ordinal position. fromInt maps an
 * out-of-range integer to NONE instead of failing. getMapMarker stacks a shadow, a rounded
 * background in the category colour and the tinted icon into one square bitmap for showing on a
 * map.
 */
package me.dorrera.androidApp.models.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.graphics.drawable.DrawableKt;

import app.shared.common.utils.Dimens;
import app.shared.core.extensions.ResourceUtils;

import me.dorrera.androidApp.R;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.ArraysKt;

public enum Category {
    OTHER(
            R.plurals.other,
            R.drawable.ic_twotone_location_on_24,
            R.color.gray,
            R.color.gray_light
    ),
    RESTAURANT(
            R.plurals.restaurant,
            R.drawable.ic_twotone_restaurant_24,
            R.color.green,
            R.color.green_light
    ),
    HOTEL(
            R.plurals.hotel,
            R.drawable.ic_twotone_local_hotel_24,
            R.color.orange,
            R.color.orange_light
    ),
    STORE(
            R.plurals.store,
            R.drawable.ic_twotone_local_mall_24,
            R.color.red,
            R.color.red_light
    ),
    CAFE(
            R.plurals.cafe,
            R.drawable.ic_twotone_local_cafe_24,
            R.color.purple,
            R.color.purple_light
    ),
    /**
     * Shares the OTHER plural name but has its own icon and colours; it is also the fallback for
     * any integer fromInt cannot map.
     */
    NONE(
            R.plurals.other,
            R.drawable.ic_twotone_wifi_24,
            R.color.violet,
            R.color.violet_light
    );

    public static final Companion Companion = new Companion();
    private final int nameRes;
    private final int iconRes;
    private final int colorRes;
    private final int lightColorRes;

    Category(int nameRes, int iconRes, int colorRes, int lightColorRes) {
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.colorRes = colorRes;
        this.lightColorRes = lightColorRes;
    }

    /**
     * Delegates to the Companion, so callers can use either Category.fromInt or
     * Category.Companion.fromInt.
     */
    public static final Category fromInt(int value) {
        return Companion.fromInt(value);
    }

    /**
     * The stored form of a category; fromInt reads it back as an index into values().
     */
    public final int toInt() {
        // Reordering or inserting constants shifts these numbers, so integers already stored would
        // decode to different categories.
        return ordinal();
    }

    public final int getColorRes() {
        return colorRes;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final int getLightColorRes() {
        return lightColorRes;
    }

    @NotNull
    public final String getName(@NotNull Context context, int quantity) {
        // The resource system picks the plural form that matches quantity under the current
        // locale's rules, so quantity 1 and quantity 3 can give different wording.
        return context.getResources().getQuantityString(nameRes, quantity);
    }

    public final int getNameRes() {
        return nameRes;
    }

    @NotNull
    public final Bitmap getMapMarker(@NotNull Context context) {
        // Load drawables
        Drawable shadowMarker = ResourceUtils.getDrawable(context, R.drawable.shadow_marker);
        GradientDrawable background = ResourceUtils.createRoundedDrawable(context, 22, colorRes, 0, 0);
        Drawable drawable = ResourceUtils.getDrawable(context, iconRes);

        // Tint icon
        if (drawable != null) {
            // mutate gives this drawable its own state, so the colour filter below does not also
            // tint other uses of the same icon resource.
            drawable = drawable.mutate();
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(
                        ResourceUtils.getColor(context, R.color.color_primary),
                        PorterDuff.Mode.SRC_IN
                ));
            }
        }

        // Set layer insets
        Dimens d = Dimens.INSTANCE;
        // All three sizes are converted from the same unit, so the proportions between shadow,
        // background and icon hold at any screen density.
        int shadow = d.toPx(context, 5);
        int icon = d.toPx(context, 10);
        int size = d.toPx(context, 32);
        // setLayerInset below addresses layers by index, so this order matters: 0 is the shadow, 1
        // the background, 2 the icon.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shadowMarker, background, drawable});

        // Insets shrink a layer on every side: on a 32-unit square the background spans 32 − 2×5 =
        // 22 units and the icon 32 − 2×10 = 12 units, both centred over the full-size shadow.
        layerDrawable.setLayerInset(1, shadow, shadow, shadow, shadow);
        layerDrawable.setLayerInset(2, icon, icon, icon, icon);

        // Create bitmap
        return DrawableKt.toBitmap(
                layerDrawable,
                size,
                size,
                null
        );
    }

    public static final class Companion {

        private Companion() {
        }

        @NotNull
        public final Category fromInt(int value) {
            // getOrNull returns null for any index outside 0..5, so both -1 and 6 end up as NONE.
            Category category = ArraysKt.getOrNull(values(), value);
            return category != null ? category : Category.NONE;
        }
    }
}
