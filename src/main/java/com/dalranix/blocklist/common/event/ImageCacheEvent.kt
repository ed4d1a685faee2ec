package com.dalranix.blocklist.common.event

import com.dalranix.blocklist.common.data.ImageCache

/**
 * Only TYPE_CREATE is visible outside this class, so update and delete cannot be referenced.
 */
data class ImageCacheEvent(val imageCache: ImageCache, val type: Int) {
    companion object {
        val TYPE_CREATE = 0
        private val TYPE_UPDATE = 1
        private val TYPE_DELETE = 2
    }
}
