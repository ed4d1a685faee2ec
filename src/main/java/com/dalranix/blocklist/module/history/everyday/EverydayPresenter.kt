package com.dalranix.blocklist.module.history.everyday

import com.dalranix.blocklist.common.util.ShowAllTodoToggle
import com.dalranix.blocklist.common.data.Todo
import com.dalranix.blocklist.common.event.TodoListRefreshEvent
import com.dalranix.blocklist.common.mvp.BasePresenter
import com.dalranix.blocklist.common.db.repository.TodoRepository
import com.dalranix.blocklist.common.db.repository.impl.TodoRepositoryImpl
import com.dalranix.blocklist.common.util.SharedPrefs
import com.dalranix.blocklist.module.history.event.EditSignatureEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime

class EverydayPresenter(private val day: Long) : BasePresenter<EverydayContract.View>(), EverydayContract.Presenter {
    private val todoRepository: TodoRepository = TodoRepositoryImpl()
    /**
     * Holds the list from the last loadTodos call, replaced on each reload.
     */
    private var todos: List<Todo>? = null

    override fun attachView(view: EverydayContract.View) {
        super.attachView(view)
        // Registered with each view and unregistered in detachView, so a page whose view comes
        // back hears events again.
        EventBus.getDefault().register(this)
    }

    override fun loadTodos() {
        // Both bounds are midnights in the default time zone: a day value at 15:30 gives that
        // day's 00:00 as start and the next day's 00:00 as end.
        val start = DateTime(day).withTime(0, 0, 0, 0).millis
        val end = DateTime(day).plusDays(1).withTime(0, 0, 0, 0).millis
        todos = if (ShowAllTodoToggle.isShowAllTodo()) {//显示全部的todo
            todoRepository.getInRange(start, end)
        } else {//只显示已经完成的todo
            todoRepository.getDoneInRange(start, end)
        }
        // getView() is null after detachView, so a late refresh event does nothing.
        getView()?.showTodos(todos)
    }

    override fun loadSignature() {
        // The value may be null, and showSignature then keeps the view's current text.
        val signature = SharedPrefs.getString("signature")
        getView()?.showSignature(signature)
    }

    override fun detachView() {
        super.detachView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EditSignatureEvent) {
        // Shows the edited text directly, without reading SharedPrefs again.
        getView()?.showSignature(event.signature)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TodoListRefreshEvent) {
        // A refresh runs the full reload, so a change to ShowAllTodoToggle also takes effect.
        loadTodos()
    }
}
