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
        return todoDao.queryBuilder()
                .orderAsc(TodoDao.Properties.status)
                .orderDesc(TodoDao.Properties.modifiedTime)
                .list()
    }

    override fun getByCategory(categoryId: Long): List<Todo> {
        return todoDao.queryBuilder()
                .where(TodoDao.Properties.categoryId.eq(categoryId))
                .orderAsc(TodoDao.Properties.status)
                .orderDesc(TodoDao.Properties.modifiedTime)
                .list()
    }

    override fun getActiveByCategory(categoryId: Long): List<Todo> {
        return todoDao.queryBuilder()
                .where(TodoDao.Properties.categoryId.eq(categoryId), TodoDao.Properties.status.eq(0))
                .orderDesc(TodoDao.Properties.modifiedTime)
                .list()
    }

    override fun getInRange(from: Long, end: Long): List<Todo> {
        return todoDao.queryBuilder()
                .where(TodoDao.Properties.modifiedTime.between(from, end))
                .orderDesc(TodoDao.Properties.status)
                .orderAsc(TodoDao.Properties.modifiedTime)
                .list()
    }

    override fun getDoneInRange(from: Long, end: Long): List<Todo> {
        return todoDao.queryBuilder()
                .where(TodoDao.Properties.modifiedTime.between(from, end), TodoDao.Properties.status.eq(1))
                .orderAsc(TodoDao.Properties.modifiedTime)
                .list()
    }

    override fun getEarliestDoneTime(): Long? {
        val todo = todoDao.queryBuilder()
                .where(TodoDao.Properties.status.eq(1))
                .orderAsc(TodoDao.Properties.modifiedTime)
                .limit(1)
                .unique()
        return todo?.modifiedTime
    }

    override fun save(todo: Todo): Long {
        if (todo.id == null) {
            todo.createdTime = System.currentTimeMillis()
        }
        todo.modifiedTime = System.currentTimeMillis()

        val rowId = todoDao.insertOrReplace(todo)

        if (todo.id == null) {
            todo.id = rowId
            EventBus.getDefault().post(TodoEvent(todo, TodoEvent.TYPE_CREATE))
        } else {
            EventBus.getDefault().post(TodoEvent(todo, TodoEvent.TYPE_UPDATE))
        }
        return rowId
    }

    override fun update(todo: Todo) {
        if (todo.id != null) {
            todoDao.update(todo)
            EventBus.getDefault().post(TodoEvent(todo, TodoEvent.TYPE_UPDATE))
        }
    }

    override fun deleteById(id: Long) {
        todoDao.deleteByKey(id)

        val todo = Todo()
        todo.id = id
        EventBus.getDefault().post(TodoEvent(todo, TodoEvent.TYPE_DELETE))
    }
}
