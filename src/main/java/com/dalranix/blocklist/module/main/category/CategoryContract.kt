/*
 * Defines the category screen's view and presenter pair: the presenter loads categories and hands
 * the list to the view for display.
 */
package com.dalranix.blocklist.module.main.category

import com.dalranix.blocklist.common.data.Category
import com.dalranix.blocklist.common.mvp.MvpPresenter
import com.dalranix.blocklist.common.mvp.MvpView

class CategoryContract {
    interface View : MvpView {
        fun showCategories(categories: List<Category>)
    }

    interface Presenter : MvpPresenter<CategoryContract.View> {
        fun loadCategories()
    }
}
