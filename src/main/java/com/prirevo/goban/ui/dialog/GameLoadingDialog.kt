/*
 * A progress dialog titled for SGF loading; the user cannot cancel it, so only code dismisses it.
 */
package com.prirevo.goban.ui.dialog

import android.app.ProgressDialog
import android.content.Context

import com.prirevo.goban.R

/**
 * 导入SGF时的加载框。
 */
class GameLoadingDialog(context: Context):ProgressDialog(context) {
    init {
        setTitle(R.string.loading_sgf)
        setCancelable(false)
    }
}
