/*
 * Supplies Glide a RoundedCorners transformation whose radius is 4 dp passed through Dimens.dpToPx
 * for the given context.
 */
package me.dorrera.androidApp.components

import android.content.Context
import app.shared.common.utils.Dimens
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

object BorderRadiusFactory : (Context) -> RoundedCorners {
  override fun invoke(ctx: Context): RoundedCorners {
    return RoundedCorners(Dimens.dpToPx(ctx, 4))
  }
}
