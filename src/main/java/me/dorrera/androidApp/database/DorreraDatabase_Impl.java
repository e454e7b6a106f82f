package me.dorrera.androidApp.database;

import android.content.Context;

import i.w.g_2;
import i.w.i_2;
import i.w.j_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Defines the tables pending_reaction, place, reaction, recent_search and suggestion. It checks an
 * opened database against that layout and hands out one DAO of each kind per instance.
 */
public final class DorreraDatabase_Impl extends DorreraDatabase {
  /**
   * Volatile so that a DAO assigned under the lock in its accessor is seen fully built by threads
   * that read it without locking.
   */
  private volatile PendingReactionDao _pendingReactionDao;

  private volatile PlaceDao _placeDao;

  private volatile ReactionDao _reactionDao;

  private volatile SearchDao _searchDao;

  private volatile SuggestionDao _suggestionDao;

  @Override
  public i.y.a.c createOpenHelper(i.w.a config) {
    final j_2 _openCallback = new j_2(config, new j_2.a(1) {
      // The identity_hash written into room_master_table is the same literal passed as the first
      // string after this callback, and the two are kept identical. The row always uses id 42, so
      // INSERT OR REPLACE leaves a single row however often this runs.
      @Override
      public void createAllTables(i.y.a.b _db) {
        ((i.y.a.g.a) _db).g.execSQL("CREATE TABLE IF NOT EXISTS `pending_reaction` (`suggestion_id` TEXT NOT NULL, `suggestion_ssid` TEXT NOT NULL, `suggestion_protection` INTEGER NOT NULL, `suggestion_password` TEXT, `place_category` INTEGER NOT NULL, `place_latitude` REAL NOT NULL, `place_longitude` REAL NOT NULL, `place_name` TEXT NOT NULL, `place_photo` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`suggestion_id`))");
        ((i.y.a.g.a) _db).g.execSQL("CREATE TABLE IF NOT EXISTS `place` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `category` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `last_reaction` INTEGER, `street` TEXT, `phone` TEXT, `photo` TEXT, PRIMARY KEY(`id`))");
        ((i.y.a.g.a) _db).g.execSQL("CREATE INDEX IF NOT EXISTS `index_place_latitude_longitude` ON `place` (`latitude`, `longitude`)");
        ((i.y.a.g.a) _db).g.execSQL("CREATE TABLE IF NOT EXISTS `reaction` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `suggestion_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        ((i.y.a.g.a) _db).g.execSQL("CREATE INDEX IF NOT EXISTS `index_reaction_suggestion_id_user_id` ON `reaction` (`suggestion_id`, `user_id`)");
        ((i.y.a.g.a) _db).g.execSQL("CREATE TABLE IF NOT EXISTS `recent_search` (`created_at` INTEGER NOT NULL, `map_id` TEXT NOT NULL, `map_text` TEXT NOT NULL, `map_place_name` TEXT NOT NULL, `map_lat_north` REAL NOT NULL, `map_lng_east` REAL NOT NULL, `map_lat_south` REAL NOT NULL, `map_lng_west` REAL NOT NULL, `map_lat_center` REAL NOT NULL, `map_lng_center` REAL NOT NULL, PRIMARY KEY(`created_at`))");
        ((i.y.a.g.a) _db).g.execSQL("CREATE TABLE IF NOT EXISTS `suggestion` (`id` TEXT NOT NULL, `place_id` TEXT NOT NULL, `user_id` TEXT, `mac` TEXT NOT NULL, `ssid` TEXT NOT NULL, `protection` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `view` INTEGER NOT NULL, `like` INTEGER NOT NULL, `dislike` INTEGER NOT NULL, `last_reaction` INTEGER, `data` TEXT, `place_name` TEXT, `place_photo` TEXT, `legacy_user_id` TEXT, `legacy_user_name` TEXT, PRIMARY KEY(`id`))");
        ((i.y.a.g.a) _db).g.execSQL("CREATE INDEX IF NOT EXISTS `index_suggestion_place_id` ON `suggestion` (`place_id`)");
        ((i.y.a.g.a) _db).g.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        ((i.y.a.g.a) _db).g.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '56a6ca146c3f0c6f5b94be9e0a6571e4')");
      }

      // Drops only the five data tables; room_master_table is left in place.
      @Override
      public void dropAllTables(i.y.a.b _db) {
        ((i.y.a.g.a) _db).g.execSQL("DROP TABLE IF EXISTS `pending_reaction`");
        ((i.y.a.g.a) _db).g.execSQL("DROP TABLE IF EXISTS `place`");
        ((i.y.a.g.a) _db).g.execSQL("DROP TABLE IF EXISTS `reaction`");
        ((i.y.a.g.a) _db).g.execSQL("DROP TABLE IF EXISTS `recent_search`");
        ((i.y.a.g.a) _db).g.execSQL("DROP TABLE IF EXISTS `suggestion`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull((i_2.b) mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onCreate(i.y.a.b _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull((i_2.b) mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onOpen(i.y.a.b _db) {
        // Assigned before the tracker setup and the callbacks, so the field is already set when
        // they run. Each callback receives the opened database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((i_2.b) mCallbacks.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(i.y.a.b _db) {
        i.w.q.b.a(_db);
      }

      @Override
      public void onPostMigrate(i.y.a.b _db) {
      }

      // Tables are checked one at a time, in the order they are created. The first mismatch
      // returns false with a message naming the table, its class, the expected description and the
      // one found, and later tables are not checked. (true, null) is returned only when all five
      // match.
      @Override
      public j_2.b onValidateSchema(i.y.a.b _db) {
        // The initial capacity equals the column count: 10 here, 9 for place, 5 for reaction, 10
        // for recent_search and 16 for suggestion.
        final HashMap<String, i.w.q.d.a> _columnsPendingReaction = new HashMap<String, i.w.q.d.a>(10);
        // Each expected column mirrors the CREATE statement for pending_reaction. The boolean is
        // true exactly for the NOT NULL columns, and the number after it is 1 only on the primary
        // key column; the same holds for every table below.
        _columnsPendingReaction.put("suggestion_id", new i.w.q.d.a("suggestion_id", "TEXT", true, 1, null, 1));
        _columnsPendingReaction.put("suggestion_ssid", new i.w.q.d.a("suggestion_ssid", "TEXT", true, 0, null, 1));
        _columnsPendingReaction.put("suggestion_protection", new i.w.q.d.a("suggestion_protection", "INTEGER", true, 0, null, 1));
        _columnsPendingReaction.put("suggestion_password", new i.w.q.d.a("suggestion_password", "TEXT", false, 0, null, 1));
        _columnsPendingReaction.put("place_category", new i.w.q.d.a("place_category", "INTEGER", true, 0, null, 1));
        _columnsPendingReaction.put("place_latitude", new i.w.q.d.a("place_latitude", "REAL", true, 0, null, 1));
        _columnsPendingReaction.put("place_longitude", new i.w.q.d.a("place_longitude", "REAL", true, 0, null, 1));
        _columnsPendingReaction.put("place_name", new i.w.q.d.a("place_name", "TEXT", true, 0, null, 1));
        _columnsPendingReaction.put("place_photo", new i.w.q.d.a("place_photo", "TEXT", false, 0, null, 1));
        _columnsPendingReaction.put("timestamp", new i.w.q.d.a("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<i.w.q.d.b> _foreignKeysPendingReaction = new HashSet<i.w.q.d.b>(0);
        final HashSet<i.w.q.d.d_2> _indicesPendingReaction = new HashSet<i.w.q.d.d_2>(0);
        final i.w.q.d _infoPendingReaction = new i.w.q.d("pending_reaction", _columnsPendingReaction, _foreignKeysPendingReaction, _indicesPendingReaction);
        final i.w.q.d _existingPendingReaction = i.w.q.d.a(_db, "pending_reaction");
        if (! _infoPendingReaction.equals(_existingPendingReaction)) {
          return new j_2.b(false, "pending_reaction(me.dorrera.androidApp.database.PendingReaction).\n"
                  + " Expected:\n" + _infoPendingReaction + "\n"
                  + " Found:\n" + _existingPendingReaction);
        }
        final HashMap<String, i.w.q.d.a> _columnsPlace = new HashMap<String, i.w.q.d.a>(9);
        _columnsPlace.put("id", new i.w.q.d.a("id", "TEXT", true, 1, null, 1));
        _columnsPlace.put("name", new i.w.q.d.a("name", "TEXT", true, 0, null, 1));
        _columnsPlace.put("category", new i.w.q.d.a("category", "INTEGER", true, 0, null, 1));
        _columnsPlace.put("latitude", new i.w.q.d.a("latitude", "REAL", true, 0, null, 1));
        _columnsPlace.put("longitude", new i.w.q.d.a("longitude", "REAL", true, 0, null, 1));
        _columnsPlace.put("last_reaction", new i.w.q.d.a("last_reaction", "INTEGER", false, 0, null, 1));
        _columnsPlace.put("street", new i.w.q.d.a("street", "TEXT", false, 0, null, 1));
        _columnsPlace.put("phone", new i.w.q.d.a("phone", "TEXT", false, 0, null, 1));
        _columnsPlace.put("photo", new i.w.q.d.a("photo", "TEXT", false, 0, null, 1));
        final HashSet<i.w.q.d.b> _foreignKeysPlace = new HashSet<i.w.q.d.b>(0);
        final HashSet<i.w.q.d.d_2> _indicesPlace = new HashSet<i.w.q.d.d_2>(1);
        // The false flag goes with the plain CREATE INDEX in createAllTables. None of the three
        // indices enforces uniqueness.
        _indicesPlace.add(new i.w.q.d.d_2("index_place_latitude_longitude", false, Arrays.asList("latitude", "longitude")));
        final i.w.q.d _infoPlace = new i.w.q.d("place", _columnsPlace, _foreignKeysPlace, _indicesPlace);
        final i.w.q.d _existingPlace = i.w.q.d.a(_db, "place");
        if (! _infoPlace.equals(_existingPlace)) {
          return new j_2.b(false, "place(me.dorrera.androidApp.models.api.responses.Place).\n"
                  + " Expected:\n" + _infoPlace + "\n"
                  + " Found:\n" + _existingPlace);
        }
        final HashMap<String, i.w.q.d.a> _columnsReaction = new HashMap<String, i.w.q.d.a>(5);
        _columnsReaction.put("id", new i.w.q.d.a("id", "TEXT", true, 1, null, 1));
        _columnsReaction.put("type", new i.w.q.d.a("type", "TEXT", true, 0, null, 1));
        _columnsReaction.put("suggestion_id", new i.w.q.d.a("suggestion_id", "TEXT", true, 0, null, 1));
        _columnsReaction.put("user_id", new i.w.q.d.a("user_id", "TEXT", true, 0, null, 1));
        _columnsReaction.put("created_at", new i.w.q.d.a("created_at", "INTEGER", true, 0, null, 1));
        final HashSet<i.w.q.d.b> _foreignKeysReaction = new HashSet<i.w.q.d.b>(0);
        final HashSet<i.w.q.d.d_2> _indicesReaction = new HashSet<i.w.q.d.d_2>(1);
        _indicesReaction.add(new i.w.q.d.d_2("index_reaction_suggestion_id_user_id", false, Arrays.asList("suggestion_id", "user_id")));
        final i.w.q.d _infoReaction = new i.w.q.d("reaction", _columnsReaction, _foreignKeysReaction, _indicesReaction);
        final i.w.q.d _existingReaction = i.w.q.d.a(_db, "reaction");
        if (! _infoReaction.equals(_existingReaction)) {
          return new j_2.b(false, "reaction(me.dorrera.androidApp.models.api.responses.Reaction).\n"
                  + " Expected:\n" + _infoReaction + "\n"
                  + " Found:\n" + _existingReaction);
        }
        final HashMap<String, i.w.q.d.a> _columnsSearch = new HashMap<String, i.w.q.d.a>(10);
        // created_at is the primary key of recent_search, so two searches with the same created_at
        // value cannot be kept as separate rows.
        _columnsSearch.put("created_at", new i.w.q.d.a("created_at", "INTEGER", true, 1, null, 1));
        _columnsSearch.put("map_id", new i.w.q.d.a("map_id", "TEXT", true, 0, null, 1));
        _columnsSearch.put("map_text", new i.w.q.d.a("map_text", "TEXT", true, 0, null, 1));
        _columnsSearch.put("map_place_name", new i.w.q.d.a("map_place_name", "TEXT", true, 0, null, 1));
        _columnsSearch.put("map_lat_north", new i.w.q.d.a("map_lat_north", "REAL", true, 0, null, 1));
        _columnsSearch.put("map_lng_east", new i.w.q.d.a("map_lng_east", "REAL", true, 0, null, 1));
        _columnsSearch.put("map_lat_south", new i.w.q.d.a("map_lat_south", "REAL", true, 0, null, 1));
        _columnsSearch.put("map_lng_west", new i.w.q.d.a("map_lng_west", "REAL", true, 0, null, 1));
        _columnsSearch.put("map_lat_center", new i.w.q.d.a("map_lat_center", "REAL", true, 0, null, 1));
        _columnsSearch.put("map_lng_center", new i.w.q.d.a("map_lng_center", "REAL", true, 0, null, 1));
        final HashSet<i.w.q.d.b> _foreignKeysSearch = new HashSet<i.w.q.d.b>(0);
        final HashSet<i.w.q.d.d_2> _indicesSearch = new HashSet<i.w.q.d.d_2>(0);
        final i.w.q.d _infoSearch = new i.w.q.d("recent_search", _columnsSearch, _foreignKeysSearch, _indicesSearch);
        final i.w.q.d _existingSearch = i.w.q.d.a(_db, "recent_search");
        if (! _infoSearch.equals(_existingSearch)) {
          return new j_2.b(false, "recent_search(me.dorrera.androidApp.database.Search).\n"
                  + " Expected:\n" + _infoSearch + "\n"
                  + " Found:\n" + _existingSearch);
        }
        final HashMap<String, i.w.q.d.a> _columnsSuggestion = new HashMap<String, i.w.q.d.a>(16);
        _columnsSuggestion.put("id", new i.w.q.d.a("id", "TEXT", true, 1, null, 1));
        _columnsSuggestion.put("place_id", new i.w.q.d.a("place_id", "TEXT", true, 0, null, 1));
        _columnsSuggestion.put("user_id", new i.w.q.d.a("user_id", "TEXT", false, 0, null, 1));
        _columnsSuggestion.put("mac", new i.w.q.d.a("mac", "TEXT", true, 0, null, 1));
        _columnsSuggestion.put("ssid", new i.w.q.d.a("ssid", "TEXT", true, 0, null, 1));
        _columnsSuggestion.put("protection", new i.w.q.d.a("protection", "INTEGER", true, 0, null, 1));
        _columnsSuggestion.put("created_at", new i.w.q.d.a("created_at", "INTEGER", true, 0, null, 1));
        _columnsSuggestion.put("view", new i.w.q.d.a("view", "INTEGER", true, 0, null, 1));
        _columnsSuggestion.put("like", new i.w.q.d.a("like", "INTEGER", true, 0, null, 1));
        _columnsSuggestion.put("dislike", new i.w.q.d.a("dislike", "INTEGER", true, 0, null, 1));
        _columnsSuggestion.put("last_reaction", new i.w.q.d.a("last_reaction", "INTEGER", false, 0, null, 1));
        _columnsSuggestion.put("data", new i.w.q.d.a("data", "TEXT", false, 0, null, 1));
        _columnsSuggestion.put("place_name", new i.w.q.d.a("place_name", "TEXT", false, 0, null, 1));
        _columnsSuggestion.put("place_photo", new i.w.q.d.a("place_photo", "TEXT", false, 0, null, 1));
        _columnsSuggestion.put("legacy_user_id", new i.w.q.d.a("legacy_user_id", "TEXT", false, 0, null, 1));
        _columnsSuggestion.put("legacy_user_name", new i.w.q.d.a("legacy_user_name", "TEXT", false, 0, null, 1));
        final HashSet<i.w.q.d.b> _foreignKeysSuggestion = new HashSet<i.w.q.d.b>(0);
        final HashSet<i.w.q.d.d_2> _indicesSuggestion = new HashSet<i.w.q.d.d_2>(1);
        _indicesSuggestion.add(new i.w.q.d.d_2("index_suggestion_place_id", false, Arrays.asList("place_id")));
        final i.w.q.d _infoSuggestion = new i.w.q.d("suggestion", _columnsSuggestion, _foreignKeysSuggestion, _indicesSuggestion);
        final i.w.q.d _existingSuggestion = i.w.q.d.a(_db, "suggestion");
        if (! _infoSuggestion.equals(_existingSuggestion)) {
          return new j_2.b(false, "suggestion(me.dorrera.androidApp.models.api.responses.Suggestion).\n"
                  + " Expected:\n" + _infoSuggestion + "\n"
                  + " Found:\n" + _existingSuggestion);
        }
        return new j_2.b(true, null);
      }
    }, "56a6ca146c3f0c6f5b94be9e0a6571e4", "6c2601eb6d2cc8cc4e5cf32fdd12d3bb");
    final Context _context = config.b;
    final String _name = config.c;
    // Only the context is checked; the name from config.c is passed on as is.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final i.y.a.c.b _sqHelperConfig = new i.y.a.c.b(_context, _name, _openCallback, false);
    final i.y.a.c _helper = config.a.a(_sqHelperConfig);
    return _helper;
  }

  @Override
  public g_2 createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The five names match the tables made in createAllTables, and room_master_table is not
    // listed. Both maps are empty, so no shadow tables or views are declared.
    return new g_2(this, _shadowTablesMap, _viewTables, "pending_reaction","place","reaction","recent_search","suggestion");
  }

  @Override
  public void clearAllTables() {
    // Runs before the database is fetched, so the check happens before any table is touched.
    super.assertNotMainThread();
    final i.y.a.g.a _db = (i.y.a.g.a) super.getOpenHelper().h0();
    // All five DELETEs run in one transaction. If any of them throws, setTransactionSuccessful is
    // never reached.
    try {
      super.beginTransaction();
      // A DELETE without WHERE empties the table but keeps its schema and indices.
      // room_master_table is not touched.
      _db.g.execSQL("DELETE FROM `pending_reaction`");
      _db.g.execSQL("DELETE FROM `place`");
      _db.g.execSQL("DELETE FROM `reaction`");
      _db.g.execSQL("DELETE FROM `recent_search`");
      _db.g.execSQL("DELETE FROM `suggestion`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.n(new i.y.a.a("PRAGMA wal_checkpoint(FULL)")).close();
      if (!_db.e()) {
        _db.g.execSQL("VACUUM");
      }
    }
  }

  /**
   * Lazy creation with a double check. The unlocked volatile read serves the common case, and the
   * second null test under the lock ensures at most one PendingReactionDao_Impl per database
   * instance. The other four accessors follow the same pattern.
   */
  @Override
  public PendingReactionDao pendingReactionDao() {
    if (_pendingReactionDao != null) {
      return _pendingReactionDao;
    } else {
      synchronized(this) {
        if(_pendingReactionDao == null) {
          _pendingReactionDao = new PendingReactionDao_Impl(this);
        }
        return _pendingReactionDao;
      }
    }
  }

  @Override
  public PlaceDao placeDao() {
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
