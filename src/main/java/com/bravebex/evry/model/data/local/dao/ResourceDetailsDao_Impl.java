/*
 * Writes ResourceDetails objects to the ResourceDetails table, matching rows by resourceId for
 * delete and update. The constructor builds four statement adapters. Each public method opens a
 * transaction, passes its object to one adapter, and marks the transaction successful only after
 * the adapter returns, so a thrown error rolls everything back. No read queries are defined here.
 */
package com.bravebex.evry.model.data.local.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import com.bravebex.evry.model.data.local.RoomTypeConverters;
import com.bravebex.evry.model.data.local.entity.ResourceDetails;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.List;

/**
 * Room DAO for ResourceDetails rows: only the shared insert, create, update and delete, each in
 * its own transaction. videoMetatags is stored as JSON text through RoomTypeConverters.
 */
@SuppressWarnings("unchecked")
public class ResourceDetailsDao_Impl implements ResourceDetailsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfResourceDetails;

  /**
   * A single converter instance is shared by the three adapters that bind videoMetatags.
   */
  private final RoomTypeConverters __roomTypeConverters = new RoomTypeConverters();

  /**
   * Backs create; identical bindings to the adapter above, but a clash throws instead of
   * replacing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfResourceDetails_1;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfResourceDetails;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfResourceDetails;

  public ResourceDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfResourceDetails = new EntityInsertionAdapter<ResourceDetails>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ResourceDetails`(`resourceId`,`url`,`author`,`description`,`publicationDateTs`,`videoMetatags`,`durationMs`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResourceDetails value) {
        // Slots follow the column list: resourceId is slot 1 and durationMs is slot 7.
        if (value.getResourceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getResourceId());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAuthor());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        // publicationDateTs is a nullable Long, so a missing value is stored as NULL instead of
        // being unboxed, which would throw.
        if (value.getPublicationDateTs() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getPublicationDateTs());
        }
        final String _tmp;
        // The list is stored as the String the converter returns; when that String is null the
        // column is NULL.
        _tmp = __roomTypeConverters.arrayListToString(value.getVideoMetatags());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        // durationMs is nullable too and follows the same NULL rule as publicationDateTs.
        if (value.getDurationMs() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getDurationMs());
        }
      }
    };
    this.__insertionAdapterOfResourceDetails_1 = new EntityInsertionAdapter<ResourceDetails>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR FAIL makes a row that clashes on a uniqueness constraint throw rather than
        // replace the existing one.
        return "INSERT OR FAIL INTO `ResourceDetails`(`resourceId`,`url`,`author`,`description`,`publicationDateTs`,`videoMetatags`,`durationMs`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResourceDetails value) {
        if (value.getResourceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getResourceId());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAuthor());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getPublicationDateTs() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getPublicationDateTs());
        }
        final String _tmp;
        _tmp = __roomTypeConverters.arrayListToString(value.getVideoMetatags());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getDurationMs() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getDurationMs());
        }
      }
    };
    // Only resourceId is bound, so no other field of the passed object affects which row is
    // deleted.
    this.__deletionAdapterOfResourceDetails = new EntityDeletionOrUpdateAdapter<ResourceDetails>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ResourceDetails` WHERE `resourceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResourceDetails value) {
        if (value.getResourceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getResourceId());
        }
      }
    };
    this.__updateAdapterOfResourceDetails = new EntityDeletionOrUpdateAdapter<ResourceDetails>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ResourceDetails` SET `resourceId` = ?,`url` = ?,`author` = ?,`description` = ?,`publicationDateTs` = ?,`videoMetatags` = ?,`durationMs` = ? WHERE `resourceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResourceDetails value) {
        if (value.getResourceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getResourceId());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAuthor());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getPublicationDateTs() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getPublicationDateTs());
        }
        final String _tmp;
        _tmp = __roomTypeConverters.arrayListToString(value.getVideoMetatags());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getDurationMs() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getDurationMs());
        }
        // resourceId is bound again for the WHERE clause; because slot 1 gets the same value, the
        // key never changes, and an object with no matching row changes nothing.
        if (value.getResourceId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getResourceId());
        }
      }
    };
  }

  @Override
  public long insert(ResourceDetails obj) {
    // insertAndReturnId gives the SQLite row id; with OR REPLACE a clashing row is removed first,
    // so the new row is written rather than updated in place.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfResourceDetails.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<? extends ResourceDetails> list) {
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so an error on any element undoes the rows
      // inserted before it.
      __insertionAdapterOfResourceDetails.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long create(ResourceDetails obj) {
    __db.beginTransaction();
    try {
      // A clash throws out of insertAndReturnId before setTransactionSuccessful, so the
      // transaction rolls back.
      long _result = __insertionAdapterOfResourceDetails_1.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ResourceDetails obj) {
    __db.beginTransaction();
    try {
      // The count of deleted rows is dropped, so a missing row is silent.
      __deletionAdapterOfResourceDetails.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ResourceDetails obj) {
    __db.beginTransaction();
    try {
      // The count of updated rows is dropped, so updating a missing row is silent.
      __updateAdapterOfResourceDetails.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
