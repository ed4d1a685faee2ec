/*
 * Pairs the history view and presenter: the presenter loads days and cached image URLs, and the
 * view shows them.
 */
package com.dalranix.blocklist.module.history

import com.dalranix.blocklist.common.mvp.MvpPresenter
import com.dalranix.blocklist.common.mvp.MvpView

interface HistoryContract {

  interface View : MvpView {
    fun showImages(urls: List<String>?, reset: Boolean)

    fun showDays(days: List<Long>)
  }

  interface Presenter : MvpPresenter<View> {
    fun loadImages()

    fun deleteImage(url: String)

    fun loadDays()
  }
}
