package com.dalranix.blocklist.module.category

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.util.Attributes
import com.dalranix.blocklist.R
import com.dalranix.blocklist.common.constant.TransitionKeys
import com.dalranix.blocklist.common.data.Category
import com.dalranix.blocklist.common.data.Todo
import com.dalranix.blocklist.common.mvp.BaseMvpActivity
import com.dalranix.blocklist.common.ui.circularReveal
import com.dalranix.blocklist.common.ui.drag.DragAdapter
import com.dalranix.blocklist.common.ui.drag.GuardedDragCallback
import com.dalranix.blocklist.common.ui.revealOnLayout
import com.dalranix.blocklist.module.editcategory.EditCategoryActivity
import com.dalranix.blocklist.module.edittodo.EditTodoActivity

import java.util.Collections

import kotlinx.android.synthetic.main.activity_todo_list.*
import org.jetbrains.anko.imageResource

class TodoListActivity : BaseMvpActivity<TodoListContract.View, TodoListContract.Presenter>(), TodoListContract.View {

    companion object {

        /**
         * onCreate reads the category back with getSerializableExtra and casts it; no reveal
         * coordinates are added here, so the reveal extras fall back to -1.
         */
        fun start(category: Category, activity: Activity) {
            val intent = Intent(activity, TodoListActivity::class.java)
                    .putExtra("category", category)
            activity.startActivity(intent)
        }
    }

    /**
     * Resolved in onCreate and used to tint the toolbar icons with the colour opposite to the
     * theme: white on the black theme, black otherwise.
     */
    private var whiteColor = 0
    private var blackColor = 0
    lateinit var category: Category
    private var revealX: Int = -1
    private var revealY: Int = -1
    protected lateinit var mPresenter: TodoListContract.Presenter
    private lateinit var adapter: TodoAdapter

    override fun createPresenter(): TodoListContract.Presenter {
        return mPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (intent.getSerializableExtra("category") == null)
            return
        category = intent.getSerializableExtra("category") as Category
        // The presenter must exist before super.onCreate, because BaseMvpActivity attaches the
        // view through createPresenter, which returns this lateinit field.
        mPresenter = TodoListPresenter(category)
        super.onCreate(savedInstanceState)

        whiteColor = ContextCompat.getColor(this, R.color.colorWhite)
        blackColor = ContextCompat.getColor(this, R.color.colorBlack)
        if (category.currentTheme == TransitionKeys.modeNone)
            setContentView(R.layout.activity_todo_list_black)
        else
            setContentView(R.layout.activity_todo_list)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(category.name)

        setupViews()

        // Turning off the window transition leaves the circular reveal as the only visible
        // animation; onPause does the same when this screen is left.
        overridePendingTransition(0, 0)

        revealX = intent.getIntExtra(TransitionKeys.revealXKey, -1)
        revealY = intent.getIntExtra(TransitionKeys.revealYKey, -1)
        // The reveal runs only on a fresh start, not when the activity is recreated with saved
        // state.
        if (savedInstanceState == null) {
            rootLayout.revealOnLayout(revealX, revealY)
        }
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition(0, 0)
    }

    /**
     * Back plays circularReveal from the same origin with false, and finish is called only in
     * onAnimationEnd, after the root layout is hidden.
     */
    override fun onBackPressed() {
        rootLayout.circularReveal(revealX, revealY, false, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                rootLayout.visibility = View.INVISIBLE
                finish()
            }
        })
    }

    private fun setupViews() {
        loadBackground(bgIV)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = TodoAdapter(if (category.currentTheme == TransitionKeys.modeNone) R.layout.item_todo_black else R.layout.item_todo)
        // Single mode lets only one row be swiped open at a time.
        adapter.setMode(Attributes.Mode.Single)
        recyclerView.adapter = adapter
        // Child clicks come from the three ids registered in onCreateDefViewHolder; each case
        // first closes any open row, so no row is left swiped open.
        adapter.setOnItemChildClickListener { baseQuickAdapter, view, i ->
            val todo = adapter.data[i]
            when (view.id) {
                R.id.contentTV -> {
                    adapter.closeAllItems()
                    EditTodoActivity.start(this, todo, category, category.currentTheme, view = view)
                }
                R.id.doneIV -> {
                    adapter.closeAllItems()
                    mPresenter.toggleDone(todo)
                }
                R.id.deleteIV -> {
                    adapter.closeAllItems()
                    mPresenter.deleteTodo(todo)
                }
            }
        }
        // The callback receives the adapter as a DragAdapter, so the drag hooks further down are
        // how reordering reaches the list and, at drag end, the presenter.
        val callback = GuardedDragCallback(adapter)
        val helper = ItemTouchHelper(callback)
        helper.attachToRecyclerView(recyclerView)

        fab.setOnClickListener {
            // The fab's centre, in its parent's coordinates, becomes the edit screen's reveal
            // origin; for example, left 900 and right 1060 give x = 980.
            val x = (fab.left + fab.right) / 2
            val y = (fab.top + fab.bottom) / 2
            EditTodoActivity.start(this, null, category, category.currentTheme, x, y)
        }
        // Loading comes last because showTodos writes to the lateinit adapter set up above.
        mPresenter.loadTodos()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_activity_todo_list, menu)
        setupToolbar(menu, toolbar, if (category.currentTheme == TransitionKeys.modeNone) whiteColor else blackColor)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete -> {
                mPresenter.deleteCategory()
                return true
            }
            // Up navigation goes through onBackPressed, so it plays the same closing animation.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.action_modify -> {
                EditCategoryActivity.start(this, category = category)
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun close() {
        // The presenter calls close once the category is deleted; the back behaviour closes this screen.
        onBackPressed()
    }

    /**
     * A null list is ignored, and the adapter keeps the rows it already shows.
     */
    override fun showTodos(todos: List<Todo>?) {
        todos?.let {
            adapter.setNewData(it)
        }
    }

    /**
     * Later theme checks and EditTodoActivity launches use the new category; only the title is
     * refreshed here.
     */
    override fun showCategory(category: Category) {
        this.category = category
        supportActionBar?.setTitle(category.name)
    }

    /**
     * Quick adapter that also serves the swipe manager and the drag callback; swipe calls are
     * delegated to swipeManager.
     */
    inner class TodoAdapter(layoutResId: Int) : BaseQuickAdapter<Todo, BaseViewHolder>(layoutResId, null), com.daimajia.swipe.interfaces.SwipeItemMangerInterface, com.daimajia.swipe.interfaces.SwipeAdapterInterface, DragAdapter {

        /**
         * Start and end positions of the current drag, plus the item picked up at the start, which
         * is captured there because the swaps during the drag change what sits at fromPosition.
         */
        private var fromPosition: Int = 0
        private var toPosition: Int = 0
        private lateinit var dragItem: Todo
        private val swipeManager = com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl(this)

        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val holder = super.onCreateDefViewHolder(parent, viewType)
            // mutate gives this row its own drawable state, so setting the alpha to 0 does not
            // change other views that share the same background.
            holder.itemView.background.mutate().alpha = 0
            val swipeLayout = holder.getView<SwipeLayout>(R.id.swipeLayout)
            swipeLayout.showMode = SwipeLayout.ShowMode.PullOut
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById<View>(R.id.bottom_wrapper))
            holder.addOnClickListener(R.id.contentTV)
                    .addOnClickListener(R.id.doneIV)
                    .addOnClickListener(R.id.deleteIV)
            return holder
        }

        override fun convert(helper: BaseViewHolder, item: Todo) {
            // Binding by adapter position lets the swipe manager keep each row's open or closed
            // state with the right row when holders are recycled.
            this.swipeManager.bind(helper.itemView, helper.adapterPosition)
            val swipeLayout = helper.getView<SwipeLayout>(R.id.swipeLayout)
            val contentTV = helper.getView<TextView>(R.id.contentTV)
            val doneIV = helper.getView<ImageView>(R.id.doneIV)
            if (item.status == 1) {
                contentTV.paintFlags = contentTV.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                contentTV.alpha = 0.5f
                doneIV.imageResource = R.drawable.done_selected
            } else {
                contentTV.paintFlags = contentTV.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                contentTV.alpha = 1f
                doneIV.imageResource = R.drawable.done
            }
            contentTV.text = item.content.trim()
        }

        /**
         * Each call swaps two entries of the local list and animates the move; the presenter
         * learns only the final position, in onDragEnd.
         */
        override fun onItemMove(fromPosition: Int, toPosition: Int) {
            Collections.swap(mData, fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onDragStart(viewHolder: RecyclerView.ViewHolder) {
            fromPosition = viewHolder.adapterPosition
            dragItem = mData[fromPosition]
        }

        override fun onDragEnd(viewHolder: RecyclerView.ViewHolder) {
            toPosition = viewHolder.adapterPosition
            if (fromPosition != toPosition) {
                mPresenter.moveTodo(dragItem, toPosition)
            }
            fromPosition = 0
            toPosition = 0
            Log.e("itemDrag", " $fromPosition $toPosition")
        }

        override fun canSwipe(position: Int): Boolean {
            return mData[position].status == 1
        }

        /**
         * Done items stay in place: the presenter's moveTodo only places a todo among the not-done
         * ones.
         */
        override fun isPinned(position: Int): Boolean {
            return mData[position].status == 1
        }

        /**
         * Must match the id looked up in onCreateDefViewHolder and convert, because the swipe
         * manager finds each row's SwipeLayout by it.
         */
        override fun getSwipeLayoutResourceId(position: Int): Int {
            return R.id.swipeLayout
        }

        override fun closeAllItems() {
            swipeManager.closeAllItems()
        }

        override fun setMode(mode: Attributes.Mode) {
            this.swipeManager.setMode(mode)
        }

    }
}
