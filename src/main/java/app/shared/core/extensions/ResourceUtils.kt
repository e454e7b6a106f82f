package app.shared.core.extensions

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import app.shared.common.utils.Dimens

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.snackbar.Snackbar

import java.util.concurrent.ExecutionException

import me.dorrera.connection.util.NetworkUtils
import me.dorrera.util.ContextUtils

import timber.log.Timber

/**
 * Colors, drawables and messages from resources, for the screens of the main app. Sizes are in
 * dp.
 */
object ResourceUtils {

    @JvmStatic
    fun getColor(context: Context, @ColorRes color: Int): Int = ContextCompat.getColor(context, color)

    @JvmStatic
    fun getColorInt(context: Context, @ColorRes color: Int): Int = getColor(context, color)

    @JvmStatic
    fun getColorCompat(context: Context, @ColorRes color: Int): Int = getColor(context, color)

    @JvmStatic
    fun getColorStateList(context: Context, @ColorRes color: Int): ColorStateList? =
        AppCompatResources.getColorStateList(context, color)

    @JvmStatic
    fun colorStateList(context: Context, @ColorRes color: Int): ColorStateList? = getColorStateList(context, color)

    @JvmStatic
    fun getDrawable(context: Context, @DrawableRes drawable: Int): Drawable? = AppCompatResources.getDrawable(context, drawable)

    /**
     * A rectangle of the color with every corner rounded by radius; the stroke is drawn only when
     * both its width and its color are given.
     */
    @JvmStatic
    @JvmOverloads
    fun roundedBackground(
        context: Context,
        @ColorRes color: Int,
        radius: Int,
        strokeWidth: Int = 0,
        @ColorRes strokeColor: Int = 0
    ): GradientDrawable = roundedBackground(context, color, radius, radius, radius, radius, strokeWidth, strokeColor)

    /**
     * The same with a radius for each corner, clockwise from the top left one.
     */
    @JvmStatic
    fun roundedBackground(
        context: Context,
        @ColorRes color: Int,
        topLeft: Int,
        topRight: Int,
        bottomRight: Int,
        bottomLeft: Int,
        strokeWidth: Int,
        @ColorRes strokeColor: Int
    ): GradientDrawable {
        val corners = intArrayOf(topLeft, topRight, bottomRight, bottomLeft)
        // Each corner takes an x and a y radius.
        val radii = FloatArray(8) { ContextUtils.dpToPx(context, corners[it / 2].toFloat()) }
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = radii
            setColor(getColor(context, color))
            if (strokeWidth != 0 && strokeColor != 0) {
                setStroke(Dimens.dpToPx(context, strokeWidth), getColor(context, strokeColor))
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun createBackground(
        context: Context,
        @ColorRes color: Int,
        radius: Int,
        strokeWidth: Int = 0,
        @ColorRes strokeColor: Int = 0
    ): GradientDrawable = roundedBackground(context, color, radius, strokeWidth, strokeColor)

    @JvmStatic
    @JvmOverloads
    fun getDrawableProxy(
        context: Context,
        @ColorRes color: Int,
        radius: Int,
        strokeWidth: Int = 0,
        @ColorRes strokeColor: Int = 0
    ): GradientDrawable = roundedBackground(context, color, radius, strokeWidth, strokeColor)

    @JvmStatic
    fun outlinedBackground(
        context: Context,
        @ColorRes color: Int,
        radius: Int,
        strokeWidth: Int,
        @ColorRes strokeColor: Int
    ): GradientDrawable = roundedBackground(context, color, radius, strokeWidth, strokeColor)

    @JvmStatic
    fun createStrokedDrawable(
        context: Context,
        radius: Int,
        @ColorRes color: Int,
        strokeWidth: Int,
        @ColorRes strokeColor: Int
    ): GradientDrawable = roundedBackground(context, color, radius, strokeWidth, strokeColor)

    @JvmStatic
    fun createRoundedDrawable(
        context: Context,
        radius: Int,
        @ColorRes color: Int,
        strokeWidth: Int,
        @ColorRes strokeColor: Int
    ): GradientDrawable = roundedBackground(context, color, radius, strokeWidth, strokeColor)

    /**
     * Colors both the determinate and the indeterminate drawing of the bar.
     */
    @JvmStatic
    fun tint(progressBar: ProgressBar, @ColorRes color: Int) {
        setProgressColor(progressBar, color)
        setIndeterminateColor(progressBar, color)
    }

    @JvmStatic
    fun setIndeterminateColor(progressBar: ProgressBar, @ColorRes color: Int) {
        progressBar.indeterminateTintList = getColorStateList(progressBar.context, color)
    }

    @JvmStatic
    fun setProgressColor(progressBar: ProgressBar, @ColorRes color: Int) {
        progressBar.progressTintList = getColorStateList(progressBar.context, color)
    }

    /**
     * Makes the view a square of size dp.
     */
    @JvmStatic
    fun setSize(view: View, size: Int) {
        val pixels = Dimens.dpToPx(view.context, size)
        view.layoutParams = view.layoutParams.apply {
            width = pixels
            height = pixels
        }
    }

    @JvmStatic
    fun toast(context: Context, @StringRes text: Int) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showToast(context: Context, @StringRes text: Int) = toast(context, text)

    /**
     * A snackbar at the bottom of the activity's content.
     */
    @JvmStatic
    fun showMessage(activity: Activity, @StringRes text: Int) {
        Snackbar.make(ActivityCompat.requireViewById<View>(activity, android.R.id.content), text, Snackbar.LENGTH_LONG).show()
    }

    /**
     * The SSID without the quotes that Wi-Fi info puts around it.
     */
    @JvmStatic
    fun formatSsid(ssid: String): String = NetworkUtils.stripQuotes(ssid)

    /**
     * The BSSID in lower case with colons.
     */
    @JvmStatic
    fun formatBssid(bssid: String): String = NetworkUtils.toColonBssid(bssid)

    /**
     * Glide for the fragment, made on first use.
     */
    @JvmStatic
    fun lazyGlide(fragment: Fragment): Lazy<RequestManager> = lazy { Glide.with(fragment) }

    /**
     * Waits for the task on the calling thread, which must not be the main one. A failed task
     * gives null.
     */
    @JvmStatic
    fun <T> awaitResult(task: Task<T>): T? =
        try {
            Tasks.await(task)
        } catch (e: ExecutionException) {
            Timber.w(e.cause)
            null
        } catch (e: InterruptedException) {
            Timber.w(e)
            null
        }
}
