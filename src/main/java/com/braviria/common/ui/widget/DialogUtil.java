/*
 * Two modal dialogs titled 提示. The notice has only 确定, which just closes it. The confirm runs
 * onConfirm on 确定 and simply closes on 取消. Each method returns the dialog already shown.
 */
package com.braviria.common.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The maker's notice dialog (确定 only) and confirm dialog (确定 runs onConfirm, 取消 closes).
 */
public class DialogUtil {

    public static AlertDialog showDialog(Context context, String message) {
        return new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
                .setPositiveButton("确定", null).show();
    }

    public static AlertDialog showDialog(Context context, String message, DialogInterface.OnClickListener onConfirm) {
        return new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
                .setPositiveButton("确定", onConfirm).setNegativeButton("取消", null).show();
    }
}
