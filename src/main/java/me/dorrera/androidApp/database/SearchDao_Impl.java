/*
 * Stores recent searches in the recent_search table and reads them back as LiveData, with the
 * largest created_at first. On write, each Search's nested User.Services.Map is spread over nine
 * map_ columns next to created_at, and on read the Map is rebuilt from those columns. Inserts
 * replace clashing rows, deleting given searches matches rows by created_at alone, and deleteAll
 * empties the table. Writes run in a transaction on the shared RoomDatabase, and the list query
 * reruns when recent_search changes.
 */
package me.dorrera.androidApp.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.EntityDeletionOrUpdateAdapter;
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

import me.dorrera.androidApp.models.firestore.User;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SearchDao_Impl implements SearchDao {
  // The database that all statements, transactions and the invalidation tracker here use.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Search> __insertionAdapterOfSearch;

  // Deletes Search objects one at a time, using only their created_at value as the key.
  private final EntityDeletionOrUpdateAdapter<Search> __deletionAdapterOfSearch;

  // A reused DELETE with no WHERE clause; deleteAll acquires it and releases it in finally.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SearchDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearch = new EntityInsertionAdapter<Search>(__db) {
      @Override
      public String createQuery() {
        // A row that clashes on a unique or primary key is replaced instead of making the insert
        // fail. Placeholder 1 is created_at and 2 to 10 are the map_ columns, in the listed order.
        return "INSERT OR REPLACE INTO `recent_search` (`created_at`,`map_id`,`map_text`,`map_place_name`,`map_lat_north`,`map_lng_east`,`map_lat_south`,`map_lng_west`,`map_lat_center`,`map_lng_center`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Search value) {
        statement.bindLong(1, value.getCreated_at());
        // The map is stored inline. When it is present, each field goes to its own map_ column;
        // when it is absent, all nine map_ columns are bound NULL.
        final User.Services.Map _tmpMap = value.getMap();
        if (_tmpMap != null) {
          if (_tmpMap.getId() == null) {
            statement.bindNull(2);
          } else {
            statement.bindString(2, _tmpMap.getId());
          }
          if (_tmpMap.getText() == null) {
            statement.bindNull(3);
          } else {
            statement.bindString(3, _tmpMap.getText());
          }
          if (_tmpMap.getPlace_name() == null) {
            statement.bindNull(4);
          } else {
            statement.bindString(4, _tmpMap.getPlace_name());
          }
          // The six coordinates are primitive doubles, so when a map exists they are always stored
          // as numbers, never NULL.
          statement.bindDouble(5, _tmpMap.getLat_north());
          statement.bindDouble(6, _tmpMap.getLng_east());
          statement.bindDouble(7, _tmpMap.getLat_south());
          statement.bindDouble(8, _tmpMap.getLng_west());
          statement.bindDouble(9, _tmpMap.getLat_center());
          statement.bindDouble(10, _tmpMap.getLng_center());
        } else {
          // getAll treats this all-NULL pattern as a search that had no map.
          statement.bindNull(2);
          statement.bindNull(3);
          statement.bindNull(4);
          statement.bindNull(5);
          statement.bindNull(6);
          statement.bindNull(7);
          statement.bindNull(8);
          statement.bindNull(9);
          statement.bindNull(10);
        }
      }
    };
    this.__deletionAdapterOfSearch = new EntityDeletionOrUpdateAdapter<Search>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on created_at alone, so every stored row with that value is removed,
        // whatever its map fields hold.
        return "DELETE FROM `recent_search` WHERE `created_at` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Search value) {
        statement.bindLong(1, value.getCreated_at());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Without a WHERE clause every row goes; the count of removed rows is returned, for
        // example 0 on an empty table.
        final String _query = "DELETE FROM recent_search";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insert(final Search... searches) {
    // Room check that throws if this blocking call is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Gives one SQLite row id per search, in argument order, and writes them all or none because
      // of the transaction.
      List<Long> _result = __insertionAdapterOfSearch.insertAndReturnIdsList(searches);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Search... searches) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the DELETE once per search inside this one transaction, so either all of them are
      // removed or none is; an empty array changes nothing.
      __deletionAdapterOfSearch.handleMultiple(searches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquiring before the transaction and releasing in finally returns the shared statement even
    // if execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Search>> getAll() {
    // No arguments. DESC puts the largest created_at first, so rows created at 100, 300 and 200
    // come back as 300, 200, 100.
    final String _sql = "SELECT * FROM recent_search ORDER BY created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only recent_search is watched; false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"recent_search"}, false, new Callable<List<Search>>() {
      @Override
      public List<Search> call() throws Exception {
        // Runs again on every refresh and reuses the same statement object.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "map_id");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "map_text");
          final int _cursorIndexOfPlaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "map_place_name");
          final int _cursorIndexOfLatNorth = CursorUtil.getColumnIndexOrThrow(_cursor, "map_lat_north");
          final int _cursorIndexOfLngEast = CursorUtil.getColumnIndexOrThrow(_cursor, "map_lng_east");
          final int _cursorIndexOfLatSouth = CursorUtil.getColumnIndexOrThrow(_cursor, "map_lat_south");
          final int _cursorIndexOfLngWest = CursorUtil.getColumnIndexOrThrow(_cursor, "map_lng_west");
          final int _cursorIndexOfLatCenter = CursorUtil.getColumnIndexOrThrow(_cursor, "map_lat_center");
          final int _cursorIndexOfLngCenter = CursorUtil.getColumnIndexOrThrow(_cursor, "map_lng_center");
          // Sized to the row count, and an empty table gives an empty list, not null.
          final List<Search> _result = new ArrayList<Search>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Search _item;
            final long _tmpCreated_at;
            _tmpCreated_at = _cursor.getLong(_cursorIndexOfCreatedAt);
            final User.Services.Map _tmpMap;
            // A Map is rebuilt unless all nine map_ columns are NULL, which is the pattern bind
            // writes for a missing map. A row with even one non-NULL map column, such as only
            // map_text, still yields a Map object.
            if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfPlaceName) && _cursor.isNull(_cursorIndexOfLatNorth) && _cursor.isNull(_cursorIndexOfLngEast) && _cursor.isNull(_cursorIndexOfLatSouth) && _cursor.isNull(_cursorIndexOfLngWest) && _cursor.isNull(_cursorIndexOfLatCenter) && _cursor.isNull(_cursorIndexOfLngCenter))) {
              final String _tmpId;
              _tmpId = _cursor.getString(_cursorIndexOfId);
              final String _tmpText;
              _tmpText = _cursor.getString(_cursorIndexOfText);
              final String _tmpPlace_name;
              _tmpPlace_name = _cursor.getString(_cursorIndexOfPlaceName);
              final double _tmpLat_north;
              _tmpLat_north = _cursor.getDouble(_cursorIndexOfLatNorth);
              final double _tmpLng_east;
              _tmpLng_east = _cursor.getDouble(_cursorIndexOfLngEast);
              final double _tmpLat_south;
              _tmpLat_south = _cursor.getDouble(_cursorIndexOfLatSouth);
              final double _tmpLng_west;
              _tmpLng_west = _cursor.getDouble(_cursorIndexOfLngWest);
              final double _tmpLat_center;
              _tmpLat_center = _cursor.getDouble(_cursorIndexOfLatCenter);
              final double _tmpLng_center;
              _tmpLng_center = _cursor.getDouble(_cursorIndexOfLngCenter);
              _tmpMap = new User.Services.Map(_tmpId,_tmpText,_tmpPlace_name,_tmpLat_north,_tmpLng_east,_tmpLat_south,_tmpLng_west,_tmpLat_center,_tmpLng_center);
            }  else  {
              _tmpMap = null;
            }
            // A Search is built for every row, with a null map when the check above found only
            // NULL map columns.
            _item = new Search(_tmpCreated_at,_tmpMap);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is reused by every refresh, so it is released only when this callable
      // is finalized.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }
}
