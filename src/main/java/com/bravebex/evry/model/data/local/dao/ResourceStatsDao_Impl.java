/*
 * Stores ResourceStats rows (a resource id, reaction, view and comment counts, and a
 * String-to-Integer map named reactions) in the ResourceStats table and reads them back. The
 * constructor prepares four adapters, all keyed on resourceId: a failing insert, a replacing
 * insert, a delete and an update. Each write method runs its adapter in a transaction that commits
 * only if the adapter returns normally. The map is kept in one text column and converted by a
 * shared RoomTypeConverters on every bind and read. Reads are offered as a Flowable that
 * re-queries on table changes and as a one-shot Single that errors when the row is missing.
 */
package com.bravebex.evry.model.data.local.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.database.Cursor;
import android.util.ArrayMap;

import com.bravebex.evry.model.data.local.RoomTypeConverters;
import com.bravebex.evry.model.data.local.entity.ResourceStats;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class ResourceStatsDao_Impl implements ResourceStatsDao {
  /**
   * Database on which every write method opens and ends its transaction and every read runs its
   * query.
   */
  private final RoomDatabase __db;

  /**
   * Used by create: INSERT OR FAIL throws when a row with the same resourceId already exists,
   * leaving the stored row untouched.
   */
  private final EntityInsertionAdapter<ResourceStats> __insertionAdapterOfResourceStats;

  /**
   * Shared by all adapters and both reads, so the reactions map is encoded and decoded by the same
   * converter.
   */
  private final RoomTypeConverters __roomTypeConverters = new RoomTypeConverters();

  /**
   * Used by insert and insertAll: INSERT OR REPLACE drops a row with a clashing key and writes the
   * new one in its place.
   */
  private final EntityInsertionAdapter<ResourceStats> __insertionAdapterOfResourceStats_1;

  private final EntityDeletionOrUpdateAdapter<ResourceStats> __deletionAdapterOfResourceStats;

  private final EntityDeletionOrUpdateAdapter<ResourceStats> __updateAdapterOfResourceStats;

  public ResourceStatsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfResourceStats = new EntityInsertionAdapter<ResourceStats>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR FAIL INTO `ResourceStats`(`resourceId`,`reactionCount`,`viewCount`,`commentCount`,`reactions`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResourceStats value) {
        // A null id is bound as NULL; positions 1 to 5 follow the column list in the query text.
        if (value.getResourceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getResourceId());
        }
        // The three counts are ints bound through bindLong and read back with getInt, so a stored
        // value outside int range would not survive the read.
        stmt.bindLong(2, value.getReactionCount());
        stmt.bindLong(3, value.getViewCount());
        stmt.bindLong(4, value.getCommentCount());
        final String _tmp;
        // The reactions map becomes one string; a null result from the converter is stored as NULL
        // in column 5.
        _tmp = __roomTypeConverters.arrayMapToString(value.getReactions());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
      }
    };
    this.__insertionAdapterOfResourceStats_1 = new EntityInsertionAdapter<ResourceStats>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ResourceStats`(`resourceId`,`reactionCount`,`viewCount`,`commentCount`,`reactions`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResourceStats value) {
        if (value.getResourceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getResourceId());
        }
        stmt.bindLong(2, value.getReactionCount());
        stmt.bindLong(3, value.getViewCount());
        stmt.bindLong(4, value.getCommentCount());
        final String _tmp;
        _tmp = __roomTypeConverters.arrayMapToString(value.getReactions());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
      }
    };
    this.__deletionAdapterOfResourceStats = new EntityDeletionOrUpdateAdapter<ResourceStats>(__db) {
      @Override
      public String createQuery() {
        // Only resourceId is bound, so the counts and map of the passed object do not affect which
        // row is deleted.
        return "DELETE FROM `ResourceStats` WHERE `resourceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResourceStats value) {
        if (value.getResourceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getResourceId());
        }
      }
    };
    this.__updateAdapterOfResourceStats = new EntityDeletionOrUpdateAdapter<ResourceStats>(__db) {
      @Override
      public String createQuery() {
        // resourceId is both set and matched, at positions 1 and 6, so the row is located by the
        // object's own id and keeps that id.
        return "UPDATE OR ABORT `ResourceStats` SET `resourceId` = ?,`reactionCount` = ?,`viewCount` = ?,`commentCount` = ?,`reactions` = ? WHERE `resourceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResourceStats value) {
        if (value.getResourceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getResourceId());
        }
        stmt.bindLong(2, value.getReactionCount());
        stmt.bindLong(3, value.getViewCount());
        stmt.bindLong(4, value.getCommentCount());
        final String _tmp;
        _tmp = __roomTypeConverters.arrayMapToString(value.getReactions());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        // Position 6 feeds the WHERE clause with the same id as position 1, which keeps the update
        // on the existing row for this resource.
        if (value.getResourceId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getResourceId());
        }
      }
    };
  }

  /**
   * Returns the new row id; a duplicate resourceId makes insertAndReturnId throw, so
   * setTransactionSuccessful never runs and endTransaction rolls back.
   */
  @Override
  public long create(ResourceStats info) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfResourceStats.insertAndReturnId(info);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the row id of the written row; writing stats for an id already stored replaces its
   * counts and map, leaving one row per id.
   */
  @Override
  public long insert(ResourceStats info) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfResourceStats_1.insertAndReturnId(info);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Every item is written by the replacing insert inside one transaction, so one failure rolls
   * back the whole list; an empty list commits without changes.
   */
  @Override
  public void insertAll(List<? extends ResourceStats> info) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfResourceStats_1.insert((List) info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The number of deleted rows is ignored, so deleting stats that were never stored finishes
   * silently.
   */
  @Override
  public void delete(ResourceStats info) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfResourceStats.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites every column of the row whose resourceId matches; if none matches, nothing is written
   * and no error is raised.
   */
  @Override
  public void update(ResourceStats info) {
    __db.beginTransaction();
    try {
      __updateAdapterOfResourceStats.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<ResourceStats> observeById(String resourceId) {
    // The bound query stays in use after this method returns, because the Flowable re-runs it
    // whenever the ResourceStats table is reported changed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ResourceStats WHERE resourceId = ?", 1);
    int _argIndex = 1;
    if (resourceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, resourceId);
    }
    // Only invalidations of the named ResourceStats table cause the callable to run again.
    return RxRoom.createFlowable(__db, new String[]{"ResourceStats"}, new Callable<ResourceStats>() {
      @Override
      protected void finalize() {
        // Returning the pooled query is tied to the callable being garbage collected, since each
        // re-query still relies on its bound id.
        _statement.release();
      }

      @Override
      public ResourceStats call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name on every run, and a missing column throws
          // before any value is read.
          final int _cursorIndexOfResourceId = _cursor.getColumnIndexOrThrow("resourceId");
          final int _cursorIndexOfReactionCount = _cursor.getColumnIndexOrThrow("reactionCount");
          final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
          final int _cursorIndexOfCommentCount = _cursor.getColumnIndexOrThrow("commentCount");
          final int _cursorIndexOfReactions = _cursor.getColumnIndexOrThrow("reactions");
          final ResourceStats _result;
          // Only the first row is read, as resourceId is the key that delete and update match on;
          // when no row matches, the callable returns null.
          if(_cursor.moveToFirst()) {
            final String _tmpResourceId;
            _tmpResourceId = _cursor.getString(_cursorIndexOfResourceId);
            final int _tmpReactionCount;
            _tmpReactionCount = _cursor.getInt(_cursorIndexOfReactionCount);
            final int _tmpViewCount;
            _tmpViewCount = _cursor.getInt(_cursorIndexOfViewCount);
            final int _tmpCommentCount;
            _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
            final ArrayMap<String, Integer> _tmpReactions;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfReactions);
            // Rebuilds the reactions map from its stored text; a NULL column reaches the converter
            // as null.
            _tmpReactions = __roomTypeConverters.stringToArrayMap(_tmp);
            _result = new ResourceStats(_tmpResourceId,_tmpReactionCount,_tmpViewCount,_tmpCommentCount,_tmpReactions);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Single<ResourceStats> getById(String resourceId) {
    // Same query and id binding as observeById, but Single.fromCallable runs it once for each
    // subscriber rather than on table changes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ResourceStats WHERE resourceId = ?", 1);
    int _argIndex = 1;
    if (resourceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, resourceId);
    }
    return Single.fromCallable(new Callable<ResourceStats>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public ResourceStats call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfResourceId = _cursor.getColumnIndexOrThrow("resourceId");
          final int _cursorIndexOfReactionCount = _cursor.getColumnIndexOrThrow("reactionCount");
          final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
          final int _cursorIndexOfCommentCount = _cursor.getColumnIndexOrThrow("commentCount");
          final int _cursorIndexOfReactions = _cursor.getColumnIndexOrThrow("reactions");
          final ResourceStats _result;
          if(_cursor.moveToFirst()) {
            final String _tmpResourceId;
            _tmpResourceId = _cursor.getString(_cursorIndexOfResourceId);
            final int _tmpReactionCount;
            _tmpReactionCount = _cursor.getInt(_cursorIndexOfReactionCount);
            final int _tmpViewCount;
            _tmpViewCount = _cursor.getInt(_cursorIndexOfViewCount);
            final int _tmpCommentCount;
            _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount);
            final ArrayMap<String, Integer> _tmpReactions;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfReactions);
            _tmpReactions = __roomTypeConverters.stringToArrayMap(_tmp);
            _result = new ResourceStats(_tmpResourceId,_tmpReactionCount,_tmpViewCount,_tmpCommentCount,_tmpReactions);
          } else {
            _result = null;
          }
          // Because a Single may not emit null, an absent row becomes an EmptyResultSetException
          // naming the SQL, delivered to the subscriber as an error.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
