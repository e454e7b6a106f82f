/*
 * Lays out one row of a WearableListView and reacts to how close the row is to the list's center.
 * A centered row shows its circle at full scale and its two texts fully opaque. Other rows shrink
 * the circle to 0.75 and fade the texts to 0.44 alpha. Each change either runs as a 100 ms view
 * animation or is set at once, chosen by the animate flag. onFinishInflate finds the three
 * children by id, starts them dimmed and colors the circle's background, which is cast to
 * GradientDrawable.
 */
package me.dorrera.androidApp.wear.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.dorrera.androidApp.R;

public class WearListItemLayout extends LinearLayout implements WearableListView.OnCenterProximityListener {
  private View circleView;
  private TextView nameView;
  private TextView summaryView;

  public WearListItemLayout(Context context) {
    super(context);
  }

  public WearListItemLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WearListItemLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public final void onCenterPosition(boolean animate) {
    // true animates over 100 ms; false applies the values at once.
    if (animate) {
      circleView.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
      nameView.animate().alpha(1f).setDuration(100).start();
      summaryView.animate().alpha(1f).setDuration(100).start();

    } else {
      circleView.setScaleX(1f);
      circleView.setScaleY(1f);
      nameView.setAlpha(1f);
      summaryView.setAlpha(1f);
    }
  }

  @Override
  public final void onNonCenterPosition(boolean animate) {
    if (animate) {
      // These values match the dimmed start set in onFinishInflate, so a row not yet notified
      // looks like a non-centered one.
      circleView.animate().scaleX(0.75f).scaleY(0.75f).setDuration(100).start();
      nameView.animate().alpha(0.44f).setDuration(100).start();
      summaryView.animate().alpha(0.44f).setDuration(100).start();

    } else {
      circleView.setScaleX(0.75f);
      circleView.setScaleY(0.75f);
      nameView.setAlpha(0.44f);
      summaryView.setAlpha(0.44f);
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // The center callbacks use these fields, so they are null until inflation finishes.
    circleView = findViewById(R.id.bind_item_circle);
    nameView = (TextView) findViewById(R.id.bind_item_name);
    summaryView = (TextView) findViewById(R.id.bind_item_summary);

    // Start in the dimmed state
    circleView.setScaleX(0.75f);
    circleView.setScaleY(0.75f);
    nameView.setAlpha(0.44f);
    summaryView.setAlpha(0.44f);

    // Set the azure color to the circle background
    ((GradientDrawable) circleView.getBackground()).setColor(getResources().getColor(R.color.dorrera_azure));
  }
}
