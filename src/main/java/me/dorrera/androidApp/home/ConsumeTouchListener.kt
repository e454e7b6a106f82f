/*
 * Marks every touch as handled, so the view it is set on takes each touch and it goes no further.
 */
package me.dorrera.androidApp.home

import android.view.MotionEvent
import android.view.View

// Consumes every touch event it receives
class ConsumeTouchListener : View.OnTouchListener {

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return true
    }

    companion object {
        @JvmField
        val instance = ConsumeTouchListener()
    }
}
