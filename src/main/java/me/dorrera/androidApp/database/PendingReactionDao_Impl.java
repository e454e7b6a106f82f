/*
 * Implements PendingReactionDao on Room's runtime classes. Writes go through one insertion adapter
 * and one shared delete statement, both created in the constructor, and each write runs inside a
 * database transaction. Reads map cursor rows into PendingReaction objects column by column. get
 * and deleteBySuggestionId match on suggestion_id, and getAll returns LiveData that re-runs its
 * query whenever Room's invalidation tracker reports a change to the pending_reaction table. The
 * ten columns bound on insert are the same ten read back by both queries, so the entity fields,
 * the SQL and the constructor argument order must change together.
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

@SuppressWarnings("unchecked")
public final class PendingReactionDao_Impl implements PendingReactionDao {
  private final RoomDatabase __db;

  /**
   * Reused for every insert; its statement text comes from createQuery below.
   */
  private final EntityInsertionAdapter<PendingReaction> __insertionAdapterOfPendingReaction;

  /**
   * Holds one compiled delete that is reused between calls, so every acquire must be paired with a
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteBySuggestionId;

  public PendingReactionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPendingReaction = new EntityInsertionAdapter<PendingReaction>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a row that conflicts with an existing one on a unique or primary
        // key overwrite that row instead of failing.
        return "INSERT OR REPLACE INTO `pending_reaction` (`suggestion_id`,`suggestion_ssid`,`suggestion_protection`,`suggestion_password`,`place_category`,`place_latitude`,`place_longitude`,`place_name`,`place_photo`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PendingReaction value) {
        // Placeholders are 1-based and follow the column order in the query. Nullable text fields
        // bind SQL NULL, while protection, category, both coordinates and the timestamp are
        // primitives and are bound directly.
        if (value.getSuggestion_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSuggestion_id());
        }
        if (value.getSuggestion_ssid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSuggestion_ssid());
        }
        stmt.bindLong(3, value.getSuggestion_protection());
        if (value.getSuggestion_password() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSuggestion_password());
        }
        stmt.bindLong(5, value.getPlace_category());
        stmt.bindDouble(6, value.getPlace_latitude());
        stmt.bindDouble(7, value.getPlace_longitude());
        if (value.getPlace_name() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPlace_name());
        }
        if (value.getPlace_photo() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPlace_photo());
        }
        stmt.bindLong(10, value.getTimestamp());
      }
    };
    this.__preparedStmtOfDeleteBySuggestionId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pending_reaction WHERE suggestion_id = ?";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insert(PendingReaction... reactions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in through one transaction, so if any insert throws, setTransactionSuccessful
      // is skipped and the whole batch is rolled back. The returned list holds one row id for each
      // reaction passed in.
      List<Long> _result = __insertionAdapterOfPendingReaction.insertAndReturnIdsList(reactions);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on every exit path, and commits only if setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  @Override
  public int deleteBySuggestionId(String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySuggestionId.acquire();
    int _argIndex = 1;
    // A null id binds SQL NULL. Because comparing with NULL is never true in SQL, no row is
    // deleted and 0 is returned.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // Returns the number of rows deleted, which is 0 when no row matches.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the shared statement for reuse even when the delete throws.
      __preparedStmtOfDeleteBySuggestionId.release(_stmt);
    }
  }

  @Override
  public PendingReaction get(String id) {
    final String _sql = "SELECT * FROM pending_reaction WHERE suggestion_id = ?";
    // Acquires a pooled query object with room for one bound argument, which is released in the
    // finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so get(null) returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is used directly rather than copied, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws when the result lacks the named column, so a table missing
      // any of these ten columns fails here instead of reading a wrong index.
      final int _cursorIndexOfSuggestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestion_id");
      final int _cursorIndexOfSuggestionSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestion_ssid");
      final int _cursorIndexOfSuggestionProtection = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestion_protection");
      final int _cursorIndexOfSuggestionPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestion_password");
      final int _cursorIndexOfPlaceCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "place_category");
      final int _cursorIndexOfPlaceLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "place_latitude");
      final int _cursorIndexOfPlaceLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "place_longitude");
      final int _cursorIndexOfPlaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "place_name");
      final int _cursorIndexOfPlacePhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "place_photo");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final PendingReaction _result;
      // Only the first matching row is read. With no match, the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpSuggestion_id;
        _tmpSuggestion_id = _cursor.getString(_cursorIndexOfSuggestionId);
        final String _tmpSuggestion_ssid;
        _tmpSuggestion_ssid = _cursor.getString(_cursorIndexOfSuggestionSsid);
        final int _tmpSuggestion_protection;
        _tmpSuggestion_protection = _cursor.getInt(_cursorIndexOfSuggestionProtection);
        final String _tmpSuggestion_password;
        _tmpSuggestion_password = _cursor.getString(_cursorIndexOfSuggestionPassword);
        final int _tmpPlace_category;
        _tmpPlace_category = _cursor.getInt(_cursorIndexOfPlaceCategory);
        final double _tmpPlace_latitude;
        _tmpPlace_latitude = _cursor.getDouble(_cursorIndexOfPlaceLatitude);
        final double _tmpPlace_longitude;
        _tmpPlace_longitude = _cursor.getDouble(_cursorIndexOfPlaceLongitude);
        final String _tmpPlace_name;
        _tmpPlace_name = _cursor.getString(_cursorIndexOfPlaceName);
        final String _tmpPlace_photo;
        _tmpPlace_photo = _cursor.getString(_cursorIndexOfPlacePhoto);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result = new PendingReaction(_tmpSuggestion_id,_tmpSuggestion_ssid,_tmpSuggestion_protection,_tmpSuggestion_password,_tmpPlace_category,_tmpPlace_latitude,_tmpPlace_longitude,_tmpPlace_name,_tmpPlace_photo,_tmpTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed and the query object is returned to the pool even when mapping a row
      // throws.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<PendingReaction>> getAll() {
    // Rows are returned newest first by timestamp.
    final String _sql = "SELECT * FROM pending_reaction ORDER BY timestamp DESC";
    // This query object lives as long as the callable below and is released in its finalize,
    // because the same query is run again on every invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only the pending_reaction table is observed, and false means the query is not wrapped in a
    // transaction. Room runs call on a background executor while the LiveData is active.
    return __db.getInvalidationTracker().createLiveData(new String[]{"pending_reaction"}, false, new Callable<List<PendingReaction>>() {
      @Override
      public List<PendingReaction> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSuggestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestion_id");
          final int _cursorIndexOfSuggestionSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestion_ssid");
          final int _cursorIndexOfSuggestionProtection = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestion_protection");
          final int _cursorIndexOfSuggestionPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestion_password");
          final int _cursorIndexOfPlaceCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "place_category");
          final int _cursorIndexOfPlaceLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "place_latitude");
          final int _cursorIndexOfPlaceLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "place_longitude");
          final int _cursorIndexOfPlaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "place_name");
          final int _cursorIndexOfPlacePhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "place_photo");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          // Capacity is preset to the row count, and an empty table yields an empty list, never
          // null.
          final List<PendingReaction> _result = new ArrayList<PendingReaction>(_cursor.getCount());
          // Starting before the first row, moveToNext visits each row exactly once and stops after
          // the last.
          while(_cursor.moveToNext()) {
            final PendingReaction _item;
            final String _tmpSuggestion_id;
            _tmpSuggestion_id = _cursor.getString(_cursorIndexOfSuggestionId);
            final String _tmpSuggestion_ssid;
            _tmpSuggestion_ssid = _cursor.getString(_cursorIndexOfSuggestionSsid);
            final int _tmpSuggestion_protection;
            _tmpSuggestion_protection = _cursor.getInt(_cursorIndexOfSuggestionProtection);
            final String _tmpSuggestion_password;
            _tmpSuggestion_password = _cursor.getString(_cursorIndexOfSuggestionPassword);
            final int _tmpPlace_category;
            _tmpPlace_category = _cursor.getInt(_cursorIndexOfPlaceCategory);
            final double _tmpPlace_latitude;
            _tmpPlace_latitude = _cursor.getDouble(_cursorIndexOfPlaceLatitude);
            final double _tmpPlace_longitude;
            _tmpPlace_longitude = _cursor.getDouble(_cursorIndexOfPlaceLongitude);
            final String _tmpPlace_name;
            _tmpPlace_name = _cursor.getString(_cursorIndexOfPlaceName);
            final String _tmpPlace_photo;
            _tmpPlace_photo = _cursor.getString(_cursorIndexOfPlacePhoto);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item = new PendingReaction(_tmpSuggestion_id,_tmpSuggestion_ssid,_tmpSuggestion_protection,_tmpSuggestion_password,_tmpPlace_category,_tmpPlace_latitude,_tmpPlace_longitude,_tmpPlace_name,_tmpPlace_photo,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }
}
