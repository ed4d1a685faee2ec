/*
 * Stores image cache entries keyed by URL through the DAO, posting an ImageCacheEvent only when a
 * new entry is inserted. Both reads order entries newest first by createdTime.
 */
package com.dalranix.blocklist.common.db.repository.impl

import com.dalranix.blocklist.common.db.DbCore
import com.dalranix.blocklist.common.db.repository.ImageCacheRepository
import com.dalranix.blocklist.common.event.ImageCacheEvent
import com.dalranix.blocklist.common.data.ImageCache
import com.dalranix.blocklist.common.data.ImageCacheDao
import org.greenrobot.eventbus.EventBus

class ImageCacheRepositoryImpl : ImageCacheRepository {
    private val imageCacheDao = DbCore.daoSession.imageCacheDao

    override fun deleteByUrl(url: String) {
        imageCacheDao.deleteByKey(url)
    }

    override fun save(imageCache: ImageCache): Long? {
        // A URL that is already present is left unchanged: no timestamp, no insert, no event, and
        // null is returned.
        if (imageCacheDao.load(imageCache.url) == null) {
            imageCache.createdTime = System.currentTimeMillis()
            val rowId = imageCacheDao.insert(imageCache)
            EventBus.getDefault().post(ImageCacheEvent(imageCache, ImageCacheEvent.TYPE_CREATE))
            return rowId
        }
        return null
    }

    override fun getLatest(): ImageCache? {
        // limit(1) keeps unique() to a single row, giving the newest entry, or null for an empty
        // table.
        return imageCacheDao.queryBuilder()
                .orderDesc(ImageCacheDao.Properties.createdTime)
                .limit(1)
                .unique()
    }

    override fun getAll(): List<ImageCache> {
        return imageCacheDao.queryBuilder()
                .orderDesc(ImageCacheDao.Properties.createdTime)
                .list()
    }

    override fun count(): Long {
        return imageCacheDao.count()
    }
}
