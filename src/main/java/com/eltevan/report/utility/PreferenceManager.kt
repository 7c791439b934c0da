/*
 * App-wide wrapper over the private "report" SharedPreferences for strings and ints.
 */
package com.eltevan.report.utility

import android.content.Context
import android.content.SharedPreferences
import com.eltevan.report.MyApplication

class PreferenceManager private constructor() {

    /**
     * Looked up on each use, not at construction, so the singleton needs no Context before
     * MyApplication.onCreate.
     */
    private val preferences: SharedPreferences
        get() = MyApplication.getContext().getSharedPreferences("report", Context.MODE_PRIVATE)

    /**
     * Absent keys give null here and 0 in getInt.
     */
    fun getString(key: String): String? = preferences.getString(key, null)

    fun getInt(key: String): Int = preferences.getInt(key, 0)

    fun saveString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun saveInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    companion object {
        const val KEY_SESSION_ID = "session_id"
        private val instance = PreferenceManager()

        fun getInstance() = instance
    }
}
