/*
 * Configures Glide for the app: a disk cache in the app's internal cache directory capped at 1024
 * * 1024 * 500 = 524,288,000 bytes. Network loads of GlideUrl models are fetched as InputStreams
 * through an OkHttp client whose connect, read and write timeouts are each 90 seconds.
 */
package com.dalranix.blocklist.common.image

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.GlideModule
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class MyGlideModule : GlideModule {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, 1024 * 1024 * 500))
    }

    override fun registerComponents(context: Context, glide: Glide) {
        val client = OkHttpClient.Builder()
        client.connectTimeout(90, TimeUnit.SECONDS)
        client.readTimeout(90, TimeUnit.SECONDS)
        client.writeTimeout(90, TimeUnit.SECONDS)
        glide.register(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client.build()))
    }
}
