package com.dalranix.blocklist.main

import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalranix.blocklist.R
import com.dalranix.blocklist.common.data.Category
import com.dalranix.blocklist.common.data.Todo
import com.dalranix.blocklist.common.db.DbCore
import com.dalranix.blocklist.common.db.repository.impl.CategoryRepositoryImpl
import com.dalranix.blocklist.common.db.repository.impl.TodoRepositoryImpl
import com.dalranix.blocklist.common.ui.drag.DragAdapter
import com.dalranix.blocklist.common.ui.drag.GuardedDragCallback
import com.dalranix.blocklist.common.util.SharedPrefs
import com.dalranix.blocklist.module.category.TodoListActivity
import com.dalranix.blocklist.module.editcategory.EditCategoryActivity
import com.dalranix.blocklist.module.edittodo.EditTodoActivity
import com.dalranix.blocklist.module.history.HistoryActivity
import com.dalranix.blocklist.module.main.MainActivity
import com.dalranix.blocklist.module.main.category.CategoryFragment
import com.dalranix.blocklist.module.main.category.FlipCategoryListAdapter
import com.dalranix.blocklist.module.main.category.FlipCategoryListAdapter.FlipData
import com.dalranix.blocklist.module.main.todo.TodoContract
import com.dalranix.blocklist.module.main.todo.TodoFragment
import com.dalranix.blocklist.module.main.todo.TodoPresenter
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import se.emilsjolander.flipview.FlipView
import java.time.Duration

/** MainActivity with its category pages and todo list page, from App's first launch. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * A getter, so the application is looked up at each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val screens = mutableListOf<ActivityController<MainActivity>>()

    // EventBus outlives a test: destroying the screens unregisters their presenters
    @After
    fun closeScreens() = screens.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }

    /**
     * Recorded before setup so closeScreens can reach it; idle() then runs posted work that is
     * already due.
     */
    private fun launch(): MainActivity =
            Robolectric.buildActivity(MainActivity::class.java).also { screens += it }.setup().get().also { idle() }

    /**
     * With the default of 0, only work already due runs; a larger value moves fake time forward.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Takes the next started intent off the queue, or null if there is none.
     */
    private fun started(main: MainActivity) = shadowOf(main).nextStartedActivity

    /**
     * The texts of every TextView in the tree, depth first.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** A finger moving from ([x], [y]) by ([dx], [dy]) in ten steps. */
    private fun touch(view: View, x: Float, y: Float, dx: Float, dy: Float) {
        // All events share the down time t. Moves are stamped 20 ms ahead and separated by 20 fake
        // ms.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) {
            // Step i covers i/10 of the way: with dy = 0.6 × height, each step adds 0.06 of the
            // height.
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis() + 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0))
            idle(20)
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0))
        // A fake second lets flips and swipe animations settle.
        idle(1000)
    }

    @Test
    fun switchIsKeptForTheNextLaunchAndDrawerOpensHistory() {
        val main = launch()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is CategoryFragment)
        // Glide decodes bg_history_2 on its own threads; closing the resource's descriptor needs
        // the test JVM to run with --add-opens java.base/java.io=ALL-UNNAMED
        val background = main.findViewById<ImageView>(R.id.bgIV)
        // Waits up to 100 rounds of 50 ms for Glide to set the image.
        for (i in 1..100) if (background.drawable == null) { Thread.sleep(50); idle() }
        assertNotNull(background.drawable)
        main.findViewById<View>(R.id.switchFragment).performClick()
        idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is TodoFragment)
        // The first screen is destroyed before the next launch.
        screens[0].pause().stop().destroy()

        val next = launch()
        assertTrue(next.supportFragmentManager.findFragmentById(R.id.container) is TodoFragment)
        next.getDrawer()!!.openDrawer()
        // Gives the drawer time to open and lay out its rows.
        idle(500)
        val items = next.getDrawer()!!.recyclerView
        (0 until items.childCount).map { items.getChildAt(it) }
                .first { texts(it).contains(app.getString(R.string.history)) }.performClick()
        // The drawer starts History shortly after the tap.
        idle(300)
        assertEquals(HistoryActivity::class.java.name, started(next).component!!.className)
    }

    @Test
    fun categoryPagesShowSeedOpenScreensAndReload() {
        val main = launch()
        val flip = main.findViewById<FlipView>(R.id.flipView)
        val adapter = flip.adapter as FlipCategoryListAdapter
        // On first launch the first page is the splash, which shows the app name.
        assertNotNull(flip.getChildAt(0).findViewById<View>(R.id.appNameTV))
        touch(flip, flip.width / 2f, flip.height * 0.2f, 0f, flip.height * 0.6f) // no page above: it springs back
        assertNotNull(flip.getChildAt(0).findViewById<View>(R.id.appNameTV))
        // Dragging up flips past the splash, which is then dropped: a normal page and the settings
        // page remain.
        touch(flip, flip.width / 2f, flip.height * 0.8f, 0f, -flip.height * 0.6f)
        assertEquals(listOf(FlipData.normalType, FlipData.settingsType), adapter.items.map { it.type })

        fun cells() = listOf(R.id.topLeft, R.id.topRight, R.id.bottomLeft, R.id.bottomRight)
                .map { flip.getChildAt(0).findViewById<ViewGroup>(it) }
        fun name(cell: View) = cell.findViewById<TextView>(R.id.categoryNameTV).text.toString()
        fun content(cell: View) = cell.findViewById<TextView>(R.id.categoryTodoContentTV).text.toString()
        // The first three cells hold the three seeded categories; the order is not checked.
        assertEquals(listOf(R.string.like_movie, R.string.life, R.string.work).map { app.getString(it) }.toSet(),
                cells().take(3).map { name(it) }.toSet())
        val work = cells().first { name(it) == app.getString(R.string.work) }
        // The work cell previews each of the four tips, compared after trimming.
        listOf(R.string.slide_tips, R.string.add_tips, R.string.drag_tips, R.string.edit_tips)
                .forEach { assertTrue(content(work).contains(app.getString(it).trim())) }

        val add = cells()[3]
        // The fourth cell is the add cell.
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.addIV).visibility)
        add.performClick()
        started(main).let {
            assertEquals(EditCategoryActivity::class.java.name, it.component!!.className)
            assertTrue(it.getBooleanExtra("navigatoToNew", false))
        }
        work.performClick()
        started(main).let {
            assertEquals(TodoListActivity::class.java.name, it.component!!.className)
            // The work cell passes its Category as the category extra.
            assertEquals(app.getString(R.string.work), (it.getSerializableExtra("category") as Category).name)
        }
        // The page's floating button opens EditTodoActivity.
        flip.getChildAt(0).findViewById<View>(R.id.fab).performClick()
        assertEquals(EditTodoActivity::class.java.name, started(main).component!!.className)

        // save returns the new category's id.
        val id = CategoryRepositoryImpl().save(Category(null, null, null, "Errands"))
        idle()
        // After idle, the new category fills the first cell, ahead of the seeded ones.
        assertEquals("Errands", name(cells()[0]))
        TodoRepositoryImpl().save(Todo(null, null, null, id, 0, "Buy milk"))
        idle()
        assertEquals("Buy milk", content(cells()[0]))
        assertEquals(FlipData.normalType, (flip.adapter as FlipCategoryListAdapter).items[0].type)

        // the first page's view recycled for the last, where only the add cell is left: its empty slots open nothing
        (flip.adapter as FlipCategoryListAdapter).getView(1, flip.getChildAt(0), flip).findViewById<View>(R.id.bottomRight).performClick()
        // No screen was started.
        assertNull(started(main))
    }

    @Test
    fun todoListTogglesDeletesAndKeepsADraggedOrder() {
        val repository = TodoRepositoryImpl()
        val now = System.currentTimeMillis()
        // Both go into category 1 with modified times one and two seconds ahead, so Beta is newer
        // and is listed first.
        DbCore.daoSession.todoDao.insert(Todo(101L, now, now + 1000, 1L, 0, "Alpha"))
        DbCore.daoSession.todoDao.insert(Todo(102L, now, now + 2000, 1L, 0, "Beta"))
        SharedPrefs.putInt("home_switch_fragment", 1)
        val main = launch()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        fun text(i: Int) = row(i).findViewById<TextView>(R.id.contentTV)
        assertEquals(listOf("Beta", "Alpha"), (0..1).map { text(it).text.toString() })

        row(0).findViewById<View>(R.id.doneIV).performClick()
        idle()
        // Done moves Beta to the end: index 5 of six rows (four tips, Alpha, Beta), shown struck
        // through.
        assertEquals("Beta", text(5).text.toString())
        assertTrue(text(5).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        // The repository lists in the same order, with status 1 for done.
        assertEquals(1, repository.getAll()[5].status)

        // only a done row swipes open
        fun swipe(row: View) = touch(list, row.width * 0.9f, row.top + row.height / 2f, -row.width.toFloat(), 0f)
        // Swipes from 90% of the width leftwards by a full width; a not-done row stays closed.
        swipe(row(0))
        assertNotEquals(View.VISIBLE, row(0).findViewById<View>(R.id.bottom_wrapper).visibility)
        val done = row(5)
        swipe(done)
        assertEquals(View.VISIBLE, done.findViewById<View>(R.id.bottom_wrapper).visibility)
        done.findViewById<View>(R.id.deleteIV).performClick()
        idle()
        // Five rows are left, and Beta is gone from the store.
        assertEquals(5, list.adapter!!.itemCount)
        assertFalse(repository.getAll().any { it.content == "Beta" })

        // the drag as ItemTouchHelper reports it (real touch drag loops ItemTouchHelper's scroll
        // runnable under Robolectric's paused looper): selected, moved up step by step, released
        val tip = text(4).text.toString()
        val dragged = list.findViewHolderForAdapterPosition(4)!!
        // The ItemTouchHelper is the list's first item decoration; its private mCallback is the
        // drag callback.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback")
                .apply { isAccessible = true }.get(list.getItemDecorationAt(0)) as ItemTouchHelper.Callback
        callback.onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG)
        for (i in 4 downTo 1) {
            // Each step swaps with the row above and must be accepted.
            assertTrue(callback.onMove(list, dragged, list.findViewHolderForAdapterPosition(i - 1)!!))
            idle()
        }
        // clearView ends the drag, after which the new order is stored.
        callback.clearView(list, dragged)
        idle()
        assertEquals(tip, text(0).text.toString())
        // The tip now leads both the list and the store.
        assertEquals(tip, repository.getAll()[0].content)

        main.findViewById<View>(R.id.fab).performClick()
        assertEquals(EditTodoActivity::class.java.name, started(main).component!!.className)
        text(1).performClick()
        started(main).let {
            assertEquals(EditTodoActivity::class.java.name, it.component!!.className)
            assertEquals(text(1).text.toString(), (it.getSerializableExtra("todo") as Todo).content)
        }
    }

    @Test
    fun moveTodoPlacesAtTopLastNotDoneOrBetween() {
        val repository = TodoRepositoryImpl()
        // Empties the store so only the five rows below exist.
        repository.getAll().forEach { repository.deleteById(it.id) }
        // t1 to t4 at 1000, 2000, 3000 and 7000, not done, and "done" at 9000 with status 1; they
        // load as t4, t3, t2, t1, done.
        listOf(1000L, 2000L, 3000L, 7000L, 9000L).forEachIndexed { i, time ->
            DbCore.daoSession.todoDao.insert(Todo(101L + i, 0, time, 1L, if (i == 4) 1 else 0, if (i == 4) "done" else "t${i + 1}"))
        }
        var shown: MutableList<Todo>? = null
        val presenter = TodoPresenter()
        presenter.attachView(object : TodoContract.View {
            // Kept as a mutable list so drag can reorder it the way the adapter does.
            override fun showTodos(todos: List<Todo>?) { shown = todos as MutableList<Todo> }
        })
        presenter.loadTodos()
        // as TodoFragment's adapter does: the shown list is reordered, then the drop is reported
        fun drag(from: Int, to: Int): List<String> {
            val todo = shown!!.removeAt(from)
            shown!!.add(to, todo)
            presenter.moveTodo(todo, to)
            return repository.getAll().map { it.content }
        }
        // Each result is the store's order after the drop; here t2 goes from index 2 to the top.
        assertEquals(listOf("t2", "t4", "t3", "t1", "done"), drag(2, 0))
        // t2 goes to index 3, the last not-done place, just above done.
        assertEquals(listOf("t4", "t3", "t1", "t2", "done"), drag(0, 3))
        assertEquals(listOf("t4", "t2", "t3", "t1", "done"), drag(3, 1))
        presenter.toggleStatus(shown!![4]) // all not done: "done" comes first, and the last row may be dropped on
        // After the toggle the list reloads as done, t4, t2, t3, t1, and moving done to index 4
        // puts it last.
        assertEquals(listOf("t4", "t2", "t3", "t1", "done"), drag(0, 4))
        shown!!.drop(1).forEach { repository.deleteById(it.id) }
        assertEquals(listOf("t4"), drag(0, 0)) // a lone todo dropped at the top stays as it is
        presenter.detachView()
    }

    @Test
    fun setItemsMakesPagesOfFourWithSettingsLastAndSplashFirstWhenAsked() {
        val adapter = FlipCategoryListAdapter(app)
        // Ten categories with ids 1 to 10.
        val ten = (1..10).map { Category(it.toLong(), null, null, "c$it") }
        adapter.setItems(ten, true)
        // Pages of four hold 4, 4 and 2 categories, with the splash first and settings last.
        assertEquals(listOf(FlipData.splashType, FlipData.normalType, FlipData.normalType, FlipData.normalType,
                FlipData.settingsType), adapter.items.map { it.type })
        // Only normal pages carry a list.
        assertEquals(listOf(ten.subList(0, 4), ten.subList(4, 8), ten.subList(8, 10)), adapter.items.mapNotNull { it.list })
        // Without the flag there is no splash page.
        adapter.setItems(ten)
        assertEquals(listOf(FlipData.normalType, FlipData.normalType, FlipData.normalType, FlipData.settingsType),
                adapter.items.map { it.type })
    }

    @Test
    fun guardedDragRefusesAPinnedRow() {
        SharedPrefs.putInt("home_switch_fragment", 1)
        val list = launch().findViewById<RecyclerView>(R.id.recyclerView)
        val moves = mutableListOf<Pair<Int, Int>>()
        val callback = GuardedDragCallback(object : DragAdapter {
            override fun onItemMove(from: Int, to: Int) { moves += from to to }
            override fun onDragStart(viewHolder: RecyclerView.ViewHolder) {}
            override fun onDragEnd(viewHolder: RecyclerView.ViewHolder) {}
            // Only position 1 is pinned.
            override fun isPinned(position: Int) = position == 1
        })
        val holder = { i: Int -> list.findViewHolderForAdapterPosition(i)!! }
        // A move is refused when its target is pinned.
        assertFalse(callback.onMove(list, holder(0), holder(1)))
        // A move is also refused when the dragged row is pinned.
        assertFalse(callback.onMove(list, holder(1), holder(2)))
        assertTrue(callback.onMove(list, holder(2), holder(3)))
        // Only the accepted move reaches onItemMove.
        assertEquals(listOf(2 to 3), moves)
    }
}
