/*
 * Exercises the Room DAOs of BraveBexDatabase against a fresh in-memory database for each test.
 * The tests cover resource round trips, insert versus create for resource details, user lookup by
 * LIKE pattern and deletion, and counting and trimming of user events. open runs before each test
 * and close after it, so no rows carry over from one test to the next.
 */
package com.bravebex.evry.model.data.local

import android.app.Application
import android.arch.persistence.room.Room
import android.database.sqlite.SQLiteConstraintException
import com.bravebex.evry.model.data.local.entity.Resource
import com.bravebex.evry.model.data.local.entity.ResourceDetails
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.evry.model.data.local.entity.UserEvent
import com.bravebex.evry.model.data.remote.data.v4.BaseUserEventDetailsData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BraveBexDatabaseDaoTest {

    private lateinit var db: BraveBexDatabase

    @Before
    fun open() {
        // allowMainThreadQueries lets the DAO calls and blocking reads below run directly on the
        // test thread.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), BraveBexDatabase::class.java)
            .allowMainThreadQueries()
            .build()
    }

    @After
    fun close() = db.close()

    @Test
    fun resourceDaoReadsBackInsertedRow() {
        val resource = Resource("r1", "Title", "http://preview", "video", true, 42L)
        db.resourceDao().insert(resource)
        // The same row must come back both from the one-shot read and as the first emission of the
        // observed query.
        assertEquals(resource, db.resourceDao().getById("r1").blockingGet())
        assertEquals(resource, db.resourceDao().observeById("r1").blockingFirst())
    }

    /**
     * The expected exception must come from the final create call; the raw query before it only
     * checks how insert stored the row.
     */
    @Test(expected = SQLiteConstraintException::class)
    fun resourceDetailsDaoCreateRefusesAnExistingKey() {
        val details = ResourceDetails("r1", null, "author", null, 7L, arrayListOf("a", "b"), null)
        db.resourceDetailsDao().insert(details)
        // Reads the columns directly to see their stored form. The metatag list is kept as a
        // string that RoomTypeConverters turns back into the list, and durationMs is stored as
        // NULL.
        db.query("SELECT author, videoMetatags, durationMs FROM ResourceDetails WHERE resourceId = ?", arrayOf("r1")).use {
            it.moveToFirst()
            assertEquals("author", it.getString(0))
            assertEquals(arrayListOf("a", "b"), RoomTypeConverters().stringToArrayList(it.getString(1)))
            assertEquals(true, it.isNull(2))
        }
        // create with a resourceId already stored throws SQLiteConstraintException, where the
        // earlier insert of the same key did not.
        db.resourceDetailsDao().create(details)
    }

    @Test
    fun userDaoFindsByLikePatternAndDeletesById() {
        db.userDao().insertAll(listOf(User("u1", "Anna", arrayListOf("first")), User("u2", "Bob", arrayListOf())))
        // The pattern "%nn%" matches "Anna" but not "Bob", and the matched user comes back with
        // its list field intact.
        assertEquals(listOf(User("u1", "Anna", arrayListOf("first"))), db.userDao().getByQuery("%nn%").blockingGet())
        db.userDao().delete("u1")
        // With u1 deleted, only u2 is left, and getFriendsCount reports 1.
        assertEquals(1, db.userDao().getFriendsCount().blockingGet())
        assertEquals("Bob", db.userDao().getUserById("u2").blockingGet().displayName)
    }

    @Test
    fun userEventDaoCountsUnreadAndKeepsNewest() {
        val creator = User("u1", "Anna", arrayListOf())
        // Three events, e1 to e3, with 1, 2 and 3 as their third argument, which is the createdAt
        // used for sorting below.
        listOf(1L, 2L, 3L).forEach {
            db.userEventDao().insert(UserEvent("e$it", "follower", it, creator, BaseUserEventDetailsData("empty")))
        }
        db.userEventDao().markUserEventRead("e3")
        // Marking e3 read leaves e1 and e2 unread, so the observed count is 2.
        assertEquals(2, db.userEventDao().observeUserEventsCount().blockingFirst())

        // Keeping 2 removes only e1, so the events kept are the two with the latest createdAt.
        db.userEventDao().deleteAllUserEventsExceptFirst(2)
        // The DAO's order is not part of the check, so the events are sorted by createdAt before
        // they are compared.
        val events = db.userEventDao().getAllEvents().blockingGet().sortedBy { it.createdAt }
        assertEquals(listOf("e2", "e3"), events.map { it.id })
        // The creator and the details data stored with e3 come back equal, and its read flag
        // survives the trimming.
        assertEquals(creator, events[1].creator)
        assertEquals("empty", events[1].data.type)
        assertEquals(true, events[1].wasRead)
    }
}
