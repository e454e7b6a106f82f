/*
 * Shows a points value as an icon and a number in one horizontal row, both tinted with one color.
 * That color comes from the layout attribute, or is black by default. The constructor settles the
 * color and inflates the row, onFinishInflate applies the tint, and setPoints then writes the
 * number.
 */
package me.dorrera.androidApp.leaderboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import java.util.HashMap;

import me.dorrera.androidApp.R;

public final class LeaderboardPoints extends LinearLayout {
    /**
     * Shared tint for the text and the icon. It is applied only in onFinishInflate, so changing it
     * later does not change what is shown.
     */
    public ColorStateList color;
    public TextView pointsTV;
    public HashMap viewCache;

    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        TextView textView = (TextView) findCachedViewById(R.id.leaderboard_points_text);
        textView.setTextColor(this.color);
        this.pointsTV = textView;
        ImageViewCompat.setImageTintList((ImageView) findCachedViewById(R.id.leaderboard_points_image), this.color);
    }

    /**
     * Writes the value in decimal, so 1200 shows as 1200. Call it only after onFinishInflate,
     * which sets pointsTV.
     */
    public final void setPoints(int i) {
        TextView textView = this.pointsTV;
        textView.setText(String.valueOf(i));
    }

    public LeaderboardPoints(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        // -16777216 is 0xFF000000, opaque black. It is used when index 0 of
        // R.styleable.LeaderboardPoints gives no color.
        ColorStateList valueOf = ColorStateList.valueOf(-16777216);
        this.color = valueOf;
        setOrientation(0);
        // 0 is HORIZONTAL and 16 is CENTER_VERTICAL, so the icon and the number are centered on
        // one line.
        setGravity(16);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.LeaderboardPoints);
        ColorStateList colorStateList = obtainStyledAttributes.getColorStateList(0);
        if (colorStateList != null) {
            this.color = colorStateList;
        }
        obtainStyledAttributes.recycle();
        View.inflate(context, R.layout.leaderboard_points, this);
    }
}
