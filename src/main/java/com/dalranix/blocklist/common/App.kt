/*
 * Bootstraps process-wide state on start: it publishes the instance through the companion, opens
 * the database, starts image preloading, configures analytics and seeds starter data once. The
 * order in onCreate matters because the seeding builds repositories that read DbCore.daoSession
 * when they are constructed, so DbCore.init must run before it.
 */
package com.dalranix.blocklist.common

import android.app.Application
import android.text.TextUtils
import com.umeng.analytics.AnalyticsConfig
import com.umeng.analytics.MobclickAgent
import com.dalranix.blocklist.R
import com.dalranix.blocklist.common.db.repository.impl.CategoryRepositoryImpl
import com.dalranix.blocklist.common.db.repository.impl.TodoRepositoryImpl
import com.dalranix.blocklist.common.db.repository.CategoryRepository
import com.dalranix.blocklist.common.db.repository.TodoRepository
import com.dalranix.blocklist.common.db.DbCore
import com.dalranix.blocklist.common.data.Category
import com.dalranix.blocklist.common.data.Todo
import com.dalranix.blocklist.common.util.ImagePreloader
import com.dalranix.blocklist.common.util.SharedPrefs

class App : Application() {

    override fun onCreate() {
        super.onCreate()

        // Set first so any code run by the following init calls can already reach the instance
        // through App.application.
        application = this

        DbCore.init(this)
        ImagePreloader.startPreload(false)
        initUmeng()
        initFirstInstall()
    }

    private fun initUmeng() {
        val appKey = getString(R.string.UMENG_APP_KEY)
        var channel = AnalyticsConfig.getChannel(this)
        // builds without a channel (Umeng reads "Unknown" then) report as "debug"
        if (TextUtils.isEmpty(channel) || channel == "Unknown") {
            channel = "debug"
        }
        MobclickAgent.startWithConfigure(MobclickAgent.UMAnalyticsConfig(this, appKey, channel))
        MobclickAgent.setDebugMode(false)
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL)
    }

    // seeds default categories and tip todos on the first launch
    private fun initFirstInstall() {
        // The flag defaults to true when absent, so only a fresh install or cleared app data takes
        // this branch; it is set to false only after every save below has returned.
        if (SharedPrefs.getBoolean("first_install", true)) {
            val categoryRepository: CategoryRepository = CategoryRepositoryImpl()
            categoryRepository.save(Category(null, null, null, getString(R.string.like_movie)))
            categoryRepository.save(Category(null, null, null, getString(R.string.life)))
            val id = categoryRepository.save(Category(null, null, null, getString(R.string.work)))

            val todoRepository: TodoRepository = TodoRepositoryImpl()
            todoRepository.save(Todo(null, null, null, id, 0, getString(R.string.slide_tips)))
            todoRepository.save(Todo(null, null, null, id, 0, getString(R.string.add_tips)))
            todoRepository.save(Todo(null, null, null, id, 0, getString(R.string.drag_tips)))
            todoRepository.save(Todo(null, null, null, id, 0, getString(R.string.edit_tips)))

            SharedPrefs.putBoolean("first_install", false)
        }
    }

    companion object {
        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var application : Application
    }
}
