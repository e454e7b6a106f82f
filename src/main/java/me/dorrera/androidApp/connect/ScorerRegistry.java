package me.dorrera.androidApp.connect;

import java.util.ArrayList;
import java.util.List;

/**
 * The scorers whose sum rates a candidate network.
 */
final class ScorerRegistry {

    final List<Scorer> scorers = new ArrayList<>();

    final void addScorer(Scorer scorer) {
        scorers.add(scorer);
    }
}
