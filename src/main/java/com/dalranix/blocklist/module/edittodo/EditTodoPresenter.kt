package com.dalranix.blocklist.module.edittodo

import com.dalranix.blocklist.common.data.Todo
import com.dalranix.blocklist.common.db.repository.CategoryRepository
import com.dalranix.blocklist.common.db.repository.TodoRepository
import com.dalranix.blocklist.common.db.repository.impl.CategoryRepositoryImpl
import com.dalranix.blocklist.common.db.repository.impl.TodoRepositoryImpl
import com.dalranix.blocklist.common.event.CategoryEvent
import com.dalranix.blocklist.common.mvp.BasePresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditTodoPresenter : BasePresenter<EditTodoContract.View>(), EditTodoContract.Presenter {
   private val todoRepository: TodoRepository = TodoRepositoryImpl()
   private val categoryRepository: CategoryRepository = CategoryRepositoryImpl()

   init {
      EventBus.getDefault().register(this)
   }

   override fun saveTodo(todo: Todo) {
      todoRepository.save(todo)
      todo.categoryId?.let {
         categoryRepository.refresh(it)
      }
      // With no view attached, the save still happens, but nothing closes.
      getView()?.dismiss()
   }

   override fun loadCategories() {
      val categories = categoryRepository.getAll()
      getView()?.showCategories(categories)
   }

   override fun detachView() {
      super.detachView()
      EventBus.getDefault().unregister(this)
   }

   /**
    * Delivered on the main thread because showCategories touches views; any posted CategoryEvent
    * reloads the whole list.
    */
   @Subscribe(threadMode = ThreadMode.MAIN)
   fun onCategoryEvent(event: CategoryEvent) {
      loadCategories()
   }
}
