/*
 * Stand-in for the smart board device (the Bluetooth LE Go board), for tests and the start command.
 * It plays the board through Robolectric's Bluetooth shadows: it shows up in an LE scan under a name
 * containing "Tv", accepts the GATT connection, offers the goban service with its send and receive
 * characteristics, answers the app's writes in the byte protocol of GobanBoardCommands, sends
 * stone-placed / stone-lifted packets on request, and records what the app lit or set on it.
 */
package com.prirevo.stub.board;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.prirevo.goban.ble.BleDefinedUUIDs;
import com.prirevo.goban.ble.GobanBoardCommands;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class SmartBoard {
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final String NAME = "Goban-Tv01";

    private String version;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattService service =
            new BluetoothGattService(BleDefinedUUIDs.SERVICE_GOBAN, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic send = new BluetoothGattCharacteristic(BleDefinedUUIDs.Characteristic.GOBAN_SEND,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattCharacteristic receive = new BluetoothGattCharacteristic(BleDefinedUUIDs.Characteristic.GOBAN_RECEIVE,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean notifying;

    // What the app set on the board
    private final Map<String, Integer> litPoints = new HashMap<>();
    private final int[] brightness = new int[2];
    private int firmwareLength, firmwareSum, firmwareBlocks;
    private ByteArrayOutputStream firmwareBuf;
    private byte[] firmware;

    /** @param version the 5-character ASCII firmware version the board reports, e.g. "V1.02"; after a complete
     *  update it reports the first 5 bytes of the new image */
    public SmartBoard(String version) {
        this.version = version;
        service.addCharacteristic(send);
        service.addCharacteristic(receive);
        receive.addDescriptor(new BluetoothGattDescriptor(BleDefinedUUIDs.Descriptor.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
    }

    /** Switches the phone's Bluetooth on and puts the board in range: visible to scans and connectable. */
    public SmartBoard install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] name = NAME.getBytes();
        byte[] adv = new byte[5 + name.length];
        adv[0] = 2; adv[1] = 0x01; adv[2] = 0x06;                      // flags
        adv[3] = (byte) (name.length + 1); adv[4] = 0x09;             // complete local name
        System.arraycopy(name, 0, adv, 5, name.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, 0));
        return this;
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        notifying = false;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                if (state == BluetoothGatt.STATE_DISCONNECTED) notifying = false;   // a dropped link carries no more packets
                app.onConnectionStateChange(g, status, state);
            }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                byte[] value = ch.getValue();
                app.onCharacteristicWrite(g, ch, status);
                if (ch.getUuid().equals(BleDefinedUUIDs.Characteristic.GOBAN_SEND)) handle(value);
            }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(g, d, status);
            }
        });
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(receive);
        handler.post(() -> shadow.notifyConnection(ADDRESS));
    }

    /** A stone was put on point (x, y), 0-based from the top left. */
    public void putStone(int x, int y) {
        notifyApp(frame(GobanBoardCommands.StoneChangeDetected, (byte) (y + 1), (byte) (x + 1), (byte) 1));
    }

    /** A stone was lifted from point (x, y). */
    public void liftStone(int x, int y) {
        notifyApp(frame(GobanBoardCommands.StoneChangeDetected, (byte) (y + 1), (byte) (x + 1), (byte) 0));
    }

    private void handle(byte[] f) {
        if (f == null || f.length < 4 || f[0] != GobanBoardCommands.PackageStartFlag
                || f[f.length - 1] != (byte) GobanBoardCommands.PackageTailFlag) return;
        byte cmd = f[1];
        if (cmd == GobanBoardCommands.StoneChangeDetected || cmd == GobanBoardCommands.ButtonDetected) return;  // the app's ack
        boolean firmwareFrame = cmd == GobanBoardCommands.BoardFirmwareUpdateStart || cmd == GobanBoardCommands.BoardFirmwareUpdatePackage;
        byte sum = 0;
        for (int i = 0; i < f.length; i++)
            if (i != f.length - 2 && (i < f.length - 1 || firmwareFrame)) sum += f[i];
        if (sum != f[f.length - 2]) {
            notifyApp(frame((byte) (cmd + 1), (byte) 1));
            return;
        }
        switch (cmd) {
            case GobanBoardCommands.BoardLedControl:      // y x colour on
                if (f[5] == 1) litPoints.put((f[3] - 1) + "," + (f[2] - 1), (int) f[4]);
                else litPoints.remove((f[3] - 1) + "," + (f[2] - 1));
                break;
            case GobanBoardCommands.BoardAllPointOff:
            case GobanBoardCommands.BoardClearAll: litPoints.clear(); break;
            case GobanBoardCommands.BoardLedLight: brightness[f[2]] = f[3]; break;
            case GobanBoardCommands.BoardFirmwareVersion:
                notifyApp(frame(GobanBoardCommands.BoardFirmwareVersionResponse, version.getBytes()));
                return;
            case GobanBoardCommands.BoardFirmwareUpdateStart:
                firmwareLength = readInt(f, 2);
                firmwareSum = readInt(f, 6);
                firmwareBlocks = 0;
                firmwareBuf = new ByteArrayOutputStream();
                firmware = null;
                break;
            case GobanBoardCommands.BoardFirmwareUpdatePackage:   // index hi lo, 14 bytes; a resent block is taken once
                if (firmwareBuf != null && ((f[2] & 0xFF) << 8 | (f[3] & 0xFF)) == firmwareBlocks) {
                    firmwareBuf.write(f, 4, 14);
                    firmwareBlocks++;
                }
                break;
            case GobanBoardCommands.BoardFirmwareUpdateEnd:
                if (firmwareBuf != null) {
                    byte[] image = Arrays.copyOf(firmwareBuf.toByteArray(), firmwareLength);
                    int imageSum = 0;
                    for (byte b : image) imageSum += b & 0xFF;
                    firmware = imageSum == firmwareSum ? image : null;
                    if (firmware != null && firmware.length >= 5) version = new String(firmware, 0, 5);  // the new image's version
                    firmwareBuf = null;
                }
                break;
        }
        notifyApp(frame((byte) (cmd + 1), (byte) 0));
    }

    private static int readInt(byte[] f, int at) {
        return (f[at] & 0xFF) << 24 | (f[at + 1] & 0xFF) << 16 | (f[at + 2] & 0xFF) << 8 | (f[at + 3] & 0xFF);
    }

    private static byte[] frame(byte cmd, byte... payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = GobanBoardCommands.PackageStartFlag;
        f[1] = cmd;
        System.arraycopy(payload, 0, f, 2, payload.length);
        for (int i = 0; i < payload.length + 2; i++) f[payload.length + 2] += f[i];
        f[payload.length + 3] = (byte) GobanBoardCommands.PackageTailFlag;
        return f;
    }

    // Notifications reach the app later on the main looper, as a real board's do.
    private void notifyApp(byte[] value) {
        handler.post(() -> {
            if (gatt == null || !notifying) return;
            receive.setValue(value);
            app.onCharacteristicChanged(gatt, receive, value);
        });
    }

    /** The colour lit on point (x, y): 0 white, 1 black (red), 2 other; null when off. */
    public Integer litColour(int x, int y) { return litPoints.get(x + "," + y); }

    /** The LED brightness level of colour 0 (white) or 1 (red); 0 until the app set it. */
    public int brightness(int colour) { return brightness[colour]; }

    public boolean notifying() { return notifying; }

    /** The firmware image of the last complete update whose length and byte sum matched; else null. */
    public byte[] firmware() { return firmware; }
}
