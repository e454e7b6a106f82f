package app.common.core.extensions.livedata

import android.content.SharedPreferences

import androidx.lifecycle.LiveData

/**
 * The int stored under a key, updated whenever the key changes while the data is observed.
 */
class IntLiveData(
    private val preferences: SharedPreferences,
    private val key: String,
    private val defaultValue: Int
) : LiveData<Int>(), SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onActive() {
        value = preferences.getInt(key, defaultValue)
        preferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onInactive() {
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, changedKey: String?) {
        if (changedKey == key) {
            value = sharedPreferences.getInt(key, defaultValue)
        }
    }
}
