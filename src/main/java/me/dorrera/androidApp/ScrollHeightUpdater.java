/*
 * Posted from onCreateView so that it runs after layout. It copies the list's measured height into
 * the adapter's itemOffset and rebuilds all rows only when the value changed. A second run with
 * the same height does nothing.
 */
package me.dorrera.androidApp;

final class ScrollHeightUpdater implements Runnable {
    private final LeaderboardFragment fragment;
    ScrollHeightUpdater(LeaderboardFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void run() {
        LeaderboardFragment f = this.fragment;
        final ProfileLeaderboardAdapter adapter = f.adapter;
        final int height = f.list.getHeight();
        if (adapter.itemOffset != height) {
            adapter.itemOffset = height;
            // notify the adapter's observers that the data changed
            adapter.notifyDataSetChanged();
        }
    }
}
