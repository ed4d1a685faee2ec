package com.dalranix.blocklist.module.main.category

import com.dalranix.blocklist.common.db.repository.CategoryRepository
import com.dalranix.blocklist.common.db.repository.TodoRepository
import com.dalranix.blocklist.common.db.repository.impl.CategoryRepositoryImpl
import com.dalranix.blocklist.common.db.repository.impl.TodoRepositoryImpl
import com.dalranix.blocklist.common.event.CategoryEvent
import com.dalranix.blocklist.common.event.TodoEvent
import com.dalranix.blocklist.common.mvp.BasePresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers on the default EventBus when a view is attached and unregisters in detachView, so the
 * fragment, which keeps this instance, hears events again each time its view is back.
 */
class CategoryPresenter : BasePresenter<CategoryContract.View>(), CategoryContract.Presenter {

    private var todoRepository: TodoRepository = TodoRepositoryImpl()
    private val categoryRepository: CategoryRepository = CategoryRepositoryImpl()

    override fun attachView(view: CategoryContract.View) {
        super.attachView(view)
        EventBus.getDefault().register(this)
    }

    override fun loadCategories() {
        // Runs synchronously on the caller's thread; with no categories the view still receives an
        // empty list.
        val categories = categoryRepository.getAll()
        categories.forEach { category ->
            category.todoList = todoRepository.getActiveByCategory(category.id)
        }
        // Skipped when no view is attached.
        getView()?.showCategories(categories)
    }

    override fun detachView() {
        super.detachView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so the reload and the view update run there whatever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTodoEvent(event: TodoEvent) {
        loadCategories()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCategoryEvent(event: CategoryEvent) {
        loadCategories()
    }

}
