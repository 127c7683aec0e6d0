/*
 * Stores BrowserTab rows in a Room database and reads them back, with tabs grouped by an integer
 * mode column. Every write follows one pattern: bind the entity fields to a prepared statement and
 * run it inside a transaction, which rolls back if the statement throws. Reads come in three
 * shapes: a plain list from getAll, a Single for one tab by id, and Flowables for the tabs and tab
 * count of one mode, which re-run their query whenever the BrowserTab table changes. The queries
 * behind the reactive reads are bound once and reused on every run, so they are released only when
 * their callables are finalized, not after each query.
 */
package com.bravebex.evry.model.data.local.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.bravebex.evry.model.data.local.entity.BrowserTab;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BrowserTabDao_Impl implements BrowserTabDao {
  private final RoomDatabase database;

  /**
   * Insert that fails on a conflicting row such as a duplicate id; create uses it.
   */
  private final EntityInsertionAdapter insertAbortAdapter;

  /**
   * Insert that overwrites a conflicting row; insert and insertAll use it.
   */
  private final EntityInsertionAdapter insertOrReplaceAdapter;

  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Shared delete whose single parameter is the mode to clear; clearAllStatement below deletes
   * every tab whatever its mode.
   */
  private final SharedSQLiteStatement clearByModeStatement;

  private final SharedSQLiteStatement clearAllStatement;

  public BrowserTabDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertAbortAdapter = new EntityInsertionAdapter<BrowserTab>(database) {
      @Override
      public String createQuery() {
        // nullif sends an id of 0 as NULL, so a tab that was never stored gets its id from the
        // database rather than a literal 0; a tab with id 5 is written with id 5.
        return "INSERT OR FAIL INTO `BrowserTab`(`id`,`mode`,`url`,`updatedAt`,`title`,`imageFilePath`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BrowserTab value) {
        // Positions match the column list: 1 id, 2 mode, 3 url, 4 updatedAt, 5 title, 6
        // imageFilePath; null strings become SQL NULL.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMode());
        if (value.getUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUrl());
        }
        stmt.bindLong(4, value.getUpdatedAt());
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        if (value.getImageFilePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImageFilePath());
        }
      }
    };
    this.insertOrReplaceAdapter = new EntityInsertionAdapter<BrowserTab>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BrowserTab`(`id`,`mode`,`url`,`updatedAt`,`title`,`imageFilePath`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BrowserTab value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMode());
        if (value.getUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUrl());
        }
        stmt.bindLong(4, value.getUpdatedAt());
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        if (value.getImageFilePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImageFilePath());
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<BrowserTab>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `BrowserTab` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BrowserTab value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<BrowserTab>(database) {
      @Override
      public String createQuery() {
        // SET id and WHERE id both receive getId, so the update never moves a row to a different
        // id; OR ABORT undoes the statement and throws on a constraint violation.
        return "UPDATE OR ABORT `BrowserTab` SET `id` = ?,`mode` = ?,`url` = ?,`updatedAt` = ?,`title` = ?,`imageFilePath` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BrowserTab value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMode());
        if (value.getUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUrl());
        }
        stmt.bindLong(4, value.getUpdatedAt());
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        if (value.getImageFilePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImageFilePath());
        }
        // Seventh parameter is the WHERE key; if no row has this id nothing changes.
        stmt.bindLong(7, value.getId());
      }
    };
    this.clearByModeStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM BrowserTab WHERE mode = ?";
        return _query;
      }
    };
    this.clearAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM BrowserTab";
        return _query;
      }
    };
  }

  @Override
  public long create(BrowserTab tab) {
    this.database.beginTransaction();
    try {
      // An exception here skips setTransactionSuccessful, so endTransaction rolls back and the
      // caller sees the exception with nothing stored.
      long _result = this.insertAbortAdapter.insertAndReturnId(tab);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public long insert(BrowserTab tab) {
    this.database.beginTransaction();
    try {
      // A tab whose id already exists replaces that row; the returned value is the row id that was
      // written.
      long _result = this.insertOrReplaceAdapter.insertAndReturnId(tab);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void insertAll(List<? extends BrowserTab> history) {
    this.database.beginTransaction();
    try {
      // One transaction covers the whole list, so a failure on any item stores none of them.
      this.insertOrReplaceAdapter.insert(history);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void delete(BrowserTab tab) {
    this.database.beginTransaction();
    try {
      // Deletion matches only on id; the tab's other fields play no part.
      this.deleteAdapter.handle(tab);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void update(BrowserTab tab) {
    this.database.beginTransaction();
    try {
      this.updateAdapter.handle(tab);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void clearByMode(int mode) {
    // The statement is shared and reused by later calls, so the mode is bound again on each call,
    // and the statement is released in finally after the transaction ends.
    final SupportSQLiteStatement _stmt = this.clearByModeStatement.acquire();
    this.database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, mode);
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.clearByModeStatement.release(_stmt);
    }
  }

  @Override
  public void clear() {
    // Removes tabs of every mode; the shared statement is released even when the delete throws.
    final SupportSQLiteStatement _stmt = this.clearAllStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.clearAllStatement.release(_stmt);
    }
  }

  @Override
  public Single<BrowserTab> getById(long id) {
    final String _sql = "SELECT * FROM BrowserTab WHERE id = ?";
    // The id is bound once, here, and the same query runs on each subscription to the Single.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // fromCallable defers the query until subscription, and each subscriber runs it again.
    return Single.fromCallable(new Callable<BrowserTab>() {
      @Override
      public BrowserTab call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("mode");
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfImageFilePath = _cursor.getColumnIndexOrThrow("imageFilePath");
          final BrowserTab _result;
          // Only the first row is read; no row leaves the result null.
          if(_cursor.moveToFirst()) {
            final int _tmpMode;
            _tmpMode = _cursor.getInt(_cursorIndexOfMode);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpImageFilePath;
            _tmpImageFilePath = _cursor.getString(_cursorIndexOfImageFilePath);
            _result = new BrowserTab(_tmpMode,_tmpUrl,_tmpUpdatedAt,_tmpTitle,_tmpImageFilePath);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
          } else {
            _result = null;
          }
          // RxJava does not allow a Single to emit null, so a missing id is reported as an
          // EmptyResultSetException error carrying the SQL text.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<BrowserTab>> getByMode(int mode) {
    // Newest tabs come first, by updatedAt.
    final String _sql = "SELECT * FROM BrowserTab WHERE mode = ? ORDER BY updatedAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mode);
    // createFlowable watches the BrowserTab table and re-runs the callable after any change to it,
    // emitting a fresh list each time; this includes changes to tabs of other modes.
    return RxRoom.createFlowable(database, new String[]{"BrowserTab"}, new Callable<List<BrowserTab>>() {
      @Override
      public List<BrowserTab> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("mode");
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfImageFilePath = _cursor.getColumnIndexOrThrow("imageFilePath");
          // A mode with no tabs yields an empty list, not null.
          final List<BrowserTab> list = new ArrayList<BrowserTab>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BrowserTab _item;
            final int _tmpMode;
            _tmpMode = _cursor.getInt(_cursorIndexOfMode);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpImageFilePath;
            _tmpImageFilePath = _cursor.getString(_cursorIndexOfImageFilePath);
            // Built without an id; the id column is applied through setId.
            _item = new BrowserTab(_tmpMode,_tmpUrl,_tmpUpdatedAt,_tmpTitle,_tmpImageFilePath);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            list.add(_item);
          }
          return list;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<BrowserTab> getAll() {
    // Synchronous read with no ORDER BY, so rows come in whatever order SQLite returns them; the
    // query is released in finally once the cursor is closed.
    final String _sql = "SELECT * FROM BrowserTab";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("mode");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfImageFilePath = _cursor.getColumnIndexOrThrow("imageFilePath");
      final List<BrowserTab> _result = new ArrayList<BrowserTab>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BrowserTab _item;
        final int _tmpMode;
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpImageFilePath;
        _tmpImageFilePath = _cursor.getString(_cursorIndexOfImageFilePath);
        _item = new BrowserTab(_tmpMode,_tmpUrl,_tmpUpdatedAt,_tmpTitle,_tmpImageFilePath);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flowable<Integer> getCount(int mode) {
    final String _sql = "SELECT COUNT(*) FROM BrowserTab WHERE mode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mode);
    // Emits the count for the mode again whenever the BrowserTab table changes, for example 3
    // after a third tab of that mode is inserted.
    return RxRoom.createFlowable(database, new String[]{"BrowserTab"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final Integer _result;
          // COUNT(*) yields one row; a NULL value or a missing row maps to a null Integer.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
