/*
 * Supplies a Material AbsoluteCornerSize of 5 dp, passed through Dimens.dpToPx and turned into a
 * float, for shape drawables.
 */
package me.dorrera.androidApp.components

import android.content.Context
import app.shared.common.utils.Dimens
import com.google.android.material.shape.AbsoluteCornerSize

object CornerRadiusFactory : (Context) -> AbsoluteCornerSize {
  override fun invoke(ctx: Context): AbsoluteCornerSize {
    return AbsoluteCornerSize(Dimens.dpToPx(ctx, 5).toFloat())
  }
}
