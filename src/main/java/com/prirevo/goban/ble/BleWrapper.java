/*
 * Wraps the platform Bluetooth LE stack for a single board link: scanning, connecting, service
 * discovery, notifications and writes, with each result reported to a BleWrapperUiCallbacks. init
 * must come before initialize, because initialize reads the stored Application. initialize or
 * isBtEnabled must run before startScanning or connect, because both need the adapter. The GATT
 * callback keeps mConnected and the cached service list in step with the link. It also starts
 * service discovery as soon as a connection comes up. A shared instance is reachable through
 * Holder.
 */
package com.prirevo.goban.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 蓝牙 LE 封装：扫描、连接、发现服务、通知与写入，结果通过 BleWrapperUiCallbacks 回调界面。
 */
public class BleWrapper {

    /**
     * The shared instance is created when Holder is first touched, not when BleWrapper is loaded.
     */
    public static class Holder {
        public static BleWrapper instance = new BleWrapper();

        public static BleWrapper getInstance() {
            return instance;
        }
    }

    private Application mApplication;
    /**
     * Starting with the Null callbacks means mUiCallback is never null, even before init runs.
     */
    private BleWrapperUiCallbacks mUiCallback = new BleWrapperUiCallbacks.Null();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mScanner;
    private BluetoothDevice mBluetoothDevice;
    private BluetoothGatt mBluetoothGatt;
    private boolean mConnected = false;
    /**
     * Empty until the first successful discovery, then replaced by that discovery's list.
     */
    private List<BluetoothGattService> mBluetoothGattServices = new ArrayList<>();
    private GobanBoardBleParse gobanParse;

    public void init(Application application, BleWrapperUiCallbacks callbacks) {
        mApplication = application;
        mUiCallback = callbacks;
    }

    /**
     * Gets the adapter from the system BluetoothManager and returns false when the device has no
     * Bluetooth adapter.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) mApplication.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * Runs initialize again on each call, so the adapter is fetched fresh before its enabled state
     * is checked.
     */
    public boolean isBtEnabled() {
        return initialize() && mBluetoothAdapter.isEnabled();
    }

    /**
     * The scanner is fetched again on every start, and getBluetoothLeScanner gives null while
     * Bluetooth is off. In that case no scan starts and no error is reported.
     */
    public void startScanning() {
        mScanner = mBluetoothAdapter == null ? null : mBluetoothAdapter.getBluetoothLeScanner();
        if (mScanner != null) mScanner.startScan(mScanCallback);
    }

    /**
     * The scan is stopped with the same callback object it was started with, because that is how
     * the platform identifies the scan.
     */
    public void stopScanning() {
        if (mScanner != null) mScanner.stopScan(mScanCallback);
    }

    public boolean connect(String address) {
        // A missing adapter, a null address or one that fails checkBluetoothAddress returns false
        // before any GATT object is touched.
        if (mBluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address))
            return false;
        // Any earlier GATT client is closed first, so only one connection is held at a time.
        if (mBluetoothGatt != null) mBluetoothGatt.close();
        mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect false asks for a direct attempt. The outcome arrives later in
        // onConnectionStateChange, so true only means the request was made.
        mBluetoothGatt = mBluetoothDevice.connectGatt(mApplication, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        // mConnected drops at once rather than waiting for the callback. The GATT object stays
        // open until the next connect closes it.
        if (mBluetoothGatt != null) mBluetoothGatt.disconnect();
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public List<BluetoothGattService> getCachedServices() {
        return mBluetoothGattServices;
    }

    public void getCharacteristicsForService(BluetoothGattService service) {
        if (service == null) return;
        // Makes no GATT request; it passes the service's already discovered characteristics
        // straight to the UI callback.
        mUiCallback.uiCharacteristicForService(mBluetoothGatt, mBluetoothDevice, service, service.getCharacteristics());
    }

    public void setNotificationForCharacteristic(BluetoothGattCharacteristic ch, boolean enabled) {
        // Notifications take two steps: routing them locally with setCharacteristicNotification,
        // then writing the configuration descriptor so the board starts sending. If the local step
        // fails or the descriptor is missing, the method returns quietly.
        if (mBluetoothGatt == null || ch == null || !mBluetoothGatt.setCharacteristicNotification(ch, enabled)) return;
        BluetoothGattDescriptor descriptor = ch.getDescriptor(BleDefinedUUIDs.Descriptor.CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) return;
        descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    public void writeDataToCharacteristic(BluetoothGattCharacteristic ch, byte[] dataToWrite) {
        if (mBluetoothGatt == null || ch == null) return;
        ch.setValue(dataToWrite);
        // A write the stack refuses to queue is reported as failed at once, for example while
        // another GATT operation is pending. An accepted write is reported later through
        // onCharacteristicWrite.
        if (!mBluetoothGatt.writeCharacteristic(ch))
            mUiCallback.uiFailedWrite(mBluetoothGatt, mBluetoothDevice, ch.getService(), ch, "Writing to " + ch.getUuid() + " failed");
    }

    public GobanBoardBleParse getGobanParse() {
        return gobanParse;
    }

    public void setGobanParse(GobanBoardBleParse gobanParse) {
        this.gobanParse = gobanParse;
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Each scan report is passed on unfiltered, with its signal strength and raw scan
            // record.
            mUiCallback.uiDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord());
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // States other than connected and disconnected, such as connecting, are ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                mUiCallback.uiDeviceConnected(gatt, mBluetoothDevice);
                // Discovery starts right after the connect report, so uiAvailableServices always
                // follows uiDeviceConnected.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnected = false;
                mUiCallback.uiDeviceDisconnected(gatt, mBluetoothDevice);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery keeps the previous cached list and tells the UI nothing.
            if (status != BluetoothGatt.GATT_SUCCESS) return;
            mBluetoothGattServices = gatt.getServices();
            mUiCallback.uiAvailableServices(gatt, mBluetoothDevice, mBluetoothGattServices);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
            // A null value becomes an empty array. intValue is the first byte read unsigned, so
            // 0xAA gives 170, and it is 0 when the array is empty.
            byte[] rawValue = ch.getValue() == null ? new byte[0] : ch.getValue();
            int intValue = rawValue.length == 0 ? 0 : rawValue[0] & 0xFF;
            // A new formatter is made for each notification, because SimpleDateFormat instances
            // are not thread-safe to share.
            String timestamp = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
            mUiCallback.uiNewValueForCharacteristic(gatt, mBluetoothDevice, ch.getService(), ch, new String(rawValue),
                    intValue, rawValue, timestamp);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            // Both messages name the characteristic UUID; the numeric status itself is not passed
            // on.
            if (status == BluetoothGatt.GATT_SUCCESS)
                mUiCallback.uiSuccessfulWrite(gatt, mBluetoothDevice, ch.getService(), ch, "Writing to " + ch.getUuid() + " done");
            else
                mUiCallback.uiFailedWrite(gatt, mBluetoothDevice, ch.getService(), ch, "Writing to " + ch.getUuid() + " failed");
        }
    };
}
