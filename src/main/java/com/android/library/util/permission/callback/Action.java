package com.android.library.util.permission.callback;

import java.util.List;

/**
 * Told the permissions that were granted, or the ones that were denied.
 */
public interface Action {
    void onAction(List<String> permissions);
}
