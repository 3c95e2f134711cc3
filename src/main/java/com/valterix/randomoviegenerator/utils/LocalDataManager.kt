/*
 * Stores and reads string settings as key-value pairs in one private preferences file named by
 * PREFERENCES. Writes use apply, so they are saved in the background rather than before
 * setSharedPreference returns.
 */
package com.valterix.randomoviegenerator.utils

import android.content.Context

/**
 * Keeps the user's string settings (language, region) in the app's SharedPreferences.
 */
class LocalDataManager {

    fun setSharedPreference(context: Context, key: String, value: String) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(key, value).apply()
    }

    /**
     * Returns defaultValue when the key was never written, as Language relies on with "en" for
     * "language".
     */
    fun getSharedPreferences(context: Context, key: String, defaultValue: String): String? {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            .getString(key, defaultValue)
    }

    companion object {
        private const val PREFERENCES = "settings"
    }
}
