/*
 * Pairs the signature editor view, told when a signature has been saved, with the presenter that
 * saves it.
 */
package com.dalranix.blocklist.module.history.editsignature

import com.dalranix.blocklist.common.mvp.MvpPresenter
import com.dalranix.blocklist.common.mvp.MvpView

object EditSignatureContract {

    interface View : MvpView {
        fun onSignatureSaved(signature: String)
    }

    interface Presenter : MvpPresenter<View> {
        fun saveSignature(signature: String)
    }
}
