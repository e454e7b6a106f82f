package me.dorrera.androidApp.components;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.shared.common.utils.Dimens;
import app.shared.core.extensions.ResourceUtils;

import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.MaterialShapeDrawable;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import me.dorrera.androidApp.R;

/**
 * Builds the ad icon background: a gray_fill tint with 4dp corners, converted to pixels so the
 * corners scale with screen density.
 */
public final class RoundedBackgroundFactory extends Lambda<Drawable> implements Function1<Context, Drawable> {
    /**
     * Keeps no state, so one shared instance serves every caller.
     */
    public static final RoundedBackgroundFactory INSTANCE = new RoundedBackgroundFactory();

    public RoundedBackgroundFactory() {
        super(1);
    }

    @Override
    public Drawable invoke(Context context) {
        MaterialShapeDrawable drawable = new MaterialShapeDrawable();
        Dimens dimens = Dimens.INSTANCE;
        float radius = Dimens.dpToPx(context, 4);
        drawable.setCornerSize(new AbsoluteCornerSize(radius));
        drawable.setTint(ResourceUtils.getColor(context, R.color.gray_fill));
        return drawable;
    }
}
