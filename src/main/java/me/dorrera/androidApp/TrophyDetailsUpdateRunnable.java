package me.dorrera.androidApp;

import me.dorrera.androidApp.util.GamificationUtils;

/**
 * Swaps in a new trophy on the adapter.
 */
final class TrophyDetailsUpdateRunnable implements Runnable {
    private final TrophyDetailsAdapter adapter;
    private final GamificationUtils.ObjectiveGroup trophy;

    TrophyDetailsUpdateRunnable(final TrophyDetailsAdapter adapter, final GamificationUtils.ObjectiveGroup trophy) {
        this.adapter = adapter;
        this.trophy = trophy;
    }

    @Override
    public void run() {
        final TrophyDetailsAdapter adapter = this.adapter;
        // The trophy must be assigned before notifyDataSetChanged(), so that call sees the new data.
        adapter.trophy = trophy;
        adapter.notifyDataSetChanged();
    }
}
