/*
 * Declares the category storage operations that CategoryRepositoryImpl backs with the DAO and
 * event posts.
 */
package com.dalranix.blocklist.common.db.repository

import com.dalranix.blocklist.common.data.Category

/**
 * use case for Category.
 */
interface CategoryRepository {
    fun getAll(): List<Category>

    fun refresh(id: Long):Unit

    fun save(category: Category):Long

    fun deleteById(id: Long):Unit
}
