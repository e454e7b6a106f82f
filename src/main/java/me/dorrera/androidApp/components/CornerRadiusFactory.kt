package me.dorrera.androidApp.components

import android.content.Context
import app.shared.common.utils.Dimens
import j.e.b.d.y.a

object CornerRadiusFactory : (Context) -> a {
  override fun invoke(ctx: Context): a {
    // Corner radius of 5 dp, converted to pixels for this context's screen.
    return a(Dimens.dpToPx(ctx, 5).toFloat())
  }
}
