package me.dorrera.androidApp.components

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.shared.common.StyleAttrs
import app.shared.common.extensions.GlideRequest
import app.shared.common.extensions.GlideRequests
import app.shared.common.extensions.getColorCompat
import app.shared.common.support.SingletonHolder
import app.shared.common.utils.Dimens
import app.shared.common.utils.StorageRefs
import app.shared.common.utils.TextDrawable
import j.b.a.o.n_2
import j.b.a.o.x.c.i_2
import j.b.a.o.x.c.k_2
import j.b.a.o.x.c.m_2
import j.b.a.o.x.c.z
import j.b.a.o.x.e.c
import j.b.a.s.l.a
import j.e.b.d.y.g_2
import j.e.b.d.y.j_2
import me.dorrera.androidApp.R
import me.dorrera.androidApp.models.Storage
import java.util.regex.Pattern

/**
 * Layer 0 is a tinted shape and layer 1 is a placeholder on top of it; the image itself draws
 * above both as the view's content.
 */
class Photo(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs, 0) {
  val layerShape = g_2()

  var style = 0

  init {
    val a = context.obtainStyledAttributes(attrs, StyleAttrs.photo, 0, 0)
    // Style 0, the default, gives rounded corners on both the background and the loaded image. Any
    // other value uses j_2.m for the shape and m_2.b with k_2 for the image.
    style = a.getInt(0, style)
    a.recycle()

    // Each instance picks its own random tint, so neighbouring placeholders tend to differ in
    // colour.
    val color = placeholderColors.random()
    layerShape.r(ColorStateList.valueOf(context.getColorCompat(color)))
    layerShape.p(
      if (style == 0) cornerRadiusFactory.getInstance(context) else j_2.m
    )

    val layerDrawable = LayerDrawable(arrayOf<Drawable>(layerShape, transparentDrawable))

    // These ids must stay set, because setLayerPlaceholderDrawable swaps layer 1 by id. Without
    // them that swap finds no layer and the placeholder never changes.
    layerDrawable.setId(0, 0)
    layerDrawable.setId(1, 1)

    background = layerDrawable
    // Elevation exists only from API 21, so older devices draw no shadow.
    if (Build.VERSION.SDK_INT >= 21) elevation = Dimens.dpToPx(context, 1).toFloat()
  }

  fun loadImage(glide: GlideRequests, model: Any?, placeholder: String?): j.b.a.s.k.i_2<Drawable> {
    // The initials go in first, so they show behind the image until it loads. "?" is used when no
    // name is given.
    setInitialsPlaceholder(placeholder, "?")
    val requestBuilder = glide.p().F(model) as GlideRequest<Drawable>
    if (style == 0) {
      requestBuilder.v(
        n_2(centerCropTransform, borderRadiusFactory.getInstance(context)), true
      )
    } else {
      requestBuilder.w(m_2.b, k_2())
    }
    return requestBuilder.J(crossFadeOptions).into(this)
  }

  fun setInitialsPlaceholder(name: String?, default: String) {
    // Blank or null names fall back to the default. Otherwise the name is split on whitespace and
    // punctuation, empty pieces are dropped, and the first letters are joined and cut to two, e.g.
    // "Mary-Ann Lee" gives "MA".
    val drawable = TextDrawable(context, name?.takeIf { !it.isBlank() }?.trim()?.let { text ->
      text.split(punctuationPattern)
        .mapNotNull { it.trim().firstOrNull() }
        .joinToString("")
        .take(2)
    } ?: default)
    setLayerPlaceholderDrawable(drawable)
  }

  fun loadFromStorage(glide: GlideRequests, path: String?, placeholder: String?): j.b.a.s.k.i_2<Drawable> {
    return loadImage(glide, StorageRefs.fromPath(path), placeholder)
  }

  fun loadProfilePicture(glide: GlideRequests, uid: String, placeholder: String?): j.b.a.s.k.i_2<Drawable> {
    // Profile pictures are stored under the uid with a ".jpg" suffix.
    val ref = Storage.profilePicturesRef.d("${uid}.jpg")
    return loadImage(glide, ref, placeholder)
  }

  fun setLayerColor(color: ColorStateList?) {
    layerShape.r(color)
  }

  /**
   * A null drawable resets layer 1 to transparent. Nothing happens if the background is no longer
   * a LayerDrawable.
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

    val cornerRadiusFactory = SingletonHolder<j.e.b.d.y.a, Context>(CornerRadiusFactory)
    val centerCropTransform = i_2()
    val borderRadiusFactory = SingletonHolder<z, Context>(BorderRadiusFactory)
    val crossFadeOptions = c().let {
      it.g = a(300, false)
      it
    }
    val transparentDrawable = ColorDrawable(Color.TRANSPARENT)
    /**
     * Matches one whitespace or ASCII punctuation character.
     */
    val punctuationPattern: Pattern = Pattern.compile("[\\s\\p{Punct}]")
  }
}
