/*
 * A list row whose XML flags decide which of its fixed child views are shown. The constructor
 * reads a required minimum height, an optional IconStyle index and boolean flags, then inflates
 * row_item into itself. onFinishInflate looks up every child through the id cache, sets each
 * flagged child VISIBLE or GONE, bolds the primary text when asked, and sizes and styles the photo
 * from the chosen IconStyle. The flags are applied only at that point, so changing them afterwards
 * has no visible effect. Callers fill in content through the getters after inflation.
 */
package me.dorrera.androidApp.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import app.shared.common.utils.Dimens;
import app.shared.core.extensions.ResourceUtils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.HashMap;

import kotlin.collections.ArraysKt;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.leaderboard.LeaderboardPoints;

public final class RowItem extends ConstraintLayout {

  /**
   * Pairs of size and padding for the photo. The size goes to ResourceUtils.setSize, and the
   * padding, converted by dpToPx, goes to all four sides.
   */
  public enum IconStyle {
    SMALL_ICON(32, 8),
    BIG_ICON(40, 8),
    PICTURE(40, 0);

    IconStyle(int size, int padding) {
      this.size = size;
      this.padding = padding;
    }

    public final int padding;
    public final int size;
  }

  public HashMap _$_findViewCache;

  public MaterialButton button;
  public View divider;
  public ImageView iconIV;
  public Photo imageIV;
  public LeaderboardPoints pointsLP;
  public TextView positionTV;
  public TextView primaryTV;
  public TextView secondaryTV;
  public SwitchMaterial switchMaterial;
  public TextView tertiaryTV;

  public IconStyle iconStyle;

  /**
   * Visibility flags that stay false unless set in XML; each one drives exactly one child in
   * onFinishInflate.
   */
  public boolean hasSecondaryText;
  public boolean hasTertiaryText;
  public boolean hasPosition;
  public boolean hasPoints;
  public boolean hasIcon;
  public boolean hasButton;
  public boolean hasSwitch;

  /**
   * Unlike the other flags, these default to true, so a row is bold and has a divider unless XML
   * turns them off.
   */
  public boolean boldPrimary = true;
  public boolean showDivider = true;

  public RowItem(Context context, AttributeSet attrs) {
    super(context, attrs, 0);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RowItem, 0, 0);
    // The minimum height attribute is required.
    if (!a.hasValue(R.styleable.RowItem_minRowHeight)) {
      throw new IllegalArgumentException("Attribute not defined in set.");
    }
    // For example, minRowHeight 56 becomes a minimum height of dpToPx(56); the 0 fallback cannot
    // be reached after the hasValue check.
    setMinHeight(Dimens.dpToPx(context, a.getInt(R.styleable.RowItem_minRowHeight, 0)));
    // Passes values() in declaration order, with -1 when iconStyle is absent, so reordering
    // constants can change existing rows. A null result hides the photo.
    iconStyle = ArraysKt.getOrNull(IconStyle.values(), a.getInt(R.styleable.RowItem_iconStyle, -1));
    boldPrimary = a.getBoolean(R.styleable.RowItem_boldPrimary, boldPrimary);

    hasSecondaryText = a.getBoolean(R.styleable.RowItem_hasSecondaryText, hasSecondaryText);
    hasTertiaryText = a.getBoolean(R.styleable.RowItem_hasTertiaryText, hasTertiaryText);
    hasPosition = a.getBoolean(R.styleable.RowItem_hasPosition, hasPosition);
    hasPoints = a.getBoolean(R.styleable.RowItem_hasPoints, hasPoints);
    hasIcon = a.getBoolean(R.styleable.RowItem_hasIcon, hasIcon);
    hasButton = a.getBoolean(R.styleable.RowItem_hasButton, hasButton);
    hasSwitch = a.getBoolean(R.styleable.RowItem_hasSwitch, hasSwitch);
    showDivider = a.getBoolean(R.styleable.RowItem_showDivider, showDivider);
    a.recycle();

    // Attaches the row_item children to this layout so onFinishInflate can find them by id.
    inflate(context, R.layout.row_item, this);
  }

  @Override public void onFinishInflate() {
    super.onFinishInflate();

    primaryTV = (TextView) findCachedView(R.id.row_item_primary_text);
    if (boldPrimary) {
      // Keeps the existing typeface family and only adds bold.
      primaryTV.setTypeface(primaryTV.getTypeface(), Typeface.BOLD);
    }

    secondaryTV = (TextView) findCachedView(R.id.row_item_secondary_text);
    secondaryTV.setVisibility(hasSecondaryText ? VISIBLE : GONE);

    tertiaryTV = (TextView) findCachedView(R.id.row_item_tertiary_text);
    tertiaryTV.setVisibility(hasTertiaryText ? VISIBLE : GONE);

    positionTV = (TextView) findCachedView(R.id.row_item_position);
    positionTV.setVisibility(hasPosition ? VISIBLE : GONE);

    pointsLP = (LeaderboardPoints) findCachedView(R.id.row_item_points);
    pointsLP.setVisibility(hasPoints ? VISIBLE : GONE);

    // The photo's visibility comes later from iconStyle rather than from a flag.
    imageIV = (Photo) findCachedView(R.id.row_item_photo);
    iconIV = (ImageView) findCachedView(R.id.row_item_icon);
    iconIV.setVisibility(hasIcon ? VISIBLE : GONE);

    button = (MaterialButton) findCachedView(R.id.row_item_button);
    button.setVisibility(hasButton ? VISIBLE : GONE);

    switchMaterial = (SwitchMaterial) findCachedView(R.id.row_item_switch);
    switchMaterial.setVisibility(hasSwitch ? VISIBLE : GONE);

    divider = findCachedView(R.id.row_item_divider);
    divider.setVisibility(showDivider ? VISIBLE : GONE);

    IconStyle it = iconStyle;
    if (it != null) {
      // For example, BIG_ICON passes 40 to setSize and pads each side by dpToPx(8), while PICTURE
      // passes 40 with zero padding.
      ResourceUtils.setSize(imageIV, it.size);
      imageIV.setPadding(
          Dimens.dpToPx(getContext(), it.padding),
          Dimens.dpToPx(getContext(), it.padding),
          Dimens.dpToPx(getContext(), it.padding),
          Dimens.dpToPx(getContext(), it.padding)
      );
      // Icon styles drop elevation, fit the drawable inside the padding and draw it on the oval
      // background; PICTURE keeps the layout's own settings for all three.
      if (it != IconStyle.PICTURE) {
        ViewCompat.setElevation(imageIV, 0.0F);
        imageIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageIV.setBackgroundResource(R.drawable.oval_24dp);
      }
      imageIV.setVisibility(VISIBLE);
    } else {
      // A missing or out-of-range iconStyle hides the photo entirely.
      imageIV.setVisibility(GONE);
    }
  }

  public final MaterialButton getButton() {
    return button;
  }

  public final View getDivider() {
    return divider;
  }

  public final ImageView getIconIV() {
    return iconIV;
  }

  public final Photo getImageIV() {
    return imageIV;
  }

  public final LeaderboardPoints getPointsLP() {
    return pointsLP;
  }

  public final TextView getPositionTV() {
    return positionTV;
  }

  public final TextView getPrimaryTV() {
    return primaryTV;
  }

  public final TextView getSecondaryTV() {
    return secondaryTV;
  }

  public final SwitchMaterial getSwitch() {
    return switchMaterial;
  }

  public final TextView getTertiaryTV() {
    return tertiaryTV;
  }

  // Looks up a child view once and caches it by id.
  public View findCachedView(int id) {
    if (_$_findViewCache == null) {
      _$_findViewCache = new HashMap();
    }
    View view = (View) _$_findViewCache.get(id);
    // A null result from findViewById is cached too, so that id is searched again on each later
    // call.
    if (view == null) {
      view = findViewById(id);
      _$_findViewCache.put(id, view);
    }
    return view;
  }

  /**
   * Setters replace only the field; they neither swap the child in the hierarchy nor reapply the
   * flag-based visibility.
   */
  public final void setButton(MaterialButton button) {
    this.button = button;
  }

  public final void setDivider(View divider) {
    this.divider = divider;
  }

  public final void setIconIV(ImageView iconIV) {
    this.iconIV = iconIV;
  }

  public final void setImageIV(Photo imageIV) {
    this.imageIV = imageIV;
  }

  public final void setPointsLP(LeaderboardPoints pointsLP) {
    this.pointsLP = pointsLP;
  }

  public final void setPositionTV(TextView positionTV) {
    this.positionTV = positionTV;
  }

  public final void setPrimaryTV(TextView primaryTV) {
    this.primaryTV = primaryTV;
  }

  public final void setSecondaryTV(TextView secondaryTV) {
    this.secondaryTV = secondaryTV;
  }

  public final void setSwitch(SwitchMaterial switchMaterial) {
    this.switchMaterial = switchMaterial;
  }

  public final void setTertiaryTV(TextView tertiaryTV) {
    this.tertiaryTV = tertiaryTV;
  }
}
