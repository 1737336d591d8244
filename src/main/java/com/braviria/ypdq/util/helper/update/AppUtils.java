package com.braviria.ypdq.util.helper.update;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * The installed app's version code (0 when it can't be read).
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
