package com.braviria.ypdq.util.helper

import android.content.Context

/**
 * The app's toast: one instance, reached as ToastUtils.getInstance() (Java: Companion.getInstance()).
 * A null context (a fragment no longer attached) shows nothing.
 */
class ToastUtils private constructor() {

    fun showToast(context: Context?, msg: String?) {
        com.android.library.util.ToastUtils.getInstance().showToast(context, msg)
    }

    companion object {
        private val INSTANCE = ToastUtils()

        fun getInstance(): ToastUtils = INSTANCE
    }
}
