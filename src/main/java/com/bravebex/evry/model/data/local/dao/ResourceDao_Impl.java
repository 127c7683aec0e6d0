/*
 * Maps Resource objects to the Resource table and back. The constructor prepares four statement
 * adapters on the given database. Each write method hands its object to one of those adapters
 * inside a transaction. The two reads bind the id once and then run that bound query in a callable
 * whenever Rx asks for a value. Both reads build a Resource from the six columns in the same way,
 * turning the stored isNotSafe integer back into a boolean.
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
import com.bravebex.evry.model.data.local.entity.Resource;
import io.reactivex.Flowable;
import io.reactivex.Single;
import java.lang.Exception;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for Resource rows. Each write runs in its own transaction; reads come as a Single
 * that fails on a missing row and a Flowable that re-queries after each Resource table change.
 */
@SuppressWarnings("unchecked")
public class ResourceDao_Impl implements ResourceDao {
  /**
   * Every adapter, transaction and read query in this class runs on this one database.
   */
  private final RoomDatabase __db;

  /**
   * Backs insert and insertAll, where a row that clashes on a uniqueness constraint is replaced.
   */
  private final EntityInsertionAdapter __insertionAdapterOfResource;

  /**
   * Backs create, where a clash makes the insert throw instead of replacing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfResource_1;

  /**
   * Backs delete(Resource), which finds the row by id alone.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfResource;

  /**
   * Backs update, which rewrites every column of the row whose id matches.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfResource;

  public ResourceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfResource = new EntityInsertionAdapter<Resource>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Resource`(`id`,`title`,`previewUrl`,`type`,`isNotSafe`,`createdTs`) VALUES (?,?,?,?,?,?)";
      }

      // Binds the six columns in the order of the column list above, so slot 1 is id and slot 6 is
      // createdTs; a null String is bound as SQL NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, Resource value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getPreviewUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPreviewUrl());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        final int _tmp;
        // SQLite has no boolean column type, so isNotSafe is stored as 1 for true and 0 for false.
        _tmp = value.isNotSafe() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.getCreatedTs());
      }
    };
    // Same six bindings as the replacing adapter; only the conflict clause differs.
    this.__insertionAdapterOfResource_1 = new EntityInsertionAdapter<Resource>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR FAIL INTO `Resource`(`id`,`title`,`previewUrl`,`type`,`isNotSafe`,`createdTs`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Resource value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getPreviewUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPreviewUrl());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        final int _tmp;
        _tmp = value.isNotSafe() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.getCreatedTs());
      }
    };
    // Only id is bound, so the other fields of the passed Resource play no part in choosing the
    // row; a null id gives id = NULL, which matches no row.
    this.__deletionAdapterOfResource = new EntityDeletionOrUpdateAdapter<Resource>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Resource` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Resource value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfResource = new EntityDeletionOrUpdateAdapter<Resource>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Resource` SET `id` = ?,`title` = ?,`previewUrl` = ?,`type` = ?,`isNotSafe` = ?,`createdTs` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Resource value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getPreviewUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPreviewUrl());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        final int _tmp;
        _tmp = value.isNotSafe() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.getCreatedTs());
        // The id is bound twice: slot 1 sets it and slot 7 finds the row. Because both get the
        // same value the id itself never changes, and a Resource whose id is in no row updates
        // nothing.
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getId());
        }
      }
    };
  }

  @Override
  public long insert(Resource obj) {
    // Each write opens its own transaction. If the adapter throws, setTransactionSuccessful is
    // skipped and endTransaction in the finally rolls the work back.
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the row just written.
      long _result = __insertionAdapterOfResource.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<? extends Resource> list) {
    __db.beginTransaction();
    try {
      // The whole list goes in within one transaction, so an error on any element rolls back the
      // rows already inserted from it.
      __insertionAdapterOfResource.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long create(Resource obj) {
    __db.beginTransaction();
    try {
      // With INSERT OR FAIL a clashing existing row makes this throw, the transaction rolls back
      // and nothing is written.
      long _result = __insertionAdapterOfResource_1.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Resource obj) {
    __db.beginTransaction();
    try {
      // The count of deleted rows is dropped, so deleting a Resource that has no row is silent.
      __deletionAdapterOfResource.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Resource obj) {
    __db.beginTransaction();
    try {
      // The count of updated rows is dropped as well, so a missing row is not reported.
      __updateAdapterOfResource.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<Resource> observeById(String id) {
    final String _sql = "SELECT * FROM Resource WHERE id = ?";
    // The statement comes from Room's shared query pool and is bound here, once; every rerun of
    // the callable below reuses this bound id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // RxRoom reruns the callable each time a write invalidates the Resource table, so subscribers
    // see each later state of the row; a null result, when no row has the id, is not emitted.
    return RxRoom.createFlowable(__db, new String[]{"Resource"}, new Callable<Resource>() {
      @Override
      public Resource call() throws Exception {
        // The cursor is closed in the finally, whether mapping succeeds or throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indexes are looked up by name, so the column order of SELECT * does not matter;
          // a column missing from the table makes this throw.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfPreviewUrl = _cursor.getColumnIndexOrThrow("previewUrl");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfIsNotSafe = _cursor.getColumnIndexOrThrow("isNotSafe");
          final int _cursorIndexOfCreatedTs = _cursor.getColumnIndexOrThrow("createdTs");
          final Resource _result;
          // Only the first row is read, since the query has no LIMIT.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpPreviewUrl;
            _tmpPreviewUrl = _cursor.getString(_cursorIndexOfPreviewUrl);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final boolean _tmpIsNotSafe;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsNotSafe);
            // Any nonzero stored value reads as true, not only 1.
            _tmpIsNotSafe = _tmp != 0;
            final long _tmpCreatedTs;
            _tmpCreatedTs = _cursor.getLong(_cursorIndexOfCreatedTs);
            _result = new Resource(_tmpId,_tmpTitle,_tmpPreviewUrl,_tmpType,_tmpIsNotSafe,_tmpCreatedTs);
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
        // The pooled statement is given back only when this callable is garbage collected, because
        // the Flowable may rerun the query at any time before that.
        _statement.release();
      }
    });
  }

  @Override
  public Single<Resource> getById(String id) {
    final String _sql = "SELECT * FROM Resource WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Single.fromCallable runs the query at subscription time, on the subscribing thread, once for
    // each subscriber.
    return Single.fromCallable(new Callable<Resource>() {
      @Override
      public Resource call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfPreviewUrl = _cursor.getColumnIndexOrThrow("previewUrl");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfIsNotSafe = _cursor.getColumnIndexOrThrow("isNotSafe");
          final int _cursorIndexOfCreatedTs = _cursor.getColumnIndexOrThrow("createdTs");
          final com.bravebex.evry.model.data.local.entity.Resource _result;
          if(_cursor.moveToFirst()) {
            final java.lang.String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final java.lang.String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final java.lang.String _tmpPreviewUrl;
            _tmpPreviewUrl = _cursor.getString(_cursorIndexOfPreviewUrl);
            final java.lang.String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final boolean _tmpIsNotSafe;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsNotSafe);
            _tmpIsNotSafe = _tmp != 0;
            final long _tmpCreatedTs;
            _tmpCreatedTs = _cursor.getLong(_cursorIndexOfCreatedTs);
            _result = new com.bravebex.evry.model.data.local.entity.Resource(_tmpId,_tmpTitle,_tmpPreviewUrl,_tmpType,_tmpIsNotSafe,_tmpCreatedTs);
          } else {
            _result = null;
          }
          // With no matching row the Single fails with EmptyResultSetException, since an RxJava
          // Single cannot emit null.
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
