/*
 * Animates map icons dropping into place while fading in. On each animator frame it reads the
 * animated float and applies it to every layer as the icon's vertical offset and as an opacity.
 */
package me.dorrera.androidApp.home

import android.animation.ValueAnimator

import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer

class IconAnimationUpdater(private val layers: List<Layer>) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        with(animator.animatedValue as Float) {
            // With the -20 to 0 range set in MapActivity, opacity is 1 + 0.05 × value, so -20
            // gives 0, -10 gives 0.5 and 0 gives 1. Every layer must be a SymbolLayer or the cast
            // throws.
            layers.forEach { layer ->
                (layer as SymbolLayer).withProperties(
                        PropertyFactory.iconOffset(arrayOf(0f, 0f + this)),
                        PropertyFactory.iconOpacity(1.0f - (this * -0.05f))
                )
            }
        }
    }
}
