/*
 * Stores and reads place rows in a local Room database on top of SQLite. Writes run inside a
 * transaction on the RoomDatabase given to the constructor. Inserts use an adapter that binds each
 * Place field to a column, and deletes reuse one pooled statement. Reads map cursor columns back
 * into Place objects by column name, either once for a single id or through LiveData for a
 * latitude/longitude box.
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

import me.dorrera.androidApp.models.api.responses.Place;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlaceDao_Impl implements PlaceDao {
  // Every statement and transaction in this class runs on this database, and its invalidation
  // tracker drives the LiveData query.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement and the field-to-column binding used by insert.
  private final EntityInsertionAdapter<Place> __insertionAdapterOfPlace;

  // One compiled DELETE shared across calls; each call must acquire it and give it back, which
  // delete does in its finally block.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Only wires up the statement objects; no SQL runs until a method is called, because each SQL
  // text is supplied later through createQuery.
  public PlaceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlace = new EntityInsertionAdapter<Place>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that when a new row clashes with a stored row on a unique or primary
        // key, the stored row is removed and the new one is written, so the insert does not fail.
        // The nine placeholders follow the column list in order, and bind below uses the same
        // 1-based positions.
        return "INSERT OR REPLACE INTO `place` (`id`,`name`,`category`,`latitude`,`longitude`,`last_reaction`,`street`,`phone`,`photo`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Place value) {
        // String and boxed fields bind SQL NULL when absent, so a null value is stored as NULL.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        // Category, latitude and longitude are primitives with no null case, so they are always
        // bound directly.
        statement.bindLong(3, value.getCategory());
        statement.bindDouble(4, value.getLatitude());
        statement.bindDouble(5, value.getLongitude());
        // last_reaction is a boxed Long, so a null is stored as SQL NULL rather than as 0.
        if (value.getLast_reaction() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, value.getLast_reaction());
        }
        if (value.getStreet() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getStreet());
        }
        if (value.getPhone() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getPhone());
        }
        if (value.getPhoto() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getPhoto());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With a null id the test id = NULL is never true in SQL, so delete(null) removes no row
        // and returns 0.
        final String _query = "DELETE FROM place WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insert(final Place... places) {
    // Room check that throws if this blocking call is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The transaction makes the batch all-or-nothing: if any row fails, endTransaction runs
    // without setTransactionSuccessful and every row from this call is rolled back.
    __db.beginTransaction();
    try {
      // Gives one SQLite row id per Place, in argument order; three places give three ids, and an
      // empty array gives an empty list.
      List<Long> _result = __insertionAdapterOfPlace.insertAndReturnIdsList(places);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    // Binding happens before the transaction starts, and only the execute step runs inside it.
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the shared statement for the next call even when execution
      // throws.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Runs on the calling thread, unlike getByBBox, and returns null when no row has this id.
  @Override
  public Place get(final String id) {
    final String _sql = "SELECT * FROM place WHERE id = ?";
    // Takes a pooled query object sized for one argument; the finally block below releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor must be closed after use; the finally block closes it and then releases the
    // query.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order in the table does not matter; a missing
      // column throws instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLastReaction = CursorUtil.getColumnIndexOrThrow(_cursor, "last_reaction");
      final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final Place _result;
      // Only the first row is read, and any further matching rows are ignored.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpCategory;
        _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final Long _tmpLast_reaction;
        // A NULL last_reaction becomes a null Long, matching how bind stores it, so a missing
        // value does not turn into 0.
        if (_cursor.isNull(_cursorIndexOfLastReaction)) {
          _tmpLast_reaction = null;
        } else {
          _tmpLast_reaction = _cursor.getLong(_cursorIndexOfLastReaction);
        }
        final String _tmpStreet;
        _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        final String _tmpPhoto;
        _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        _result = new Place(_tmpId,_tmpName,_tmpCategory,_tmpLatitude,_tmpLongitude,_tmpLast_reaction,_tmpStreet,_tmpPhone,_tmpPhoto);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The LiveData reruns the query whenever the place table changes while it is observed.
  @Override
  public LiveData<List<Place>> getByBBox(final double latNorth, final double lngEast,
      final double latSouth, final double lngWest) {
    // BETWEEN is inclusive and takes its lower bound first, so the south and west edges are bound
    // before north and east. For example latSouth 10 and latNorth 20 select latitudes 10 through
    // 20, with both ends included. A box with south above north, or west above east, matches no
    // row.
    final String _sql = "SELECT * FROM place WHERE (latitude BETWEEN ? AND ?) AND (longitude BETWEEN? AND ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, latSouth);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, latNorth);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, lngWest);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, lngEast);
    // The tracker watches the place table and calls call again after each change; false means the
    // query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"place"}, false, new Callable<List<Place>>() {
      @Override
      public List<Place> call() throws Exception {
        // Runs each time the data is refreshed and reuses the same bound statement every time.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfLastReaction = CursorUtil.getColumnIndexOrThrow(_cursor, "last_reaction");
          final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
          // Sizing the list to the row count avoids growth while copying; an empty result gives an
          // empty list, not null.
          final List<Place> _result = new ArrayList<Place>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Place _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpCategory;
            _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final Long _tmpLast_reaction;
            if (_cursor.isNull(_cursorIndexOfLastReaction)) {
              _tmpLast_reaction = null;
            } else {
              _tmpLast_reaction = _cursor.getLong(_cursorIndexOfLastReaction);
            }
            final String _tmpStreet;
            _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final String _tmpPhoto;
            _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
            _item = new Place(_tmpId,_tmpName,_tmpCategory,_tmpLatitude,_tmpLongitude,_tmpLast_reaction,_tmpStreet,_tmpPhone,_tmpPhoto);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement stays in use for as long as this callable lives, because every
      // refresh reuses it, so it is released only when the callable is finalized.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }
}
