package com.braviria.common.base;

import android.app.Application;

/**
 * The maker's application base that the app's Application extends; getInstance() is the running one.
 */
public class BaseApplication extends Application {
    private static BaseApplication sInstance;

    public static BaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
