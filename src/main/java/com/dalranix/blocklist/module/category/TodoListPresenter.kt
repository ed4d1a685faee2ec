package com.dalranix.blocklist.module.category

import com.dalranix.blocklist.common.db.repository.CategoryRepository
import com.dalranix.blocklist.common.db.repository.TodoRepository
import com.dalranix.blocklist.common.db.repository.impl.CategoryRepositoryImpl
import com.dalranix.blocklist.common.db.repository.impl.TodoRepositoryImpl
import com.dalranix.blocklist.common.event.CategoryEvent
import com.dalranix.blocklist.common.event.TodoEvent
import com.dalranix.blocklist.common.data.Category
import com.dalranix.blocklist.common.data.Todo
import com.dalranix.blocklist.common.mvp.BasePresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TodoListPresenter(private val category: Category) :
    BasePresenter<TodoListContract.View>(), TodoListContract.Presenter {

    private val todoRepository: TodoRepository = TodoRepositoryImpl()
    private val categoryRepository: CategoryRepository = CategoryRepositoryImpl()
    /**
     * Snapshot from the last loadTodos; while null, moveTodo does nothing.
     */
    private var todos: List<Todo>? = null

    init {
        // Registered on creation and released only in detachView, so every presenter must be detached.
        EventBus.getDefault().register(this)
    }

    override fun loadTodos() {
        todos = todoRepository.getByCategory(category.id)
        getView()?.showTodos(todos)
    }

    override fun moveTodo(todo: Todo, position: Int) {
        // A lone todo has nothing to be placed against.
        if (todo != null && todos != null && todos!!.size > 1 && position >= 0 && position <= todos!!.size - 1) {
            if (position == 0) { // moved to the top: place it just above the next todo
                todo.modifiedTime = todos!![position + 1].modifiedTime + 500
                todoRepository.update(todo)
                return
            }

            var lastNotDoneIndex = -1

            // search from the end for the last todo that is not completed
            val todoListIterator = todos!!.listIterator(todos!!.size)
            while (todoListIterator.hasPrevious()) {
                val prev = todoListIterator.previous()
                if (prev.status == 0) {
                    // After previous(), nextIndex is the index of the element just returned.
                    lastNotDoneIndex = todoListIterator.nextIndex()
                    break
                }
            }

            if (position == lastNotDoneIndex) {
                todo.modifiedTime = todos!![position - 1].modifiedTime - 500
            } else if (position < todos!!.size - 1) { // the midpoint reads position + 1
                todo.modifiedTime = (todos!![position - 1].modifiedTime +
                        todos!![position + 1].modifiedTime) / 2
            } else {
                // The last position, when it is not the last not-done slot, is left unsaved.
                return
            }
            todoRepository.update(todo)
        }
    }

    override fun deleteCategory() {
        categoryRepository.deleteById(category.id)
        getView()?.close()
    }

    override fun deleteTodo(todo: Todo) {
        todoRepository.deleteById(todo.id)
    }

    override fun toggleDone(todo: Todo) {
        // Status 1 becomes 0, and any other status becomes 1.
        if (todo.status == 1) {
            todo.status = 0
        } else {
            todo.status = 1
        }
        todoRepository.save(todo)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TodoEvent) {
        loadTodos()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CategoryEvent) {
        // Only an update for this category copies the new name, but the view is redrawn on every
        // category event.
        if (event.type == CategoryEvent.TYPE_UPDATE && category.id == event.category.id) {
            category.name = event.category.name
        }
        getView()?.showCategory(category)
    }

    override fun detachView() {
        super.detachView()
        // Pairs with the register in init.
        EventBus.getDefault().unregister(this)
    }

}
