package com.dalranix.blocklist.common.constant

object TransitionKeys {

    /**
     * Keys and modes live behind getters; callers should pass these values rather than literals so
     * both sides of a transition agree.
     */
    fun getModeNone(): Int {
        return MODE_NONE
    }

    fun getModeReveal(): Int {
        return modeRevealValue
    }

    fun getRevealXKey(): String {
        return REVEAL_X_KEY
    }

    fun getRevealYKey(): String {
        return REVEAL_Y_KEY
    }

    fun getShareElementKey(): String {
        return SHARE_ELEMENT_KEY
    }

    private val MODE_NONE = 0
    private var modeRevealValue = 1
    private var REVEAL_X_KEY = "revealX"
    private var REVEAL_Y_KEY = "revealY"
    private var SHARE_ELEMENT_KEY = "shareElement"
}
