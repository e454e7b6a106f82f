/*
 * Declares the reads and writes on suggestion rows: lookup by id, observable lists by place or by
 * user, insert, counter update and delete.
 */
package me.dorrera.androidApp.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import me.dorrera.androidApp.models.api.responses.Suggestion;

public interface SuggestionDao {
    Suggestion get(String id);

    LiveData<List<Suggestion>> getByPlaceId(String placeId);

    List<Long> insert(Suggestion... suggestions);

    int update(String id, int view, int like, int dislike, long lastReaction);

    int delete(String id);

    LiveData<List<Suggestion>> getByUserId(String userId);
}
