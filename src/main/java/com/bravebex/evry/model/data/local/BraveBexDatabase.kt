/*
 * Defines the app's single Room database over nine entity tables, gives out DAOs for eight of
 * them, and builds one shared instance lazily. Callers reach the DAOs through
 * getInstance(context), which opens the file BraveBex.db on the first call and returns the same
 * object after that. The schema is at version 2. Opening a version 1 file runs MIGRATION_1_2,
 * which rebuilds Resource and adds its detail, social and stats tables.
 */
package com.bravebex.evry.model.data.local

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import android.arch.persistence.room.migration.Migration
import android.content.Context

import com.bravebex.evry.model.data.local.dao.BrowserHistoryDao
import com.bravebex.evry.model.data.local.dao.BrowserTabDao
import com.bravebex.evry.model.data.local.dao.ResourceDao
import com.bravebex.evry.model.data.local.dao.ResourceDetailsDao
import com.bravebex.evry.model.data.local.dao.ResourceSocialInfoDao
import com.bravebex.evry.model.data.local.dao.ResourceStatsDao
import com.bravebex.evry.model.data.local.dao.UserDao
import com.bravebex.evry.model.data.local.dao.UserEventDao
import com.bravebex.evry.model.data.local.entity.BrowserHistory
import com.bravebex.evry.model.data.local.entity.BrowserTab
import com.bravebex.evry.model.data.local.entity.Comment
import com.bravebex.evry.model.data.local.entity.Resource
import com.bravebex.evry.model.data.local.entity.ResourceDetails
import com.bravebex.evry.model.data.local.entity.ResourceSocialInfo
import com.bravebex.evry.model.data.local.entity.ResourceStats
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.evry.model.data.local.entity.UserEvent

/**
 * The version must equal the highest migration target. Raising it without a matching Migration
 * makes Room fail when it opens an older file.
 */
@Database(
    entities = [
        UserEvent::class,
        BrowserTab::class,
        User::class,
        Resource::class,
        ResourceStats::class,
        ResourceDetails::class,
        ResourceSocialInfo::class,
        BrowserHistory::class,
        Comment::class
    ],
    version = 2
)
/**
 * RoomTypeConverters supplies the conversions for entity field types that SQLite cannot store
 * directly.
 */
@TypeConverters(RoomTypeConverters::class)
abstract class BraveBexDatabase : RoomDatabase() {

    abstract fun userEventDao(): UserEventDao

    abstract fun browserTabDao(): BrowserTabDao

    abstract fun userDao(): UserDao

    abstract fun resourceDao(): ResourceDao

    abstract fun resourceStatsDao(): ResourceStatsDao

    abstract fun resourceDetailsDao(): ResourceDetailsDao

    abstract fun resourceSocialInfoDao(): ResourceSocialInfoDao

    abstract fun browserHistoryDao(): BrowserHistoryDao

    companion object {

        @Volatile
        private var instance: BraveBexDatabase? = null
        fun getInstance(context: Context): BraveBexDatabase? {
            // The outer check skips the lock once the database exists. The inner check stops two
            // threads that both passed the outer check from building two databases.
            if (instance == null) {
                synchronized(BraveBexDatabase::class.java) {
                    if (instance == null) {
                        // applicationContext is used so the long-lived singleton does not hold on
                        // to an Activity or another short-lived context.
                        instance = Room
                            .databaseBuilder(
                                context.applicationContext,
                                BraveBexDatabase::class.java, "BraveBex.db"
                            )
                            .addMigrations(MIGRATION_1_2)
                            .build()
                    }
                }
            }
            return instance
        }

        /**
         * Rebuilds Resource and creates three companion tables keyed by resourceId. Table names,
         * columns and nullability must match the entity classes, because Room checks the schema
         * after migrating and fails on any mismatch.
         */
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Dropping the table discards its version 1 rows, and a new layout replaces the
                // old one instead of altering columns in place.
                database.execSQL("DROP TABLE Resource")

                database.execSQL(
                    "CREATE TABLE Resource (" +
                            "id TEXT PRIMARY KEY NOT NULL," +
                            "title TEXT NOT NULL," +
                            "previewUrl TEXT NOT NULL," +
                            "type TEXT NOT NULL," +
                            "isNotSafe INTEGER NOT NULL," +
                            "createdTs INTEGER NOT NULL" +
                            ")"
                )
                // Columns without NOT NULL accept null, so these detail fields map to nullable
                // properties.
                database.execSQL(
                    ("CREATE TABLE ResourceDetails (" +
                            "resourceId TEXT PRIMARY KEY NOT NULL," +
                            "url TEXT," +
                            "author TEXT," +
                            "description TEXT," +
                            "publicationDateTs INTEGER," +
                            "videoMetatags TEXT," +
                            "durationMs INTEGER" +
                            ")")
                )
                database.execSQL(
                    "CREATE TABLE ResourceSocialInfo (" +
                            "resourceId TEXT PRIMARY KEY NOT NULL," +
                            "myReaction TEXT," +
                            "myTags TEXT NOT NULL" +
                            ")"
                )
                // Every column here is NOT NULL, so each stats row must carry all four values.
                database.execSQL(
                    "CREATE TABLE ResourceStats (" +
                            "resourceId TEXT PRIMARY KEY NOT NULL," +
                            "reactionCount INTEGER NOT NULL," +
                            "viewCount INTEGER NOT NULL," +
                            "commentCount INTEGER NOT NULL," +
                            "reactions TEXT NOT NULL" +
                            ")"
                )
            }
        }
    }
}
