/*
 * Stores and reads User rows in the User table, whose achievements list is written through
 * RoomTypeConverters as a String and read back through the same converter. Entity writes go
 * through four adapters built in the constructor, while clear and delete by id use two shared
 * prepared statements. Every write opens its own transaction. Reads bind their arguments once and
 * run them in callables: observeUsers reruns its query on each change to the User table, and the
 * three Single reads run once per subscription.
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
 * Room DAO for User rows. Each write runs in its own transaction; achievements is stored as
 * JSON text through RoomTypeConverters.
 */
@SuppressWarnings("unchecked")
public class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  /**
   * Backs insert and insertAll, where a clashing row is replaced.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUser;

  private final RoomTypeConverters __roomTypeConverters = new RoomTypeConverters();

  /**
   * Backs create, where a clash throws.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUser_1;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUser;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUser;

  /**
   * Each shared statement is compiled once and then reused between acquire and release calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `User`(`id`,`displayName`,`achievements`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Slot 1 is id, slot 2 is displayName and slot 3 is the converted achievements; a null
        // value in any of them is bound as NULL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDisplayName());
        }
        final String _tmp;
        // The list is stored as the String the converter returns, or as NULL when that String is
        // null.
        _tmp = __roomTypeConverters.arrayListToString(value.getAchievements());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__insertionAdapterOfUser_1 = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR FAIL makes create throw on a clash instead of overwriting the existing user.
        return "INSERT OR FAIL INTO `User`(`id`,`displayName`,`achievements`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDisplayName());
        }
        final String _tmp;
        _tmp = __roomTypeConverters.arrayListToString(value.getAchievements());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so the other fields of the passed User are ignored.
        return "DELETE FROM `User` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `User` SET `id` = ?,`displayName` = ?,`achievements` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDisplayName());
        }
        final String _tmp;
        _tmp = __roomTypeConverters.arrayListToString(value.getAchievements());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // id is bound a second time for the WHERE clause, so the row keeps its id and a User with
        // no stored row changes nothing.
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getId());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row; the table itself is left in place.
        final String _query = "DELETE FROM User";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unlike delete(User), this needs only the id and no User object.
        final String _query = "DELETE FROM User WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(User obj) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // write back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfUser.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<? extends User> list) {
    __db.beginTransaction();
    try {
      // All users in the list are written in one transaction, so an error on any one of them
      // undoes the whole batch.
      __insertionAdapterOfUser.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long create(User obj) {
    __db.beginTransaction();
    try {
      // Returns the new row id, or throws when a clashing row already exists.
      long _result = __insertionAdapterOfUser_1.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(User obj) {
    __db.beginTransaction();
    try {
      // The count of deleted rows is dropped, so a missing user is silent.
      __deletionAdapterOfUser.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(User obj) {
    __db.beginTransaction();
    try {
      // The count of updated rows is dropped, so a missing user is silent.
      __updateAdapterOfUser.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The shared statement is taken before the transaction starts and given back only after the
    // transaction ends in the finally, so it stays in use for the whole write.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // The number of rows removed is not returned; an empty table simply removes zero rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public void delete(String id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null id is bound as NULL, and id = NULL matches no row, so nothing is deleted.
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The shared statement is released even when the delete throws.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public Flowable<List<User>> observeUsers() {
    final String _sql = "SELECT * FROM User";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom reruns the callable whenever a write invalidates the User table, so each change emits
    // the full current list.
    return RxRoom.createFlowable(__db, new String[]{"User"}, new Callable<List<User>>() {
      @Override
      public List<User> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
          final int _cursorIndexOfAchievements = _cursor.getColumnIndexOrThrow("achievements");
          // The list is sized from the cursor's row count; an empty table yields an empty list,
          // which is still emitted.
          final List<User> _result = new ArrayList<User>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final User _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final ArrayList<String> _tmpAchievements;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAchievements);
            // The stored achievements String goes back through the same converter that wrote it.
            _tmpAchievements = __roomTypeConverters.stringToArrayList(_tmp);
            _item = new User(_tmpId,_tmpDisplayName,_tmpAchievements);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is given back only once the callable is garbage collected, since
        // the Flowable may rerun the query until then.
        _statement.release();
      }
    });
  }

  @Override
  public Single<User> getUserById(String id) {
    // LIMIT 1 keeps the result to a single row.
    final String _sql = "SELECT * FROM User WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return Single.fromCallable(new Callable<User>() {
      @Override
      public User call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
          final int _cursorIndexOfAchievements = _cursor.getColumnIndexOrThrow("achievements");
          final com.bravebex.evry.model.data.local.entity.User _result;
          // With no row for the id, _result stays null and the check below fails the Single.
          if(_cursor.moveToFirst()) {
            final java.lang.String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final java.lang.String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final java.util.ArrayList<java.lang.String> _tmpAchievements;
            final java.lang.String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAchievements);
            _tmpAchievements = __roomTypeConverters.stringToArrayList(_tmp);
            _result = new com.bravebex.evry.model.data.local.entity.User(_tmpId,_tmpDisplayName,_tmpAchievements);
          } else {
            _result = null;
          }
          if(_result == null) {
            // A Single cannot emit null, so a missing user arrives as an EmptyResultSetException
            // error.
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
  public Single<List<User>> getByQuery(String query) {
    final String _sql = "SELECT * FROM User WHERE displayName LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      // The query string is bound unchanged, so the caller supplies any LIKE wildcards: "ann"
      // matches only the display name "ann", ignoring ASCII case, while "%ann%" matches any name
      // that contains it.
      _statement.bindString(_argIndex, query);
    }
    return Single.fromCallable(new Callable<List<User>>() {
      @Override
      public List<User> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
          final int _cursorIndexOfAchievements = _cursor.getColumnIndexOrThrow("achievements");
          final java.util.List<com.bravebex.evry.model.data.local.entity.User> _result = new java.util.ArrayList<com.bravebex.evry.model.data.local.entity.User>(_cursor.getCount());
          // With no matching users the Single emits an empty list.
          while(_cursor.moveToNext()) {
            final com.bravebex.evry.model.data.local.entity.User _item;
            final java.lang.String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final java.lang.String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final java.util.ArrayList<java.lang.String> _tmpAchievements;
            final java.lang.String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAchievements);
            _tmpAchievements = __roomTypeConverters.stringToArrayList(_tmp);
            _item = new com.bravebex.evry.model.data.local.entity.User(_tmpId,_tmpDisplayName,_tmpAchievements);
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
  public Single<Integer> getFriendsCount() {
    // COUNT(*) returns one row even for an empty table, so an empty table gives 0 rather than an
    // error.
    final String _sql = "SELECT COUNT(*) FROM User";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final java.lang.Integer _result;
          if(_cursor.moveToFirst()) {
            final java.lang.Integer _tmp;
            // COUNT(*) yields a number, so only a null result is turned into the error below.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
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
        // Returns the pooled statement once the callable is garbage collected.
        _statement.release();
      }
    });
  }
}
