package app.main.core.offline

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Whether an offline view is fully on screen. The first time it is, the view pulses once to draw
 * the eye: it fades up from 0.4 to full alpha.
 */
class VisibilityDelegate(initialValue: Boolean, private var pulsed: Boolean, private val view: OfflineCardView) : ObservableProperty<Boolean>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        if (newValue && !pulsed) {
            pulsed = true
            view.alpha = 0.4f
            view.animate().alpha(1f).setDuration(700L)
        }
    }
}
