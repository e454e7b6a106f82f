package me.dorrera.androidApp.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import app.shared.core.common.SingletonHolder;
import app.shared.core.extensions.ResourceUtils;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.button.MaterialButton;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.dorrera.androidApp.R;

/**
 * Native ad view. The layoutVariant attribute selects compact (0) or full (default 1), and child
 * views are bound in onFinishInflate.
 */
public final class AdTemplate extends FrameLayout {

    public HashMap viewCache;

    public NativeAdView nativeAdView;
    public ImageView icon;
    public MaterialButton callToAction;
    public TextView adAttribution;
    public TextView headline;
    public TextView body;
    public TextView store;
    public TextView price;
    public TextView advertiser;
    public RatingBar rating;
    public LinearLayout appLayout;
    public int layoutVariant = 1;
    public static final SingletonHolder<Drawable, Context> iconBackground = new SingletonHolder<>(RoundedBackgroundFactory.INSTANCE);

    public AdTemplate(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AdTemplate, 0, 0);
        // Must be read in the constructor because onFinishInflate branches on it. When the
        // attribute is unset, the default 1 is kept.
        layoutVariant = array.getInt(0, layoutVariant);
        array.recycle();
        // Inflates the children into this view so onFinishInflate can look them up by id.
        FrameLayout.inflate(context, R.layout.ad_template, this);
    }


    // Caches views by id so repeated lookups skip findViewById.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A missing id stores null, so every later call for that id repeats findViewById. The
        // cache is never cleared.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);

        }
        return view;
    }

    /**
     * A null color leaves the target unchanged. Otherwise the color is wrapped as a single-state
     * list and handed to the action.
     */
    public final void applyColorState(Integer color, Function1<? super ColorStateList, Unit> action) {
        if (color != null) {
            ColorStateList list = ColorStateList.valueOf(color);
            action.invoke(list);
        }
    }

    /**
     * Null or empty text hides the view with GONE and skips the action. Non-empty text is set and
     * then passed to the action. Visibility is never set back to VISIBLE here.
     */
    public final void setTextOrHide(String text, TextView view, Function1<? super View, Unit> action) {
        if ((text != null && text.length() != 0 ? 0 : 1) == 0) {
            view.setText(text);
            action.invoke(view);
        } else {
            view.setVisibility(View.GONE);
        }

    }

    /**
     * Radius and stroke width are used as raw pixels without conversion.
     */
    public final GradientDrawable roundedRect(int color, int radius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float cornerRadius = radius;
        // Eight values give the x and y radius for each of the four corners. Radius 8 gives all
        // eight set to 8f.
        drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        drawable.setColor(color);
        // A stroke is drawn only when both width and color are set
        if (strokeWidth != 0 && strokeColor != 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // These casts throw ClassCastException if ad_template declares a different view type for
        // the id.
        NativeAdView adView = (NativeAdView) this.findCachedView(R.id.ad_template_native_ad_view);
        this.nativeAdView = adView;
        Context context = this.getContext();
        nativeAdView.setBackground(ResourceUtils.roundedBackground(context, R.color.ad_template_background, 8));

        this.setTransitionEnabled(true);

        this.findCachedView(R.id.ad_template_close);
        ImageView imageView = (ImageView) this.findCachedView(R.id.ad_template_icon);
        this.icon = imageView;
        // setClipToOutline needs API 21. Below that, the icon gets neither the rounded background
        // nor clipping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setBackground(iconBackground.getInstance(getContext()));
            this.icon.setClipToOutline(true);
        }

        TextView textView = (TextView) this.findCachedView(R.id.ad_template_ad_attribution);
        this.adAttribution = textView;
        Context attributionContext = this.getContext();

        textView.setBackground(ResourceUtils.roundedBackground(attributionContext, R.color.orange, 2));
        TextView text = (TextView) this.findCachedView(R.id.ad_template_headline);
        this.headline = text;
        text = (TextView) this.findCachedView(R.id.ad_template_body);
        this.body = text;
        text = (TextView) this.findCachedView(R.id.ad_template_advertiser);
        this.advertiser = text;
        LinearLayout linearLayout = (LinearLayout) this.findCachedView(R.id.ad_template_app_layout);
        this.appLayout = linearLayout;
        text = (TextView) this.findCachedView(R.id.ad_template_store);
        this.store = text;
        text = (TextView) this.findCachedView(R.id.ad_template_price);
        this.price = text;
        RatingBar ratingBar = (RatingBar) this.findCachedView(R.id.ad_template_rating);
        this.rating = ratingBar;
        MaterialButton button;
        // Compact variant: no advertiser or app details, medium call-to-action
        if (layoutVariant == 0) {
            this.advertiser.setVisibility(View.GONE);
            this.appLayout.setVisibility(View.GONE);
            button = (MaterialButton) this.findCachedView(R.id.ad_template_cta_medium);
        } else {
            button = (MaterialButton) this.findCachedView(R.id.ad_template_cta_big);
        }

        this.callToAction = button;
        // Only the chosen button is made visible. The other keeps whatever visibility the layout
        // gives it.
        this.callToAction.setVisibility(View.VISIBLE);
    }

    public final void setTransitionEnabled(boolean enabled) {
    }

}
