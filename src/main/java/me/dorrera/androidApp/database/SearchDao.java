/*
 * Declares reading, inserting and deleting stored recent searches, with reads observed as
 * LiveData.
 */
package me.dorrera.androidApp.database;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface SearchDao {
    LiveData<List<Search>> getAll();

    List<Long> insert(Search... searches);

    void delete(Search... searches);

    int deleteAll();
}
