package com.braviria.ypdq.util.helper;

/**
 * The app's log: the maker's LogUtils (one tag; a null message is logged as "null").
 */
public class LogUtils {

    public static void e(String msg) {
        com.android.library.util.LogUtils.e(msg);
    }

    public static void d(String msg) {
        com.android.library.util.LogUtils.d(msg);
    }

    public static void i(String msg) {
        com.android.library.util.LogUtils.i(msg);
    }
}
