/*
 * Saves a category through the repository, then asks the attached view, if any, to close; the save
 * happens even when no view is attached.
 */
package com.dalranix.blocklist.module.editcategory

import com.dalranix.blocklist.common.db.repository.CategoryRepository
import com.dalranix.blocklist.common.db.repository.impl.CategoryRepositoryImpl
import com.dalranix.blocklist.common.data.Category
import com.dalranix.blocklist.common.mvp.BasePresenter

class EditCategoryPresenter :
    BasePresenter<EditCategoryContract.View>(), EditCategoryContract.Presenter {

    private val categoryRepository: CategoryRepository = CategoryRepositoryImpl()

    override fun saveCategory(category: Category) {
        categoryRepository.save(category)
        getView()?.close()
    }

}
