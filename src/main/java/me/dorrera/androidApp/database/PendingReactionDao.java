/*
 * Contract for pending reactions: observe all of them, fetch or delete one by suggestion id, and
 * insert.
 */
package me.dorrera.androidApp.database;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface PendingReactionDao {

    LiveData<List<PendingReaction>> getAll();

    PendingReaction get(String id);

    List<Long> insert(PendingReaction... reactions);

    int deleteBySuggestionId(String id);
}
