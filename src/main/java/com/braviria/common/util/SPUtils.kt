package com.braviria.common.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's one preferences file (com.braviria.ypdq.util.helper.SPUtils uses it too). A value is
 * stored by its own type and read back by the type of the default.
 */
object SPUtils {
    private const val FILE_NAME = "share_data"

    @JvmStatic
    fun sp(context: Context): SharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    operator fun get(context: Context, key: String, def: Any?): Any? {
        val sp = sp(context)
        return when (def) {
            is String -> sp.getString(key, def)
            is Int -> sp.getInt(key, def)
            is Long -> sp.getLong(key, def)
            is Boolean -> sp.getBoolean(key, def)
            is Float -> sp.getFloat(key, def)
            else -> sp.all[key] ?: def
        }
    }

    @JvmStatic
    fun put(context: Context, key: String, value: Any?) {
        val editor = sp(context).edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value?.toString())
        }
        editor.apply()
    }
}
