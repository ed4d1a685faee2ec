package com.dalranix.blocklist.module.edittodo

import com.dalranix.blocklist.common.data.Category
import com.dalranix.blocklist.common.data.Todo
import com.dalranix.blocklist.common.mvp.MvpPresenter
import com.dalranix.blocklist.common.mvp.MvpView

class EditTodoContract {

   /**
    * Driven by the presenter: fills the category list and closes the screen after a save.
    */
   interface View : MvpView {

      fun showCategories(categories: List<Category>)

      fun dismiss()
   }


   interface Presenter : MvpPresenter<View> {
      fun saveTodo(todo: Todo)

      fun loadCategories()
   }

}
