package com.braviria.ypdq.util.helper

import android.content.Context
import com.braviria.common.util.SPUtils as CommonSP

/**
 * The app's preferences: the same file as com.braviria.common.util.SPUtils, since keys such as
 * userId, userName, userLevel and DEVICE_NAME are written through one and read through the other.
 */
object SPUtils {

    @JvmStatic
    operator fun get(context: Context, key: String, def: Any?): Any? = CommonSP[context, key, def]

    @JvmStatic
    fun put(context: Context, key: String, value: Any?) = CommonSP.put(context, key, value)

    @JvmStatic
    fun remove(context: Context, key: String) = CommonSP.sp(context).edit().remove(key).apply()

    @JvmStatic
    fun clear(context: Context) = CommonSP.sp(context).edit().clear().apply()
}
