/*
 * Builds a vertically centred placeholder view from XML attributes, with an optional image, title,
 * description and action button. The constructor reads the styled attributes into fields, sets
 * orientation, gravity and side padding, then inflates the empty_state layout into itself. Later,
 * onFinishInflate finds those children through the id cache, pushes the stored text and drawable
 * into them, and keeps references that other classes reach through the getters. onFinishInflate
 * depends on the fields the constructor set, so construction must come first.
 */
package me.dorrera.androidApp.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import app.shared.common.utils.Dimens;

import java.util.HashMap;

import me.dorrera.androidApp.R;

public final class EmptyState extends LinearLayout {

  /**
   * Maps boxed view ids to child views. It is created on the first lookup, and nothing here clears
   * it, so replaced children stay referenced.
   */
  public HashMap _$_findViewCache;

  public MaterialButton button;
  public ImageView imageIV;
  public TextView primaryTV;
  public TextView secondaryTV;

  /**
   * These hold attribute values between the constructor and onFinishInflate; changing them later
   * does not update the children.
   */
  public Drawable imageDrawable;
  public int imageSize;
  public String primaryText;
  public String secondaryText;
  public String buttonText;

  public EmptyState(Context context, AttributeSet attrs) {
    super(context, attrs, 0);

    // Indices follow R.styleable.EmptyState: 0 button text, 1 image, 2 image size in dp, 3 title, 4
    // description.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyState, 0, 0);
    imageDrawable = a.getDrawable(1);
    // Falls back to the field's current value, which is 0 when the attribute is absent, so the
    // image is sized 0 by 0.
    imageSize = a.getInt(2, imageSize);

    primaryText = a.getString(3);
    secondaryText = a.getString(4);
    buttonText = a.getString(0);
    a.recycle();

    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    int horizontalPadding = Dimens.dpToPx(context, 32);
    setPadding(horizontalPadding, 0, horizontalPadding, 0);

    // Passing this as root attaches the layout's children directly, so onFinishInflate can find
    // them by id.
    inflate(context, R.layout.empty_state, this);
  }

  /**
   * Runs after inflation from XML. Each bindText call hides its child when the matching attribute
   * was missing.
   */
  @Override public void onFinishInflate() {
    super.onFinishInflate();

    TextView title = (TextView) findCachedView(R.id.empty_state_title);
    bindText(title, primaryText);
    primaryTV = title;

    TextView description = (TextView) findCachedView(R.id.empty_state_description);
    bindText(description, secondaryText);
    secondaryTV = description;

    MaterialButton actionButton = (MaterialButton) findCachedView(R.id.empty_state_button);
    bindText(actionButton, buttonText);
    button = actionButton;

    ImageView image = (ImageView) findCachedView(R.id.empty_state_image);
    image.setImageDrawable(imageDrawable);
    // Width and height both come from imageSize, so the image is square; for example, imageSize 64
    // sets both sides to dpToPx(64).
    image.getLayoutParams().width = Dimens.dpToPx(getContext(), imageSize);
    image.getLayoutParams().height = Dimens.dpToPx(getContext(), imageSize);
    imageIV = image;
  }

  // Shows the view only when there is text to display.
  public final void bindText(TextView textView, String text) {
    // Only null hides the view; any non-null string leaves it visible.
    textView.setVisibility(text != null ? VISIBLE : GONE);
    textView.setText(text);
  }

  // Looks up a child view once and caches it by id.
  public View findCachedView(int id) {
    if (_$_findViewCache == null) {
      _$_findViewCache = new HashMap();
    }
    View view = (View) _$_findViewCache.get(id);
    // If findViewById returns null, the null is stored and the next get returns null again, so a
    // missing id is searched on every call.
    if (view == null) {
      view = findViewById(id);
      _$_findViewCache.put(id, view);
    }
    return view;
  }

  public final MaterialButton getButton() {
    return button;
  }

  public final ImageView getImageIV() {
    return imageIV;
  }

  public final TextView getPrimaryTV() {
    return primaryTV;
  }

  public final TextView getSecondaryTV() {
    return secondaryTV;
  }

  /**
   * Replaces only the stored reference; the view hierarchy and the bound text are untouched.
   */
  public final void setButton(MaterialButton button) {
    this.button = button;
  }

  public final void setImageIV(ImageView imageIV) {
    this.imageIV = imageIV;
  }

  public final void setPrimaryTV(TextView primaryTV) {
    this.primaryTV = primaryTV;
  }

  public final void setSecondaryTV(TextView secondaryTV) {
    this.secondaryTV = secondaryTV;
  }
}
