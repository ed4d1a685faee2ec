package com.dalranix.blocklist.common.db.repository.impl

import com.dalranix.blocklist.common.db.DbCore
import com.dalranix.blocklist.common.db.repository.TodoRepository
import com.dalranix.blocklist.common.event.TodoEvent
import com.dalranix.blocklist.common.data.Todo
import com.dalranix.blocklist.common.data.TodoDao
import org.greenrobot.eventbus.EventBus

/**
 * todo data repository.
 */
class TodoRepositoryImpl : TodoRepository {
    private val todoDao = DbCore.daoSession.todoDao

    override fun getAll(): List<Todo> {
        // Sorted by status first, then by modified time within each status.
        return todoDao.d()
                .a(TodoDao.Properties.status)
                .b(TodoDao.Properties.modifiedTime)
                .b()
    }

    override fun getByCategory(categoryId: Long): List<Todo> {
        return todoDao.d()
                .a(TodoDao.Properties.categoryId.a(categoryId))
                .a(TodoDao.Properties.status)
                .b(TodoDao.Properties.modifiedTime)
                .b()
    }

    override fun getActiveByCategory(categoryId: Long): List<Todo> {
        return todoDao.d()
                .a(TodoDao.Properties.categoryId.a(categoryId), TodoDao.Properties.status.a(0))
                .b(TodoDao.Properties.modifiedTime)
                .b()
    }

    override fun getInRange(from: Long, end: Long): List<Todo> {
        return todoDao.d()
                .a(TodoDao.Properties.modifiedTime.a(from, end))
                .b(TodoDao.Properties.status)
                .a(TodoDao.Properties.modifiedTime)
                .b()
    }

    override fun getDoneInRange(from: Long, end: Long): List<Todo> {
        return todoDao.d()
                .a(TodoDao.Properties.modifiedTime.a(from, end), TodoDao.Properties.status.a(1))
                .a(TodoDao.Properties.modifiedTime)
                .b()
    }

    override fun getLastModifiedTime(): Long? {
        val todo = todoDao.d()
                .a(TodoDao.Properties.status.a(1))
                .a(TodoDao.Properties.modifiedTime)
                .a(1)
                .c() as Todo?
        return todo?.modifiedTime
    }

    override fun save(todo: Todo): Long {
        if (todo.id == null) {
            todo.createdTime = System.currentTimeMillis()
            todo.modifiedTime = System.currentTimeMillis()
        }

        val order = todoDao.d(todo)

        if (todo.id == null) {
            todo.id = order
            EventBus.getDefault().post(TodoEvent(todo, TodoEvent.TYPE_CREATE))
        } else {
            EventBus.getDefault().post(TodoEvent(todo, TodoEvent.TYPE_UPDATE))
        }
        return order
    }

    override fun update(todo: Todo) {
        if (todo.id != null) {
            todoDao.f(todo)
            EventBus.getDefault().post(TodoEvent(todo, TodoEvent.TYPE_UPDATE))
        }
    }

    override fun deleteById(id: Long) {
        todoDao.e(id)

        val todo = Todo()
        todo.id = id
        EventBus.getDefault().post(TodoEvent(todo, TodoEvent.TYPE_DELETE))
    }
}
