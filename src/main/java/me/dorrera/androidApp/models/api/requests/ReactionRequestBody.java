/*
 * Holds the two string fields of a reaction, suggestion_id and type, which are set once in the
 * constructor. toString wraps both values in single quotes, so a null prints as 'null'.
 */
package me.dorrera.androidApp.models.api.requests;

import androidx.annotation.NonNull;

public final class ReactionRequestBody {

    private final String suggestion_id;

    private final String type;

    public ReactionRequestBody(String suggestion_id, String type) {
        this.suggestion_id = suggestion_id;
        this.type = type;
    }

    public final String getSuggestion_id() {
        return suggestion_id;
    }

    public final String getType() {
        return type;
    }

    @NonNull
    @Override
    public String toString() {
        return "ReactionRequestBody(suggestion_id='" + suggestion_id + "', type='" + type + "')";
    }
}
