package com.quaritix.reslib.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's key-value settings in one SharedPreferences file. Boolean values are stored as
 * booleans, anything else as its text; null removes the key.
 */
object PrefUtils {

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("gphmart", Context.MODE_PRIVATE)

    fun get(context: Context, key: String, default: Any): Any? =
        if (default is Boolean) prefs(context).getBoolean(key, default)
        else prefs(context).getString(key, default.toString())

    fun put(context: Context, key: String, value: Any?) {
        val editor = prefs(context).edit()
        if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value?.toString())
        editor.apply()
    }

    // A null context reads the default and writes nothing.
    fun getString(context: Context?, key: String, default: String): String? =
        if (context == null) default else get(context, key, default) as String?

    fun putString(context: Context?, key: String, value: String?) {
        if (context != null) put(context, key, value)
    }
}
