/*
 * Exposes transition mode numbers and extra-key strings through read-only getters over private
 * backing fields, so callers can read but never reassign them.
 */
package com.dalranix.blocklist.common.constant

object TransitionKeys {

    val modeNone: Int get() {
        return MODE_NONE
    }

    val modeReveal: Int get() {
        return MODE_REVEAL
    }

    val revealXKey: String get() {
        return REVEAL_X_KEY
    }

    val revealYKey: String get() {
        return REVEAL_Y_KEY
    }

    val shareElementKey: String get() {
        return SHARE_ELEMENT_KEY
    }

    private val MODE_NONE = 0
    private var MODE_REVEAL = 1
    private var REVEAL_X_KEY = "revealX"
    private var REVEAL_Y_KEY = "revealY"
    private var SHARE_ELEMENT_KEY = "shareElement"
}
