/*
 * Hides the daily card's title while the chart shows a tooltip and shows it again once the tooltip
 * closes; GONE also frees the title's space.
 */
package me.dorrera.androidApp.cards;

import android.view.View;

import me.dorrera.androidApp.view.DashboardLineChartView;

final class DailyTooltipListener implements DashboardLineChartView.TooltipVisibilityListener {
    private final DailyCard card;

    DailyTooltipListener(DailyCard card) {
        this.card = card;
    }

    @Override
    public final void onTooltipVisibilityChanged(boolean visible) {
        this.card.holder.titleText.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
