/*
 * Drops networks that any registered NetworkFilter excludes and returns the rest in input order in
 * a new list; filter and addFilter share one lock, so the list is not changed mid-pass.
 */
package me.dorrera.settings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.dorrera.logging.Logger;
import me.dorrera.f.model.NetworkItem;

final class ConnectionFilter {
  private List<NetworkFilter> filters = new ArrayList<>();

  public final synchronized List<NetworkItem> filter(Collection<NetworkItem> networks) {
    List<NetworkItem> result = new ArrayList<>();
    for (NetworkItem network : networks) {
      boolean filter = false;
      // The first excluding filter is logged and ends the check for that network.
      for (NetworkFilter networkFilter : filters) {
        if (networkFilter.shouldExclude(network)) {
          filter = true;
          Logger.debug("ConnectionFilter.class", "filtered "+network.ssid+" by "+networkFilter.getClass().getSimpleName());
          break;
        }
      }
      if (!filter) result.add(network);
    }
    return result;
  }

  final synchronized void addFilter(NetworkFilter filter) {
    filters.add(filter);
  }
}
