/*
 * Fixed UUIDs for the board's GATT service, its command and notification characteristics, and the
 * descriptor BleWrapper writes to turn notifications on or off.
 */
package com.prirevo.goban.ble;

import java.util.UUID;

/**
 * 智能棋盘的蓝牙服务与特征值。
 */
public class BleDefinedUUIDs {
    public static final UUID SERVICE_GOBAN = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    public static class Characteristic {
        // App 写入命令
        public static final UUID GOBAN_SEND = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
        // 棋盘通知上报
        public static final UUID GOBAN_RECEIVE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    }

    public static class Descriptor {
        /**
         * The standard client characteristic configuration descriptor.
         */
        public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }
}
