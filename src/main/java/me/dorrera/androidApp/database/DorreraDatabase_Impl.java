/*
 * Declares the SQLite schema for five tables (pending reactions, places, reactions, recent
 * searches and suggestions) and hands it to Room through an open-helper delegate that creates,
 * drops and checks those tables. When a file is opened, the delegate stores the handle, starts the
 * invalidation tracker over the same five tables and then runs the registered callbacks.
 * clearAllTables empties every table in one transaction and then compacts the file. Each of the
 * five DAO accessors builds its implementation on first use and returns that same instance
 * afterwards, passing this database to it.
 */
package me.dorrera.androidApp.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database behind DorreraDatabase; each DAO field below stays null until its accessor is
 * first called.
 */
public final class DorreraDatabase_Impl extends DorreraDatabase {
  /**
   * Volatile so that a DAO assigned inside the synchronized block is seen fully built by threads
   * that read the field without taking the lock; the four fields below rely on the same rule.
   */
  private volatile PendingReactionDao _pendingReactionDao;

  private volatile PlaceDao _placeDao;

  private volatile ReactionDao _reactionDao;

  private volatile SearchDao _searchDao;

  private volatile SuggestionDao _suggestionDao;

  /**
   * Wires the schema logic into Room's open flow; the first of the two strings passed after the
   * delegate is the same value createAllTables writes into room_master_table, so a file built here
   * matches it on later opens.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 given to the delegate is the schema version that RoomOpenHelper compares with the
    // version stored in the file to decide between create, upgrade and plain open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // suggestion_id is the only key, so a second pending reaction for the same suggestion
        // cannot exist next to the first; suggestion and place fields are copied into this row's
        // own columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pending_reaction` (`suggestion_id` TEXT NOT NULL, `suggestion_ssid` TEXT NOT NULL, `suggestion_protection` INTEGER NOT NULL, `suggestion_password` TEXT, `place_category` INTEGER NOT NULL, `place_latitude` REAL NOT NULL, `place_longitude` REAL NOT NULL, `place_name` TEXT NOT NULL, `place_photo` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`suggestion_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `place` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `category` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `last_reaction` INTEGER, `street` TEXT, `phone` TEXT, `photo` TEXT, PRIMARY KEY(`id`))");
        // Column order and index name must match the Index built for place in onValidateSchema, or
        // the check of an existing file fails.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_place_latitude_longitude` ON `place` (`latitude`, `longitude`)");
        // Every column is NOT NULL here, whereas suggestion allows a null user_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reaction` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `suggestion_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Composite index with suggestion_id first, so it serves lookups by suggestion alone or by
        // suggestion and user together.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_reaction_suggestion_id_user_id` ON `reaction` (`suggestion_id`, `user_id`)");
        // Keyed by created_at, so two searches saved with the same created_at value cannot both be
        // stored.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `recent_search` (`created_at` INTEGER NOT NULL, `map_id` TEXT NOT NULL, `map_text` TEXT NOT NULL, `map_place_name` TEXT NOT NULL, `map_lat_north` REAL NOT NULL, `map_lng_east` REAL NOT NULL, `map_lat_south` REAL NOT NULL, `map_lng_west` REAL NOT NULL, `map_lat_center` REAL NOT NULL, `map_lng_center` REAL NOT NULL, PRIMARY KEY(`created_at`))");
        // The backquotes matter here because view and like are SQL keywords and would not parse as
        // bare column names.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `suggestion` (`id` TEXT NOT NULL, `place_id` TEXT NOT NULL, `user_id` TEXT, `mac` TEXT NOT NULL, `ssid` TEXT NOT NULL, `protection` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `view` INTEGER NOT NULL, `like` INTEGER NOT NULL, `dislike` INTEGER NOT NULL, `last_reaction` INTEGER, `data` TEXT, `place_name` TEXT, `place_photo` TEXT, `legacy_user_id` TEXT, `legacy_user_name` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_suggestion_place_id` ON `suggestion` (`place_id`)");
        // Room's bookkeeping table; it is not listed in dropAllTables, clearAllTables or the
        // invalidation tracker.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one row even if this runs again on
        // the same file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '56a6ca146c3f0c6f5b94be9e0a6571e4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the five entity tables; the callbacks below are told afterwards, so they see
        // the tables already gone.
        _db.execSQL("DROP TABLE IF EXISTS `pending_reaction`");
        _db.execSQL("DROP TABLE IF EXISTS `place`");
        _db.execSQL("DROP TABLE IF EXISTS `reaction`");
        _db.execSQL("DROP TABLE IF EXISTS `recent_search`");
        _db.execSQL("DROP TABLE IF EXISTS `suggestion`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs after the tables were created for a new file, so callbacks may already write into
        // them.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before the tracker starts and before callbacks run, so both can
        // already use the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears the triggers Room uses to keep FTS tables in sync before migrations touch the
        // schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // No step is needed after migration for this schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected description of each table and compares it with what TableInfo.read
      // finds in the file, in the order pending_reaction, place, reaction, recent_search,
      // suggestion, and returns on the first mismatch with a message naming the table, its entity
      // class and both sides.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 10 matches the ten columns put below.
        final HashMap<String, TableInfo.Column> _columnsPendingReaction = new HashMap<String, TableInfo.Column>(10);
        // Arguments are name, declared type, NOT NULL flag, position in the primary key (1 for the
        // first key column, 0 for none), default value and an origin value; so suggestion_id is
        // required TEXT and the sole key column, matching PRIMARY KEY(`suggestion_id`) in
        // createAllTables.
        _columnsPendingReaction.put("suggestion_id", new TableInfo.Column("suggestion_id", "TEXT", true, 1, null, 1));
        _columnsPendingReaction.put("suggestion_ssid", new TableInfo.Column("suggestion_ssid", "TEXT", true, 0, null, 1));
        _columnsPendingReaction.put("suggestion_protection", new TableInfo.Column("suggestion_protection", "INTEGER", true, 0, null, 1));
        // false marks this column nullable, matching its TEXT declaration without NOT NULL above.
        _columnsPendingReaction.put("suggestion_password", new TableInfo.Column("suggestion_password", "TEXT", false, 0, null, 1));
        _columnsPendingReaction.put("place_category", new TableInfo.Column("place_category", "INTEGER", true, 0, null, 1));
        _columnsPendingReaction.put("place_latitude", new TableInfo.Column("place_latitude", "REAL", true, 0, null, 1));
        _columnsPendingReaction.put("place_longitude", new TableInfo.Column("place_longitude", "REAL", true, 0, null, 1));
        _columnsPendingReaction.put("place_name", new TableInfo.Column("place_name", "TEXT", true, 0, null, 1));
        _columnsPendingReaction.put("place_photo", new TableInfo.Column("place_photo", "TEXT", false, 0, null, 1));
        _columnsPendingReaction.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        // Empty sets mean the table in the file must also have no foreign keys and no indices to
        // compare equal.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingReaction = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPendingReaction = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPendingReaction = new TableInfo("pending_reaction", _columnsPendingReaction, _foreignKeysPendingReaction, _indicesPendingReaction);
        final TableInfo _existingPendingReaction = TableInfo.read(_db, "pending_reaction");
        // Any difference in a column's type, nullability or key position, or in the foreign keys
        // or indices, makes the two descriptions unequal.
        if (! _infoPendingReaction.equals(_existingPendingReaction)) {
          return new RoomOpenHelper.ValidationResult(false, "pending_reaction(me.dorrera.androidApp.database.PendingReaction).\n"
                  + " Expected:\n" + _infoPendingReaction + "\n"
                  + " Found:\n" + _existingPendingReaction);
        }
        final HashMap<String, TableInfo.Column> _columnsPlace = new HashMap<String, TableInfo.Column>(9);
        _columnsPlace.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsPlace.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsPlace.put("category", new TableInfo.Column("category", "INTEGER", true, 0, null, 1));
        _columnsPlace.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsPlace.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsPlace.put("last_reaction", new TableInfo.Column("last_reaction", "INTEGER", false, 0, null, 1));
        _columnsPlace.put("street", new TableInfo.Column("street", "TEXT", false, 0, null, 1));
        _columnsPlace.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, 1));
        _columnsPlace.put("photo", new TableInfo.Column("photo", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlace = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlace = new HashSet<TableInfo.Index>(1);
        // false marks the index as not unique; the listed column order is part of the comparison.
        _indicesPlace.add(new TableInfo.Index("index_place_latitude_longitude", false, Arrays.asList("latitude", "longitude")));
        final TableInfo _infoPlace = new TableInfo("place", _columnsPlace, _foreignKeysPlace, _indicesPlace);
        final TableInfo _existingPlace = TableInfo.read(_db, "place");
        if (! _infoPlace.equals(_existingPlace)) {
          return new RoomOpenHelper.ValidationResult(false, "place(me.dorrera.androidApp.models.api.responses.Place).\n"
                  + " Expected:\n" + _infoPlace + "\n"
                  + " Found:\n" + _existingPlace);
        }
        final HashMap<String, TableInfo.Column> _columnsReaction = new HashMap<String, TableInfo.Column>(5);
        _columnsReaction.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsReaction.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsReaction.put("suggestion_id", new TableInfo.Column("suggestion_id", "TEXT", true, 0, null, 1));
        _columnsReaction.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, 1));
        _columnsReaction.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReaction = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReaction = new HashSet<TableInfo.Index>(1);
        // Must name the same columns in the same order as the index created on reaction.
        _indicesReaction.add(new TableInfo.Index("index_reaction_suggestion_id_user_id", false, Arrays.asList("suggestion_id", "user_id")));
        final TableInfo _infoReaction = new TableInfo("reaction", _columnsReaction, _foreignKeysReaction, _indicesReaction);
        final TableInfo _existingReaction = TableInfo.read(_db, "reaction");
        if (! _infoReaction.equals(_existingReaction)) {
          return new RoomOpenHelper.ValidationResult(false, "reaction(me.dorrera.androidApp.models.api.responses.Reaction).\n"
                  + " Expected:\n" + _infoReaction + "\n"
                  + " Found:\n" + _existingReaction);
        }
        final HashMap<String, TableInfo.Column> _columnsSearch = new HashMap<String, TableInfo.Column>(10);
        // created_at is key position 1 here, the same key the recent_search table declares.
        _columnsSearch.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 1, null, 1));
        _columnsSearch.put("map_id", new TableInfo.Column("map_id", "TEXT", true, 0, null, 1));
        _columnsSearch.put("map_text", new TableInfo.Column("map_text", "TEXT", true, 0, null, 1));
        _columnsSearch.put("map_place_name", new TableInfo.Column("map_place_name", "TEXT", true, 0, null, 1));
        _columnsSearch.put("map_lat_north", new TableInfo.Column("map_lat_north", "REAL", true, 0, null, 1));
        _columnsSearch.put("map_lng_east", new TableInfo.Column("map_lng_east", "REAL", true, 0, null, 1));
        _columnsSearch.put("map_lat_south", new TableInfo.Column("map_lat_south", "REAL", true, 0, null, 1));
        _columnsSearch.put("map_lng_west", new TableInfo.Column("map_lng_west", "REAL", true, 0, null, 1));
        _columnsSearch.put("map_lat_center", new TableInfo.Column("map_lat_center", "REAL", true, 0, null, 1));
        _columnsSearch.put("map_lng_center", new TableInfo.Column("map_lng_center", "REAL", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearch = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearch = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearch = new TableInfo("recent_search", _columnsSearch, _foreignKeysSearch, _indicesSearch);
        final TableInfo _existingSearch = TableInfo.read(_db, "recent_search");
        if (! _infoSearch.equals(_existingSearch)) {
          return new RoomOpenHelper.ValidationResult(false, "recent_search(me.dorrera.androidApp.database.Search).\n"
                  + " Expected:\n" + _infoSearch + "\n"
                  + " Found:\n" + _existingSearch);
        }
        // Capacity 16 matches the sixteen suggestion columns.
        final HashMap<String, TableInfo.Column> _columnsSuggestion = new HashMap<String, TableInfo.Column>(16);
        _columnsSuggestion.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsSuggestion.put("place_id", new TableInfo.Column("place_id", "TEXT", true, 0, null, 1));
        // Nullable, unlike user_id in reaction, so rows without a user pass validation.
        _columnsSuggestion.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, 1));
        _columnsSuggestion.put("mac", new TableInfo.Column("mac", "TEXT", true, 0, null, 1));
        _columnsSuggestion.put("ssid", new TableInfo.Column("ssid", "TEXT", true, 0, null, 1));
        _columnsSuggestion.put("protection", new TableInfo.Column("protection", "INTEGER", true, 0, null, 1));
        _columnsSuggestion.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, 1));
        _columnsSuggestion.put("view", new TableInfo.Column("view", "INTEGER", true, 0, null, 1));
        _columnsSuggestion.put("like", new TableInfo.Column("like", "INTEGER", true, 0, null, 1));
        _columnsSuggestion.put("dislike", new TableInfo.Column("dislike", "INTEGER", true, 0, null, 1));
        _columnsSuggestion.put("last_reaction", new TableInfo.Column("last_reaction", "INTEGER", false, 0, null, 1));
        _columnsSuggestion.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
        _columnsSuggestion.put("place_name", new TableInfo.Column("place_name", "TEXT", false, 0, null, 1));
        _columnsSuggestion.put("place_photo", new TableInfo.Column("place_photo", "TEXT", false, 0, null, 1));
        _columnsSuggestion.put("legacy_user_id", new TableInfo.Column("legacy_user_id", "TEXT", false, 0, null, 1));
        _columnsSuggestion.put("legacy_user_name", new TableInfo.Column("legacy_user_name", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSuggestion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSuggestion = new HashSet<TableInfo.Index>(1);
        // A single-column index; its name must equal the one created on suggestion.
        _indicesSuggestion.add(new TableInfo.Index("index_suggestion_place_id", false, Arrays.asList("place_id")));
        final TableInfo _infoSuggestion = new TableInfo("suggestion", _columnsSuggestion, _foreignKeysSuggestion, _indicesSuggestion);
        final TableInfo _existingSuggestion = TableInfo.read(_db, "suggestion");
        if (! _infoSuggestion.equals(_existingSuggestion)) {
          return new RoomOpenHelper.ValidationResult(false, "suggestion(me.dorrera.androidApp.models.api.responses.Suggestion).\n"
                  + " Expected:\n" + _infoSuggestion + "\n"
                  + " Found:\n" + _existingSuggestion);
        }
        // Reached only when all five tables matched their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "56a6ca146c3f0c6f5b94be9e0a6571e4", "6c2601eb6d2cc8cc4e5cf32fdd12d3bb");
    // The builder refuses a null context; the name from the configuration is passed on as is.
    final SupportSQLiteOpenHelper.Configuration _sqHelperConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides the concrete helper; the callback built above is
    // what drives creation, upgrade, validation and open for it.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqHelperConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views exist in this schema, so both maps are empty and the
    // tracker watches the tables by name alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names must match the tables created above; a table left out here would change without
    // notifying observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "pending_reaction","place","reaction","recent_search","suggestion");
  }

  @Override
  public void clearAllTables() {
    // Room throws here when called on the main thread unless main-thread queries were allowed in
    // the builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five DELETEs run in one transaction, so they take effect together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `pending_reaction`");
      _db.execSQL("DELETE FROM `place`");
      _db.execSQL("DELETE FROM `reaction`");
      _db.execSQL("DELETE FROM `recent_search`");
      _db.execSQL("DELETE FROM `suggestion`");
      // Marked successful only after every DELETE ran; if one throws, endTransaction in the
      // finally block rolls all of them back.
      super.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, even after a failure, so no transaction is left open.
      super.endTransaction();
      // A FULL checkpoint writes the WAL contents back into the main file so the VACUUM after it
      // can shrink that file; the cursor is closed at once because its result is not used.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so this is skipped when the caller had its own
      // transaction open around clearAllTables.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PendingReactionDao pendingReactionDao() {
    // The unlocked read serves every call after the first without taking the lock.
    if (_pendingReactionDao != null) {
      return _pendingReactionDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so two threads that both saw null build only one instance.
        if(_pendingReactionDao == null) {
          // The DAO gets this database and uses it for all its queries.
          _pendingReactionDao = new PendingReactionDao_Impl(this);
        }
        return _pendingReactionDao;
      }
    }
  }

  @Override
  public PlaceDao placeDao() {
    // Same lazy, double-checked creation as pendingReactionDao.
    if (_placeDao != null) {
      return _placeDao;
    } else {
      synchronized(this) {
        if(_placeDao == null) {
          _placeDao = new PlaceDao_Impl(this);
        }
        return _placeDao;
      }
    }
  }

  @Override
  public ReactionDao reactionDao() {
    // Same lazy, double-checked creation as pendingReactionDao.
    if (_reactionDao != null) {
      return _reactionDao;
    } else {
      synchronized(this) {
        if(_reactionDao == null) {
          _reactionDao = new ReactionDao_Impl(this);
        }
        return _reactionDao;
      }
    }
  }

  @Override
  public SearchDao searchDao() {
    // Same lazy, double-checked creation as pendingReactionDao.
    if (_searchDao != null) {
      return _searchDao;
    } else {
      synchronized(this) {
        if(_searchDao == null) {
          _searchDao = new SearchDao_Impl(this);
        }
        return _searchDao;
      }
    }
  }

  @Override
  public SuggestionDao suggestionDao() {
    // Same lazy, double-checked creation as pendingReactionDao.
    if (_suggestionDao != null) {
      return _suggestionDao;
    } else {
      synchronized(this) {
        if(_suggestionDao == null) {
          _suggestionDao = new SuggestionDao_Impl(this);
        }
        return _suggestionDao;
      }
    }
  }
}
