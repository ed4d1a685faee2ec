/*
 * Classifies the active network connection as Wi-Fi, mobile data or other.
 */
package com.dalranix.blocklist.common.util

import android.net.ConnectivityManager
import com.dalranix.blocklist.common.App
import org.jetbrains.anko.connectivityManager

object NetworkHelper {

    /**
     * 获取当前联网类型
     *
     * @return 0 : wifi , 1 : data_network, 2 : others
     */
    fun getNetworkType(): Long {
        val connectivityManager = App.application.connectivityManager
        val info = connectivityManager.activeNetworkInfo
        // No active network, or any other type such as Ethernet, falls through to 2.
        if (info != null) {
            if (info.type == ConnectivityManager.TYPE_WIFI) {
                return 0
            } else if (info.type == ConnectivityManager.TYPE_MOBILE) {
                return 1
            }
        }
        return 2
    }

    /**
     * 是否在wifi联网状态下
     */
    fun isWifi() = getNetworkType() == 0L
}
