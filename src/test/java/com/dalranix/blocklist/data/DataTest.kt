package com.dalranix.blocklist.data

import android.os.SystemClock
import com.dalranix.blocklist.R
import com.dalranix.blocklist.common.App
import com.dalranix.blocklist.common.data.ImageCache
import com.dalranix.blocklist.common.data.Todo
import com.dalranix.blocklist.common.db.repository.impl.CategoryRepositoryImpl
import com.dalranix.blocklist.common.db.repository.impl.ImageCacheRepositoryImpl
import com.dalranix.blocklist.common.db.repository.impl.TodoRepositoryImpl
import com.umeng.analytics.AnalyticsConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The first launch and the repositories' query rules, on the database App.onCreate opened. */
@RunWith(RobolectricTestRunner::class)
class DataTest {
    private val app = RuntimeEnvironment.getApplication() as App

    private fun names() = CategoryRepositoryImpl().getAll().map { it.name }

    @Test
    fun firstLaunchSeedsOnceAndStartsAnalytics() {
        // The analytics library must report the debug channel for this app.
        assertEquals("debug", AnalyticsConfig.getChannel(app))
        val work = CategoryRepositoryImpl().getAll().single { it.name == app.getString(R.string.work) }
        assertEquals(setOf(app.getString(R.string.like_movie), app.getString(R.string.life), work.name), names().toSet())
        val tips = listOf(R.string.slide_tips, R.string.add_tips, R.string.drag_tips, R.string.edit_tips).map { app.getString(it) }
        assertEquals(tips.toSet(), TodoRepositoryImpl().getByCategory(work.id).map { it.content }.toSet())

        app.onCreate() // second launch on the same data
        assertEquals(3, names().size)
        assertEquals(4, TodoRepositoryImpl().getAll().size)
    }

    @Test
    fun categoryAndTodoQueries() {
        val categories = CategoryRepositoryImpl()
        val life = categories.getAll().single { it.name == app.getString(R.string.life) }
        // The pause makes refresh stamp a later time than the seeding did. The assertion expects
        // getAll to list the most recently refreshed category first.
        SystemClock.sleep(1000)
        categories.refresh(life.id)
        assertEquals(life.name, names().first())

        val todos = TodoRepositoryImpl()
        // content = "<status><modifiedTime>", saved in life's category
        listOf(1 to 40L, 0 to 10L, 1 to 30L, 0 to 5L, 1 to 99L).forEach { (status, time) ->
            Todo(null, null, null, life.id, status, "$status$time").let {
                // save runs first and update then writes the chosen time, so the queries see
                // exactly 40, 10, 30, 5 and 99, whatever save stamped.
                todos.save(it)
                it.modifiedTime = time
                todos.update(it)
            }
        }
        // Only status 0 counts as active, and the expected order is newest first: time 10 comes
        // before time 5.
        assertEquals(listOf("010", "05"), todos.getActiveByCategory(life.id).map { it.content })
        assertEquals(listOf("130", "140", "05", "010"), todos.getInRange(5, 40).map { it.content })
        assertEquals(listOf("130", "140"), todos.getDoneInRange(5, 40).map { it.content })
        // Of the done times 40, 30 and 99, the smallest is 30.
        assertEquals(30L, todos.getEarliestDoneTime())
    }

    @Test
    fun imageCacheKeepsFirstTimeAndReturnsLatest() {
        val images = ImageCacheRepositoryImpl()
        fun image(url: String) = ImageCache().apply { this.url = url }
        images.save(image("http://127.0.0.1/a"))
        val first = images.getAll().single().createdTime
        SystemClock.sleep(1000)
        // Saving a url that is already stored returns null, adds no row and keeps the first
        // createdTime, so the cache records when an image was first seen.
        assertNull(images.save(image("http://127.0.0.1/a")))
        assertEquals(1L, images.count())
        assertEquals(first, images.getAll().single().createdTime)
        SystemClock.sleep(1000)
        images.save(image("http://127.0.0.1/b"))
        // getLatest returns the entry with the newest createdTime, which the one-second pause
        // makes the second url.
        assertEquals("http://127.0.0.1/b", images.getLatest()!!.url)
    }
}
