/*
 * Groups three lists, places, suggestions and reactions, into one value that never changes its
 * references. The constructor rejects a null list, so callers can iterate each getter's result
 * without a null check, though a list may be empty. The lists are stored as passed, not copied.
 */
package me.dorrera.androidApp.models.api.responses;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadMap {
    private final List<Place> places;
    private final List<Suggestion> suggestions;
    private final List<Reaction> reactions;

    public DownloadMap() {
        // All three lists start as the same empty list, so a default instance never holds null
        // lists.
        this(CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList());
    }

    public DownloadMap(List<Place> places, List<Suggestion> suggestions, List<Reaction> reactions) {
        // Checks run in the order places, suggestions, reactions, so when several are null the
        // exception names places first.
        Intrinsics.checkNotNullParameter(places, "places");
        Intrinsics.checkNotNullParameter(suggestions, "suggestions");
        Intrinsics.checkNotNullParameter(reactions, "reactions");
        this.places = places;
        this.suggestions = suggestions;
        this.reactions = reactions;
    }

    public final List<Place> getPlaces() {
        return this.places;
    }

    public final List<Reaction> getReactions() {
        return this.reactions;
    }

    public final List<Suggestion> getSuggestions() {
        return this.suggestions;
    }

    /**
     * Each list is printed with its own toString, so element formatting comes from Place,
     * Suggestion and Reaction.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder("DownloadMap(places=");
        builder.append(this.places);
        builder.append(", ");
        builder.append("suggestions=");
        builder.append(this.suggestions);
        builder.append(", ");
        builder.append("reactions=");
        builder.append(this.reactions);
        builder.append(")");
        return builder.toString();
    }
}
