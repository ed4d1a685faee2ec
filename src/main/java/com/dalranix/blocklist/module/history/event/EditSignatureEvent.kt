/*
 * Carries edited signature text; EverydayPresenter shows it on its attached view.
 */
package com.dalranix.blocklist.module.history.event

data class EditSignatureEvent(val signature: String)
