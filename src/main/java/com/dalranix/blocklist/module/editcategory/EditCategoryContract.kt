/*
 * Pairs the category editor view, which can only be told to close, with a presenter that saves a
 * category.
 */
package com.dalranix.blocklist.module.editcategory

import com.dalranix.blocklist.common.data.Category
import com.dalranix.blocklist.common.mvp.MvpPresenter
import com.dalranix.blocklist.common.mvp.MvpView

class EditCategoryContract {

    interface View : MvpView {
        fun close()
    }

    interface Presenter : MvpPresenter<View> {
        fun saveCategory(category: Category)
    }

}
