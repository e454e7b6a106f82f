package me.dorrera.androidApp.models.api.responses;

import j.a.b.a.a;

import java.util.List;

import n.m.d;
import n.p.c.i_2;

public final class DownloadMap {
    private final List<Place> places;
    private final List<Suggestion> suggestions;
    private final List<Reaction> reactions;

    public DownloadMap() {
        // All three lists start as the same d.g value, so a default instance never holds null
        // lists.
        this(d.g, d.g, d.g);
    }

    public DownloadMap(List<Place> places, List<Suggestion> suggestions, List<Reaction> reactions) {
        i_2.e(places, "places");
        i_2.e(suggestions, "suggestions");
        i_2.e(reactions, "reactions");
        // Lists are stored as given, not copied, so changes the caller makes to them later show
        // through the getters.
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

    public String toString() {
        StringBuilder builder = a.u("DownloadMap(places=");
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
