package app.shared.core.util

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.Uri
import android.provider.Settings
import android.view.HapticFeedbackConstants
import android.view.View

import androidx.annotation.RawRes

import app.shared.core.extensions.isOnline

import com.mapbox.mapboxsdk.maps.Style

import java.util.Locale

/**
 * What the user sees, hears and feels besides the screens themselves: links out of the app,
 * sounds, haptics and the pulse of loading placeholders.
 */
object FeedbackUtils {

    private val legalLanguage = if (Locale.getDefault().language == "it") "it" else "en"

    @JvmField
    val privacyPolicyIntent: Intent = urlIntent("http://legal.app.example/$legalLanguage/privacy/")

    @JvmField
    val termsIntent: Intent = urlIntent("http://legal.app.example/$legalLanguage/eula/app")

    /**
     * The system's Wi-Fi settings, where the user connects to the network being added.
     */
    @JvmField
    val launchIntent: Intent = Intent(Settings.ACTION_WIFI_SETTINGS)

    @JvmStatic
    fun urlIntent(url: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    /**
     * Directions to the point in a maps app.
     */
    @JvmStatic
    fun createGeoIntent(latitude: Double, longitude: Double): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude"))

    /**
     * The store page of the app that connects to Wi-Fi networks by itself.
     */
    @JvmStatic
    fun getAutoconnectUrl(): String = "https://play.google.com/store/apps/details?id=me.dorrera.androidApp"

    @JvmStatic
    fun isOffline(context: Context): Boolean = !context.isOnline()

    @JvmStatic
    fun isDarkModeEnabled(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /**
     * The map style that goes with the night mode in use.
     */
    @JvmStatic
    fun getMapStyle(context: Context): String = if (isDarkModeEnabled(context)) Style.DARK else Style.MAPBOX_STREETS

    /**
     * Plays the sound once; the player is released when it ends.
     */
    @JvmStatic
    fun vibrate(context: Context, @RawRes sound: Int) {
        MediaPlayer.create(context, sound)?.run {
            setOnCompletionListener { it.release() }
            start()
        }
    }

    @JvmStatic
    fun click(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    /**
     * Fades the view in and out, without end.
     */
    @JvmStatic
    fun pulse(view: View) {
        ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.4f).apply {
            duration = 700L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }
    }

    /**
     * The loading placeholder pulses.
     */
    @JvmStatic
    fun showShimmer(view: View) = pulse(view)

    @JvmStatic
    fun startShimmer(view: View) = pulse(view)
}
