/*
 * Swaps a fragment into a container in a single committed transaction, skipping a null or
 * already-added fragment.
 */
package com.dalranix.blocklist.common.extension

import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

fun AppCompatActivity.replaceFragment(containerId: Int, fragment: Fragment?) {
    fragment?.let {
        if (!it.isAdded) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(containerId, it)
            transaction.commit()
        }
    }
}
