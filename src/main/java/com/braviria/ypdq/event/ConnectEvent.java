/*
 * Event object carrying whether the server connection is up, read through isConnect().
 */
package com.braviria.ypdq.event;

/**
 * 连接服务器
 */
public class ConnectEvent {
    private boolean isConnect;

    public ConnectEvent(boolean isConnect) {
        this.isConnect = isConnect;
    }

    public boolean isConnect() {
        return isConnect;
    }
}
