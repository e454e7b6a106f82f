/*
 * Keeps reaction rows in the local Room database and reads them back as LiveData lists. Inserts
 * bind each Reaction to an INSERT OR REPLACE statement. Three pooled DELETE statements remove rows
 * by id, by suggestion, or by suggestion and user while keeping rows typed 'view'. Reads either
 * filter reaction by suggestion_id or join place, suggestion and reaction to find one user's
 * reactions to a place. Writes run in a transaction on the shared RoomDatabase, and each LiveData
 * query reruns when a table it reads changes.
 */
package me.dorrera.androidApp.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.dorrera.androidApp.models.api.responses.Reaction;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReactionDao_Impl implements ReactionDao {
  // The database that every statement, transaction and invalidation tracker in this class uses.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement and the field-to-column binding used by insert.
  private final EntityInsertionAdapter<Reaction> __insertionAdapterOfReaction;

  // Each shared DELETE below is compiled once and reused; a call must acquire it and then release
  // it, which every delete method does in finally.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBySuggestionId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBySuggestionIdAndUserIdIfNotView;

  // Only builds the statement objects; each SQL text is handed over later through createQuery.
  public ReactionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReaction = new EntityInsertionAdapter<Reaction>(__db) {
      @Override
      public String createQuery() {
        // A new row that clashes on a unique or primary key replaces the stored one, so
        // re-inserting a reaction with the same id overwrites it. Placeholders 1 to 5 follow the
        // column list in order.
        return "INSERT OR REPLACE INTO `reaction` (`id`,`type`,`suggestion_id`,`user_id`,`created_at`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Reaction value) {
        // String fields bind SQL NULL when absent.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        if (value.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getType());
        }
        if (value.getSuggestion_id() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getSuggestion_id());
        }
        if (value.getUser_id() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getUser_id());
        }
        // created_at is a primitive long with no null case, so it is always bound as a number.
        statement.bindLong(5, value.getCreated_at());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM reaction WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBySuggestionId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes all reactions of a suggestion, whatever their user or type.
        final String _query = "DELETE FROM reaction WHERE suggestion_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBySuggestionIdAndUserIdIfNotView = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows whose type is NULL are kept as well, because NULL != 'view' is not true in SQL. For
        // example, a user with 'like', 'view' and NULL-typed rows on the suggestion loses only the
        // 'like' row.
        final String _query = "DELETE FROM reaction WHERE suggestion_id = ? AND user_id = ? AND type != 'view'";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insert(final Reaction... reactionList) {
    // Room check that throws if this blocking call is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // Because of the transaction, either every reaction in the batch is written or, if one fails,
    // none is.
    __db.beginTransaction();
    try {
      // Gives one SQLite row id per reaction, in argument order; an empty array gives an empty
      // list.
      List<Long> _result = __insertionAdapterOfReaction.insertAndReturnIdsList(reactionList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns how many rows had this id; a null id matches nothing, since id = NULL is never true,
  // so it returns 0.
  @Override
  public int delete(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    // Only execution runs inside the transaction; binding already happened on the acquired
    // statement.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released in finally so the shared statement is returned even when the delete throws.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Returns the number of removed rows; a null suggestion_id matches no row and gives 0.
  @Override
  public int deleteBySuggestionId(final String suggestion_id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySuggestionId.acquire();
    if (suggestion_id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, suggestion_id);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBySuggestionId.release(_stmt);
    }
  }

  @Override
  public int deleteBySuggestionIdAndUserIdIfNotView(final String suggestionId, final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySuggestionIdAndUserIdIfNotView.acquire();
    // The argument positions follow the placeholders: 1 is suggestion_id and 2 is user_id.
    int _argIndex = 1;
    if (suggestionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, suggestionId);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    // The count returned is only rows matching both ids whose type is not 'view'.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBySuggestionIdAndUserIdIfNotView.release(_stmt);
    }
  }

  // Joins place to suggestion on place_id and suggestion to reaction on suggestion_id, so only
  // reactions whose suggestion belongs to this place and whose user_id matches are returned.
  @Override
  public LiveData<List<Reaction>> getByPlaceId(final String place_id, final String user_id) {
    // Only reaction.* is selected, so the column names read below refer to the reaction columns,
    // not to the id columns of place or suggestion.
    final String _sql = "SELECT reaction.* FROM place JOIN suggestion ON place.id = suggestion.place_id JOIN reaction ON suggestion.id = reaction.suggestion_id WHERE place.id = ? AND reaction.user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (place_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, place_id);
    }
    _argIndex = 2;
    if (user_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user_id);
    }
    // All three joined tables are watched, so a change to any of them reruns the query; false
    // means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"place","suggestion","reaction"}, false, new Callable<List<Reaction>>() {
      @Override
      public List<Reaction> call() throws Exception {
        // Runs again on every refresh and reuses the statement bound above.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfSuggestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestion_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          // Sizing the list to the row count avoids growth; no match gives an empty list, not
          // null.
          final List<Reaction> _result = new ArrayList<Reaction>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Reaction _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpSuggestion_id;
            _tmpSuggestion_id = _cursor.getString(_cursorIndexOfSuggestionId);
            final String _tmpUser_id;
            _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
            final long _tmpCreated_at;
            // created_at is read as a primitive long, the same form bind writes.
            _tmpCreated_at = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item = new Reaction(_tmpId,_tmpType,_tmpSuggestion_id,_tmpUser_id,_tmpCreated_at);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is shared by every refresh, so it is released only when the callable is
      // finalized.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Returns every reaction of one suggestion, from any user and of any type, including 'view'.
  @Override
  public LiveData<List<Reaction>> getBySuggestionId(final String suggestion_id) {
    final String _sql = "SELECT * FROM reaction WHERE suggestion_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (suggestion_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, suggestion_id);
    }
    // Only the reaction table is watched, because this query reads no other table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"reaction"}, false, new Callable<List<Reaction>>() {
      @Override
      public List<Reaction> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfSuggestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestion_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          // An empty list, not null, is delivered when the suggestion has no reactions.
          final List<Reaction> _result = new ArrayList<Reaction>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Reaction _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpSuggestion_id;
            _tmpSuggestion_id = _cursor.getString(_cursorIndexOfSuggestionId);
            final String _tmpUser_id;
            _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
            final long _tmpCreated_at;
            _tmpCreated_at = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item = new Reaction(_tmpId,_tmpType,_tmpSuggestion_id,_tmpUser_id,_tmpCreated_at);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Keeps the pooled statement until the callable is finalized, because each refresh reuses
      // it.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }
}
