/*
 * Checks that BrowserHistoryRepository pages stored browser history newest first. setUp makes the
 * architecture components' executor run all work inline and opens an in-memory database; tearDown
 * closes it and restores the default executor. The test stores 70 rows, observes the repository's
 * paged list, and checks both its first load and how it grows after loadAround.
 */
package com.bravebex.evry.model.data.repositories

import android.app.Application
import android.arch.core.executor.ArchTaskExecutor
import android.arch.core.executor.TaskExecutor
import android.arch.lifecycle.Observer
import android.arch.paging.PagedList
import android.arch.persistence.room.Room
import com.bravebex.evry.model.data.local.BraveBexDatabase
import com.bravebex.evry.model.data.local.entity.BrowserHistory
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
class BrowserHistoryRepositoryTest {

    private lateinit var database: BraveBexDatabase

    @Before
    fun setUp() {
        // Room's and the paged list's background work runs inline, so each step is done when it returns.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
            override fun postToMainThread(runnable: Runnable) = runnable.run()
            // Reporting the test thread as the main thread lets LiveData's main-thread checks pass
            // when observeForever is called here.
            override fun isMainThread() = true
        })
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), BraveBexDatabase::class.java)
                .allowMainThreadQueries().build()
    }

    @After
    fun tearDown() {
        database.close()
        // Passing null makes ArchTaskExecutor go back to its default executor, so later tests do
        // not inherit the inline one.
        ArchTaskExecutor.getInstance().setDelegate(null)
    }

    @Test
    fun historyIsPagedNewestFirstAndLoadsMoreNearTheEnd() {
        val dao = database.browserHistoryDao()
        (1..70).forEach { dao.insert(BrowserHistory("https://site$it.example", updatedAt = it.toLong())) }
        val repository = BrowserHistoryRepository(database, RuntimeEnvironment.getApplication())
        var list: PagedList<BrowserHistory>? = null
        // observeForever needs no lifecycle owner, and with inline execution the list is already
        // set when the next line runs.
        repository.browserHistories.observeForever(Observer { list = it })

        // The first load holds 60 of the 70 rows, newest first, so site70 is at index 0.
        assertEquals(60, list!!.size)
        assertEquals("https://site70.example", list!![0].url)
        // Reading near the end of the 60 loaded rows brings in the last 10, leaving site1 at index
        // 69.
        list!!.loadAround(55)
        assertEquals(70, list!!.size)
        assertEquals("https://site1.example", list!![69].url)
    }
}
