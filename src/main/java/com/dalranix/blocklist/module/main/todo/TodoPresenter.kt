package com.dalranix.blocklist.module.main.todo

import com.dalranix.blocklist.common.db.repository.CategoryRepository
import com.dalranix.blocklist.common.db.repository.TodoRepository
import com.dalranix.blocklist.common.db.repository.impl.CategoryRepositoryImpl
import com.dalranix.blocklist.common.db.repository.impl.TodoRepositoryImpl
import com.dalranix.blocklist.common.event.TodoEvent
import com.dalranix.blocklist.common.data.Todo
import com.dalranix.blocklist.common.mvp.BasePresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TodoPresenter : BasePresenter<TodoContract.View>(), TodoContract.Presenter {

    private var todoRepository: TodoRepository = TodoRepositoryImpl()
    private var categoryRepository: CategoryRepository = CategoryRepositoryImpl()
    /**
     * Last loaded list; moveTodo reads neighbours from it and returns early before the first load.
     */
    private var list: List<Todo>? = null

    init {
        // Registered at construction, so events reach the presenter from its creation.
        EventBus.getDefault().register(this)
    }

    override fun loadTodos() {
        list = todoRepository.getAll()
        getView()?.showTodos(list)
    }

    override fun moveTodo(todo: Todo?, endPosition: Int) {
        todo ?: return
        list ?: return
        // A lone todo has nothing to be placed against.
        if (list!!.size < 2 || endPosition < 0 || endPosition > list!!.size - 1) return
        // Moving to index 0 with list[1] at 2000 sets 2500; a middle index between neighbours at
        // 3000 and 1000 sets their midpoint, 2000.
        when (endPosition) {
        //todo first item
            0 -> todo.modifiedTime = list!![1].modifiedTime + 500
            else -> {
                // placed at the position of the last unfinished todo
                val lastNotDone = list!!.indexOfLast { it.status == 0 }
                // Landing on the last status-0 index sets the time 500 below the item before it.
                if (endPosition == lastNotDone)
                    todo.modifiedTime = list!![endPosition - 1].modifiedTime - 500
                // The midpoint reads endPosition + 1, so it refuses the last index.
                else if (endPosition < list!!.size - 1) todo.modifiedTime = (list!![endPosition - 1].modifiedTime + list!![endPosition + 1].modifiedTime) / 2
                else return
            }
        }
        todoRepository.update(todo)
    }

    override fun deleteTodo(todo: Todo) {
        todoRepository.deleteById(todo.id)
    }

    override fun toggleStatus(todo: Todo) {
        //toggle todo item status
        if (todo.status == 1)
            todo.status = 0
        else todo.status = 1
        // Status 1 becomes 0 and any other value becomes 1; the change is written with save, while
        // moveTodo uses update.
        todoRepository.save(todo)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TodoEvent) {
        loadTodos()
    }

    override fun detachView() {
        super.detachView()
        EventBus.getDefault().unregister(this)
    }

}
