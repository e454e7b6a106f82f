package me.dorrera.androidApp.components

import android.content.Context
import app.shared.common.utils.Dimens
import j.b.a.o.x.c.z

object BorderRadiusFactory : (Context) -> z {
  override fun invoke(ctx: Context): z {
    // Rounding of 4 dp, converted to pixels for this context's screen.
    return z(Dimens.dpToPx(ctx, 4))
  }
}
