/*
 * Wraps one place id, which may be null, in an object that cannot change after construction and
 * whose toString shows that id.
 */
package me.dorrera.androidApp.models.api.responses;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DeleteSuggestion {
    private final String place_id;

    public DeleteSuggestion() {
        // Mask 1 sets the only bit, so place_id is null whatever the first argument is.
        this(null, 1, null);
    }

    public DeleteSuggestion(String place_id) {
        this.place_id = place_id;
    }

    // Default-arguments constructor: bit 1 in mask replaces place_id with null.
    public DeleteSuggestion(String place_id, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : place_id);
    }

    public final String getPlace_id() {
        return this.place_id;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("DeleteSuggestion(place_id=");
        builder.append(this.place_id);
        builder.append(")");
        return builder.toString();
    }
}
