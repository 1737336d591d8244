package com.android.library.util;

import android.util.Log;

/**
 * The maker's log helper: one tag for the whole app; a null message is logged as "null".
 */
public class LogUtils {
    private static final String TAG = "goban";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
