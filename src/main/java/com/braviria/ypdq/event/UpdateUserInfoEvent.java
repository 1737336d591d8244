/*
 * Event object carrying a success flag for a user info update; MyReceiver posts it with true.
 */
package com.braviria.ypdq.event;

/**
 * 更新用户信息
 */
public class UpdateUserInfoEvent {
    private boolean isSuccess;

    public UpdateUserInfoEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
