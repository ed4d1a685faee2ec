package com.dalranix.blocklist.common.db

import android.content.Context
import com.dalranix.blocklist.common.data.DaoMaster
import com.dalranix.blocklist.common.data.DaoSession

/**
 * Opens the database once; the repositories read daoSession when they are made.
 */
object DbCore {
    private const val DB_NAME = "blocklist.db"

    lateinit var daoSession: DaoSession
        private set

    fun init(context: Context) {
        daoSession = DaoMaster(DaoMaster.DevOpenHelper(context, DB_NAME).writableDb).newSession()
    }
}
