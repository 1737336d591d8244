/*
 * Builds and parses the framed byte protocol of a BLE go board: a start flag, a command byte, a
 * payload, an additive checksum and a tail flag. Most outgoing commands, such as LED, indicator,
 * brightness, clear, version and drop confirmation, go through writeDataToCharacteristic, which
 * logs them as hex before writing. newValueForCharacteristic decodes each notification and
 * forwards stone pick-up and drop events to the game activity. It also advances two uploads by one
 * packet per board response: the firmware image in 14-byte packets with a one-second resend timer,
 * and the black-stone layout four stones per packet.
 */
package com.prirevo.goban.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.util.Log;

import com.prirevo.goban.bean.Cell;
import com.prirevo.goban.bean.CellImpl;
import com.prirevo.goban.bean.StoneInCell;
import com.prirevo.goban.ui.activity.BleBaseActivity;
import com.prirevo.goban.ui.activity.GoWithBleActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class GobanBoardBleParse  {
    private final String    TAG = "GobanBoardBleParse";

    private GoWithBleActivity mGoWithBleActivity;             // 与主线程交换数据
    private BleBaseActivity mBleBaseActivity;
    private BleWrapper mBleWrapper;
    /**
     * Every outgoing frame is written to this characteristic; it stays null until
     * setCharacteristicSend is called.
     */
    private BluetoothGattCharacteristic mCharacteristicSend;
    /**
     * Set by setCharacteristicRead, which also enables notifications on it.
     */
    private BluetoothGattCharacteristic mCharacteristicRead;

    /**
     * Copy of the last firmware data packet sent; syncThread resends exactly these 20 bytes until
     * the next response arrives.
     */
    private byte[] tx = new byte[20];
    private byte[] rx = new byte[204800];    // 200K

    // 升级固件用
    private int xh = 0;
    /**
     * xh counts the firmware packets still to send and xh2 holds the total, so xh2 - xh is the
     * zero-based index of the next packet; js is the read offset into bufRecv and advances 14
     * bytes per packet.
     */
    private int xh2 = 0;
    private int js = 0;
    /**
     * Firmware length in bytes and the sum of its bytes taken as unsigned values; both go into the
     * firmware start packet.
     */
    private int bufRecv_len = 0;
    private int bufRecv_he = 0;

    // 同步本地棋盘用
    private int blacks_count = 0;
    /**
     * Stones not yet sent in the layout upload, and the index of the next 12-byte packet within
     * blacks_buf.
     */
    private int blacks_left_count = 0;
    private int blacks_index = 0;
    /**
     * Three bytes per stone (row, column, color), so these 1024 bytes hold at most 341 stones.
     */
    private byte[] blacks_buf = new byte[1024];
    private byte[] whites_buf = new byte[1024];

    /**
     * Holds the firmware image; firmwareUpdate replaces it with the array that backs its read
     * buffer.
     */
    byte[] bufRecv = new byte[204800];   // 200K
    private int whites_count = 0;
    private int whites_index = 0;

    // 固件包超时重发用
    private Handler handler = new Handler();
    /**
     * Resend task built in the constructor; it is posted with a 1000 ms delay after each firmware
     * packet and removed when a response arrives.
     */
    private Runnable syncThread;

    protected EventBus bus = EventBus.getDefault();

    /**
     * Pause in milliseconds before a second frame from the same notification is parsed.
     */
    private final long period = 30L;
    private long lastTime = System.currentTimeMillis() - 30L;


    /**
     * Turns each byte into two uppercase hex digits, high nibble first; masking with 0xFF maps
     * negative bytes to 80..FF. For example, {(byte)0xAA, 0x05} gives "AA05", and an empty array
     * gives an empty string.
     */
    public static String bytesToHex(byte[] bytes)
    {
        // 用于显示调试
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0; j < bytes.length; j++ )
        {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Logs the frame as hex, then writes it through the wrapper passed to the constructor, using
     * the send characteristic.
     */
    void writeDataToCharacteristic(byte[] buf)
    {
        // 用于显示调试
        Log.i(TAG, bytesToHex(buf));

        mBleWrapper.writeDataToCharacteristic(mCharacteristicSend, buf);
    }

    // AA 命令 数据... 校验和 DD，校验和为前面所有字节之和
    static byte[] frame(byte cmd, byte... payload)
    {
        // The frame is four bytes longer than the payload: start flag, command, payload, checksum,
        // tail. With payload bytes p0 and p1, the checksum at index 4 is the low byte of start +
        // cmd + p0 + p1, because compound addition on a byte wraps modulo 256.
        byte[] buf = new byte[payload.length + 4];
        buf[0] = GobanBoardCommands.PackageStartFlag;
        buf[1] = cmd;
        System.arraycopy(payload, 0, buf, 2, payload.length);
        for (int i = 0; i < payload.length + 2; i++) buf[payload.length + 2] += buf[i];
        buf[payload.length + 3] = (byte) GobanBoardCommands.PackageTailFlag;
        return buf;
    }

    byte[] getRestBytes(byte[] buf, int len)
    {
        byte[] rx_buf;
        // Returns a new array with the bytes from index len to the end; when len is greater than
        // buf.length, the negative size throws NegativeArraySizeException.
        rx_buf = new byte[buf.length - len];
        System.arraycopy(buf, len, rx_buf, 0, buf.length-len);
        return rx_buf;
    }

    // 蓝牙返回值处理
    public String newValueForCharacteristic(
            final BluetoothGattCharacteristic ch,
            final String strValue,
            final int intValue,
            final byte[] rawValue,
            final String timestamp)
    {
        byte[] rx_buf;
        byte[] tx_buf;
        int datalen;
        String str;         // 串口新增显示，或者返回处理
        str = "";

        datalen = rawValue.length;
        // A frame shorter than four bytes, or one that does not begin with the start flag, is
        // ignored and yields an empty string.
        if (datalen < 4) return "";

        if (rawValue[0] != GobanBoardCommands.PackageStartFlag) return "";

        // A value of 1 in the third byte is only logged; parsing continues.
        if (rawValue[2] == 1) {
            Log.i(TAG, "Send Data Error? ");    // 应答错误
        }

        // 用于显示调试
        Log.i(TAG,"Received from BLE:" + bytesToHex(rawValue));

        // Both the start response and each packet response move the firmware upload forward by one
        // packet.
        if ((rawValue[1] == GobanBoardCommands.BoardFirmwareUpdateStartResponse)            // 升级固件起始应答
                || (rawValue[1] == GobanBoardCommands.BoardFirmwareUpdatePackageResponse))  // 升级固件数据包应答
        {
            // xh counts packets not yet sent, so a nonzero value means at least one remains.
            if (xh != 0) {      // 继续xh包发送
                // Cancels the pending resend, because a response has arrived for the previous
                // packet.
                handler.removeCallbacks(syncThread);

                tx_buf = new byte[]{
                        GobanBoardCommands.PackageStartFlag,
                        GobanBoardCommands.BoardFirmwareUpdatePackage,
                        0x00,   // index 高字节
                        0x00,   // index 低字节
                        0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,   // 14字节数据
                        0x00,   // checksum
                        (byte) GobanBoardCommands.PackageTailFlag
                };
                // Packet index = total minus remaining. For a 30-byte image xh2 is 3, so the
                // packets go out with indices 0, 1 and 2, written big-endian into bytes 2 and 3.
                datalen = xh2 - xh;
                tx_buf[2] = (byte) ((datalen >> 8) & 0xFF);
                tx_buf[3] = (byte) (datalen & 0xFF);
                int sum = 0;
                // The checksum covers the start flag, the command, the two index bytes and the
                // tail flag, then the 14 data bytes added below; it is truncated to one byte.
                sum = tx_buf[0] + tx_buf[1] + tx_buf[2] + tx_buf[3] + tx_buf[19];
                for (int u = 0; u < 14; u++) {
                    // Reads 14 bytes from offset js. For the last packet of an image whose length
                    // is not a multiple of 14, the bytes past the end of the file come from the
                    // rest of bufRecv.
                    tx_buf[4 + u] = bufRecv[js + u];
                    sum = sum + tx_buf[4 + u];
                }
                tx_buf[18] = (byte) sum;   // checksum
                int t = 0;

                // Keeps a copy in tx so that syncThread can resend the same packet.
                for (t = 0; t < 20; t++) {
                    tx[t] = tx_buf[t];
                }

                writeDataToCharacteristic(tx_buf);

                // 程序写入block
                js = js + 14;
                xh = xh - 1;
                // Reports the remaining and total packet counts to the base activity.
                mBleBaseActivity.updateIndex(xh, xh2);
                // Arms the resend timer: if no response arrives within a second, syncThread writes
                // tx again and re-arms itself.
                handler.postDelayed(syncThread, 1000);
            }
            else   // 发送完成
            {
                // With no packets left, the resend timer is stopped, the activity is told the
                // update has finished, and the end frame is sent.
                handler.removeCallbacks(syncThread);
                mBleBaseActivity.finishUpdate();
                tx_buf = frame(GobanBoardCommands.BoardFirmwareUpdateEnd);
                writeDataToCharacteristic(tx_buf);
            }
        }
        else if (rawValue[1] == GobanBoardCommands.BoardFirmwareVersionResponse)    // 查询固件版本号返回
        {
            // Needs five version bytes at indices 2 to 6; they become a string decoded with the
            // platform default charset.
            if (rawValue.length < 7) return "";
            byte[] bVer = new byte[]{rawValue[2], rawValue[3], rawValue[4], rawValue[5], rawValue[6]};
            mBleBaseActivity.updateBoardVersion(new String(bVer));
        }
        else if (rawValue[1] == GobanBoardCommands.StoneChangeDetected) // 拿子、落子
        {
            if (rawValue.length < 7) return "";   // 避免错误发送，返回空

            // The board sends the row first and then the column, both one-based; subtracting 1
            // gives the zero-based cell, so y=3 and x=5 become CellImpl(4, 2).
            int y = rawValue[2];
            int x = rawValue[3];

            // A zero in byte 4 means a stone was lifted; any other value is handled as a drop.
            if (rawValue[4] == (byte) 0) {
                str = str + "棋盘 Pick up stone: " + String.valueOf(y) + " , " + String.valueOf(x) + "\r\n";
                Log.i(TAG, str);
                // Without a game activity attached, the event is only logged, and it is still
                // acknowledged below.
                if (mGoWithBleActivity != null) {
                    CellImpl cell = new CellImpl(x - 1, y - 1);
                    mGoWithBleActivity.doPick(cell);
                }

            } else {
                str = str + "棋盘 Drop stone: " + String.valueOf(y) + " , " + String.valueOf(x) + "\r\n";
                Log.i(TAG,str);
                if (mGoWithBleActivity != null) {
                    CellImpl cell = new CellImpl(x - 1, y - 1);
                    mGoWithBleActivity.doMoveWithUIFeedback(cell);
                }
            }

            // Acknowledges with the same command and a single zero payload byte, framed with
            // checksum and tail.
            tx_buf = frame(rawValue[1], (byte) 0);
            writeDataToCharacteristic(tx_buf);

            // 后面还有数据包，等待后继续解析
            if (rawValue.length > 7) {
                if (rawValue[7] == GobanBoardCommands.PackageStartFlag) {
                    // Spins on the calling thread for period (30 ms) before the next frame is
                    // parsed.
                    long startTime = System.currentTimeMillis();
                    do {
                        long currentTime = System.currentTimeMillis();
                        if ((currentTime - startTime) >= period) {
                            break;
                        }
                    }
                    while (true);
                    // The recursive call parses the remaining bytes, but its returned text is
                    // discarded, so str describes only the first frame.
                    rx_buf = getRestBytes(rawValue, 7);
                    newValueForCharacteristic(ch, strValue, intValue, rx_buf, timestamp);
                }
            }
        }
        else if (rawValue[1] == GobanBoardCommands.ButtonDetected)  // 按键检测
        {
            // Only the button value text is returned; the event is acknowledged with a zero
            // payload byte.
            str = "Button : " + String.valueOf( rawValue[2]) + "\r\n";

            tx_buf = frame(GobanBoardCommands.ButtonDetected, (byte) 0);
            writeDataToCharacteristic(tx_buf);
        }
        else if (rawValue[1] == GobanBoardCommands.BoardLedControlResponse)     // 控制单点棋盘LED灯显示 /控制棋盘LED灯显示
        {   // Control Sucessfully
            Log.i(TAG,"Control Successfully");
        }
        else if (rawValue[1] == GobanBoardCommands.BoardSendStoneArrayStartResponse)    // 传送颜色盘面
        {
            // Start of the black-stone layout upload: the packet index restarts at 0 and all
            // blacks_count stones become pending, whatever values UpdateBlacks left.
            Log.i(TAG,"Ready to receive regions");    // 应答发送黑子
            int index = 0;
            int u = 0;

            blacks_index = 0;
            blacks_left_count = blacks_count;

            // Layout packet: start flag, command 0x3A, big-endian packet index, 12 data bytes for
            // up to four stones, checksum, tail.
            tx_buf = new byte[]{
                    GobanBoardCommands.PackageStartFlag,
                    (byte) 0x3A,
                    0x00,   // index 高字节
                    0x00,   // index 低字节
                    0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,   // 12字节数据
                    0x00,   // checksum
                    (byte) GobanBoardCommands.PackageTailFlag
            };
            tx_buf[2] = (byte) ((blacks_index >> 8) & 0xFF);
            tx_buf[3] = (byte) (blacks_index & 0xFF);

            // This checksum covers the header and index bytes plus the copied stone bytes; the
            // tail flag is not included.
            int sum = 0;
            sum = tx_buf[0] + tx_buf[1] + tx_buf[2] + tx_buf[3];

            // 第一次数值，同时，indexs自行累加，备用
            js = blacks_index * 12;
            blacks_index = blacks_index + 1;

            u = 0;

            // Example with 6 stones: this first packet carries 12 bytes and leaves 2. The next
            // response sends packet 1 from offset 12 with 6 bytes and 6 zero bytes, leaves 0 and
            // resets blacks_index. The response after that sends the end frame.
            if (blacks_left_count <= 4)   // 不超过4个，一包发完
            {
                index = blacks_left_count * 3;
                blacks_left_count = 0;
                blacks_index = 0;
            }
            else    // 余下的大于4子
            {
                blacks_left_count = blacks_left_count - 4;
                index = 12;
            }

            // Copies index bytes of stone data and zero-fills the rest of the 12; only the copied
            // bytes enter the checksum.
            while (u < 12) {
                if (u < index) {
                    tx_buf[4 + u] = blacks_buf[js + u];
                    sum = sum + tx_buf[4 + u];
                } else {
                    tx_buf[4 + u] = 0;
                }
                u = u + 1;
            }
            tx_buf[16] = (byte) sum;

            writeDataToCharacteristic(tx_buf);

        }
        else if(rawValue[1] == GobanBoardCommands.BoardSendStoneArrayPackageResponse)   // 继续发送
        {
            // Once no stones remain, the end frame closes the upload.
            if (blacks_left_count == 0) {
                tx_buf = frame(GobanBoardCommands.BoardSendStoneArrayEnd);  // 最后
                writeDataToCharacteristic(tx_buf);
            }
            else {
                int index = 0;
                int u = 0;
                Log.i(TAG,"Ready to receive regions");    // 应答发送黑子

                // Builds the same packet as the start response, continuing from the current
                // blacks_index and blacks_left_count.
                tx_buf = new byte[]{
                        GobanBoardCommands.PackageStartFlag,
                        (byte) 0x3A,
                        0x00,   // index 高字节
                        0x00,   // index 低字节
                        0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,   // 12字节数据
                        0x00,   // checksum
                        (byte) GobanBoardCommands.PackageTailFlag
                };
                tx_buf[2] = (byte) ((blacks_index >> 8) & 0xFF);
                tx_buf[3] = (byte) (blacks_index & 0xFF);

                int sum = 0;
                sum = tx_buf[0] + tx_buf[1] + tx_buf[2] + tx_buf[3];

                // 第一次数值，同时，indexs自行累加，备用
                js = blacks_index * 12;
                blacks_index = blacks_index + 1;

                u = 0;

                if (blacks_left_count <= 4)   // 不超过4个，一包发完
                {
                    index = blacks_left_count * 3;
                    blacks_left_count = 0;
                    blacks_index = 0;
                }
                else    // 余下的大于4子
                {
                    blacks_left_count = blacks_left_count - 4;
                    index = 12;
                }

                while (u < 12) {
                    if (u < index) {
                        tx_buf[4 + u] = blacks_buf[js + u];
                        sum = sum + tx_buf[4 + u];
                    } else {
                        tx_buf[4 + u] = 0;
                    }
                    u = u + 1;
                }
                tx_buf[16] = (byte) sum;

                writeDataToCharacteristic(tx_buf);
            }
        }
        else if(rawValue[1] == GobanBoardCommands.BoardSendStoneArrayEndResponse)
        {
            Log.i(TAG,"Send LED Array Done");
        }

        return str;
    }

    /**
     * Leaves mBleWrapper null. Every write and setCharacteristicRead dereference it, so this form
     * only fits code that never calls them.
     */
    public GobanBoardBleParse() {
        this(null);
    }

    public GobanBoardBleParse(BleWrapper bleWrapper)
    {
        mBleWrapper = bleWrapper;
        // The handler field is created with the Looper of the constructing thread, so that thread
        // must have one; syncThread runs on it.
        syncThread = new Runnable() {
            @Override
            public void run() {
                // 每秒重发上一个固件包，直到收到应答
                writeDataToCharacteristic(tx);
                handler.postDelayed(syncThread, 1000);
            }
        };
    }

    // 单点LED控制：AA 24 y x 颜色 开关 校验和 DD
    public void switchBoardPoint(Cell cell,Byte stoneColor,byte enable)
    {
        byte x;
        byte y;
        // Cells are zero-based while the board uses a one-based row and column, so cell (0, 0) is
        // sent as y=1, x=1.
        x = (byte)cell.getX();
        x = (byte) (x+1);
        y = (byte)cell.getY();
        y = (byte)(y+1);

        // The color byte sent is stoneColor minus 1; the checksum adds y, x, the color and enable
        // to the fixed value 0xce and keeps the low byte.
        stoneColor = (byte)(stoneColor-1);
        byte[] _tx = new byte[]{
                GobanBoardCommands.PackageStartFlag,
                GobanBoardCommands.BoardLedControl,
                y,
                x,
                stoneColor,
                enable,
                (byte)(y + 0xce + x + stoneColor + enable),
                (byte) GobanBoardCommands.PackageTailFlag
        };

        writeDataToCharacteristic(_tx);
    }

    // 白色填充指示灯
    public void boardWhiteIndicateOn()
    {
        // The payload is a selector followed by a state: selector 0 here and 1 in the black
        // variants, and state 1 to light or 0 to turn off.
        byte[] _tx = frame(GobanBoardCommands.BoardIndicateLed, (byte) 0, (byte) 1);
        writeDataToCharacteristic(_tx);
    }
    public void boardWhiteIndicateOff()
    {
        byte[] _tx = frame(GobanBoardCommands.BoardIndicateLed, (byte) 0, (byte) 0);
        writeDataToCharacteristic(_tx);
    }


    // 黑色填充指示灯
    public void boardBlackIndicateOn()
    {
        byte[] _tx = frame(GobanBoardCommands.BoardIndicateLed, (byte) 1, (byte) 1);
        writeDataToCharacteristic(_tx);
    }
    public void boardBlackIndicateOff()
    {
        byte[] _tx = frame(GobanBoardCommands.BoardIndicateLed, (byte) 1, (byte) 0);
        writeDataToCharacteristic(_tx);
    }

    // 单点LED显示关闭
    public void setBoardPointOff(Cell cell)
    {
        // Passes color 3, which switchBoardPoint sends as 2, together with enable 0.
        switchBoardPoint(cell, (byte)3,(byte)0);
    }

    // 所有LED显示关闭
    public void setBoardAllPointOff()
    {
        byte[] _tx = frame(GobanBoardCommands.BoardAllPointOff);
        writeDataToCharacteristic(_tx);
    }

    // LED控制棋盘面板显示关闭
    void switchBoardPanelLed(byte enable)
    {
        // Single payload byte: 1 turns the panel on and 0 turns it off, as the two methods below
        // use it.
        byte[] _tx = frame(GobanBoardCommands.BoardPanelLed, enable);
        writeDataToCharacteristic(_tx);
    }
    public void setBoardPanelOn()
    {
        switchBoardPanelLed((byte)1);
    }
    public void setBoardPanelOff()
    {
        switchBoardPanelLed((byte)0);
    }

    public BluetoothGattCharacteristic getmCharacteristicRead()
    {
        return mCharacteristicRead;
    }

    public BluetoothGattCharacteristic getmCharacteristicSend()
    {
        return mCharacteristicSend;
    }

    public void setCharacteristicRead(BluetoothGattCharacteristic ch)
    {
        mCharacteristicRead = ch;
        // Also enables notifications for this characteristic through the wrapper.
        mBleWrapper.setNotificationForCharacteristic(ch, true);
    }

    public void setCharacteristicSend(BluetoothGattCharacteristic ch)
    {
        mCharacteristicSend = ch;
    }

    public void setGoWithBleActivity(GoWithBleActivity mActivity) {
        mGoWithBleActivity = mActivity;
    }
    public void UpdateBlacks(@NotNull Set<StoneInCell> blacks)
    {
        // 现根据 blacks 更新初始值 blacks_buf[]   长度3x256，每次传输3x4 共256 * 4=1024
        List<StoneInCell> tempblackArr = new ArrayList<StoneInCell>(blacks);
        // Fills three bytes per stone: row+1, column+1 and the stone value minus 1, in the set's
        // iteration order, which also fixes the later packet order.
        blacks_count = blacks.size();
        for(int i=0;i<blacks_count;i++)
        {
            blacks_buf[3*i]   = (byte)(tempblackArr.get(i).getY()+1);
            blacks_buf[3*i+1] = (byte)(tempblackArr.get(i).getX()+1);
            blacks_buf[3*i+2] = (byte)(tempblackArr.get(i).getStone()-1);
        }

        //将buffer内容发送出去
        int u = 0;
        // Sums the stone bytes as signed values; the low and high bytes of that sum go into the
        // 0x38 start frame, whose checksum is low + 0xe2 + high.
        int sum=0;
        for(u=0;u<(blacks_count*3);u++)
        {
            sum = sum + blacks_buf[u];
        }
        byte buf_len_low = (byte)(sum&0xFF);
        byte buf_len_high = (byte)((sum>>8)&0xFF);

        byte[] _tx = new byte[]{
                GobanBoardCommands.PackageStartFlag,
                (byte) 0x38,
                buf_len_high,
                buf_len_low,
                (byte)((buf_len_low + 0xe2 + buf_len_high)&0xFF),
                (byte) GobanBoardCommands.PackageTailFlag
        };

        // Counters are set here, but the start response resets blacks_index to 0 and
        // blacks_left_count to blacks_count before the first packet is sent.
        blacks_index = 1;
        blacks_left_count = blacks_count;
        writeDataToCharacteristic(_tx);
    }


    public void UpdateBlacksOneByOne(Set<StoneInCell> blacks)
    {
        List<StoneInCell> tempblackArr = new ArrayList<StoneInCell>(blacks);
        blacks_count = blacks.size();
        Cell cell;
        // Sends one single-point LED command per stone through switchBoardPoint, with no packet
        // upload.
        for(int i=0;i<blacks_count;i++) {
            cell = new CellImpl((tempblackArr.get(i)).getX(),(tempblackArr.get(i)).getY());
            switchBoardPoint(cell, (tempblackArr.get(i)).getStone(), (byte)1);
        }
    }

    public void UpdateWhites(@NotNull Set<StoneInCell> whites)
    {
        List<StoneInCell> tempwhiteArr = new ArrayList<StoneInCell>(whites);
        whites_count = whites.size();
        // Stores row, column and stone value as they are, without the plus-one or minus-one
        // adjustment used for blacks.
        for(int i=0;i<whites_count;i++)
        {
            whites_buf[3*i]   = (byte)(tempwhiteArr.get(i).getY());
            whites_buf[3*i+1] = (byte)(tempwhiteArr.get(i).getX());
            whites_buf[3*i+2] = (byte)(tempwhiteArr.get(i).getStone());
        }

        int u = 0;
        int sum=0;
        // Uses the same summed-bytes start-frame layout as UpdateBlacks.
        for(u=0;u<(whites_count*3);u++)
        {
            sum = sum + whites_buf[u];
        }
        byte buf_len_low = (byte)(sum&0xFF);
        byte buf_len_high = (byte)((sum>>8)&0xFF);

        byte[] _tx = new byte[]{
                GobanBoardCommands.PackageStartFlag,
                (byte) 0x38,
                buf_len_high,
                buf_len_low,
                (byte)((buf_len_low + 0xe2 + buf_len_high)&0xFF),
                (byte) GobanBoardCommands.PackageTailFlag
        };
    }


    public void confirmDropStone(Cell cell, Byte stone)
    {
        byte x;
        byte y;
        // Command 0x42 carries the one-based row and column and the color minus 1; its checksum
        // adds those three bytes to 0xec.
        x = (byte)cell.getX();
        x = (byte) (x+1);
        y = (byte)cell.getY();
        y = (byte)(y+1);
        byte[] _tx = {
                GobanBoardCommands.PackageStartFlag,
                (byte) 0x42,
                y,
                x,
                (byte)(stone-1),
                (byte) (y+0xec+x+ (byte)(stone-1)),
                (byte) GobanBoardCommands.PackageTailFlag
        };
        // 落子命令组成      AA 42 y x 颜色 (sum)加和检验 DD
        writeDataToCharacteristic(_tx);
    }

    public void readPoint(Cell cell)
    {
        byte x;
        byte y;
        // Converts the cell to a one-based row and column for the 0x3E query frame.
        x = (byte)cell.getX();
        x = (byte) (x+1);
        y = (byte)cell.getY();
        y = (byte)(y+1);

        byte[] _tx = {
                GobanBoardCommands.PackageStartFlag,
                (byte) 0x3e,
                y,
                x,
                (byte)(y+0xe8+x),
                (byte) GobanBoardCommands.PackageTailFlag
        };
        // 查询命令组成      AA 3E y x (sum)加和检验 DD
    }

    // 清除所有棋点
    public void ClearAll()
    {
        byte[] _tx = frame(GobanBoardCommands.BoardClearAll);
        writeDataToCharacteristic(_tx);
    }



    // 调节白光灯亮度
    public void AdjustWhiteLedLight(int level)
    {
        // level is cut to its low 8 bits, so 300 would be sent as 44; the selector is 0 here and 1
        // in AdjustRedLedLight.
        byte led_brightness = (byte)level;
        byte[] _tx = frame(GobanBoardCommands.BoardLedLight, (byte) 0, led_brightness);
        writeDataToCharacteristic(_tx);
    }

    // 调节红光灯亮度
    public void AdjustRedLedLight(int level)
    {
        byte led_brightness = (byte)level;
        byte[] _tx = frame(GobanBoardCommands.BoardLedLight, (byte) 1, led_brightness);
        writeDataToCharacteristic(_tx);
    }


    public void firmwareUpdate(String filename)
    {
        int minCnt = 0;
        InputStream inStream;
        FileChannel channel;

        ByteBuffer buffer;

        // The file is read into a 204800-byte buffer, and its length is taken from available() on
        // a second stream.
        buffer = ByteBuffer.allocate(204800);
        try{
            inStream = new FileInputStream(filename);
            channel = new FileInputStream(filename).getChannel();
            channel.read(buffer);
            bufRecv = buffer.array();
            minCnt = inStream.available();

            bufRecv_len = minCnt;
            // The packet count is the length divided by 14, rounded up: 30 bytes give 3 packets
            // and 28 bytes give 2.
            if ((minCnt % 14) != 0) {
                xh = bufRecv_len / 14 + 1;
            } else {
                xh = bufRecv_len / 14;
            }
            xh2 = xh;

            // 2C 固件更新起始包
            byte[] tx_buf = new byte[]{
                    GobanBoardCommands.PackageStartFlag,
                    GobanBoardCommands.BoardFirmwareUpdateStart,
                    0x00,   //len 1
                    0x00,   //len 2
                    0x00,   //len 3
                    0x00,   //len 4
                    0x00,   //sum 1               文件字节总和，检验用
                    0x00,   //sum 2
                    0x00,   //sum 3
                    0x00,   //sum 4
                    0x00,   //checksum
                    (byte) GobanBoardCommands.PackageTailFlag
            };

            // The length and the unsigned byte sum each go out big-endian in four bytes.
            tx_buf[2] = (byte)((bufRecv_len >> 24) & 0xFF);
            tx_buf[3] = (byte)((bufRecv_len >> 16) & 0xFF);
            tx_buf[4] = (byte)((bufRecv_len >> 8) & 0xFF);
            tx_buf[5] = (byte)((bufRecv_len) & 0xFF);

            bufRecv_he = 0;
            for(int u=0;u<bufRecv_len;u++) {
                bufRecv_he = bufRecv_he + (bufRecv[u] & 0xFF);
            }

            tx_buf[6] = (byte)((bufRecv_he >> 24) & 0xFF);
            tx_buf[7] = (byte)((bufRecv_he >> 16) & 0xFF);
            tx_buf[8] = (byte)((bufRecv_he >> 8) & 0xFF);
            tx_buf[9] = (byte)(bufRecv_he & 0xFF);

            // 校验和包含包头和包尾
            int checksum = 0;
            // Adds bytes 0 to 9 and the tail at index 11, skipping the checksum's own slot.
            for(int u=0;u<10;u++) {
                checksum = checksum + tx_buf[u];
            }
            checksum = checksum + tx_buf[11];

            tx_buf[10] = (byte)checksum;
            // Written straight through the wrapper, so, unlike writeDataToCharacteristic, it is
            // not logged; the board's start response then triggers the first data packet.
            mBleWrapper.writeDataToCharacteristic(mCharacteristicSend, tx_buf);

            // Data packets are read from offset 0 onward.
            js = 0;

        }catch(FileNotFoundException e){
            e.printStackTrace();
            // On a read failure xh is set to 0, so any later firmware response goes straight to
            // the finish branch.
            bufRecv[0]=(byte)0x55;
            xh = 0;
        }
        catch(IOException e){
            e.printStackTrace();
            bufRecv[0]=(byte)0x55;
            xh = 0;
        }
    }

    public void setBleBaseActivity(BleBaseActivity mActivity)
    {
        mBleBaseActivity = mActivity;
    }

    public void getBoardVersion()
    {
        // The reply is parsed in newValueForCharacteristic and passed to updateBoardVersion.
        byte[] _tx = frame(GobanBoardCommands.BoardFirmwareVersion);
        writeDataToCharacteristic(_tx);
    }

}
