package app.shared.common.utils

import android.content.Context

import kotlin.math.roundToInt

import me.dorrera.util.ContextUtils

/**
 * Sizes given in dp turned into whole pixels for the context's screen.
 */
object Dimens {

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = ContextUtils.dpToPx(context, dp.toFloat()).roundToInt()

    @JvmStatic
    fun toPx(context: Context, dp: Int): Int = dpToPx(context, dp)
}
