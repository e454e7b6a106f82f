/*
 * Writes each count onto the tab badge, and hides the badge unless the count is above zero.
 */
package me.dorrera.androidApp

import androidx.lifecycle.Observer

import com.google.android.material.badge.BadgeDrawable

class MySuggestionsBadgeObserver(
    val badge: BadgeDrawable
) : Observer<Int> {
    override fun onChanged(it: Int) {
        badge.number = it
        // Do not draw a badge if 0
        badge.setVisible(it > 0)
    }
}
