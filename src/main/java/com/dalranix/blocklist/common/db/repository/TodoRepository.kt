package com.dalranix.blocklist.common.db.repository

import com.dalranix.blocklist.common.data.Todo

/**
 * use case for Todo.
 */
interface TodoRepository {
    fun getAll(): List<Todo>

    /**
     * from and end bound modifiedTime.
     */
    fun getInRange(from: Long, end: Long): List<Todo>

    fun getDoneInRange(from: Long, end: Long): List<Todo>

    fun getEarliestDoneTime(): Long?

    fun getByCategory(categoryId: Long): List<Todo>

    fun getActiveByCategory(categoryId: Long): List<Todo>

    fun save(todo: Todo):Long

    fun update(todo: Todo):Unit

    fun deleteById(id: Long):Unit
}
