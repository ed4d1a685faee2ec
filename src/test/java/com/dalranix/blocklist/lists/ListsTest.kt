package com.dalranix.blocklist.lists

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.dalranix.blocklist.R
import com.dalranix.blocklist.common.data.Category
import com.dalranix.blocklist.common.data.Todo
import com.dalranix.blocklist.common.db.DbCore
import com.dalranix.blocklist.common.db.repository.impl.CategoryRepositoryImpl
import com.dalranix.blocklist.common.db.repository.impl.TodoRepositoryImpl
import com.dalranix.blocklist.common.event.CategoryEvent
import com.dalranix.blocklist.common.util.SharedPrefs
import com.dalranix.blocklist.module.category.TodoListActivity
import com.dalranix.blocklist.module.category.TodoListContract
import com.dalranix.blocklist.module.category.TodoListPresenter
import com.dalranix.blocklist.module.editcategory.EditCategoryActivity
import com.dalranix.blocklist.module.edittodo.EditTodoActivity
import com.dalranix.blocklist.module.main.MainActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** A category's list (TodoListActivity), the category and todo edit screens. */
@RunWith(RobolectricTestRunner::class)
class ListsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val todos = TodoRepositoryImpl()
    private val categories = CategoryRepositoryImpl()
    /**
     * Holds every screen opened by open(); after each test they are destroyed newest first.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    // presenters stay on EventBus.getDefault() until their screens are destroyed
    @After
    fun destroy() = controllers.reversed().forEach { it.pause().stop().destroy() }

    /**
     * Advances two seconds of fake main-looper time, which also turns the held ACTION_DOWN below
     * into a long press.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    // through a Parcel, as Android hands every screen its own copy of the extras
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        // setDataPosition(0) rewinds the parcel; without it, createFromParcel would start reading
        // at the end.
        val parcel = Parcel.obtain().apply { intent.writeToParcel(this, 0); setDataPosition(0) }
        // Recorded before setup so teardown reaches it; idle() then runs what creation posted.
        return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).also { controllers += it }.setup().get().also { idle() }
    }

    private fun openMain(): MainActivity {
        SharedPrefs.putBoolean("first_open_flip", false) // a later open: the category pages without the splash
        // The launcher intent of the app's own package, as on a real start.
        return open(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /**
     * Reads every row's content text, so every adapter position must have a laid-out holder or the
     * !! fails.
     */
    private fun shown(list: TodoListActivity) = list.findViewById<RecyclerView>(R.id.recyclerView).let { view ->
        (0 until view.adapter!!.itemCount).map { view.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.contentTV).text.toString() }
    }

    private fun row(list: TodoListActivity, position: Int) =
            list.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        // One event whose down time and event time are both now. Each call sends a separate event,
        // with no batched history.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    /**
     * The repository's order for the category, compared with the shown order to check that moves
     * are stored.
     */
    private fun stored(category: Category) = todos.getByCategory(category.id).map { it.content }

    @Test
    fun categoryCellOpensItsListToToggleDeleteDragRenameAndDelete() {
        val main = openMain()
        // Opens the list behind each of the first three cells and checks that its title matches
        // the cell's name.
        val lists = listOf(R.id.topLeft, R.id.topRight, R.id.bottomLeft).map { cell ->
            main.findViewById<View>(cell).performClick()
            open(TodoListActivity::class.java, shadowOf(main).nextStartedActivity).also {
                assertEquals(main.findViewById<View>(cell).findViewById<TextView>(R.id.categoryNameTV).text, it.supportActionBar!!.title)
            }
        }
        // top-left cells are dark, top-right and bottom-left ones light
        assertEquals(listOf(Color.BLACK, Color.WHITE, Color.WHITE),
                lists.map { (it.findViewById<View>(R.id.rootLayout).background as ColorDrawable).color })
        // The category named by the work string resource.
        val list = lists.single { it.category.name == app.getString(R.string.work) }
        val tips = listOf(R.string.slide_tips, R.string.add_tips, R.string.drag_tips, R.string.edit_tips).map { app.getString(it) }
        // Its four seeded tips; the order is not checked.
        assertEquals(tips.sorted(), shown(list).sorted())

        // the done icon: the todo is stored done and goes last
        val first = shown(list)[0]
        row(list, 0).findViewById<View>(R.id.doneIV).performClick()
        idle()
        // With four rows, the done one ends last, at index 3.
        assertEquals(first, shown(list)[3])

        // a long press on the first row and a drag down over two rows and a half
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Row height sets the drag distance: 25 moves of a tenth of a row carry the finger two and
        // a half rows down, then it lifts at three rows.
        val rowHeight = row(list, 0).height.toFloat()
        val dragged = shown(list)[0]
        // Held at the middle of the first row; the two fake seconds after it make this a long
        // press.
        touch(recycler, MotionEvent.ACTION_DOWN, 10f, rowHeight / 2)
        idle()
        for (step in 1..25) {
            touch(recycler, MotionEvent.ACTION_MOVE, 10f, rowHeight / 2 + rowHeight * step / 10)
            idle()
        }
        touch(recycler, MotionEvent.ACTION_UP, 10f, rowHeight * 3)
        idle()
        // The dragged row lands at index 2, and the store keeps the same order.
        assertEquals(dragged, shown(list)[2])
        assertEquals(shown(list), stored(list.category))

        // the done row swipes open to its delete button
        val done = row(list, 3)
        // Starts 10 px left of the right edge, then moves left in tenths of the width to near the
        // left edge.
        touch(done, MotionEvent.ACTION_DOWN, done.width - 10f, rowHeight / 2)
        for (x in 9 downTo 1) touch(done, MotionEvent.ACTION_MOVE, done.width * x / 10f, rowHeight / 2)
        touch(done, MotionEvent.ACTION_UP, 10f, rowHeight / 2)
        // deleteIV shows only once the swipe has opened the row.
        assertTrue(done.findViewById<View>(R.id.deleteIV).isShown)
        done.findViewById<View>(R.id.deleteIV).performClick()
        idle()
        assertEquals(tips.size - 1, stored(list.category).size)
        assertTrue(first !in stored(list.category))

        // the menu's rename goes through EditCategoryActivity, and the title follows
        shadowOf(list).clickMenuItem(R.id.action_modify)
        // EditCategoryActivity opens prefilled with the current name.
        val edit = open(EditCategoryActivity::class.java, shadowOf(list).nextStartedActivity)
        val field = edit.findViewById<EditText>(R.id.editCategoryET)
        assertEquals(list.category.name, field.text.toString())
        field.setText("Office")
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        // The list's title follows the rename without reopening; the count stays at three, so no
        // category was added.
        assertEquals("Office", list.supportActionBar!!.title)
        assertEquals(3, categories.getAll().size)
        assertEquals("Office", categories.getAll().single { it.id == list.category.id }.name)
        assertTrue(edit.isFinishing)

        // the menu's delete
        shadowOf(list).clickMenuItem(R.id.action_delete)
        idle()
        // Deleting the category closes its list.
        assertTrue(list.isFinishing)
        assertTrue(categories.getAll().none { it.id == list.category.id })
        // a new category takes neither the deleted id nor its left-over todos
        assertTrue(todos.getByCategory(categories.save(Category(null, null, null, "Recipes"))).isEmpty())
    }

    @Test
    fun addCellTakesANameAndOpensTheNewCategorysList() {
        val main = openMain()
        main.findViewById<View>(R.id.bottomRight).performClick() // the add cell after the three categories
        val edit = open(EditCategoryActivity::class.java, shadowOf(main).nextStartedActivity)
        val field = edit.findViewById<EditText>(R.id.editCategoryET)
        // Done with an empty name adds nothing: there are still three categories.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(3, categories.getAll().size)
        field.setText("Trips")
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // After saving, the edit screen starts the new category's list.
        val list = open(TodoListActivity::class.java, shadowOf(edit).nextStartedActivity)
        // getAll puts the new category first, and its id is the one the list was opened with.
        assertEquals(listOf("Trips", list.category.id), categories.getAll()[0].let { listOf(it.name, it.id) })
        assertEquals(4, categories.getAll().size)
        assertEquals("Trips", list.supportActionBar!!.title)
        assertTrue(edit.isFinishing)
    }

    @Test
    fun listFabAndRowTextOpenEditTodoThatSavesIntoThatCategory() {
        val work = categories.getAll().single { it.name == app.getString(R.string.work) }
        // Opened straight from an intent that carries the category as a Serializable extra.
        val list = open(TodoListActivity::class.java, Intent(app, TodoListActivity::class.java).putExtra("category", work))
        val modified = work.modifiedTime
        list.findViewById<View>(R.id.fab).performClick()
        val add = open(EditTodoActivity::class.java, shadowOf(list).nextStartedActivity)
        assertEquals(Color.BLACK, (add.findViewById<View>(R.id.rootView).background as ColorDrawable).color) // as its dark list
        add.findViewById<EditText>(R.id.editTodoET).setText("Call Bob")
        // The confirm menu item saves and closes.
        shadowOf(add).clickMenuItem(R.id.action_confirm)
        idle()
        assertTrue(add.isFinishing)
        assertEquals("Call Bob", shown(list)[0])
        assertEquals(5, stored(work).size)
        assertTrue(categories.getAll().single { it.id == work.id }.modifiedTime > modified)

        row(list, 0).findViewById<View>(R.id.contentTV).performClick()
        val edit = open(EditTodoActivity::class.java, shadowOf(list).nextStartedActivity)
        val field = edit.findViewById<EditText>(R.id.editTodoET)
        assertEquals("Call Bob", field.text.toString())
        field.setText("Call Bob at six")
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        assertTrue(edit.isFinishing)
        assertEquals(listOf(5, 1), stored(work).let { listOf(it.size, it.count { it == "Call Bob at six" }) })
    }

    @Test
    fun mainFabOpensEditTodoWithACategorySpinnerAndANewCategoryLink() {
        val main = openMain()
        main.findViewById<View>(R.id.fab).performClick()
        val intent = shadowOf(main).nextStartedActivity
        // The same intent opens three screens; each gets its own copy through the parcel.
        val empty = open(EditTodoActivity::class.java, intent)
        shadowOf(empty).clickMenuItem(R.id.action_confirm) // empty text saves nothing and closes
        idle()
        assertTrue(empty.isFinishing)
        assertEquals(4, todos.getAll().size)

        val add = open(EditTodoActivity::class.java, intent)
        val spinner = add.findViewById<Spinner>(R.id.spinnerNav)
        // The spinner lists the three categories.
        assertEquals(3, spinner.count)
        val life = (0 until 3).first { spinner.getItemAtPosition(it).toString() == app.getString(R.string.life) }
        val picked = spinner.getItemAtPosition(life) as Category
        spinner.setSelection(life)
        add.findViewById<EditText>(R.id.editTodoET).setText("Buy milk")
        add.findViewById<EditText>(R.id.editTodoET).onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        assertEquals(listOf("Buy milk"), stored(picked))

        val link = open(EditTodoActivity::class.java, intent)
        // The new-category link opens EditCategoryActivity on top of the edit screen.
        link.findViewById<View>(R.id.newCategoryLL).performClick()
        val edit = open(EditCategoryActivity::class.java, shadowOf(link).nextStartedActivity)
        edit.findViewById<EditText>(R.id.editCategoryET).apply { setText("Trips") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        link.findViewById<EditText>(R.id.editTodoET).setText("Book a flight")
        shadowOf(link).clickMenuItem(R.id.action_confirm)
        val trips = categories.getAll().single { it.name == "Trips" }
        assertEquals(listOf("Book a flight"), stored(trips))
    }

    @Test
    fun onlyAnUpdateOfTheSameCategoryRenamesTheList() {
        // Sorted by name, index 0 is taken as life and index 2 as work; this relies on how the
        // seeded names sort.
        val (life, work) = categories.getAll().sortedBy { it.name }.let { it[0] to it[2] }
        val list = open(TodoListActivity::class.java, Intent(app, TodoListActivity::class.java).putExtra("category", work))
        life.name = "Home"
        // A saved change to another category.
        categories.save(life)
        // A delete event that carries only this list's id, with no name.
        EventBus.getDefault().post(CategoryEvent(Category(work.id, null, null, null), CategoryEvent.TYPE_DELETE))
        idle()
        // Neither event changes the title: it keeps the work name.
        assertEquals(app.getString(R.string.work), list.supportActionBar!!.title)
    }

    @Test
    fun moveTodoPlacesTheDraggedTodoAmongTheNotDone() {
        val category = Category(null, null, null, "moves")
        categories.save(category)
        // four not done (newest first) and one done, stored with these times (save would stamp now)
        val dao = DbCore.daoSession.todoDao
        listOf(4000L, 3000L, 2000L, 1000L).forEachIndexed { i, time -> dao.insert(Todo(100L + i, time, time, category.id, 0, "n$i")) }
        dao.insert(Todo(200L, 9000L, 9000L, category.id, 1, "done"))
        var shown: List<Todo>? = null
        val presenter = TodoListPresenter(category)
        presenter.attachView(object : TodoListContract.View {
            override fun close() {}
            override fun showTodos(todos: List<Todo>?) { shown = todos }
            override fun showCategory(category: Category) {}
        })
        presenter.loadTodos()
        // the adapter moves the row within the shown list before the presenter hears of it
        fun drag(from: Int, to: Int) {
            // The expected order is built on a copy; then the shown list itself is changed the
            // same way, which needs the presenter to pass a mutable list.
            val order = shown!!.toMutableList().apply { add(to, removeAt(from)) }
            (shown as MutableList<Todo>).apply { add(to, removeAt(from)) }
            presenter.moveTodo(order[to], to)
            assertEquals(order.map { it.content }, stored(category))
        }
        // Trace: n2, n0, n1, n3, done.
        drag(2, 0) // to the top
        // Trace: n0, n1, n3, n2, done.
        drag(0, 3) // to the last not-done place, just above the done one
        // Trace: n0, n2, n1, n3, done.
        drag(3, 1) // between two
        val before = stored(category)
        // Index 5 is past the end and -1 is before the start; like the drop on the done row,
        // neither changes the store.
        presenter.moveTodo(shown!![0], 5)
        presenter.moveTodo(shown!![0], -1)
        presenter.moveTodo(shown!![0], 4) // onto the done row, the last one
        assertEquals(before, stored(category))
        presenter.detachView()

        // a lone todo dropped at the top stays as it is
        val single = Category(null, null, null, "single").also { categories.save(it) }
        val only = Todo(null, null, null, single.id, 0, "only").also { todos.save(it) }
        val modified = only.modifiedTime
        TodoListPresenter(single).apply { loadTodos(); moveTodo(only, 0); detachView() }
        assertEquals(modified, todos.getByCategory(single.id).single().modifiedTime)
    }
}
