/*
 * Image view that draws a colored shape with a text placeholder behind an image loaded through
 * Glide. The constructor builds a two-layer background: layer id 0 is the filled
 * MaterialShapeDrawable and layer id 1 starts transparent. Each load method ends in loadImage.
 * loadImage first puts initials into layer 1 and then starts the Glide request, whose image is
 * drawn over the background. The style attribute picks either rounded corners or a pill and circle
 * shape for both.
 */
package me.dorrera.androidApp.components

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.shared.core.extensions.getColorCompat
import app.shared.core.common.SingletonHolder
import app.shared.common.utils.Dimens
import app.shared.common.utils.StorageRefs
import app.shared.common.utils.TextDrawable
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.ViewTarget
import com.google.android.material.shape.AbsoluteCornerSize
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import me.dorrera.androidApp.R
import me.dorrera.androidApp.models.Storage
import java.util.regex.Pattern

class Photo(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs, 0) {
  /**
   * Bottom layer of the background; its fill color can be replaced later through setLayerColor.
   */
  val layerShape = MaterialShapeDrawable()

  var style = 0

  init {
    val a = context.obtainStyledAttributes(attrs, R.styleable.Photo, 0, 0)
    // Style 0, the default, gives rounded corners on both the background and the loaded image. Any
    // other value gives a pill shape and a circle crop of the image.
    style = a.getInt(0, style)
    a.recycle()

    // Each view picks one of placeholderColors at random when it is constructed, so neighbouring
    // placeholders can differ in color.
    val color = placeholderColors.random()
    layerShape.fillColor = ColorStateList.valueOf(context.getColorCompat(color))
    layerShape.setCornerSize(
      if (style == 0) cornerRadiusFactory.getInstance(context) else ShapeAppearanceModel.PILL
    )

    val layerDrawable = LayerDrawable(arrayOf<Drawable>(layerShape, transparentDrawable))

    // Ids 0 and 1 match the layer indexes; setLayerPlaceholderDrawable finds the placeholder layer
    // by id 1, so that layer must keep this id.
    layerDrawable.setId(0, 0)
    layerDrawable.setId(1, 1)

    background = layerDrawable
    // Elevation exists only from API 21 on, hence the version check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) elevation = Dimens.dpToPx(context, 1).toFloat()
  }

  fun loadImage(glide: RequestManager, model: Any?, placeholder: String?): ViewTarget<ImageView, Drawable> {
    // Initials are placed before the request starts, so they show in the background until the
    // loaded image covers them.
    setInitialsPlaceholder(placeholder, "?")
    val requestBuilder = glide.asDrawable().load(model)
    // Style 0 center-crops first and then rounds the corners, so the corners are cut on the final
    // cropped frame; other styles use a circle crop to match the pill background.
    if (style == 0) {
      requestBuilder.transform(
        MultiTransformation(centerCropTransform, borderRadiusFactory.getInstance(context))
      )
    } else {
      requestBuilder.circleCrop()
    }
    // Returns Glide's target so callers can cancel or clear this request.
    return requestBuilder.transition(crossFadeOptions).into(this)
  }

  fun setInitialsPlaceholder(name: String?, default: String) {
    // The trimmed name is split on whitespace and ASCII punctuation, and the first character of
    // each non-empty piece is kept, up to two; e.g. "Ana-Maria Lopez" gives A, M, L and then "AM".
    // A null or blank name uses the default text.
    val drawable = TextDrawable(context, name?.takeIf { !it.isBlank() }?.trim()?.let { text ->
      text.split(punctuationPattern)
        .mapNotNull { it.trim().firstOrNull() }
        .joinToString("")
        .take(2)
    } ?: default)
    setLayerPlaceholderDrawable(drawable)
  }

  fun loadFromStorage(glide: RequestManager, path: String?, placeholder: String?): ViewTarget<ImageView, Drawable> {
    // StorageRefs.fromPath turns the path into the model Glide loads; a null path is handed to it
    // as is.
    return loadImage(glide, StorageRefs.fromPath(path), placeholder)
  }

  fun loadProfilePicture(glide: RequestManager, uid: String, placeholder: String?): ViewTarget<ImageView, Drawable> {
    // Profile pictures are looked up by uid as the child "<uid>.jpg" under profilePicturesRef.
    val ref = Storage.INSTANCE.profilePicturesRef.child("${uid}.jpg")
    return loadImage(glide, ref, placeholder)
  }

  fun setLayerColor(color: ColorStateList?) {
    // Replaces the random color chosen at construction.
    layerShape.fillColor = color
  }

  /**
   * Swaps layer id 1 of the background, and null puts back the shared transparent drawable. If the
   * background is no longer a LayerDrawable, the call does nothing.
   */
  fun setLayerPlaceholderDrawable(drawable: Drawable?) {
    (background as? LayerDrawable)?.setDrawableByLayerId(
      1, drawable ?: transparentDrawable
    )
  }

  companion object {
    val placeholderColors = intArrayOf(
      R.color.green,
      R.color.orange,
      R.color.purple,
      R.color.red,
      R.color.violet,
      R.color.yellow
    )

    /**
     * The corner and border factories are wrapped in SingletonHolder and read with the view's
     * context in init and loadImage.
     */
    val cornerRadiusFactory = SingletonHolder<AbsoluteCornerSize, Context>(CornerRadiusFactory)
    val centerCropTransform = CenterCrop()
    val borderRadiusFactory = SingletonHolder<RoundedCorners, Context>(BorderRadiusFactory)
    val crossFadeOptions = DrawableTransitionOptions.withCrossFade(300)
    val transparentDrawable = ColorDrawable(Color.TRANSPARENT)
    /**
     * Matches one whitespace or ASCII punctuation character and serves as the split point for
     * initials.
     */
    val punctuationPattern: Pattern = Pattern.compile("[\\s\\p{Punct}]")
  }
}
