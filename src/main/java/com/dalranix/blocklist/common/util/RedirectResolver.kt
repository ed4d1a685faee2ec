/*
 * Makes one GET request with redirects turned off and returns the response's Location header. It
 * returns null when that header is missing or the request throws. The call is blocking, so callers
 * run it off the main thread.
 */
package com.dalranix.blocklist.common.util

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL

object RedirectResolver {
    private val TAG = RedirectResolver::class.java.simpleName

    /* 去重定向解析 */
    fun resolveRedirect(url: String): String? {
        var location: String? = null
        try {
            // 打开http连接
            Log.d(TAG, "访问地址:$url")
            val conn = URL(url).openConnection() as HttpURLConnection
            // 设置不要跳转
            conn.requestMethod = "GET"
            // If the connection followed the redirect, the first response's Location header would
            // be lost.
            conn.instanceFollowRedirects = false
            conn.addRequestProperty("Accept-Charset", "UTF-8;")
            conn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8")
            conn.connect()

            // 如果访问要跳转的话，获取需要跳转的地址
            location = conn.getHeaderField("Location")
            Log.d(TAG, "跳转地址:$location")
        } catch (e: Exception) {
            Log.e(TAG, "http302", e)
            location = null
        }

        return location
    }
}
