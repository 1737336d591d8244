package com.braviria.common.base;

import android.app.Application;

/**
 * The maker's application base that the app's Application extends.
 */
public class BaseApplication extends Application {
}
