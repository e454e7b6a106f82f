/*
 * Rescales each network's score in place from its own base and the summed factor scores.
 */
package me.dorrera.settings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.dorrera.f.model.NetworkItem;
import me.dorrera.f.model.Scored;

final class ConnectionScorer {
  private List<Scored> factors = new ArrayList<>();

  private int computeScore(NetworkItem network) {
    int base = network.score;
    int sum = 0;
    for (Scored score : factors) {
      sum += score.getScore();
    }
    // Each factor point adds a twelfth of the base, rounded up: base 24 with sum 3 gives 24 + 3*2
    // = 30, and no factors leave the score unchanged.
    float mod = base / 12f;
    return (int) Math.ceil((base + (sum * mod)));
  }

  final void scoreAll(Collection<NetworkItem> networks) {
    if (networks == null) throw new NullPointerException();
    for (NetworkItem network : networks) {
      network.score = computeScore(network);
    }
  }
}
