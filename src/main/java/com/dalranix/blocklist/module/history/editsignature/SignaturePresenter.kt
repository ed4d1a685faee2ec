/*
 * Stores the signature in shared preferences, announces it on the default EventBus as an
 * EditSignatureEvent, then tells the attached view, if there is one, so it can close.
 */
package com.dalranix.blocklist.module.history.editsignature

import com.dalranix.blocklist.common.mvp.BasePresenter
import com.dalranix.blocklist.common.util.SharedPrefs
import com.dalranix.blocklist.module.history.event.EditSignatureEvent
import org.greenrobot.eventbus.EventBus

class SignaturePresenter : BasePresenter<EditSignatureContract.View>(), EditSignatureContract.Presenter {

    override fun saveSignature(signature: String) {
        SharedPrefs.putString("signature", signature)
        EventBus.getDefault().post(EditSignatureEvent(signature))
        getView()?.onSignatureSaved(signature)
    }
}
