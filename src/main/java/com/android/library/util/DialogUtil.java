/*
 * Shows a modal confirm dialog titled 提示 with the given message. ok runs on 确定 and cancel runs on
 * 取消, and the already-shown dialog is returned.
 */
package com.android.library.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The maker's confirm dialog: a message with 确定 and 取消.
 */
public class DialogUtil {

    public static AlertDialog showDialog(Context context, String message, DialogInterface.OnClickListener ok,
                                         DialogInterface.OnClickListener cancel) {
        return new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", ok)
                .setNegativeButton("取消", cancel)
                .show();
    }
}
