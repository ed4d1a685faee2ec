package com.dalranix.blocklist.common.util

import com.dalranix.blocklist.common.event.TodoListRefreshEvent
import org.greenrobot.eventbus.EventBus

object ShowAllTodoToggle {


    // 控制日常仅展示全部待办
    fun toggle() {
        SharedPrefs.putBoolean("everyday_show_all_todo", !isShowAllTodo())
        EventBus.getDefault().post(TodoListRefreshEvent())
    }

    fun isShowAllTodo(): Boolean {
        return SharedPrefs.getBoolean("everyday_show_all_todo",
                true)
    }
}
