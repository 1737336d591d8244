/*
 * Builds a plain message dialog whose OK button has no listener, so pressing it only dismisses the
 * dialog.
 */
package com.prirevo.goban.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

/**
 * 请对方稍候的提示框。
 */
class WaitDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(activity!!).setMessage("请稍候…").setPositiveButton(android.R.string.ok, null).create()
}
