/*
 * Activity base for the MVP pairing: the presenter is attached right after super.onCreate, so
 * subclasses must have it ready before calling super.onCreate.
 */
package com.dalranix.blocklist.common.mvp

import android.os.Bundle
import com.dalranix.blocklist.common.base.BaseActivity

abstract class BaseMvpActivity<in V : MvpView, T : MvpPresenter<V>> : BaseActivity(), MvpView {

    protected abstract fun createPresenter(): T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createPresenter().attachView(this as V)
    }

    override fun onDestroy() {
        super.onDestroy()
        createPresenter().detachView()
    }
}
