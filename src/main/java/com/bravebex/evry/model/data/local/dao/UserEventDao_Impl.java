/*
 * Maps UserEvent objects to and from rows of the UserEvent table in a Room database. The creator
 * and data fields become strings through one shared RoomTypeConverters instance, and wasRead is
 * stored as 1 or 0. The constructor builds one adapter or shared statement per write. Each write
 * method runs its adapter or statement inside its own transaction and marks it successful only
 * after the statement returns, so an exception ends the transaction without committing. Reads
 * rebuild UserEvent objects column by column from a Cursor: the Flowable methods re-run their
 * query whenever Room reports a change to UserEvent, while the Single methods query once per
 * subscription.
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
import com.bravebex.evry.model.data.local.RoomTypeConverters;
import com.bravebex.evry.model.data.local.entity.User;
import com.bravebex.evry.model.data.local.entity.UserEvent;
import com.bravebex.evry.model.data.remote.data.v4.BaseUserEventDetailsData;
import io.reactivex.Flowable;
import io.reactivex.Single;
import java.lang.Exception;
import java.lang.Integer;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for UserEvent rows. creator and data are stored as JSON text through
 * RoomTypeConverters; the Flowables re-query after each UserEvent table change.
 */
@SuppressWarnings("unchecked")
public class UserEventDao_Impl implements UserEventDao {
  /**
   * Database that every statement here runs against; the write methods open and end their
   * transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter using INSERT OR REPLACE, used by insert and insertAll: a row that conflicts on
   * a key is replaced by the new values instead of raising an error.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUserEvent;

  /**
   * One converter instance is shared by all adapters and queries, so the strings written to
   * creator and data are exactly what its read methods get back.
   */
  private final RoomTypeConverters __roomTypeConverters = new RoomTypeConverters();

  /**
   * Second insert adapter using INSERT OR FAIL, used by create: on a constraint conflict the
   * statement fails and the existing row stays as it was.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUserEvent_1;

  /**
   * Deletes by id alone; every other field of the passed UserEvent is ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUserEvent;

  /**
   * Rewrites every column of the row whose id matches; with OR ABORT a constraint conflict aborts
   * the statement and the call throws.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUserEvent;

  /**
   * Shared statements are compiled once and handed out through acquire and release, so each must
   * be released after use before it can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkUserEventRead;

  private final SharedSQLiteStatement __preparedStmtOfMarkAllUserEventsRead;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllUserEvents;

  /**
   * Keeps only the newest rows by createdAt; the count is bound per call in
   * deleteAllUserEventsExceptFirst.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllUserEventsExceptFirst;

  /**
   * Builds every adapter and shared statement once. Each bind method must fill placeholders in the
   * same order as the column list in its createQuery.
   */
  public UserEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserEvent = new EntityInsertionAdapter<UserEvent>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `UserEvent`(`id`,`type`,`createdAt`,`creator`,`data`,`wasRead`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEvent value) {
        // Placeholder indexes are 1-based and follow the INSERT column list. A null id or type is
        // bound as SQL NULL rather than skipped, which keeps the later indexes aligned.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        // createdAt is a primitive long, so it is bound directly with no null check.
        stmt.bindLong(3, value.getCreatedAt());
        final String _tmp;
        // A null result from the converter is stored as NULL, and on read stringToUser is handed
        // that null back.
        _tmp = __roomTypeConverters.userToString(value.getCreator());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __roomTypeConverters.baseUserEventToString(value.getData());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final int _tmp_2;
        // SQLite has no boolean type, so wasRead is stored as 1 or 0. Reads turn any non-zero
        // value back into true.
        _tmp_2 = value.getWasRead() ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
      }
    };
    this.__insertionAdapterOfUserEvent_1 = new EntityInsertionAdapter<UserEvent>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR FAIL INTO `UserEvent`(`id`,`type`,`createdAt`,`creator`,`data`,`wasRead`) VALUES (?,?,?,?,?,?)";
      }

      // Same column order and binding as the REPLACE adapter; only the conflict clause in the SQL
      // differs.
      @Override
      public void bind(SupportSQLiteStatement stmt, UserEvent value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        stmt.bindLong(3, value.getCreatedAt());
        final String _tmp;
        _tmp = __roomTypeConverters.userToString(value.getCreator());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __roomTypeConverters.baseUserEventToString(value.getData());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final int _tmp_2;
        _tmp_2 = value.getWasRead() ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
      }
    };
    this.__deletionAdapterOfUserEvent = new EntityDeletionOrUpdateAdapter<UserEvent>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `UserEvent` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEvent value) {
        // Binds only the WHERE placeholder. A null id binds NULL, and id = NULL is never true in
        // SQL, so nothing is deleted.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfUserEvent = new EntityDeletionOrUpdateAdapter<UserEvent>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `UserEvent` SET `id` = ?,`type` = ?,`createdAt` = ?,`creator` = ?,`data` = ?,`wasRead` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEvent value) {
        // Placeholders 1 to 6 set the columns in the same order as the insert adapters.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        stmt.bindLong(3, value.getCreatedAt());
        final String _tmp;
        _tmp = __roomTypeConverters.userToString(value.getCreator());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __roomTypeConverters.baseUserEventToString(value.getData());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final int _tmp_2;
        _tmp_2 = value.getWasRead() ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        // Placeholder 7 is the WHERE id, bound from the same getter as placeholder 1. So update
        // never changes a row's id: a different id targets a different row, and if no row matches,
        // nothing changes.
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getId());
        }
      }
    };
    this.__preparedStmtOfMarkUserEventRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both placeholders are bound per call in markUserEventRead: the 1 or 0 flag first, then
        // the id.
        final String _query = "UPDATE UserEvent SET wasRead=? WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAllUserEventsRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE UserEvent SET wasRead=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllUserEvents = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM UserEvent";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllUserEventsExceptFirst = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery picks the ids of the n newest rows by createdAt, and every other row is
        // deleted. Example: with 5 rows and n = 3, the 2 oldest are removed. With n = 0 all rows
        // go, while SQLite treats a negative LIMIT as no limit, so every row is kept. Among rows
        // tied on createdAt at the cutoff, SQLite does not fix which are kept.
        final String _query = "DELETE FROM UserEvent WHERE id NOT IN (SELECT id FROM UserEvent ORDER BY createdAt DESC LIMIT ?)";
        return _query;
      }
    };
  }

  @Override
  public long insert(UserEvent obj) {
    __db.beginTransaction();
    try {
      // Returns the id SQLite gives the inserted row, under REPLACE semantics. The value is
      // returned only after setTransactionSuccessful, so the finally block commits it.
      long _result = __insertionAdapterOfUserEvent.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<? extends UserEvent> list) {
    __db.beginTransaction();
    try {
      // All rows are written in one transaction, so a failure part way through leaves none of this
      // call's rows committed.
      __insertionAdapterOfUserEvent.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long create(UserEvent obj) {
    __db.beginTransaction();
    try {
      // Same flow as insert but through the OR FAIL adapter, so a conflicting existing row is left
      // unchanged and the call throws instead of replacing it.
      long _result = __insertionAdapterOfUserEvent_1.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(UserEvent obj) {
    __db.beginTransaction();
    try {
      // A delete that matches no row is not an error; the call just returns.
      __deletionAdapterOfUserEvent.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(UserEvent obj) {
    __db.beginTransaction();
    try {
      __updateAdapterOfUserEvent.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markUserEventRead(String eventId, boolean isRead) {
    // acquire hands out the shared compiled statement. The release in the finally block must run
    // even on failure so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkUserEventRead.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = isRead ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      // A null eventId binds NULL, which matches no row, so the call changes nothing.
      if (eventId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, eventId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkUserEventRead.release(_stmt);
    }
  }

  @Override
  public void markAllUserEventsRead(boolean isRead) {
    // No WHERE clause: every row gets the same flag. For example, isRead = false marks all events
    // unread.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllUserEventsRead.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = isRead ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAllUserEventsRead.release(_stmt);
    }
  }

  @Override
  public void deleteAllUserEvents() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllUserEvents.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; Flowables observing UserEvent then re-query and emit an empty list or a
      // count of 0.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllUserEvents.release(_stmt);
    }
  }

  @Override
  public void deleteAllUserEventsExceptFirst(int n) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllUserEventsExceptFirst.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // n fills the subquery's LIMIT, so it is the number of newest rows kept.
      _stmt.bindLong(_argIndex, n);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllUserEventsExceptFirst.release(_stmt);
    }
  }

  @Override
  public Flowable<List<UserEvent>> observeUserEvents() {
    // Newest first, because createdAt is sorted descending.
    final String _sql = "SELECT * FROM UserEvent ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array tells Room which table changes make it run the query again. Each
    // emission is a new list from a fresh query.
    return RxRoom.createFlowable(__db, new String[]{"UserEvent"}, new Callable<List<UserEvent>>() {
      @Override
      public List<UserEvent> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfCreator = _cursor.getColumnIndexOrThrow("creator");
          final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
          final int _cursorIndexOfWasRead = _cursor.getColumnIndexOrThrow("wasRead");
          // Sized from the row count so the list does not need to grow while it is filled.
          final List<UserEvent> _result = new ArrayList<UserEvent>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserEvent _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final User _tmpCreator;
            final String _tmp;
            // getString returns null for a NULL column, and that null goes straight to the
            // converter.
            _tmp = _cursor.getString(_cursorIndexOfCreator);
            _tmpCreator = __roomTypeConverters.stringToUser(_tmp);
            final BaseUserEventDetailsData _tmpData;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfData);
            _tmpData = __roomTypeConverters.stringToBaseUserEvent(_tmp_1);
            final boolean _tmpWasRead;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfWasRead);
            _tmpWasRead = _tmp_2 != 0;
            // Constructor arguments follow the order id, type, createdAt, creator, data, wasRead.
            _item = new UserEvent(_tmpId,_tmpType,_tmpCreatedAt,_tmpCreator,_tmpData,_tmpWasRead);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is returned to Room's pool only when this callable is garbage collected,
      // because the Flowable may run it again at any time until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<UserEvent>> getAllEvents() {
    // No ORDER BY, so the order of the list is whatever SQLite returns. An empty table gives an
    // empty list.
    final String _sql = "SELECT * FROM UserEvent";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // fromCallable runs the query on each subscription, on whatever scheduler the caller
    // subscribes on.
    return Single.fromCallable(new Callable<List<UserEvent>>() {
      @Override
      public List<UserEvent> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfCreator = _cursor.getColumnIndexOrThrow("creator");
          final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
          final int _cursorIndexOfWasRead = _cursor.getColumnIndexOrThrow("wasRead");
          final java.util.List<com.bravebex.evry.model.data.local.entity.UserEvent> _result = new java.util.ArrayList<com.bravebex.evry.model.data.local.entity.UserEvent>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final com.bravebex.evry.model.data.local.entity.UserEvent _item;
            final java.lang.String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final java.lang.String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final com.bravebex.evry.model.data.local.entity.User _tmpCreator;
            final java.lang.String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCreator);
            _tmpCreator = __roomTypeConverters.stringToUser(_tmp);
            final com.bravebex.evry.model.data.remote.data.v4.BaseUserEventDetailsData _tmpData;
            final java.lang.String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfData);
            _tmpData = __roomTypeConverters.stringToBaseUserEvent(_tmp_1);
            final boolean _tmpWasRead;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfWasRead);
            _tmpWasRead = _tmp_2 != 0;
            _item = new com.bravebex.evry.model.data.local.entity.UserEvent(_tmpId,_tmpType,_tmpCreatedAt,_tmpCreator,_tmpData,_tmpWasRead);
            _result.add(_item);
          }
          if(_result == null) {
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
  public Single<UserEvent> getUserEventById(String eventId) {
    final String _sql = "SELECT * FROM UserEvent WHERE id=?";
    // eventId is bound here, when the method is called, so every subscription to the returned
    // Single looks up this same id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (eventId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventId);
    }
    return Single.fromCallable(new Callable<UserEvent>() {
      @Override
      public UserEvent call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfCreator = _cursor.getColumnIndexOrThrow("creator");
          final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
          final int _cursorIndexOfWasRead = _cursor.getColumnIndexOrThrow("wasRead");
          final com.bravebex.evry.model.data.local.entity.UserEvent _result;
          // Only the first matching row is read.
          if(_cursor.moveToFirst()) {
            final java.lang.String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final java.lang.String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final com.bravebex.evry.model.data.local.entity.User _tmpCreator;
            final java.lang.String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCreator);
            _tmpCreator = __roomTypeConverters.stringToUser(_tmp);
            final com.bravebex.evry.model.data.remote.data.v4.BaseUserEventDetailsData _tmpData;
            final java.lang.String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfData);
            _tmpData = __roomTypeConverters.stringToBaseUserEvent(_tmp_1);
            final boolean _tmpWasRead;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfWasRead);
            _tmpWasRead = _tmp_2 != 0;
            _result = new com.bravebex.evry.model.data.local.entity.UserEvent(_tmpId,_tmpType,_tmpCreatedAt,_tmpCreator,_tmpData,_tmpWasRead);
          } else {
            _result = null;
          }
          // With no matching row the Single fails with EmptyResultSetException instead of emitting
          // null, because RxJava 2 Singles cannot emit null.
          if(_result == null) {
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
  public Flowable<Integer> observeUserEventsCount(boolean isRead) {
    // Counts rows whose wasRead equals the bound 1 or 0. For example, isRead = false gives the
    // number of unread events.
    final String _sql = "SELECT COUNT(*) FROM UserEvent WHERE wasRead = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isRead ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Emits again after every change to UserEvent, so a counter stays current after
    // markUserEventRead or deletions.
    return RxRoom.createFlowable(__db, new String[]{"UserEvent"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp_1;
            if (_cursor.isNull(0)) {
              _tmp_1 = null;
            } else {
              // Column 0 holds the COUNT(*) value, which is 0 when no rows match.
              _tmp_1 = _cursor.getInt(0);
            }
            _result = _tmp_1;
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
