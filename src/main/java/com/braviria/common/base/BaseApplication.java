package com.braviria.common.base;

import android.app.Application;

/**
 * The maker's application base that the app's Application extends; keeps the running instance for
 * helpers that are called without a context.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }
}
