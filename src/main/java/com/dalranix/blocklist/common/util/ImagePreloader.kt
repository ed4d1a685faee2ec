/*
 * Downloads a batch of background images into Glide's disk cache and records each URL in the
 * image-cache repository. startPreload checks the network and starts a chain. preloadImages
 * resolves the collection's redirect in the background and hands the target to Glide on the UI
 * thread. PreloadListener then either saves the URL and starts the next image, or ends the batch.
 * preloading, currentIndex and batchSize are shared object state: the chain reads and resets them,
 * and preloading stops a second chain from starting.
 */
package com.dalranix.blocklist.common.util

import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalranix.blocklist.common.App
import com.dalranix.blocklist.common.data.ImageCache
import com.dalranix.blocklist.common.db.repository.ImageCacheRepository
import com.dalranix.blocklist.common.db.repository.impl.ImageCacheRepositoryImpl
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Locale

object ImagePreloader {
    val COLLECTION_URL = "https://source.unsplash.com/collection/1065412"
    val imageCacheRepository: ImageCacheRepository = ImageCacheRepositoryImpl()
    // 处理请求成功和异常的事件
    private val listener = PreloadListener()

    /**
     * Stays true from startPreload until the chain ends through its success count, a failed
     * request or a missing redirect.
     */
    var preloading = false

    var currentIndex = 0
    var batchSize = 5

    fun startPreload(mayCostFlow: Boolean) {
        if (NetworkHelper.isWifi() || mayCostFlow) {
            // This is set before the preloading check, so a call during a running batch changes
            // that batch's limit. For example, 21 stored records give a batch of 1, and 20 give 5.
            batchSize = if (imageCacheRepository.count() > 20) 1 else 5
            if (!preloading) {
                preloading = true
                preloadImages()
            }
        }
    }

    private fun preloadImages() {
        Log.e("GLIDE", "preload the $currentIndex image start")
        // 后台解析重定向地址，再回到主线程预加载图片
        doAsync {
            // The network call runs off the main thread, and Glide is started on the UI thread.
            // When no redirect is found, the batch ends as in onException.
            val resolveRedirect = RedirectResolver.resolveRedirect(COLLECTION_URL)
            if (resolveRedirect != null) {
                uiThread {
                    Glide.with(App.application)
                            .load(resolveRedirect)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .listener(listener)
                            .preload()
                }
            } else {
                currentIndex = 0
                preloading = false
            }
        }
    }

    // 处理请求成功和异常的事件
    private class PreloadListener : RequestListener<String, GlideDrawable> {
        // 请求成功
        override fun onResourceReady(resource: GlideDrawable?, model: String?,
                                     target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
            Log.e("GLIDE", String.format(Locale.ROOT, "onResourceReady(%s, %s, %s, %s, %s)", resource, model, target, isFromMemoryCache, isFirstResource))
            Log.e("GLIDE", "preload the $currentIndex image success")


            // 保存url
            val cache = ImageCache()
            cache.url = model
            // The counter moves only when save returns a record, so after a failed save another
            // image is fetched without this one counting.
            if (imageCacheRepository.save(cache) != null) {
                currentIndex++
            }
            // 未达到本批数量时继续预加载下一张
            if (currentIndex < batchSize) {
                preloadImages()
            } else {
                currentIndex = 0
                preloading = false
            }
            // Returning false leaves Glide's own handling of the result in place.
            return false
        }

        // 请求异常
        override fun onException(e: Exception?, model: String?, target: Target<GlideDrawable>?,
                                 isFirstResource: Boolean): Boolean {
            Log.e("GLIDE", "preload the $currentIndex image failed")
            Log.e("GLIDE", String.format(Locale.ROOT, "onException(%s, %s, %s, %s)", e, model, target, isFirstResource), e)
            currentIndex = 0
            preloading = false
            return false
        }
    }
}
