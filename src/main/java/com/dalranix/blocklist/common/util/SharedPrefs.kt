/*
 * Reads and writes single values in the app's default shared preferences. Each call fetches the
 * preferences anew. Readers fall back to the given default, or to null for strings, when the
 * preferences or the key are missing. Writers save with commit() and return its result.
 */
package com.dalranix.blocklist.common.util

import android.preference.PreferenceManager
import android.text.TextUtils
import com.dalranix.blocklist.common.App

object SharedPrefs {

    fun getString(key: String) = PreferenceManager.getDefaultSharedPreferences(App.application)?.getString(key, null)

    fun putString(key: String, value: String): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(App.application)
        // Unlike the other writers, this one rejects an empty key and returns false without
        // writing.
        if (sp == null || TextUtils.isEmpty(key)) {
            return false
        }
        val editor = sp.edit()
        editor.putString(key, value)
        // commit() writes to disk before returning, unlike apply(), so the boolean reports whether
        // the write succeeded.
        return editor.commit()
    }

    fun getInt(key: String, defaultValue: Int): Int {
        val sp = PreferenceManager.getDefaultSharedPreferences(App.application)
        // A key that was never saved yields defaultValue; getInt("x", 3) gives 3.
        return sp?.getInt(key, defaultValue) ?: defaultValue
    }

    /**
     * Saves the value with commit() and returns its result
     */
    fun putInt(key: String, value: Int): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(App.application)
        if (sp == null) {
            return false
        }
        val editor = sp.edit()
        editor.putInt(key, value)
        return editor.commit()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(App.application)

        return sp?.getBoolean(key, defaultValue) ?: defaultValue
    }

    /**
     * Saves the value with commit() and returns its result
     */
    fun putBoolean(key: String, value: Boolean): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(App.application)
        if (sp == null) {
            return false
        }
        val editor = sp.edit()
        editor.putBoolean(key, value)
        return editor.commit()
    }
}
