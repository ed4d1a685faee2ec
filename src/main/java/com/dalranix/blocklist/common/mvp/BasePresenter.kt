/*
 * Keeps the attached view; getView returns null before attachView and after detachView.
 */
package com.dalranix.blocklist.common.mvp

open class BasePresenter<V : MvpView> : MvpPresenter<V> {

    private var view: V? = null

    protected fun getView(): V? {
        return view
    }

    override fun attachView(view: V) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }
}
