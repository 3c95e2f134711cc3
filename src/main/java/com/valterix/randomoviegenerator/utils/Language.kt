package com.valterix.randomoviegenerator.utils

import android.app.Activity
import android.content.res.Configuration

import java.util.Locale

/**
 * Applies the language stored under "language" to the app's locale and recreates the activity, so
 * that its onCreate reads the new choice.
 */
class Language(private val activity: Activity) {

    fun changeLanguage() {
        val locale = Locale(LocalDataManager().getSharedPreferences(activity, "language", "en")!!)
        Locale.setDefault(locale)
        val resources = activity.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
        activity.recreate()
    }
}
