/*
 * A process-wide singleton that keeps one Toast and cancels it before showing the next, so quick
 * messages replace each other instead of queuing. A null context is ignored.
 */
package com.android.library.util;

import android.content.Context;
import android.widget.Toast;

/**
 * The maker's toast helper: one shared Toast, so a new message replaces the one still showing.
 */
public class ToastUtils {
    private static final ToastUtils INSTANCE = new ToastUtils();
    private Toast mToast;

    public static ToastUtils getInstance() {
        return INSTANCE;
    }

    public void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public void showLongToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private void show(Context context, String msg, int duration) {
        if (context == null) {
            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        // Built on the application context, so the static instance does not hold on to the
        // caller's activity.
        mToast = Toast.makeText(context.getApplicationContext(), msg, duration);
        mToast.show();
    }
}
