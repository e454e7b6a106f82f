package me.dorrera.androidApp.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import me.dorrera.androidApp.models.api.responses.Reaction;

public interface ReactionDao {

    LiveData<List<Reaction>> getBySuggestionId(String suggestion_id);

    /**
     * Reactions by one user to any suggestion of one place.
     */
    LiveData<List<Reaction>>getByPlaceId(String place_id, String user_id);

    /**
     * An existing row with a conflicting key is replaced, not kept.
     */
    List<Long> insert(Reaction... reactionList);

    int delete(String id);

    // Delete all reactions of a suggestion
    int deleteBySuggestionId(String suggestion_id);

    // Delete a user's reactions to a suggestion, except those of view type
    int deleteBySuggestionIdAndUserIdIfNotView(String suggestionId, String userId);
}
