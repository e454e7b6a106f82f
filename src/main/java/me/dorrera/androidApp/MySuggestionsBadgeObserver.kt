package me.dorrera.androidApp

import i.p.q_2

import j.e.b.d.e.a

class MySuggestionsBadgeObserver(
    val badge: a
) : q_2<Int> {
    /**
     * Negative counts are hidden too, since only values above 0 show the badge.
     */
    override fun onChanged(it: Int) {
        badge.l(it)
        // Do not draw a badge if 0
        val visible = it > 0
        badge.setVisible(visible, false)
        badge.n.p = visible
    }
}
