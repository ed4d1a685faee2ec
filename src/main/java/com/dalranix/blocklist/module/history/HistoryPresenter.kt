package com.dalranix.blocklist.module.history

import com.dalranix.blocklist.common.db.repository.ImageCacheRepository
import com.dalranix.blocklist.common.db.repository.TodoRepository
import com.dalranix.blocklist.common.db.repository.impl.ImageCacheRepositoryImpl
import com.dalranix.blocklist.common.db.repository.impl.TodoRepositoryImpl
import com.dalranix.blocklist.common.event.ImageCacheEvent
import com.dalranix.blocklist.common.mvp.BasePresenter
import com.dalranix.blocklist.common.util.AppInstallInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.DurationFieldType

class HistoryPresenter
  : BasePresenter<HistoryContract.View>(), HistoryContract.Presenter {

  private val todoRepository: TodoRepository = TodoRepositoryImpl()
  private var imageCacheRepository: ImageCacheRepository = ImageCacheRepositoryImpl()

  // Registered as soon as it is built; detachView must unregister it, or the bus keeps it alive.
  init {
    EventBus.getDefault().register(this)
  }

  override fun loadDays() {
    var firstInstallTime = AppInstallInfo.getFirstInstallTime()
    if (firstInstallTime == null) {
      firstInstallTime = todoRepository.getEarliestDoneTime()
    }

    // one entry per day, from the start day up to and including today
    val list = mutableListOf<Long>()
    // A missing or future start falls back to one entry for right now. Example: a start three days
    // ago at 23:00 gives days = 3 and four entries, midnight of each day through today.
    if (firstInstallTime != null && firstInstallTime <= System.currentTimeMillis()) {
      val beginDateTime = DateTime(firstInstallTime).withTimeAtStartOfDay()
      val nowDateTime = DateTime().withTimeAtStartOfDay()
      val days = Days.daysBetween(beginDateTime, nowDateTime).days
      for (i in 0..days) {
        list.add(beginDateTime.withFieldAdded(DurationFieldType.days(), i).millis)
      }
    } else {
      list.add(System.currentTimeMillis())
    }

    getView()?.showDays(list)
  }

  override fun loadImages() {
    val list = imageCacheRepository.getAll()
    getView()?.showImages(list.map { it -> it.url }, true)
  }

  override fun deleteImage(url: String) {
    imageCacheRepository.deleteByUrl(url)
  }

  fun reloadImages() {
    val list = imageCacheRepository.getAll()
    getView()?.showImages(list.map { it -> it.url }, false)
  }

  override fun detachView() {
    super.detachView()
    // Unregisters after the base detach, so no further ImageCacheEvent reaches a detached
    // presenter.
    EventBus.getDefault().unregister(this)
  }

  // Delivered on the main thread, so the view update in reloadImages runs there.
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(event: ImageCacheEvent) {
    reloadImages()
  }
}
