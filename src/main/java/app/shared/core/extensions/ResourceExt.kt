package app.shared.core.extensions

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.widget.ProgressBar
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

fun ProgressBar.tint(@ColorRes color: Int) = ResourceUtils.tint(this, color)

/**
 * Tells of a failure in a long toast.
 */
fun Context.tError(@StringRes text: Int) {
    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}

fun getBackgroundRoundDrawable(
    context: Context,
    @ColorRes color: Int,
    radius: Int,
    strokeWidth: Int,
    @ColorRes strokeColor: Int
): GradientDrawable = ResourceUtils.roundedBackground(context, color, radius, strokeWidth, strokeColor)

fun Activity.showMessage(@StringRes text: Int) = ResourceUtils.showMessage(this, text)

/**
 * Whether the active network is connected.
 */
fun Context.isOnline(): Boolean =
    ContextCompat.getSystemService(this, ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true
