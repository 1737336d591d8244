package com.android.library.util.permission;

import android.Manifest;

/**
 * Runtime permission names, grouped as the app asks for them.
 */
public final class Permission {

    public static final class Group {
        public static final String[] STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }
}
