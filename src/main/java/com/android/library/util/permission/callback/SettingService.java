package com.android.library.util.permission.callback;

/**
 * Sends the user to the app's permission settings (execute), or drops the offer (cancel).
 */
public interface SettingService {
    void execute();

    void cancel();
}
