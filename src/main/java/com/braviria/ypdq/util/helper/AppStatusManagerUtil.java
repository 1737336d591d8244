package com.braviria.ypdq.util.helper;

import com.braviria.ypdq.datamgr.AppConscant;

/**
 * The app's run status: AppConscant.STATUS_FORCE_KILLED until the splash screen sets it.
 */
public class AppStatusManagerUtil {
    private static final AppStatusManagerUtil INSTANCE = new AppStatusManagerUtil();
    private int mAppStatus = AppConscant.STATUS_FORCE_KILLED;

    public static AppStatusManagerUtil getInstance() {
        return INSTANCE;
    }

    public void setAppStatus(int appStatus) {
        mAppStatus = appStatus;
    }
}
