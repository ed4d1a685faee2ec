/*
 * Presenter contract: it is bound to a view, then released.
 */
package com.dalranix.blocklist.common.mvp

interface MvpPresenter<in V : MvpView> {

    fun attachView(view: V)

    fun detachView()
}
