/*
 * Reads the app's first install time from the package manager and caches it.
 */
package com.dalranix.blocklist.common.util

import android.content.pm.PackageManager
import com.dalranix.blocklist.common.App

object AppInstallInfo {

    private var firstInstallTime: Long? = null

    fun getFirstInstallTime(): Long? {
        try {
            // The lookup runs only while the cache is null. On NameNotFoundException it returns
            // null, so the next call tries again.
            if (null == firstInstallTime) {
                val packageInfo = App.application.packageManager
                        .getPackageInfo(App.application.packageName, 0)
                firstInstallTime = packageInfo.firstInstallTime
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return firstInstallTime
    }

}
