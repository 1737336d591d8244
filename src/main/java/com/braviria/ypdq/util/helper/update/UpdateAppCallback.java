/*
 * Carries a dialog's choice as an int: 1 confirm, 0 cancel.
 */
package com.braviria.ypdq.util.helper.update;

public interface UpdateAppCallback {
    public void callback(int result);
}
