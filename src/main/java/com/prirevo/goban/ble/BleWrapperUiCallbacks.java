/*
 * Defines the callbacks through which BLE events reach a user-interface listener: a device found
 * while scanning, connection and disconnection, discovered services and characteristics, a
 * characteristic's new value, notifications, write results and a fresh signal-strength reading.
 * The nested Null class implements every callback as a no-op.
 */
package com.prirevo.goban.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;

import java.util.List;

/**
 * Blewrapper Callback
 *
 */
public interface BleWrapperUiCallbacks {
	/**
	 * Reports one scanned device together with its received signal strength and the advertisement
	 * record from that scan.
	 */
	public void uiDeviceFound(final BluetoothDevice device, final int rssi, final ScanRecord scanRecord);
	public void uiDeviceConnected(final BluetoothGatt gatt, final BluetoothDevice device);
	public void uiDeviceDisconnected(final BluetoothGatt gatt, final BluetoothDevice device);
	
	/**
	 * Passes the whole service list of a device in one call, together with its GATT handle.
	 */
	public void uiAvailableServices(final BluetoothGatt gatt, final BluetoothDevice device, final List<BluetoothGattService> services);
	/**
	 * Lists the characteristics that belong to one service of the device.
	 */
	public void uiCharacteristicForService(final BluetoothGatt gatt, final BluetoothDevice device
			, final BluetoothGattService service, final List<BluetoothGattCharacteristic> chars);
	public void uiCharacteristicsDetails(final BluetoothGatt gatt, final BluetoothDevice device
			, final BluetoothGattService service, final BluetoothGattCharacteristic characteristic);
	
	/**
	 * Delivers one characteristic value in several forms at once: as text, as an integer and as
	 * the raw bytes, along with a timestamp that is already formatted as a string.
	 */
	public void uiNewValueForCharacteristic(final BluetoothGatt gatt, final BluetoothDevice device
			, final BluetoothGattService service, final BluetoothGattCharacteristic ch, final String strVal
			, final int intVal, final byte[] rawValue, final String timestamp);
	
	public void uiGotNotification(final BluetoothGatt gatt,final BluetoothDevice device
			, final BluetoothGattService service,final BluetoothGattCharacteristic characteristic);	

	/**
	 * Write outcomes arrive through two separate methods, one for success and one for failure, and
	 * each carries a text description of the write.
	 */
	public void uiSuccessfulWrite(final BluetoothGatt gatt, final BluetoothDevice device
			, final BluetoothGattService service, final BluetoothGattCharacteristic ch
			, final String description);

	public void uiFailedWrite(final BluetoothGatt gatt, final BluetoothDevice device
			, final BluetoothGattService service, final BluetoothGattCharacteristic ch
			, final String description);
	
	/**
	 * Carries a newly read signal strength for the device identified by the given GATT handle.
	 */
	public void uiNewRssiAvailable(final BluetoothGatt gatt, final BluetoothDevice device, final int rssi);
	
	/**
	 * 空实现
	 */
	static class Null implements BleWrapperUiCallbacks {

		/**
		 * Each method body just returns, so calls through this object have no effect; it can stand
		 * in wherever a listener is required but nothing should react.
		 */
		@Override public void uiDeviceFound(final BluetoothDevice device, final int rssi, final ScanRecord scanRecord) { return; }
		@Override public void uiDeviceConnected(final BluetoothGatt gatt, final BluetoothDevice device) { return; }
		@Override public void uiDeviceDisconnected(final BluetoothGatt gatt, final BluetoothDevice device) { return; }
		@Override public void uiAvailableServices(final BluetoothGatt gatt, final BluetoothDevice device
				, final List<BluetoothGattService> services) { return; }
		@Override public void uiCharacteristicForService(final BluetoothGatt gatt, final BluetoothDevice device
				, final BluetoothGattService service, final List<BluetoothGattCharacteristic> chars) { return; }
		@Override public void uiCharacteristicsDetails(final BluetoothGatt gatt, final BluetoothDevice device
				, final BluetoothGattService service, final BluetoothGattCharacteristic characteristic) { return; }
		public void uiNewValueForCharacteristic(final BluetoothGatt gatt
			, final BluetoothDevice device, final BluetoothGattService service, final BluetoothGattCharacteristic ch
			, final String strVal, final int intVal, final byte[] rawValue, final String timestamp) { return; } 
		public void uiGotNotification(final BluetoothGatt gatt, final BluetoothDevice device
				, final BluetoothGattService service,final BluetoothGattCharacteristic characteristic) { return; }
		public void uiSuccessfulWrite(final BluetoothGatt gatt, final BluetoothDevice device
				, final BluetoothGattService service, final BluetoothGattCharacteristic ch
				, final String description) { return; }
		public void uiFailedWrite(final BluetoothGatt gatt, final BluetoothDevice device
				, final BluetoothGattService service, final BluetoothGattCharacteristic ch
				, final String description) { return; }
		public void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi) { return; }
	}	
}
