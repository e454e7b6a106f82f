/*
 * Singleton filter that passes each NetworkHistory to NetworkCache.recordHistory, which fills the
 * known-networks set and returns false, so no record is accepted.
 */
package me.dorrera.androidApp.network.status;

import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.data.NetworkHistory;
import me.dorrera.processing.Cacheable;

final class HistoryFilter implements IndexedFilter {
    static final IndexedFilter INSTANCE = new HistoryFilter();

    private HistoryFilter(){}

    @Override
    public final boolean accept(int index, Cacheable cacheable) {
        return NetworkCache.recordHistory((NetworkHistory)cacheable);
    }
}
