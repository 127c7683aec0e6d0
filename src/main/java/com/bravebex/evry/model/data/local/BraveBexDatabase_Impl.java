/*
 * Defines the browser's local SQLite schema on top of the Room runtime. It builds the open helper
 * whose callback creates, drops and validates nine tables, sets up invalidation tracking over the
 * same table names, wipes all data on request, and hands out one lazily built DAO per entity
 * group. RoomOpenHelper drives that callback: on a new file it calls createAllTables and then
 * onCreate, after a migration it calls validateMigration, and on each open it calls onOpen, which
 * records the database and starts the tracker. Every accessor passes this same instance to its
 * DAO, so all DAOs work against one shared database object.
 */
package com.bravebex.evry.model.data.local;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.bravebex.evry.model.data.local.dao.BrowserHistoryDao;
import com.bravebex.evry.model.data.local.dao.BrowserHistoryDao_Impl;
import com.bravebex.evry.model.data.local.dao.BrowserTabDao;
import com.bravebex.evry.model.data.local.dao.BrowserTabDao_Impl;
import com.bravebex.evry.model.data.local.dao.ResourceDao;
import com.bravebex.evry.model.data.local.dao.ResourceDao_Impl;
import com.bravebex.evry.model.data.local.dao.ResourceDetailsDao;
import com.bravebex.evry.model.data.local.dao.ResourceDetailsDao_Impl;
import com.bravebex.evry.model.data.local.dao.ResourceSocialInfoDao;
import com.bravebex.evry.model.data.local.dao.ResourceSocialInfoDao_Impl;
import com.bravebex.evry.model.data.local.dao.ResourceStatsDao;
import com.bravebex.evry.model.data.local.dao.ResourceStatsDao_Impl;
import com.bravebex.evry.model.data.local.dao.UserDao;
import com.bravebex.evry.model.data.local.dao.UserDao_Impl;
import com.bravebex.evry.model.data.local.dao.UserEventDao;
import com.bravebex.evry.model.data.local.dao.UserEventDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class BraveBexDatabase_Impl extends BraveBexDatabase {

    /**
     * Each DAO field is filled at most once by its accessor below and then reused; volatile lets a
     * thread that skips the lock still see an instance fully built by another thread.
     */
    private volatile UserEventDao _userEventDao;
    private volatile BrowserTabDao _browserTabDao;
    private volatile ResourceDao _resourceDao;
    private volatile ResourceStatsDao _resourceStatsDao;
    private volatile ResourceSocialInfoDao _resourceSocialInfoDao;
    private volatile ResourceDetailsDao _resourceDetailsDao;
    private volatile BrowserHistoryDao _browserHistoryDao;
    private volatile UserDao _userDao;

    /**
     * The RoomDatabase base class calls this while it initialises. The returned helper owns the
     * SQLite file, while the callback built here decides what happens when that file is created,
     * migrated or opened.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(2) declares schema version 2. The two strings passed after the delegate are the
        // identity hash, which the INSERT in createAllTables also writes, and a legacy hash. On
        // later opens RoomOpenHelper compares the stored value against them and refuses to open on
        // a mismatch, so a schema change means changing the SQL, validateMigration and these
        // hashes together.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Runs only for a new file, or after dropAllTables during a destructive migration.
                // Dropping a table drops its index too, so the CREATE INDEX lines, which have no
                // IF NOT EXISTS, still succeed on that path. Every column here must agree with
                // validateMigration below on type, NOT NULL and primary key, or migrated databases
                // will fail validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `UserEvent` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `creator` TEXT NOT NULL, `data` TEXT NOT NULL, `wasRead` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // This is a non-unique index on createdAt. validateMigration expects exactly this
                // name and column, so renaming it here alone would make every migrated database
                // fail the check.
                _db.execSQL("CREATE  INDEX `index_UserEvent_createdAt` ON `UserEvent` (`createdAt`)");
                // INTEGER PRIMARY KEY AUTOINCREMENT lets SQLite assign ids, and AUTOINCREMENT
                // stops ids of deleted rows from being handed out again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `BrowserTab` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mode` INTEGER NOT NULL, `url` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `title` TEXT, `imageFilePath` TEXT)");
                _db.execSQL("CREATE  INDEX `index_BrowserTab_updatedAt` ON `BrowserTab` (`updatedAt`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`id` TEXT NOT NULL, `displayName` TEXT NOT NULL, `achievements` TEXT NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Resource` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `previewUrl` TEXT NOT NULL, `type` TEXT NOT NULL, `isNotSafe` INTEGER NOT NULL, `createdTs` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // ResourceStats, ResourceDetails and ResourceSocialInfo are each keyed by
                // resourceId but declare no foreign key to Resource. SQLite therefore neither
                // checks that the resource exists nor removes these rows when a Resource row is
                // deleted.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ResourceStats` (`resourceId` TEXT NOT NULL, `reactionCount` INTEGER NOT NULL, `viewCount` INTEGER NOT NULL, `commentCount` INTEGER NOT NULL, `reactions` TEXT NOT NULL, PRIMARY KEY(`resourceId`))");
                // Every column except resourceId is nullable, so a details row can hold nothing
                // but its key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ResourceDetails` (`resourceId` TEXT NOT NULL, `url` TEXT, `author` TEXT, `description` TEXT, `publicationDateTs` INTEGER, `videoMetatags` TEXT, `durationMs` INTEGER, PRIMARY KEY(`resourceId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ResourceSocialInfo` (`resourceId` TEXT NOT NULL, `myReaction` TEXT, `myTags` TEXT NOT NULL, PRIMARY KEY(`resourceId`))");
                // In BrowserHistory, title may be null but icon may not, so an insert without an
                // icon value fails the NOT NULL constraint.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `BrowserHistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `title` TEXT, `icon` TEXT NOT NULL)");
                _db.execSQL("CREATE  INDEX `index_BrowserHistory_updatedAt` ON `BrowserHistory` (`updatedAt`)");
                // Comment stores its author inline in user_id, user_displayName and
                // user_achievements, which mirror the User table's columns with a user_ prefix,
                // rather than referencing User.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Comment` (`id` TEXT NOT NULL, `text` TEXT NOT NULL, `parentId` TEXT NOT NULL, `reactionType` TEXT, `createdTs` INTEGER NOT NULL, `replyCount` INTEGER NOT NULL, `replyIds` TEXT NOT NULL, `status` INTEGER NOT NULL, `score` INTEGER NOT NULL, `myVote` TEXT, `localId` TEXT, `user_id` TEXT NOT NULL, `user_displayName` TEXT NOT NULL, `user_achievements` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // This bookkeeping table is read by RoomOpenHelper on later opens to compare the
                // stored identity hash with the expected one.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // id is the primary key and its value is fixed, so INSERT OR REPLACE overwrites
                // the same row instead of adding another. The string must equal the first hash
                // passed to RoomOpenHelper.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6b7b371ba95b8c223b76cf60758d013b\")");
            }

            // Drops the nine entity tables but leaves room_master_table in place. The following
            // createAllTables rewrites its single row through INSERT OR REPLACE, so the stored
            // hash matches again after the rebuild. IF EXISTS keeps a table that is already absent
            // from making the drop throw.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `UserEvent`");
                _db.execSQL("DROP TABLE IF EXISTS `BrowserTab`");
                _db.execSQL("DROP TABLE IF EXISTS `User`");
                _db.execSQL("DROP TABLE IF EXISTS `Resource`");
                _db.execSQL("DROP TABLE IF EXISTS `ResourceStats`");
                _db.execSQL("DROP TABLE IF EXISTS `ResourceDetails`");
                _db.execSQL("DROP TABLE IF EXISTS `ResourceSocialInfo`");
                _db.execSQL("DROP TABLE IF EXISTS `BrowserHistory`");
                _db.execSQL("DROP TABLE IF EXISTS `Comment`");
            }

            // Called after createAllTables for a brand-new file. It forwards to every registered
            // RoomDatabase.Callback in list order; a null list means no callbacks were added.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase must be set before the tracker is initialised and before the callbacks
                // run, so that both of them, and any later query, work against this open
                // connection.
                mDatabase = _db;
                // Prepares invalidation tracking on this connection for the table names given in
                // createInvalidationTracker.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Runs after a migration has moved an existing file to version 2. For each table in
            // turn it builds the expected TableInfo, reads the live one, and throws on the first
            // mismatch. A bad migration therefore stops the open before any DAO touches the data.
            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsUserEvent = new HashMap<String, TableInfo.Column>(6);
                // The Column arguments are the name, the declared type, whether the column is NOT
                // NULL, and its position in the primary key: 1 for the single key column and 0 for
                // every other column.
                _columnsUserEvent.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsUserEvent.put("type", new TableInfo.Column("type", "TEXT", true, 0));
                _columnsUserEvent.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0));
                _columnsUserEvent.put("creator", new TableInfo.Column("creator", "TEXT", true, 0));
                _columnsUserEvent.put("data", new TableInfo.Column("data", "TEXT", true, 0));
                _columnsUserEvent.put("wasRead", new TableInfo.Column("wasRead", "INTEGER", true, 0));
                // The set is empty because no table here declares a foreign key. It still takes
                // part in the equality check, so adding a FOREIGN KEY to a CREATE statement
                // without adding it here would fail validation.
                final HashSet<TableInfo.ForeignKey> _foreignKeysUserEvent = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUserEvent = new HashSet<TableInfo.Index>(1);
                // false marks the index as not unique, matching the plain CREATE INDEX in
                // createAllTables.
                _indicesUserEvent.add(new TableInfo.Index("index_UserEvent_createdAt", false, Arrays.asList("createdAt")));
                final TableInfo _infoUserEvent = new TableInfo("UserEvent", _columnsUserEvent, _foreignKeysUserEvent, _indicesUserEvent);
                // TableInfo.read queries SQLite for the live table's columns, foreign keys and
                // indices. A table that is missing entirely reads back with no columns and so
                // fails the comparison.
                final TableInfo _existingUserEvent = TableInfo.read(_db, "UserEvent");
                // The message includes both the expected and the found TableInfo text, so a
                // failure shows which column, flag or index differs.
                if (! _infoUserEvent.equals(_existingUserEvent)) {
                    throw new IllegalStateException("Migration didn't properly handle UserEvent(com.bravebex.evry.model.data.local.entity.UserEvent).\n"
                            + " Expected:\n" + _infoUserEvent + "\n"
                            + " Found:\n" + _existingUserEvent);
                }
                final HashMap<String, TableInfo.Column> _columnsBrowserTab = new HashMap<String, TableInfo.Column>(6);
                _columnsBrowserTab.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsBrowserTab.put("mode", new TableInfo.Column("mode", "INTEGER", true, 0));
                _columnsBrowserTab.put("url", new TableInfo.Column("url", "TEXT", true, 0));
                _columnsBrowserTab.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0));
                // title and imageFilePath are the only nullable BrowserTab columns, so notNull is
                // false here to match their SQL definitions.
                _columnsBrowserTab.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsBrowserTab.put("imageFilePath", new TableInfo.Column("imageFilePath", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBrowserTab = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBrowserTab = new HashSet<TableInfo.Index>(1);
                _indicesBrowserTab.add(new TableInfo.Index("index_BrowserTab_updatedAt", false, Arrays.asList("updatedAt")));
                final TableInfo _infoBrowserTab = new TableInfo("BrowserTab", _columnsBrowserTab, _foreignKeysBrowserTab, _indicesBrowserTab);
                final TableInfo _existingBrowserTab = TableInfo.read(_db, "BrowserTab");
                if (! _infoBrowserTab.equals(_existingBrowserTab)) {
                    throw new IllegalStateException("Migration didn't properly handle BrowserTab(com.bravebex.evry.model.data.local.entity.BrowserTab).\n"
                            + " Expected:\n" + _infoBrowserTab + "\n"
                            + " Found:\n" + _existingBrowserTab);
                }
                final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(3);
                _columnsUser.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsUser.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0));
                _columnsUser.put("achievements", new TableInfo.Column("achievements", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
                // User declares no index, so the expected index set is empty. An index added by a
                // migration would make this table fail the check.
                final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
                final TableInfo _existingUser = TableInfo.read(_db, "User");
                if (! _infoUser.equals(_existingUser)) {
                    throw new IllegalStateException("Migration didn't properly handle User(com.bravebex.evry.model.data.local.entity.User).\n"
                            + " Expected:\n" + _infoUser + "\n"
                            + " Found:\n" + _existingUser);
                }
                final HashMap<String, TableInfo.Column> _columnsResource = new HashMap<String, TableInfo.Column>(6);
                _columnsResource.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsResource.put("title", new TableInfo.Column("title", "TEXT", true, 0));
                _columnsResource.put("previewUrl", new TableInfo.Column("previewUrl", "TEXT", true, 0));
                _columnsResource.put("type", new TableInfo.Column("type", "TEXT", true, 0));
                _columnsResource.put("isNotSafe", new TableInfo.Column("isNotSafe", "INTEGER", true, 0));
                _columnsResource.put("createdTs", new TableInfo.Column("createdTs", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysResource = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesResource = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoResource = new TableInfo("Resource", _columnsResource, _foreignKeysResource, _indicesResource);
                final TableInfo _existingResource = TableInfo.read(_db, "Resource");
                if (! _infoResource.equals(_existingResource)) {
                    throw new IllegalStateException("Migration didn't properly handle Resource(com.bravebex.evry.model.data.local.entity.Resource).\n"
                            + " Expected:\n" + _infoResource + "\n"
                            + " Found:\n" + _existingResource);
                }
                final HashMap<String, TableInfo.Column> _columnsResourceStats = new HashMap<String, TableInfo.Column>(5);
                _columnsResourceStats.put("resourceId", new TableInfo.Column("resourceId", "TEXT", true, 1));
                _columnsResourceStats.put("reactionCount", new TableInfo.Column("reactionCount", "INTEGER", true, 0));
                _columnsResourceStats.put("viewCount", new TableInfo.Column("viewCount", "INTEGER", true, 0));
                _columnsResourceStats.put("commentCount", new TableInfo.Column("commentCount", "INTEGER", true, 0));
                _columnsResourceStats.put("reactions", new TableInfo.Column("reactions", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysResourceStats = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesResourceStats = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoResourceStats = new TableInfo("ResourceStats", _columnsResourceStats, _foreignKeysResourceStats, _indicesResourceStats);
                final TableInfo _existingResourceStats = TableInfo.read(_db, "ResourceStats");
                if (! _infoResourceStats.equals(_existingResourceStats)) {
                    throw new IllegalStateException("Migration didn't properly handle ResourceStats(com.bravebex.evry.model.data.local.entity.ResourceStats).\n"
                            + " Expected:\n" + _infoResourceStats + "\n"
                            + " Found:\n" + _existingResourceStats);
                }
                final HashMap<String, TableInfo.Column> _columnsResourceDetails = new HashMap<String, TableInfo.Column>(7);
                _columnsResourceDetails.put("resourceId", new TableInfo.Column("resourceId", "TEXT", true, 1));
                // Every ResourceDetails column after the key uses notNull false, mirroring the
                // CREATE statement where only resourceId is NOT NULL.
                _columnsResourceDetails.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                _columnsResourceDetails.put("author", new TableInfo.Column("author", "TEXT", false, 0));
                _columnsResourceDetails.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsResourceDetails.put("publicationDateTs", new TableInfo.Column("publicationDateTs", "INTEGER", false, 0));
                _columnsResourceDetails.put("videoMetatags", new TableInfo.Column("videoMetatags", "TEXT", false, 0));
                _columnsResourceDetails.put("durationMs", new TableInfo.Column("durationMs", "INTEGER", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysResourceDetails = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesResourceDetails = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoResourceDetails = new TableInfo("ResourceDetails", _columnsResourceDetails, _foreignKeysResourceDetails, _indicesResourceDetails);
                final TableInfo _existingResourceDetails = TableInfo.read(_db, "ResourceDetails");
                if (! _infoResourceDetails.equals(_existingResourceDetails)) {
                    throw new IllegalStateException("Migration didn't properly handle ResourceDetails(com.bravebex.evry.model.data.local.entity.ResourceDetails).\n"
                            + " Expected:\n" + _infoResourceDetails + "\n"
                            + " Found:\n" + _existingResourceDetails);
                }
                final HashMap<String, TableInfo.Column> _columnsResourceSocialInfo = new HashMap<String, TableInfo.Column>(3);
                _columnsResourceSocialInfo.put("resourceId", new TableInfo.Column("resourceId", "TEXT", true, 1));
                _columnsResourceSocialInfo.put("myReaction", new TableInfo.Column("myReaction", "TEXT", false, 0));
                _columnsResourceSocialInfo.put("myTags", new TableInfo.Column("myTags", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysResourceSocialInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesResourceSocialInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoResourceSocialInfo = new TableInfo("ResourceSocialInfo", _columnsResourceSocialInfo, _foreignKeysResourceSocialInfo, _indicesResourceSocialInfo);
                final TableInfo _existingResourceSocialInfo = TableInfo.read(_db, "ResourceSocialInfo");
                if (! _infoResourceSocialInfo.equals(_existingResourceSocialInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle ResourceSocialInfo(com.bravebex.evry.model.data.local.entity.ResourceSocialInfo).\n"
                            + " Expected:\n" + _infoResourceSocialInfo + "\n"
                            + " Found:\n" + _existingResourceSocialInfo);
                }
                final HashMap<String, TableInfo.Column> _columnsBrowserHistory = new HashMap<String, TableInfo.Column>(5);
                _columnsBrowserHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsBrowserHistory.put("url", new TableInfo.Column("url", "TEXT", true, 0));
                _columnsBrowserHistory.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0));
                _columnsBrowserHistory.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsBrowserHistory.put("icon", new TableInfo.Column("icon", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBrowserHistory = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBrowserHistory = new HashSet<TableInfo.Index>(1);
                _indicesBrowserHistory.add(new TableInfo.Index("index_BrowserHistory_updatedAt", false, Arrays.asList("updatedAt")));
                final TableInfo _infoBrowserHistory = new TableInfo("BrowserHistory", _columnsBrowserHistory, _foreignKeysBrowserHistory, _indicesBrowserHistory);
                final TableInfo _existingBrowserHistory = TableInfo.read(_db, "BrowserHistory");
                if (! _infoBrowserHistory.equals(_existingBrowserHistory)) {
                    throw new IllegalStateException("Migration didn't properly handle BrowserHistory(com.bravebex.evry.model.data.local.entity.BrowserHistory).\n"
                            + " Expected:\n" + _infoBrowserHistory + "\n"
                            + " Found:\n" + _existingBrowserHistory);
                }
                // Comment is checked last. An earlier mismatch has already thrown by this point,
                // so reaching it means the first eight tables matched.
                final HashMap<String, TableInfo.Column> _columnsComment = new HashMap<String, TableInfo.Column>(14);
                _columnsComment.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsComment.put("text", new TableInfo.Column("text", "TEXT", true, 0));
                _columnsComment.put("parentId", new TableInfo.Column("parentId", "TEXT", true, 0));
                _columnsComment.put("reactionType", new TableInfo.Column("reactionType", "TEXT", false, 0));
                _columnsComment.put("createdTs", new TableInfo.Column("createdTs", "INTEGER", true, 0));
                _columnsComment.put("replyCount", new TableInfo.Column("replyCount", "INTEGER", true, 0));
                _columnsComment.put("replyIds", new TableInfo.Column("replyIds", "TEXT", true, 0));
                _columnsComment.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
                _columnsComment.put("score", new TableInfo.Column("score", "INTEGER", true, 0));
                _columnsComment.put("myVote", new TableInfo.Column("myVote", "TEXT", false, 0));
                _columnsComment.put("localId", new TableInfo.Column("localId", "TEXT", false, 0));
                // The user_ prefixed author columns are validated as ordinary Comment columns,
                // each NOT NULL, exactly as the CREATE statement declares them.
                _columnsComment.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0));
                _columnsComment.put("user_displayName", new TableInfo.Column("user_displayName", "TEXT", true, 0));
                _columnsComment.put("user_achievements", new TableInfo.Column("user_achievements", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysComment = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesComment = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoComment = new TableInfo("Comment", _columnsComment, _foreignKeysComment, _indicesComment);
                final TableInfo _existingComment = TableInfo.read(_db, "Comment");
                if (! _infoComment.equals(_existingComment)) {
                    throw new IllegalStateException("Migration didn't properly handle Comment(com.bravebex.evry.model.data.local.entity.Comment).\n"
                            + " Expected:\n" + _infoComment + "\n"
                            + " Found:\n" + _existingComment);
                }
            }
        }, "6b7b371ba95b8c223b76cf60758d013b", "6bbc1baf14c4d8ecb399f7fc99db5e30");
        // The helper configuration combines the database file name from the builder with the
        // callback built above. Without the callback, none of the create, validate or open steps
        // would run.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
				.name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory comes from the configuration, so the SQLite implementation behind the helper
        // is chosen where the database is built, not here.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Lists the same nine tables that createAllTables creates. A write to any of them notifies
        // observers of that table name, while a table left off this list would change without
        // notifying anyone.
        return new InvalidationTracker(this, "UserEvent", "BrowserTab", "User", "Resource", "ResourceStats", "ResourceDetails", "ResourceSocialInfo", "BrowserHistory", "Comment");
    }

    /**
     * Deletes every row from every entity table in one transaction, then checkpoints and compacts
     * the file. The schema and room_master_table are left untouched.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless main-thread queries were allowed when the
        // database was built.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Using the database's own beginTransaction means that if any DELETE throws,
            // setTransactionSuccessful is skipped. All nine tables then roll back together instead
            // of being left partly cleared.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `UserEvent`");
            _db.execSQL("DELETE FROM `BrowserTab`");
            _db.execSQL("DELETE FROM `User`");
            _db.execSQL("DELETE FROM `Resource`");
            _db.execSQL("DELETE FROM `ResourceStats`");
            _db.execSQL("DELETE FROM `ResourceDetails`");
            _db.execSQL("DELETE FROM `ResourceSocialInfo`");
            _db.execSQL("DELETE FROM `BrowserHistory`");
            _db.execSQL("DELETE FROM `Comment`");
            super.setTransactionSuccessful();
        } finally {
            // Runs after success and after an exception alike: it commits in the first case and
            // rolls back in the second. The cleanup that follows runs in both cases.
            super.endTransaction();
            // A FULL WAL checkpoint copies the write-ahead log back into the main database file,
            // so the deleted rows do not linger in the log. The returned cursor is closed at once
            // because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction. If clearAllTables was called within an
            // outer transaction, that transaction is still open here and compaction is skipped.
            // Otherwise VACUUM rebuilds the file and releases the freed pages.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Double-checked lazy creation: the unlocked read returns at once when the DAO already exists,
     * and the lock on this database serialises the first creation. For example, if two threads
     * both see null, the first builds UserEventDao_Impl inside the lock, and the second then finds
     * it set and returns the same instance.
     */
    @Override
    public UserEventDao userEventDao() {
        if (_userEventDao != null) {
            return _userEventDao;
        } else {
            synchronized(this) {
                // Re-checked under the lock because another thread may have created the DAO
                // between the first read and getting the lock. Without this check the DAO could be
                // built twice.
                if(_userEventDao == null) {
                    _userEventDao = new UserEventDao_Impl(this);
                }
                return _userEventDao;
            }
        }
    }

    /**
     * Works like userEventDao. Every accessor locks on this same object, so building one DAO
     * briefly blocks the first creation of any other, but returning a DAO that already exists
     * never takes the lock.
     */
    @Override
    public BrowserTabDao browserTabDao() {
        if (_browserTabDao != null) {
            return _browserTabDao;
        } else {
            synchronized(this) {
                if(_browserTabDao == null) {
                    _browserTabDao = new BrowserTabDao_Impl(this);
                }
                return _browserTabDao;
            }
        }
    }

    /**
     * ResourceDao_Impl receives this database, and the instance cached in _resourceDao is returned
     * to every later caller.
     */
    @Override
    public ResourceDao resourceDao() {
        if (_resourceDao != null) {
            return _resourceDao;
        } else {
            synchronized(this) {
                if(_resourceDao == null) {
                    _resourceDao = new ResourceDao_Impl(this);
                }
                return _resourceDao;
            }
        }
    }

    /**
     * Same lazy, locked creation as the other accessors; the result is cached in
     * _resourceStatsDao.
     */
    @Override
    public ResourceStatsDao resourceStatsDao() {
        if (_resourceStatsDao != null) {
            return _resourceStatsDao;
        } else {
            synchronized(this) {
                if(_resourceStatsDao == null) {
                    _resourceStatsDao = new ResourceStatsDao_Impl(this);
                }
                return _resourceStatsDao;
            }
        }
    }

    /**
     * ResourceSocialInfoDao_Impl is built once under the shared lock and then returned without
     * locking.
     */
    @Override
    public ResourceSocialInfoDao resourceSocialInfoDao() {
        if (_resourceSocialInfoDao != null) {
            return _resourceSocialInfoDao;
        } else {
            synchronized(this) {
                if(_resourceSocialInfoDao == null) {
                    _resourceSocialInfoDao = new ResourceSocialInfoDao_Impl(this);
                }
                return _resourceSocialInfoDao;
            }
        }
    }

    /**
     * Same pattern; ResourceDetailsDao_Impl is built on first use and cached in
     * _resourceDetailsDao for later calls.
     */
    @Override
    public ResourceDetailsDao resourceDetailsDao() {
        if (_resourceDetailsDao != null) {
            return _resourceDetailsDao;
        } else {
            synchronized(this) {
                if(_resourceDetailsDao == null) {
                    _resourceDetailsDao = new ResourceDetailsDao_Impl(this);
                }
                return _resourceDetailsDao;
            }
        }
    }

    /**
     * BrowserHistoryDao_Impl is built once and shared by all callers, all of whom receive this
     * same database instance through it.
     */
    @Override
    public BrowserHistoryDao browserHistoryDao() {
        if (_browserHistoryDao != null) {
            return _browserHistoryDao;
        } else {
            synchronized(this) {
                if(_browserHistoryDao == null) {
                    _browserHistoryDao = new BrowserHistoryDao_Impl(this);
                }
                return _browserHistoryDao;
            }
        }
    }

    /**
     * The last accessor follows the same double-checked pattern, caching UserDao_Impl in _userDao
     * after the first call.
     */
    @Override
    public UserDao userDao() {
        if (_userDao != null) {
            return _userDao;
        } else {
            synchronized(this) {
                if(_userDao == null) {
                    _userDao = new UserDao_Impl(this);
                }
                return _userDao;
            }
        }
    }
}
