package com.prirevo.goban.ble;

/**
 * 智能棋盘蓝牙协议命令字。
 * 帧格式: AA 命令 数据... 校验和 DD，校验和为其前面所有字节之和的低字节（固件包的校验和另加包尾 DD）。
 * App 发出的请求为偶数命令字，棋盘应答 = 请求 + 1，应答帧 AA 应答 状态 校验和 DD（状态 0 成功，1 出错），
 * 版本应答的数据为 5 字节 ASCII 版本号。棋盘主动上报的事件（落子/拿子、按键）由 App 以同一命令字、状态 0 回复确认。
 */
public class GobanBoardCommands {
    public static final byte PackageStartFlag = (byte) 0xAA;
    public static final int PackageTailFlag = 0xDD;

    // 棋盘上报: AA 21 键值 sum DD / AA 23 y x 状态(0 拿子, 1 落子) sum DD，y、x 从 1 起
    public static final byte ButtonDetected = 0x21;
    public static final byte StoneChangeDetected = 0x23;

    public static final byte BoardLedControl = 0x24;                 // AA 24 y x 颜色 开关 sum DD
    public static final byte BoardLedControlResponse = 0x25;
    public static final byte BoardIndicateLed = 0x26;                // AA 26 颜色 开关 sum DD
    public static final byte BoardAllPointOff = 0x28;                // AA 28 sum DD
    public static final byte BoardPanelLed = 0x2A;                   // AA 2A 开关 sum DD
    public static final byte BoardFirmwareUpdateStart = 0x2C;        // AA 2C 长度4 字节和4 sum DD
    public static final byte BoardFirmwareUpdateStartResponse = 0x2D;
    public static final byte BoardFirmwareUpdatePackage = 0x2E;      // AA 2E 序号2 数据14 sum DD
    public static final byte BoardFirmwareUpdatePackageResponse = 0x2F;
    public static final byte BoardFirmwareUpdateEnd = 0x30;          // AA 30 sum DD
    public static final byte BoardFirmwareVersion = 0x32;            // AA 32 sum DD
    public static final byte BoardFirmwareVersionResponse = 0x33;
    public static final byte BoardClearAll = 0x34;                   // AA 34 sum DD
    public static final byte BoardLedLight = 0x36;                   // AA 36 颜色(0 白, 1 红) 亮度 sum DD
    public static final byte BoardSendStoneArrayStartResponse = 0x39;
    public static final byte BoardSendStoneArrayPackageResponse = 0x3B;
    public static final byte BoardSendStoneArrayEnd = 0x3C;          // AA 3C sum DD
    public static final byte BoardSendStoneArrayEndResponse = 0x3D;
}
