/*
 * Binds one leaderboard entry into a row: position, name, points and a round avatar. It serves
 * both as a plain list row and for each podium slot. bindItem treats the first character of the
 * user id as the provider, 'G' or 'F', and submits a profile-picture request with this holder as
 * the callback, keeping the returned token. onResult uses a result only when
 * RequestManager.matches pairs it with a stored token. It then either loads the image URL through
 * Picasso with a circle crop or shows a tinted placeholder. Text colors are resolved once in the
 * constructor and applied only when a positive maxTextWidth is passed.
 */
package me.dorrera.androidApp.details;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.requests.ApiFacebookPicture;
import me.dorrera.androidApp.requests.ApiGoogleProfileImage;
import me.dorrera.androidApp.requests.data.FacebookPicture;
import me.dorrera.androidApp.requests.data.GamificationLeaderboardItem;
import me.dorrera.androidApp.requests.data.GoogleProfilePicture;
import me.dorrera.util.ContextUtils;
import me.dorrera.transform.CircleCropTransformation;
import timber.log.Timber;

/**
 * Leaderboard list item view holder.
 */
public class LeaderboardItemViewHolder extends RecyclerView.ViewHolder implements ApiResultCallback {
  private final TextView positionView;
  private final ImageView iconView;
  private final TextView nameView;
  private final TextView pointsView;
  /**
   * Drawable resource used for the placeholder; createPlaceholder tints it before use.
   */
  private final int placeholderRes;
  /**
   * Chooses the white or black empty-circle background, and whether the placeholder is tinted with
   * primary or inverse primary text color.
   */
  private final boolean lightBackground;
  /**
   * Avatar edge length in pixels. It sets the icon view size, the Picasso resize and the requested
   * picture size.
   */
  private final int iconSize;
  private final int selectedPositionColor;
  private final int positionColor;
  private final int selectedPointsColor;
  private final int pointsColor;
  private final int nameColor;
  private final ColorStateList selectedNameColor;
  private final Transformation imageTransform;
  /**
   * Token of the pending picture request. bindItem clears both tokens before it submits, so at
   * most one is set afterwards.
   */
  private RequestToken facebookRequest;
  private RequestToken googleRequest;

  public LeaderboardItemViewHolder(View itemView, View.OnClickListener clickListener) {
    // Defaults: small icon size, standard placeholder, dark background.
    this(itemView, R.dimen.profile_leaderboard_icon_small_size, R.drawable.profile_user_placeholder, false, clickListener);
  }

  public LeaderboardItemViewHolder(View itemView, int sizeRes, int placeholderRes, boolean lightBackground, View.OnClickListener clickListener) {
    super(itemView);
    itemView.setOnClickListener(clickListener);
    positionView = (TextView) itemView.findViewById(R.id.profile_leaderboard_position);
    iconView = (ImageView) itemView.findViewById(R.id.profile_leaderboard_icon);
    nameView = (TextView) itemView.findViewById(R.id.profile_leaderboard_name);
    pointsView = (TextView) itemView.findViewById(R.id.profile_leaderboard_points);

    this.placeholderRes = placeholderRes;
    this.lightBackground = lightBackground;
    // Turns the dimension resource into pixels and makes the icon view a square of that size.
    // requestLayout makes the changed layout params take effect.
    iconSize = itemView.getResources().getDimensionPixelSize(sizeRes);
    iconView.getLayoutParams().width = iconSize;
    iconView.getLayoutParams().height = iconSize;
    iconView.requestLayout();

    ColorStateList textColorPrimary = ContextUtils.getThemeColorStateList(itemView.getContext(), android.R.attr.textColorPrimary);
    ColorStateList textColorSecondary = ContextUtils.getThemeColorStateList(itemView.getContext(), android.R.attr.textColorSecondary);
    ColorStateList textColorPrimaryInverse = ContextUtils.getThemeColorStateList(itemView.getContext(), android.R.attr.textColorPrimaryInverse);
    ColorStateList textColorSecondaryInverse = ContextUtils.getThemeColorStateList(itemView.getContext(), android.R.attr.textColorSecondaryInverse);
    assert textColorPrimary != null && textColorSecondary != null && textColorPrimaryInverse != null && textColorSecondaryInverse != null;
    // Selected rows use the inverse theme colors. Unselected rows use the brand blue for the
    // position, a fixed primary text color for the name, and the theme secondary color for the
    // points.
    selectedPositionColor = textColorPrimaryInverse.getDefaultColor();
    positionColor = ContextCompat.getColor(itemView.getContext(), R.color.dorrera_blue);
    // The name keeps the whole ColorStateList, while the other selected colors keep only its
    // default color.
    selectedNameColor = textColorPrimaryInverse;
    nameColor = ContextCompat.getColor(itemView.getContext(), R.color.wm_text_black_primary);
    selectedPointsColor = textColorSecondaryInverse.getDefaultColor();
    pointsColor = textColorSecondary.getDefaultColor();
    imageTransform = new CircleCropTransformation();
  }

  private void loadIcon(String url) {
    // The empty circle shows behind the image while it loads.
    iconView.setBackgroundResource(lightBackground ? R.drawable.profile_leaderboard_icon_empty_white : R.drawable.profile_leaderboard_icon_empty_black);
    // One placeholder, pre-rendered at iconSize, is used both while loading and on error.
    Drawable placeholder = createPlaceholder(iconSize);
    Picasso.with(itemView.getContext())
            .load(url)
            .placeholder(placeholder)
            .error(placeholder)
            .resize(iconSize, iconSize)
            .transform(imageTransform)
            .into(iconView, new Callback() {
              @Override
              public final void onSuccess() {
                // Clears the empty circle once the cropped image is in place. On error it stays,
                // together with the placeholder.
                iconView.setBackgroundResource(0);
              }

              @Override
              public final void onError() {
                Timber.e("error loading icon");
              }
            });
  }

  private Drawable createPlaceholder(int size) {
    Context context = itemView.getContext();
    // Tints with primary text color on light backgrounds and inverse primary on dark ones, so the
    // silhouette contrasts with the circle behind it.
    ColorStateList textColor = ContextUtils.getThemeColorStateList(context, lightBackground ? android.R.attr.textColorPrimary : android.R.attr.textColorPrimaryInverse);
    assert textColor != null;
    int color = textColor.getDefaultColor();

    Drawable drawable = ContextCompat.getDrawable(context, placeholderRes);
    assert drawable != null;
    drawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

    // With size 0 the tinted drawable is returned at its own size. Otherwise it is drawn centered
    // in a transparent size×size bitmap. For example, size 96 and an intrinsic width of 48 give
    // left = 48 - 24 = 24 and bounds from 24 to 72.
    if (size != 0) {
      Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      canvas.drawColor(Color.TRANSPARENT);
      int left = size / 2 - drawable.getIntrinsicWidth() / 2;
      int top = size / 2 - drawable.getIntrinsicHeight() / 2;
      drawable.setBounds(left, top, left + drawable.getIntrinsicWidth(), top + drawable.getIntrinsicHeight());
      drawable.draw(canvas);
      drawable = new BitmapDrawable(itemView.getResources(), bitmap);
    }

    return drawable;
  }

  private void showPlaceholder() {
    // Cancels any Picasso load into this view first, so a load that finishes late cannot replace
    // the placeholder.
    Picasso.with(itemView.getContext()).cancelRequest(iconView);
    iconView.setImageDrawable(createPlaceholder(0));
    iconView.setBackgroundResource(lightBackground ? R.drawable.profile_leaderboard_icon_empty_white : R.drawable.profile_leaderboard_icon_empty_black);
  }

  @Override
  public final void onResult(final ApiResult apiResult) {
    // A failed result for either request is ignored and leaves the current icon in place. A
    // silhouette or default picture shows the placeholder instead of loading the URL.
    if (RequestManager.matches(facebookRequest, apiResult)) {
      if (apiResult.success) {
        FacebookPicture facebookPicture = (FacebookPicture) apiResult.getData();
        if (facebookPicture.silhouette) {
          showPlaceholder();
        } else {
          loadIcon(facebookPicture.url);
        }
      }
    } else if (RequestManager.matches(googleRequest, apiResult)) {
      if (apiResult.success) {
        GoogleProfilePicture profilePicture = (GoogleProfilePicture) apiResult.getData();
        if (profilePicture.isDefault) {
          showPlaceholder();
        } else {
          // Asks for the Google image at the same pixel size the view uses.
          loadIcon(profilePicture.urlWithSize(iconSize));
        }
      }
    }
  }

  /**
   * Bind a {@link GamificationLeaderboardItem} into this view.
   *
   * @param item                  the item to represent
   * @param selected              highlight for indicating selection
   * @param maxTextWidth          the minimum width of the position text, or 0 to leave it unchanged
   * @param placeholderPlacing    if {@linkplain GamificationLeaderboardItem} is null, the placing to display
   */
  public final void bindItem(GamificationLeaderboardItem item, boolean selected, int maxTextWidth, int placeholderPlacing) {
    // Sets the minimum width only on API 16 and later, where getMinWidth exists, and only when the
    // value differs, so no layout pass is requested needlessly.
    if (maxTextWidth > 0f && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && positionView.getMinWidth() != maxTextWidth) {
      positionView.setMinWidth(maxTextWidth);
    }
    // An empty slot turns off clicking, focus and selection, and sets the tag to 0. It clears both
    // tokens so any result still in flight no longer matches, and it empties the image.
    if (item == null) {
      itemView.setClickable(false);
      itemView.setFocusable(false);
      itemView.setSelected(false);
      itemView.setTag(0);

      // A placing of 0 hides the position text altogether.
      if (placeholderPlacing == 0) {
        positionView.setVisibility(View.GONE);
      } else {
        positionView.setText(String.valueOf(placeholderPlacing));
        positionView.setVisibility(View.VISIBLE);
      }
      nameView.setText("-");
      // Quantity 0 selects the plural form for zero points.
      pointsView.setText(itemView.getResources().getQuantityString(R.plurals.profile_leaderboard_points_short, 0, "0"));

      Picasso.with(itemView.getContext()).cancelRequest(iconView);
      iconView.setImageDrawable(null);
      facebookRequest = null;
      googleRequest = null;
      iconView.setBackgroundResource(lightBackground ? R.drawable.profile_leaderboard_icon_empty_white : R.drawable.profile_leaderboard_icon_empty_black);
    } else {
      itemView.setClickable(true);
      itemView.setFocusable(true);
      itemView.setSelected(selected);
      // The tag carries the item's position.
      itemView.setTag(item.position);
      positionView.setText(String.valueOf(item.position));
      positionView.setVisibility(View.VISIBLE);
      nameView.setText(item.username == null ? "-" : item.username);
      // Formats with the default locale's grouping separator; for example, 12345 becomes "12,345"
      // under a US locale. The raw points value still selects the plural form below.
      String formattedPoints = String.format(Locale.getDefault(), "%1$,d", item.points);
      pointsView.setText(itemView.getResources().getQuantityString(R.plurals.profile_leaderboard_points_short, item.points, formattedPoints));

      // The first character names the provider and the rest is its id; for example, "G123" gives
      // 'G' and "123". A length above 1 ensures the id is not empty.
      if (item.userId != null && item.userId.length() > 1) {
        char provider = item.userId.charAt(0);
        String providerId = item.userId.substring(1);
        ApiFacebookPicture facebookPicture;
        ApiGoogleProfileImage profilePicture;

        // Clears both tokens before submitting, so a result for the request this row made earlier
        // no longer matches.
        facebookRequest = null;
        googleRequest = null;

        switch (provider) {
          case 'G':
            profilePicture = new ApiGoogleProfileImage(providerId);
            googleRequest = profilePicture.submit(this);
            break;
          case 'F':
            facebookPicture = new ApiFacebookPicture(providerId, iconSize, iconSize);
            facebookRequest = facebookPicture.submit(this);
            break;
          default:
            // An unknown provider is logged with a stack trace and gets the placeholder.
            Timber.e(new RuntimeException(), "unexpected: provider=%s, id=%s", provider, providerId);
            showPlaceholder();
            break;
        }
      } else {
        facebookRequest = null;
        googleRequest = null;
        showPlaceholder();
      }

      // With maxTextWidth at 0, none of the three texts is recolored and they keep their current
      // colors.
      if (maxTextWidth > 0 && selected) {
        positionView.setTextColor(selectedPositionColor);
        nameView.setTextColor(selectedNameColor);
        pointsView.setTextColor(selectedPointsColor);
      } else if (maxTextWidth > 0) {
        positionView.setTextColor(positionColor);
        nameView.setTextColor(nameColor);
        pointsView.setTextColor(pointsColor);
      }
    }
  }
}
