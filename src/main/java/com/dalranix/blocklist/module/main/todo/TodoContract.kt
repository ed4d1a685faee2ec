package com.dalranix.blocklist.module.main.todo

import com.dalranix.blocklist.common.data.Todo
import com.dalranix.blocklist.common.mvp.MvpPresenter
import com.dalranix.blocklist.common.mvp.MvpView

class TodoContract {
    interface View : MvpView {
        fun showTodos(todos: List<Todo>?)
    }

    interface Presenter : MvpPresenter<TodoContract.View> {
        fun loadTodos()
        fun moveTodo(todo: Todo?, endPosition: Int)
        fun deleteTodo(todo: Todo)
        fun toggleStatus(todo: Todo)
    }
}
