/*
 * Decides for each network whether ConnectionFilter should drop it.
 */
package me.dorrera.settings;

import me.dorrera.f.model.NetworkItem;

public interface NetworkFilter {
  boolean shouldExclude(NetworkItem network);
}
