/*
 * Persists categories through the DAO from DbCore and posts a CategoryEvent on the default
 * EventBus after each write. save stamps the times and reports a create or an update depending on
 * whether the id was null; refresh reloads a row and saves it again only to bump modifiedTime,
 * which moves that category to the front of getAll.
 */
package com.dalranix.blocklist.common.db.repository.impl

import com.dalranix.blocklist.common.db.DbCore
import com.dalranix.blocklist.common.db.repository.CategoryRepository
import com.dalranix.blocklist.common.event.CategoryEvent
import com.dalranix.blocklist.common.data.Category
import com.dalranix.blocklist.common.data.CategoryDao
import org.greenrobot.eventbus.EventBus

/**
 * category data repository.
 */
class CategoryRepositoryImpl : CategoryRepository {
    /**
     * Read when the repository is built, so DbCore.init must have run first.
     */
    private val categoryDao = DbCore.daoSession.categoryDao

    override fun deleteById(id: Long) {
        categoryDao.deleteByKey(id)

        // Subscribers receive a Category carrying only the deleted id, not the removed row's data.
        val category = Category()
        category.id = id
        EventBus.getDefault().post(CategoryEvent(category, CategoryEvent.TYPE_DELETE))
    }

    override fun save(category: Category): Long {
        if (category.id == null) {
            category.createdTime = System.currentTimeMillis()
        }
        category.modifiedTime = System.currentTimeMillis()

        val rowId = categoryDao.insertOrReplace(category)

        if (category.id == null) {
            category.id = rowId
            EventBus.getDefault().post(CategoryEvent(category, CategoryEvent.TYPE_CREATE))
        } else {
            EventBus.getDefault().post(CategoryEvent(category, CategoryEvent.TYPE_UPDATE))
        }
        return rowId
    }

    override fun refresh(id: Long) {
        categoryDao.load(id)?.let {
            save(it)
        }
    }

    override fun getAll(): List<Category> {
        return categoryDao.queryBuilder()
                .orderDesc(CategoryDao.Properties.modifiedTime)
                .list()
    }
}
