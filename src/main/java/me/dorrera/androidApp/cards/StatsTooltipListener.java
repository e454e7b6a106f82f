/*
 * Chart listener that switches the connections title off while the tooltip is shown and back on
 * when it hides.
 */
package me.dorrera.androidApp.cards;

import android.view.View;

import me.dorrera.androidApp.view.DashboardLineChartView;

/**
 * Hides the connections title while the chart tooltip is shown.
 */
final class StatsTooltipListener implements DashboardLineChartView.TooltipVisibilityListener {
    private final StatsCard card;

    StatsTooltipListener(StatsCard card) {
        this.card = card;
    }

    @Override
    public final void onTooltipVisibilityChanged(boolean shown) {
        // Reads the card's current holder at call time, which belongs to the view from the most
        // recent render.
        card.holder.connectionsTitle.setVisibility(shown ? View.GONE : View.VISIBLE);
    }
}
