package com.dalranix.blocklist.module.main.todo

import android.graphics.Paint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl
import com.daimajia.swipe.interfaces.SwipeAdapterInterface
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface
import com.daimajia.swipe.util.Attributes
import com.dalranix.blocklist.R
import com.dalranix.blocklist.common.data.Category
import com.dalranix.blocklist.common.data.Todo
import com.dalranix.blocklist.common.ui.drag.DragAdapter
import com.dalranix.blocklist.common.ui.drag.DragCallback
import com.dalranix.blocklist.common.mvp.BaseFragment
import com.dalranix.blocklist.module.edittodo.EditTodoActivity
import kotlinx.android.synthetic.main.fragment_todo_list.*
import org.jetbrains.anko.imageResource
import java.util.Collections

class TodoFragment : BaseFragment<TodoContract.View, TodoContract.Presenter>(), TodoContract.View {

    lateinit var mPresenter: TodoContract.Presenter
    override fun createPresenter() = mPresenter
    private lateinit var adapter: TodoAdapter

    companion object {
        fun newInstance() = TodoFragment()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_todo_list, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so createPresenter, which returns this lateinit field,
        // already has a value if the base class asks for it during its own onCreate.
        mPresenter = TodoPresenter()
        super.onCreate(savedInstanceState)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        recyclerView.layoutManager = LinearLayoutManager(context)

        // create the adapter
        adapter = TodoAdapter(R.layout.item_todo_black)

        // set Adapter Modes
        adapter.setMode(Attributes.Mode.Single)

        recyclerView.adapter = adapter

        // click listener
        adapter.setOnItemChildClickListener { _, view, position ->

            val todo = adapter.data[position]
            when (view.id) {
            //delete item
                R.id.deleteIV -> {
                    adapter.closeAllItems()
                    mPresenter.deleteTodo(todo)
                }
            // toggle todo status
                R.id.doneIV -> {
                    adapter.closeAllItems()
                    mPresenter.toggleStatus(todo)
                }
            // edit todo
                R.id.contentTV -> {
                    adapter.closeAllItems()
                    val category = Category()
                    category.id = todo.categoryId
                    EditTodoActivity.start(activity, todo, category, category.currentTheme, view = view)
                }
            }
        }

        // drag to reorder
        ItemTouchHelper(DragCallback(adapter)).attachToRecyclerView(recyclerView)

        fab.setOnClickListener {
            // The reveal origin is the button's centre in its parent, e.g. left 900 and right 1060
            // give revealX 980.
            EditTodoActivity.start(context, revealX = (fab.left + fab.right) / 2, revealY = (fab.top + fab.bottom) / 2)
        }

        //load todos
        mPresenter.loadTodos()
    }

    override fun showTodos(todos: List<Todo>?) {
        todos?.let {
            adapter.setNewData(todos)
        }
    }

    inner class TodoAdapter(layoutResId: Int) : BaseQuickAdapter<Todo, BaseViewHolder>(layoutResId, null),
            SwipeItemMangerInterface, SwipeAdapterInterface, DragAdapter {
        /**
         * Tracks which rows are swiped open; convert binds each row to it.
         */
        private var swipeManager = SwipeItemRecyclerMangerImpl(this)
        private var fromPosition = 0
        private var toPosition = 0
        private var draggedItem: Todo? = null

        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val holder: BaseViewHolder = super.onCreateDefViewHolder(parent, viewType)
            val swipeLayout: SwipeLayout = holder.getView(R.id.swipeLayout)
            // mutate gives this row its own drawable state, so setting alpha to 0 leaves other
            // views sharing the background untouched.
            holder.itemView.background.mutate().alpha = 0
            swipeLayout.showMode = SwipeLayout.ShowMode.PullOut
            val bottomView: View = swipeLayout.findViewById(R.id.bottom_wrapper)
            // The bottom_wrapper view is pulled out from the right edge when the row is swiped.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, bottomView)
            // Registers these children so taps on them reach the item child click listener set in
            // initViews.
            holder.addOnClickListener(R.id.contentTV).addOnClickListener(R.id.doneIV).addOnClickListener(R.id.deleteIV)
            return holder
        }

        override fun convert(helper: BaseViewHolder, item: Todo) {
            // bind the swipe state of this row
            swipeManager.bind(helper.itemView, helper.adapterPosition)

            val swipeLayout: SwipeLayout = helper.getView(R.id.swipeLayout)
            val contentTV: TextView = helper.getView(R.id.contentTV)
            val doneIV: ImageView = helper.getView(R.id.doneIV)
            // Both branches set every property because rows are recycled; clearing only the strike
            // bit with and-inv keeps other paint flags intact.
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

        // swap data
        override fun onItemMove(from: Int, to: Int) {
            Collections.swap(mData, from, to)
            notifyItemMoved(from, to)
        }

        // remember the dragged item and its start position
        override fun onDragStart(viewHolder: RecyclerView.ViewHolder) {
            // The item is captured here because onItemMove swaps rows under it during the drag.
            fromPosition = viewHolder.adapterPosition
            draggedItem = mData[fromPosition]
        }

        //set data
        override fun onDragEnd(viewHolder: RecyclerView.ViewHolder) {
            toPosition = viewHolder.adapterPosition
            if (fromPosition != toPosition) {
                mPresenter.moveTodo(draggedItem, toPosition)
            }
            fromPosition = 0
            toPosition = 0
            Log.e("itemDrag", " $fromPosition $toPosition")
        }

        // item is swipeable or not
        override fun canSwipe(position: Int): Boolean {
            return mData[position].status == 1
        }

        override fun getSwipeLayoutResourceId(position: Int): Int {
            return R.id.swipeLayout
        }

        override fun closeAllItems() {
            swipeManager.closeAllItems()
        }

        override fun setMode(mode: Attributes.Mode) {
            swipeManager.setMode(mode)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
