/*
 * Persists and reads BrowserHistory rows through a Room database, and each write runs inside its
 * own transaction. The constructor prepares the statements once: two inserts that differ only in
 * how they handle a conflict, a delete and an update keyed on id, and a shared statement that
 * empties the table. Writes bind entity fields in column order and turn null strings into SQL
 * NULL. Reads map cursor columns back into BrowserHistory objects, building each from url,
 * updatedAt, title and icon and then setting its id. Single lookups release their pooled query
 * once the cursor is closed, while the paged listing keeps one query for every data source it
 * creates.
 */
package com.bravebex.evry.model.data.local.dao;

import android.arch.paging.DataSource;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.paging.LimitOffsetDataSource;
import android.database.Cursor;

import com.bravebex.evry.model.data.local.entity.BrowserHistory;

import java.util.ArrayList;
import java.util.List;

public class BrowserHistoryDao_Impl implements BrowserHistoryDao {
  private final RoomDatabase database;

  /**
   * Insert that fails when a row conflicts, for example on an existing id; create uses it.
   */
  private final EntityInsertionAdapter insertAbortAdapter;

  /**
   * Insert that replaces a conflicting row; insert and insertAll use it.
   */
  private final EntityInsertionAdapter insertOrReplaceAdapter;

  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public BrowserHistoryDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertAbortAdapter = new EntityInsertionAdapter<BrowserHistory>(database) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity that was never stored (id 0) is not
        // written with a literal 0 id and gets its id from the database; an id of 7 is written as
        // 7.
        return "INSERT OR FAIL INTO `BrowserHistory`(`id`,`url`,`updatedAt`,`title`,`icon`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BrowserHistory value) {
        // Parameter numbers follow the column list: 1 id, 2 url, 3 updatedAt, 4 title, 5 icon.
        stmt.bindLong(1, value.getId());
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        stmt.bindLong(3, value.getUpdatedAt());
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIcon());
        }
      }
    };
    this.insertOrReplaceAdapter = new EntityInsertionAdapter<BrowserHistory>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BrowserHistory`(`id`,`url`,`updatedAt`,`title`,`icon`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BrowserHistory value) {
        stmt.bindLong(1, value.getId());
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        stmt.bindLong(3, value.getUpdatedAt());
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIcon());
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<BrowserHistory>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `BrowserHistory` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BrowserHistory value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<BrowserHistory>(database) {
      @Override
      public String createQuery() {
        // The id is bound twice, once as the new value and once as the WHERE key, both from getId,
        // so the row keeps its id; OR ABORT makes a constraint violation undo this statement and
        // throw.
        return "UPDATE OR ABORT `BrowserHistory` SET `id` = ?,`url` = ?,`updatedAt` = ?,`title` = ?,`icon` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BrowserHistory value) {
        stmt.bindLong(1, value.getId());
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        stmt.bindLong(3, value.getUpdatedAt());
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIcon());
        }
        // Sixth parameter is the WHERE key; an id with no matching row updates nothing.
        stmt.bindLong(6, value.getId());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM BrowserHistory";
        return _query;
      }
    };
  }

  @Override
  public long create(BrowserHistory history) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back, so the caller gets the exception and nothing is written.
    this.database.beginTransaction();
    try {
      // Returns the row id of the inserted row, which for an entity with id 0 is the id the
      // database chose.
      long _result = this.insertAbortAdapter.insertAndReturnId(history);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public long insert(BrowserHistory history) {
    this.database.beginTransaction();
    try {
      // With OR REPLACE, a stored row with the same id is replaced, so saving an entry that
      // already exists overwrites it instead of failing.
      long _result = this.insertOrReplaceAdapter.insertAndReturnId(history);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void insertAll(List<? extends BrowserHistory> history) {
    this.database.beginTransaction();
    try {
      // All items are written under one transaction, so a failure part way leaves none of them
      // stored; an empty list writes nothing.
      this.insertOrReplaceAdapter.insert(history);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void delete(BrowserHistory history) {
    this.database.beginTransaction();
    try {
      // Matches on id only, so the other fields of the argument are ignored; an unknown id deletes
      // nothing.
      this.deleteAdapter.handle(history);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void update(BrowserHistory history) {
    this.database.beginTransaction();
    try {
      this.updateAdapter.handle(history);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteHistory() {
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public BrowserHistory getById(long id) {
    final String _sql = "SELECT * FROM BrowserHistory WHERE id = ?";
    // The pooled query has one argument slot; it is released in finally after the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = this.database.query(_statement);
    try {
      // getColumnIndexOrThrow throws if a column is missing from the result, so a wrong index is
      // never read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final BrowserHistory _result;
      // Only the first row is read, since at most one row matches an id; no row gives null.
      if(_cursor.moveToFirst()) {
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        // The constructor takes no id, so the id column is applied afterwards through setId.
        _result = new BrowserHistory(_tmpUrl,_tmpUpdatedAt,_tmpTitle,_tmpIcon);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DataSource.Factory<Integer, BrowserHistory> getBrowserHistories() {
    final String _sql = "SELECT * FROM BrowserHistory SORT ORDER BY updatedAt DESC";
    // The query is acquired once here and shared by every data source the factory creates, so it
    // is not released after each page.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, BrowserHistory>() {
      @Override
      public LimitOffsetDataSource<BrowserHistory> create() {
        // LimitOffsetDataSource loads pages by adding limit and offset to this query, and the
        // table name lets it invalidate itself when BrowserHistory changes so the paged list
        // reloads.
        return new LimitOffsetDataSource<BrowserHistory>(database, _statement, false, "BrowserHistory") {
          @Override
          protected List<BrowserHistory> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUrl = cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfUpdatedAt = cursor.getColumnIndexOrThrow("updatedAt");
            final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfIcon = cursor.getColumnIndexOrThrow("icon");
            // convertRows receives only the rows of one page, and the list is sized to that
            // cursor's count.
            final List<BrowserHistory> data = new ArrayList<BrowserHistory>(cursor.getCount());
            while(cursor.moveToNext()) {
              final BrowserHistory _item;
              final String _tmpUrl;
              _tmpUrl = cursor.getString(_cursorIndexOfUrl);
              final long _tmpUpdatedAt;
              _tmpUpdatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
              final String _tmpTitle;
              _tmpTitle = cursor.getString(_cursorIndexOfTitle);
              final String _tmpIcon;
              _tmpIcon = cursor.getString(_cursorIndexOfIcon);
              _item = new BrowserHistory(_tmpUrl,_tmpUpdatedAt,_tmpTitle,_tmpIcon);
              final long _tmpId;
              _tmpId = cursor.getLong(_cursorIndexOfId);
              _item.setId(_tmpId);
              data.add(_item);
            }
            return data;
          }
        };
      }
    };
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT(*) FROM BrowserHistory";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = this.database.query(_statement);
    try {
      final int _result;
      // COUNT(*) returns a single row; the 0 branch covers a cursor that has no row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
