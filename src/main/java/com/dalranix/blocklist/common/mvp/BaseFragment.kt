/*
 * Fragment base for the MVP pairing: once the view exists, the presenter from createPresenter is
 * attached with this fragment cast unchecked to V, before initViews runs. It is detached in
 * onDestroyView.
 */
package com.dalranix.blocklist.common.mvp

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View

abstract class BaseFragment<in V : MvpView, T : MvpPresenter<V>> : Fragment(), MvpView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    protected abstract fun createPresenter(): T

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createPresenter().attachView(this as V)
        initViews(savedInstanceState)
    }

    protected abstract fun initViews(savedInstanceState: Bundle?)

    override fun onDestroyView() {
        super.onDestroyView()
        createPresenter().detachView()
    }
}
