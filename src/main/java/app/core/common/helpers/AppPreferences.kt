package app.core.common.helpers

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import app.shared.core.common.SingletonHolder

/**
 * The main app's own preferences: times stored under a key (when something was last done or
 * dismissed) and the count of recent suggestions shown on the suggestions tab.
 */
class AppPreferences private constructor(context: Context) {

    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)

    /**
     * Suggestions added since the suggestions tab was last opened.
     */
    val recentSuggestions: Int
        get() = preferences.getInt("recentSuggestions", 0)

    fun contains(key: String): Boolean = preferences.contains(key)

    /**
     * The stored time, 0 when the key was never written.
     */
    fun getLong(key: String): Long = preferences.getLong(key, 0L)

    /**
     * Stores a time under the key, now unless another value is given.
     */
    fun putLong(key: String, value: Long = System.currentTimeMillis()) {
        preferences.edit().putLong(key, value).apply()
    }

    companion object : SingletonHolder<AppPreferences, Context>(::AppPreferences)
}
