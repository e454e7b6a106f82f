/*
 * Maps Suggestion objects to and from rows of the suggestion table on the Room database passed to
 * the constructor. Writes go through a reusable insertion adapter or one of two shared prepared
 * statements. Each write runs in its own transaction, and its statement is handed back for reuse
 * afterwards. get reads one row synchronously. getByPlaceId and getByUserId return LiveData whose
 * query reruns when the invalidation tracker reports a change to the suggestion table. Every read
 * decodes a row the same way, including folding the two legacy_user columns into one nested object
 * or null.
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

import me.dorrera.androidApp.models.api.responses.Suggestion;

public final class SuggestionDao_Impl implements SuggestionDao {
  /**
   * Database that every query and transaction runs on. It also supplies the invalidation tracker
   * behind the two LiveData reads.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole Suggestion rows; only insert uses it.
   */
  private final EntityInsertionAdapter<Suggestion> __insertionAdapterOfSuggestion;

  /**
   * Holder for the single counter UPDATE statement; update acquires it and releases it after each
   * call so the compiled statement is reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  /**
   * Holder for the DELETE-by-id statement, acquired and released the same way as the update
   * statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * The three statement holders are created once here and live as long as this DAO, so every call
   * shares them instead of preparing new SQL.
   */
  public SuggestionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSuggestion = new EntityInsertionAdapter<Suggestion>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that collides with a unique or primary key replace the stored row
        // instead of failing the insert. The column order here fixes the placeholder numbers that
        // bind uses, from 1 for id to 16 for legacy_user_name.
        return "INSERT OR REPLACE INTO `suggestion` (`id`,`place_id`,`user_id`,`mac`,`ssid`,`protection`,`created_at`,`view`,`like`,`dislike`,`last_reaction`,`data`,`place_name`,`place_photo`,`legacy_user_id`,`legacy_user_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the 16 placeholders for one suggestion. Nullable strings are checked first because
      // bindString does not accept null, so a missing value must go through bindNull.
      @Override
      public void bind(SupportSQLiteStatement stmt, Suggestion value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getPlace_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlace_id());
        }
        if (value.getUser_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUser_id());
        }
        if (value.getMac() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMac());
        }
        if (value.getSsid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSsid());
        }
        // Protection, created_at and the three counters are bound directly as longs with no null
        // branch; int values widen to long.
        stmt.bindLong(6, value.getProtection());
        stmt.bindLong(7, value.getCreated_at());
        stmt.bindLong(8, value.getView());
        stmt.bindLong(9, value.getLike());
        stmt.bindLong(10, value.getDislike());
        // last_reaction is the only numeric field with a null branch, matching the readers, which
        // return it as a nullable Long.
        if (value.getLast_reaction() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getLast_reaction());
        }
        if (value.getData() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getData());
        }
        if (value.getPlace_name() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPlace_name());
        }
        if (value.getPlace_photo() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPlace_photo());
        }
        // The nested legacy user is flattened into columns 15 and 16. The getter is read once into
        // a local so the null check and both reads use the same object.
        final Suggestion.LegacyUser _tmpLegacy_user = value.getLegacy_user();
        if (_tmpLegacy_user != null) {
          if (_tmpLegacy_user.getId() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpLegacy_user.getId());
          }
          if (_tmpLegacy_user.getName() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpLegacy_user.getName());
          }
        } else {
          // A null legacy user is stored as two NULL columns, which the readers decode back into a
          // null LegacyUser.
          stmt.bindNull(15);
          stmt.bindNull(16);
        }
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE suggestion SET `view` = ?, `like` = ?, `dislike` = ?, `last_reaction` = ? WHERE `id` = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM suggestion WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Reads at most one suggestion by id on the calling thread. If several rows matched, only the
   * first would be used; no match returns null.
   */
  @Override
  public Suggestion get(String id) {
    final String _sql = "SELECT * FROM suggestion WHERE id = ?";
    // Takes a pooled query object with one argument slot; it must be released in the finally block
    // below or the pool entry is never returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL. Because id = NULL is never true in SQL, the query then finds no row
    // and the method returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Reads synchronously, so calling from inside a suspending transaction is rejected by this
    // assertion before any query runs.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name before any row is read, so SELECT * works whatever
      // the table's column order. A column missing from the result throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "place_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfProtection = CursorUtil.getColumnIndexOrThrow(_cursor, "protection");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfView = CursorUtil.getColumnIndexOrThrow(_cursor, "view");
      final int _cursorIndexOfLike = CursorUtil.getColumnIndexOrThrow(_cursor, "like");
      final int _cursorIndexOfDislike = CursorUtil.getColumnIndexOrThrow(_cursor, "dislike");
      final int _cursorIndexOfLastReaction = CursorUtil.getColumnIndexOrThrow(_cursor, "last_reaction");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfPlaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "place_name");
      final int _cursorIndexOfPlacePhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "place_photo");
      final int _cursorIndexOfLegacyUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "legacy_user_id");
      final int _cursorIndexOfLegacyUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "legacy_user_name");
      final Suggestion _result;
      // moveToFirst is false on an empty cursor, which is the not-found case that yields null.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpPlace_id;
        _tmpPlace_id = _cursor.getString(_cursorIndexOfPlaceId);
        final String _tmpUser_id;
        _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        final String _tmpSsid;
        _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        final int _tmpProtection;
        _tmpProtection = _cursor.getInt(_cursorIndexOfProtection);
        final long _tmpCreated_at;
        _tmpCreated_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        final int _tmpView;
        _tmpView = _cursor.getInt(_cursorIndexOfView);
        final int _tmpLike;
        _tmpLike = _cursor.getInt(_cursorIndexOfLike);
        final int _tmpDislike;
        _tmpDislike = _cursor.getInt(_cursorIndexOfDislike);
        final Long _tmpLast_reaction;
        // isNull is checked first so a row with no reaction time yields null instead of a number.
        if (_cursor.isNull(_cursorIndexOfLastReaction)) {
          _tmpLast_reaction = null;
        } else {
          _tmpLast_reaction = _cursor.getLong(_cursorIndexOfLastReaction);
        }
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        final String _tmpPlace_name;
        _tmpPlace_name = _cursor.getString(_cursorIndexOfPlaceName);
        final String _tmpPlace_photo;
        _tmpPlace_photo = _cursor.getString(_cursorIndexOfPlacePhoto);
        final Suggestion.LegacyUser _tmpLegacy_user;
        // A LegacyUser is built when at least one of its two columns is non-NULL. For example, id
        // 'u1' with a NULL name gives LegacyUser('u1', null), while both NULL gives null,
        // mirroring how bind stores a null legacy user.
        if (! (_cursor.isNull(_cursorIndexOfLegacyUserId) && _cursor.isNull(_cursorIndexOfLegacyUserName))) {
          final String _tmpId_1;
          _tmpId_1 = _cursor.getString(_cursorIndexOfLegacyUserId);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfLegacyUserName);
          _tmpLegacy_user = new Suggestion.LegacyUser(_tmpId_1,_tmpName);
        }  else  {
          _tmpLegacy_user = null;
        }
        // The constructor takes the legacy user fourth, right after user_id, which differs from
        // the column order in the table.
        _result = new Suggestion(_tmpId,_tmpPlace_id,_tmpUser_id,_tmpLegacy_user,_tmpMac,_tmpSsid,_tmpProtection,_tmpCreated_at,_tmpView,_tmpLike,_tmpDislike,_tmpLast_reaction,_tmpData,_tmpPlace_name,_tmpPlace_photo);
      }  else  {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even if a column lookup or read
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an observable list of every suggestion for one place. An empty list, not null, is
   * delivered when none match.
   */
  @Override
  public LiveData<List<Suggestion>> getByPlaceId(String placeId) {
    final String _sql = "SELECT * FROM suggestion WHERE place_id = ?";
    // The statement is bound once here and reused by every rerun of call, so it is released only
    // in finalize and not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null placeId binds NULL, and place_id = NULL matches no row, so the list delivered is
    // always empty in that case.
    if (placeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, placeId);
    }
    // Watching the suggestion table makes the LiveData rerun call after inserts, updates or
    // deletes on it. The false argument runs the query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"suggestion"}, false, new Callable<List<Suggestion>>() {
      // Runs each time the LiveData refreshes and decodes every matching row exactly as get
      // decodes its single row.
      @Override
      public List<Suggestion> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "place_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
          final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
          final int _cursorIndexOfProtection = CursorUtil.getColumnIndexOrThrow(_cursor, "protection");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfView = CursorUtil.getColumnIndexOrThrow(_cursor, "view");
          final int _cursorIndexOfLike = CursorUtil.getColumnIndexOrThrow(_cursor, "like");
          final int _cursorIndexOfDislike = CursorUtil.getColumnIndexOrThrow(_cursor, "dislike");
          final int _cursorIndexOfLastReaction = CursorUtil.getColumnIndexOrThrow(_cursor, "last_reaction");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfPlaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "place_name");
          final int _cursorIndexOfPlacePhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "place_photo");
          final int _cursorIndexOfLegacyUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "legacy_user_id");
          final int _cursorIndexOfLegacyUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "legacy_user_name");
          // Capacity is sized from the row count to avoid regrowth. moveToNext from the start
          // position visits each row once, so zero rows leave the list empty.
          final List<Suggestion> _result = new ArrayList<Suggestion>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Suggestion _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpPlace_id;
            _tmpPlace_id = _cursor.getString(_cursorIndexOfPlaceId);
            final String _tmpUser_id;
            _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpMac;
            _tmpMac = _cursor.getString(_cursorIndexOfMac);
            final String _tmpSsid;
            _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
            final int _tmpProtection;
            _tmpProtection = _cursor.getInt(_cursorIndexOfProtection);
            final long _tmpCreated_at;
            _tmpCreated_at = _cursor.getLong(_cursorIndexOfCreatedAt);
            final int _tmpView;
            _tmpView = _cursor.getInt(_cursorIndexOfView);
            final int _tmpLike;
            _tmpLike = _cursor.getInt(_cursorIndexOfLike);
            final int _tmpDislike;
            _tmpDislike = _cursor.getInt(_cursorIndexOfDislike);
            final Long _tmpLast_reaction;
            if (_cursor.isNull(_cursorIndexOfLastReaction)) {
              _tmpLast_reaction = null;
            } else {
              _tmpLast_reaction = _cursor.getLong(_cursorIndexOfLastReaction);
            }
            final String _tmpData;
            _tmpData = _cursor.getString(_cursorIndexOfData);
            final String _tmpPlace_name;
            _tmpPlace_name = _cursor.getString(_cursorIndexOfPlaceName);
            final String _tmpPlace_photo;
            _tmpPlace_photo = _cursor.getString(_cursorIndexOfPlacePhoto);
            final Suggestion.LegacyUser _tmpLegacy_user;
            // Same legacy-user rule as get: two NULL columns give null, otherwise a LegacyUser
            // with whichever values are present.
            if (! (_cursor.isNull(_cursorIndexOfLegacyUserId) && _cursor.isNull(_cursorIndexOfLegacyUserName))) {
              final String _tmpId_1;
              _tmpId_1 = _cursor.getString(_cursorIndexOfLegacyUserId);
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfLegacyUserName);
              _tmpLegacy_user = new Suggestion.LegacyUser(_tmpId_1,_tmpName);
            }  else  {
              _tmpLegacy_user = null;
            }
            _item = new Suggestion(_tmpId,_tmpPlace_id,_tmpUser_id,_tmpLegacy_user,_tmpMac,_tmpSsid,_tmpProtection,_tmpCreated_at,_tmpView,_tmpLike,_tmpDislike,_tmpLast_reaction,_tmpData,_tmpPlace_name,_tmpPlace_photo);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run, because the statement must stay bound and
          // usable for the next refresh.
          _cursor.close();
        }
      }

      // Releasing the shared statement is tied to garbage collection of this callable, since the
      // LiveData may rerun the query at any time while the callable is reachable.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same as getByPlaceId but filters on user_id; binding, refresh and release follow the same
   * rules.
   */
  @Override
  public LiveData<List<Suggestion>> getByUserId(String userId) {
    final String _sql = "SELECT * FROM suggestion WHERE user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId binds NULL, and user_id = NULL matches nothing, so observers receive an empty
    // list.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Any change to the suggestion table triggers a rerun, even one to a row that belongs to
    // another user.
    return __db.getInvalidationTracker().createLiveData(new String[]{"suggestion"}, false, new Callable<List<Suggestion>>() {
      @Override
      public List<Suggestion> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "place_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
          final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
          final int _cursorIndexOfProtection = CursorUtil.getColumnIndexOrThrow(_cursor, "protection");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfView = CursorUtil.getColumnIndexOrThrow(_cursor, "view");
          final int _cursorIndexOfLike = CursorUtil.getColumnIndexOrThrow(_cursor, "like");
          final int _cursorIndexOfDislike = CursorUtil.getColumnIndexOrThrow(_cursor, "dislike");
          final int _cursorIndexOfLastReaction = CursorUtil.getColumnIndexOrThrow(_cursor, "last_reaction");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfPlaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "place_name");
          final int _cursorIndexOfPlacePhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "place_photo");
          final int _cursorIndexOfLegacyUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "legacy_user_id");
          final int _cursorIndexOfLegacyUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "legacy_user_name");
          // The list is filled in cursor order. No ORDER BY is given, so callers should not rely
          // on any particular sequence.
          final List<Suggestion> _result = new ArrayList<Suggestion>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Suggestion _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpPlace_id;
            _tmpPlace_id = _cursor.getString(_cursorIndexOfPlaceId);
            final String _tmpUser_id;
            _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpMac;
            _tmpMac = _cursor.getString(_cursorIndexOfMac);
            final String _tmpSsid;
            _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
            final int _tmpProtection;
            _tmpProtection = _cursor.getInt(_cursorIndexOfProtection);
            final long _tmpCreated_at;
            _tmpCreated_at = _cursor.getLong(_cursorIndexOfCreatedAt);
            final int _tmpView;
            _tmpView = _cursor.getInt(_cursorIndexOfView);
            final int _tmpLike;
            _tmpLike = _cursor.getInt(_cursorIndexOfLike);
            final int _tmpDislike;
            _tmpDislike = _cursor.getInt(_cursorIndexOfDislike);
            final Long _tmpLast_reaction;
            if (_cursor.isNull(_cursorIndexOfLastReaction)) {
              _tmpLast_reaction = null;
            } else {
              _tmpLast_reaction = _cursor.getLong(_cursorIndexOfLastReaction);
            }
            final String _tmpData;
            _tmpData = _cursor.getString(_cursorIndexOfData);
            final String _tmpPlace_name;
            _tmpPlace_name = _cursor.getString(_cursorIndexOfPlaceName);
            final String _tmpPlace_photo;
            _tmpPlace_photo = _cursor.getString(_cursorIndexOfPlacePhoto);
            final Suggestion.LegacyUser _tmpLegacy_user;
            if (! (_cursor.isNull(_cursorIndexOfLegacyUserId) && _cursor.isNull(_cursorIndexOfLegacyUserName))) {
              final String _tmpId_1;
              _tmpId_1 = _cursor.getString(_cursorIndexOfLegacyUserId);
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfLegacyUserName);
              _tmpLegacy_user = new Suggestion.LegacyUser(_tmpId_1,_tmpName);
            }  else  {
              _tmpLegacy_user = null;
            }
            _item = new Suggestion(_tmpId,_tmpPlace_id,_tmpUser_id,_tmpLegacy_user,_tmpMac,_tmpSsid,_tmpProtection,_tmpCreated_at,_tmpView,_tmpLike,_tmpDislike,_tmpLast_reaction,_tmpData,_tmpPlace_name,_tmpPlace_photo);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Frees the pooled statement only when this callable is collected, for the same reason as in
      // getByPlaceId.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Inserts all given suggestions in one transaction, so if any row fails, none of them are kept.
   * It returns the new row ids in the same order as the arguments, and an empty argument list
   * writes nothing.
   */
  @Override
  public List<Long> insert(Suggestion... suggestions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfSuggestion.insertAndReturnIdsList(suggestions);
      // Marking success before endTransaction is what commits the rows. An exception skips this
      // step, and endTransaction then rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the three counters and the last reaction time of one suggestion and returns the
   * number of rows changed.
   */
  @Override
  public int update(String id, int view, int like, int dislike, long lastReaction) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    // Placeholder numbers follow the SQL: view, like and dislike take 1 to 3, lastReaction takes
    // 4, and the id in the WHERE clause takes 5.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, view);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, like);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, dislike);
    _argIndex = 4;
    // lastReaction is a primitive long here, so update always stores a number and cannot set the
    // column back to NULL, even though insert and the readers allow NULL.
    _stmt.bindLong(_argIndex, lastReaction);
    _argIndex = 5;
    // A null id binds NULL, and id = NULL matches no row, so nothing is changed and 0 is returned.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of affected rows; for example, an existing id gives
      // 1 and an unknown id gives 0.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The statement goes back to its holder after the transaction ends, whether or not execution
      // threw, so the next caller can reuse it.
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  /**
   * Removes the suggestion with the given id and returns how many rows were deleted, which is 0
   * when the id is unknown.
   */
  @Override
  public int delete(String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so the call deletes nothing and returns 0.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // The transaction ends before the statement is released, keeping the same order as update so
      // the shared statement is returned only after the write has committed or rolled back.
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }
}
