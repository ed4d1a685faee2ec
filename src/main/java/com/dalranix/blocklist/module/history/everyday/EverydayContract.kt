package com.dalranix.blocklist.module.history.everyday

import com.dalranix.blocklist.common.data.Todo
import com.dalranix.blocklist.common.mvp.MvpPresenter
import com.dalranix.blocklist.common.mvp.MvpView

/**
 * Pairs the everyday view with its presenter; a null list or signature means nothing was loaded.
 */
class EverydayContract {
    interface View : MvpView {
        fun showTodos(todos: List<Todo>?)
        fun showSignature(signature: String?)
    }

    interface Presenter : MvpPresenter<View> {
        fun loadTodos()
        fun loadSignature()
    }
}
