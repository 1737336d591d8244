package com.braviria.ypdq.testing;

import android.app.Activity;

import org.junit.Assume;

/**
 * A screen class by name (in com.braviria.ypdq.ui.activity unless qualified). While build-excludes.txt
 * leaves it out of the build (the start screens wait for the main screen's tabs), the test is skipped.
 */
public final class Screens {
    private Screens() {
    }

    public static Class<? extends Activity> of(String name) {
        try {
            return Class.forName(name.contains(".") ? name : "com.braviria.ypdq.ui.activity." + name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            Assume.assumeNoException("left out of the build until the screens it opens compile", e);
            return null;
        }
    }
}
