package com.dalranix.blocklist.common.event

import com.dalranix.blocklist.common.data.ImageCache

/**
 * Only typeCreate is visible outside this class, so update and delete cannot be referenced.
 */
data class ImageCacheEvent(val imageCache: ImageCache, val type: Int) {
    companion object {
        val typeCreate = 0
        private val typeUpdate = 1
        private val typeDelete = 2
    }
}
