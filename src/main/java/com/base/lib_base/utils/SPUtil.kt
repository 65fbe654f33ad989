package com.base.lib_base.utils

import android.content.Context

/**
 * SharedPreferences helper: name is the preferences file, key the entry. Saving null removes the
 * entry, so later reads fall back to their defaults.
 */
object SPUtil {
    fun save(context: Context, name: String, key: String, value: Any?) {
        val editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun getBoolean(context: Context, name: String, key: String, default: Boolean): Boolean =
        context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, default)

    fun getString(context: Context, name: String, key: String): String? =
        context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null)
}
