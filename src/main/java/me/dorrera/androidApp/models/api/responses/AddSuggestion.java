/*
 * Holds the reply to adding a suggestion: the suggestion itself, its place and the suggestion's
 * id, any of which may be null. Fields are set once in the constructor and never change, and
 * toString lists each of them by name.
 */
package me.dorrera.androidApp.models.api.responses;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AddSuggestion {
    private final Suggestion suggestion;
    private final Place place;
    private final String suggestion_id;

    public AddSuggestion() {
        // Mask 7 sets bits 1, 2 and 4, so all three fields come out null and the arguments passed
        // here are ignored.
        this(null, null, null, 7, null);
    }

    public AddSuggestion(Suggestion suggestion, Place place, String suggestion_id) {
        this.suggestion = suggestion;
        this.place = place;
        this.suggestion_id = suggestion_id;
    }

    // Default-arguments constructor: each set bit in mask replaces that argument with null.
    public AddSuggestion(Suggestion suggestion, Place place, String suggestion_id, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : suggestion, (mask & 2) != 0 ? null : place, (mask & 4) != 0 ? null : suggestion_id);
    }

    public final Place getPlace() {
        return this.place;
    }

    public final Suggestion getSuggestion() {
        return this.suggestion;
    }

    public final String getSuggestion_id() {
        return this.suggestion_id;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("AddSuggestion(suggestion=");
        builder.append(this.suggestion);
        builder.append(", ");
        builder.append("place=");
        builder.append(this.place);
        builder.append(", ");
        builder.append("suggestion_id=");
        builder.append(this.suggestion_id);
        builder.append(")");
        return builder.toString();
    }
}
