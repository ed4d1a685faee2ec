/*
 * Base class for the app's activities. It reports each resume and pause to the analytics agent,
 * and tints a toolbar's menu icons, title, overflow icon and up arrow with one color. It also
 * shows a background taken from the newest image-cache record. The image URL lives in a companion
 * field that every subclass shares. getImageUrl and loadBackground fill it lazily from the
 * repository, and only refreshCachedUrl reloads it.
 */
package com.dalranix.blocklist.common.base

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Menu
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.umeng.analytics.MobclickAgent
import com.dalranix.blocklist.R
import com.dalranix.blocklist.common.db.repository.ImageCacheRepository
import com.dalranix.blocklist.common.db.repository.impl.ImageCacheRepositoryImpl

abstract class BaseActivity : AppCompatActivity() {
    private val imageCacheRepository: ImageCacheRepository = ImageCacheRepositoryImpl()

    companion object {
        // Null means no lookup has happened yet. An empty string means the repository had no URL,
        // and neither getter asks again until refreshCachedUrl runs.
        var cachedUrl: String? = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    private var toolbarColor: Int = 0
    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    protected fun setupToolbar(menu: Menu?, toolbar: Toolbar, color: Int) {
        // Passing 0 selects colorPrimary instead of the given value.
        toolbarColor = if (color == 0) ContextCompat.getColor(this, R.color.colorPrimary) else color
        // 将toolbarColor应用到ToolBar
        menu?.let { m ->
            (0 until m.size())
                    .filter { null != m.getItem(it).icon }
                    .forEach {
                        m.getItem(it).icon?.let {
                            // mutate gives this icon its own state, so the filter does not also
                            // tint other users of the same drawable.
                            it.mutate()
                            it.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN)
                        }
                    }
        }


        toolbar.setTitleTextColor(toolbarColor)
        toolbar.overflowIcon?.let {
            val tintedIcon: Drawable = DrawableCompat.wrap(it)!!.mutate()
            DrawableCompat.setTint(tintedIcon, toolbarColor)
            toolbar.overflowIcon = tintedIcon
        }


        val upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material_1)
        upArrow.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN)
        // The toolbar must already be set as the support action bar, or the !! throws.
        this.supportActionBar!!.setHomeAsUpIndicator(upArrow)
    }

    fun getImageUrl(): String? {
        if (cachedUrl == null) {
            cachedUrl = imageCacheRepository.getLatest()?.url
        }
        // From here on the result is never null: it is either the stored URL or an empty string.
        if (cachedUrl == null) {
            cachedUrl = ""
        }
        return cachedUrl
    }

    // 加载历史背景
    protected fun loadBackground(view: ImageView) {
        if (cachedUrl == null) {
            cachedUrl = imageCacheRepository.getLatest()?.url
        }
        if (cachedUrl == null) {
            cachedUrl = ""
        }
        // With a URL, the bundled image shows as a placeholder while the remote source loads into
        // the disk cache. Otherwise the bundled image loads directly at immediate priority.
        if (!TextUtils.isEmpty(cachedUrl)) {
            Glide.with(this).load(cachedUrl)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.bg_history_2).into(view)
        } else {
            Glide.with(this).load(R.drawable.bg_history_2)
                    .crossFade()
                    .priority(Priority.IMMEDIATE)
                    .into(view)
        }
    }

    protected fun refreshCachedUrl() {
        // This can set null again, so the next getter call queries the repository once more.
        cachedUrl = imageCacheRepository.getLatest()?.url
    }
}
