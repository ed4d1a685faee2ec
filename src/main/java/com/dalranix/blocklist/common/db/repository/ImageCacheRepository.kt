/*
 * Declares image-cache storage; save returns null for an already cached URL, and getLatest returns
 * null on an empty store.
 */
package com.dalranix.blocklist.common.db.repository

import com.dalranix.blocklist.common.data.ImageCache

/**
 * use case for image cache.
 */
interface ImageCacheRepository {
    fun getAll(): List<ImageCache>

    fun getLatest(): ImageCache?

    fun save(imageCache: ImageCache):Long?

    fun deleteByUrl(url: String):Unit

    fun count(): Long
}
