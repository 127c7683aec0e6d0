/*
 * Stores ResourceSocialInfo rows (a resource id, a reaction string and a list of tags) in the
 * ResourceSocialInfo table of the given Room database and reads them back. The constructor
 * prepares one adapter for each kind of write, and each write method runs its adapter inside a
 * transaction, so a thrown error rolls the change back. The tag list lives in a single text
 * column: it is turned into a string on every bind and back into a list on every read through one
 * shared RoomTypeConverters instance. Reads come in two forms: a Flowable that re-queries when the
 * table changes, and a one-shot Single that errors when no row exists.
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
import com.bravebex.evry.model.data.local.entity.ResourceSocialInfo;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class ResourceSocialInfoDao_Impl implements ResourceSocialInfoDao {
  /**
   * Database that owns every statement below; each write method begins and ends its transaction on
   * it.
   */
  private final RoomDatabase __db;

  /**
   * Used by create: INSERT OR FAIL makes a second row with an existing resourceId throw instead of
   * overwriting the stored one.
   */
  private final EntityInsertionAdapter<ResourceSocialInfo> __insertionAdapterOfResourceSocialInfo;

  /**
   * Shared by every adapter and query, so the tag list is encoded on write and decoded on read by
   * the same converter.
   */
  private final RoomTypeConverters __roomTypeConverters = new RoomTypeConverters();

  /**
   * Used by insert and insertAll: INSERT OR REPLACE removes any row with the same key and then
   * writes the new values.
   */
  private final EntityInsertionAdapter<ResourceSocialInfo> __insertionAdapterOfResourceSocialInfo_1;

  private final EntityDeletionOrUpdateAdapter<ResourceSocialInfo> __deletionAdapterOfResourceSocialInfo;

  private final EntityDeletionOrUpdateAdapter<ResourceSocialInfo> __updateAdapterOfResourceSocialInfo;

  /**
   * Single compiled statement reused by updateMyReaction, which changes only the reaction column;
   * each use must acquire it and release it afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateMyReaction;

  public ResourceSocialInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfResourceSocialInfo = new EntityInsertionAdapter<ResourceSocialInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR FAIL INTO `ResourceSocialInfo`(`resourceId`,`myReaction`,`myTags`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResourceSocialInfo value) {
        // Positions 1 to 3 follow the column order in the query text; a null field is bound as SQL
        // NULL instead of failing the bind.
        if (value.getResourceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getResourceId());
        }
        if (value.getMyReaction() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMyReaction());
        }
        final String _tmp;
        // The tags list is flattened to one string here; if the converter returns null, position 3
        // is stored as NULL.
        _tmp = __roomTypeConverters.arrayListToString(value.getMyTags());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__insertionAdapterOfResourceSocialInfo_1 = new EntityInsertionAdapter<ResourceSocialInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ResourceSocialInfo`(`resourceId`,`myReaction`,`myTags`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResourceSocialInfo value) {
        if (value.getResourceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getResourceId());
        }
        if (value.getMyReaction() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMyReaction());
        }
        final String _tmp;
        _tmp = __roomTypeConverters.arrayListToString(value.getMyTags());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__deletionAdapterOfResourceSocialInfo = new EntityDeletionOrUpdateAdapter<ResourceSocialInfo>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on resourceId alone, so the reaction and tags of the passed object play
        // no part.
        return "DELETE FROM `ResourceSocialInfo` WHERE `resourceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResourceSocialInfo value) {
        if (value.getResourceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getResourceId());
        }
      }
    };
    this.__updateAdapterOfResourceSocialInfo = new EntityDeletionOrUpdateAdapter<ResourceSocialInfo>(__db) {
      @Override
      public String createQuery() {
        // resourceId appears twice, once in SET and once in WHERE, so the row is found by the
        // object's own id and its key is rewritten to the same value.
        return "UPDATE OR ABORT `ResourceSocialInfo` SET `resourceId` = ?,`myReaction` = ?,`myTags` = ? WHERE `resourceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResourceSocialInfo value) {
        if (value.getResourceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getResourceId());
        }
        if (value.getMyReaction() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMyReaction());
        }
        final String _tmp;
        _tmp = __roomTypeConverters.arrayListToString(value.getMyTags());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // Position 4 is the WHERE value and binds the same id as position 1, which keeps the
        // update on the row that already carries this id.
        if (value.getResourceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getResourceId());
        }
      }
    };
    this.__preparedStmtOfUpdateMyReaction = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the reaction and parameter 2 the id, which is why updateMyReaction binds
        // reaction first even though its arguments come in the other order.
        final String _query = "UPDATE ResourceSocialInfo SET myReaction=? WHERE resourceId = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the row id of the new row; on a resourceId conflict insertAndReturnId throws,
   * setTransactionSuccessful is skipped, and endTransaction rolls back.
   */
  @Override
  public long create(ResourceSocialInfo info) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfResourceSocialInfo.insertAndReturnId(info);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the row id of the written row; calling it twice with the same resourceId leaves one
   * row holding the second call's values.
   */
  @Override
  public long insert(ResourceSocialInfo info) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfResourceSocialInfo_1.insertAndReturnId(info);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole list goes through the replacing insert in one transaction, so an exception part way
   * through leaves none of the list written; an empty list commits with no change.
   */
  @Override
  public void insertAll(List<? extends ResourceSocialInfo> info) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfResourceSocialInfo_1.insert((List) info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The adapter's affected-row count is dropped, so deleting an id that has no row does nothing
   * and raises no error.
   */
  @Override
  public void delete(ResourceSocialInfo info) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfResourceSocialInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites all three columns of the row with the same resourceId; when no such row exists
   * nothing changes and no error is raised.
   */
  @Override
  public void update(ResourceSocialInfo info) {
    __db.beginTransaction();
    try {
      __updateAdapterOfResourceSocialInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMyReaction(String resourceId, String reaction) {
    // The statement is acquired before the transaction and released only after endTransaction in
    // the finally block, so it is handed back even when binding or executing throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMyReaction.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null reaction binds NULL and so clears the column for that resource.
      if (reaction == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, reaction);
      }
      _argIndex = 2;
      if (resourceId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, resourceId);
      }
      // The number of changed rows is not checked; an id with no row leaves the table unchanged.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMyReaction.release(_stmt);
    }
  }

  @Override
  public Flowable<ResourceSocialInfo> observeById(String resourceId) {
    // The bound query must outlive this method, because the Flowable re-runs it every time the
    // ResourceSocialInfo table is reported changed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ResourceSocialInfo WHERE resourceId = ?", 1);
    int _argIndex = 1;
    if (resourceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, resourceId);
    }
    // The table-name array tells RxRoom which invalidations trigger a fresh run of the callable.
    return RxRoom.createFlowable(__db, new String[]{"ResourceSocialInfo"}, new Callable<ResourceSocialInfo>() {
      @Override
      protected void finalize() {
        // The pooled query goes back to its pool only once the callable is garbage collected,
        // since every later re-query still needs its binding.
        _statement.release();
      }

      @Override
      public ResourceSocialInfo call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // getColumnIndexOrThrow throws if the table no longer has a column with that name,
          // instead of reading a wrong index.
          final int _cursorIndexOfResourceId = _cursor.getColumnIndexOrThrow("resourceId");
          final int _cursorIndexOfMyReaction = _cursor.getColumnIndexOrThrow("myReaction");
          final int _cursorIndexOfMyTags = _cursor.getColumnIndexOrThrow("myTags");
          final ResourceSocialInfo _result;
          // Only the first row is read; resourceId is the key matched by delete and update, so at
          // most one row is expected, and with none the callable returns null.
          if(_cursor.moveToFirst()) {
            final String _tmpResourceId;
            _tmpResourceId = _cursor.getString(_cursorIndexOfResourceId);
            final String _tmpMyReaction;
            _tmpMyReaction = _cursor.getString(_cursorIndexOfMyReaction);
            final ArrayList<String> _tmpMyTags;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfMyTags);
            // Turns the stored text back into the tag list; a NULL column reaches the converter as
            // null.
            _tmpMyTags = __roomTypeConverters.stringToArrayList(_tmp);
            _result = new ResourceSocialInfo(_tmpResourceId,_tmpMyReaction,_tmpMyTags);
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
  public Single<ResourceSocialInfo> getById(String resourceId) {
    // Same query and binding as observeById, but Single.fromCallable runs it once for each
    // subscription instead of on table changes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ResourceSocialInfo WHERE resourceId = ?", 1);
    int _argIndex = 1;
    if (resourceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, resourceId);
    }
    return Single.fromCallable(new Callable<ResourceSocialInfo>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public ResourceSocialInfo call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfResourceId = _cursor.getColumnIndexOrThrow("resourceId");
          final int _cursorIndexOfMyReaction = _cursor.getColumnIndexOrThrow("myReaction");
          final int _cursorIndexOfMyTags = _cursor.getColumnIndexOrThrow("myTags");
          final ResourceSocialInfo _result;
          if(_cursor.moveToFirst()) {
            final String _tmpResourceId;
            _tmpResourceId = _cursor.getString(_cursorIndexOfResourceId);
            final String _tmpMyReaction;
            _tmpMyReaction = _cursor.getString(_cursorIndexOfMyReaction);
            final ArrayList<String> _tmpMyTags;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfMyTags);
            _tmpMyTags = __roomTypeConverters.stringToArrayList(_tmp);
            _result = new ResourceSocialInfo(_tmpResourceId,_tmpMyReaction,_tmpMyTags);
          } else {
            _result = null;
          }
          // A Single cannot emit null, so a missing row is signalled as an EmptyResultSetException
          // that carries the SQL text and reaches subscribers as an error.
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
