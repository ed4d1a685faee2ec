package com.dalranix.blocklist.module.category

import com.dalranix.blocklist.common.data.Category
import com.dalranix.blocklist.common.data.Todo
import com.dalranix.blocklist.common.mvp.MvpPresenter
import com.dalranix.blocklist.common.mvp.MvpView

class TodoListContract {
    interface Presenter : MvpPresenter<View> {
        fun moveTodo(todo: Todo, position: Int)
        fun toggleDone(todo: Todo)
        fun deleteCategory()
        fun deleteTodo(todo: Todo)
        fun loadTodos()
    }

    /**
     * Callbacks the presenter makes on the screen. showTodos accepts a nullable list.
     */
    interface View : MvpView {
        fun close()
        fun showTodos(todos: List<Todo>?)
        fun showCategory(category: Category)
    }
}
