package com.dalranix.blocklist.module.history.editsignature

import com.dalranix.blocklist.common.mvp.MvpPresenter
import com.dalranix.blocklist.common.mvp.MvpView

object EditSignatureContract {

    /**
     * The view is told when a signature has been stored so it can close.
     */
    interface View2 : MvpView {
        fun onSignatureSaved(signature: String)
    }

    /**
     * Saving takes the raw text; emptiness is checked by the caller.
     */
    interface Presenter : MvpPresenter<View2> {
        fun saveSignature(signature: String)
    }
}
