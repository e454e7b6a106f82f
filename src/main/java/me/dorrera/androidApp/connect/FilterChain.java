package me.dorrera.androidApp.connect;

import java.util.ArrayList;
import java.util.List;

import me.dorrera.androidApp.network.status.NetworkItem;

/**
 * The rules a network must pass to be a candidate for auto connect, applied in the order added.
 */
final class FilterChain {

    private final List<Filter> filters = new ArrayList<>();

    final void addFilter(Filter filter) {
        filters.add(filter);
    }

    /**
     * The networks that no rule matches, in their given order. The given list is not changed.
     */
    final List<NetworkItem> filter(List<NetworkItem> networks) {
        List<NetworkItem> passed = new ArrayList<>(networks.size());
        for (NetworkItem network : networks) {
            boolean matched = false;
            for (Filter filter : filters) {
                // The first matching rule is enough; the later ones are not asked.
                if (filter.accepts(network)) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                passed.add(network);
            }
        }
        return passed;
    }
}
