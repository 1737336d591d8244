/*
 * Connects an activity to a BLE board through a wrapper shared by all such activities, and feeds
 * what the link reports into a board parser. Each onResume runs connectBoard: if the wrapper is
 * already connected, it reuses the parser the wrapper holds; otherwise it shows a progress dialog,
 * arms a 10-second dismiss, and connects to the saved address with a new parser. Wrapper callbacks
 * then walk services and characteristics until the parser has both its send and receive
 * characteristic, and the parser is stored back on the wrapper. The static linkUser decides which
 * destroyed activity disconnects.
 */
package com.prirevo.goban.ui.activity

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.os.Handler
import android.os.Message
import android.util.Log

import com.android.library.util.LogUtils
import com.braviria.common.base.BaseActivity
import com.braviria.common.util.SPUtils
import com.prirevo.goban.ble.BleDefinedUUIDs
import com.prirevo.goban.ble.BleWrapper
import com.prirevo.goban.ble.BleWrapperUiCallbacks
import com.prirevo.goban.ble.GobanBoardBleParse

import java.lang.ref.WeakReference

open class BleBaseActivity : BaseActivity(), BleWrapperUiCallbacks {
    /**
     * Fetched from the holder on the first connectBoard after creation and set back to null in
     * onDestroy.
     */
    var mBleWrapper: BleWrapper? = null
    /**
     * Assigned on every path through connectBoard, so it must not be read before the first
     * onResume.
     */
    lateinit var gobanParse: GobanBoardBleParse
    var mDeviceAddress: String? = null
    /**
     * Becomes true either when the wrapper was already connected on resume or once both
     * characteristics are found.
     */
    var isConnected = false
    /**
     * These two lists grow with every service and characteristic reported; nothing in this class
     * clears them.
     */
    var mAvailableServices: ArrayList<BluetoothGattService> = ArrayList()
    var mAvailableCharacteristic: ArrayList<BluetoothGattCharacteristic> = ArrayList()
    private val TAG = javaClass.canonicalName

    override fun onSettingUpView() {
        TODO("not implemented")
    }

    override fun onSettingUpContentViewResourceID(): Int {
        TODO("not implemented")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this activity either reuses a live link or starts
        // a new connection.
        connectBoard()
    }

    private fun connectBoard() {
        // Claiming linkUser here means this activity, being the latest to resume, is the one that
        // disconnects in onDestroy.
        linkUser = this
        if (mBleWrapper == null) {
            mBleWrapper = BleWrapper.Holder.getInstance()
            mBleWrapper?.init(application, this)
        }
        if (!mBleWrapper!!.isConnected) {
            mBleWrapper?.initialize()
            LogUtils.e("未连接")
            showProgressDialog("正在连接设备，请耐心等待")
            // Dismiss the progress dialog if the connection is not done within 10 seconds
            MyHandler(this).sendEmptyMessageDelayed(1, 10000);
            mDeviceAddress = SPUtils[this, "DEVICE_ADDRESS", ""] as String
            mBleWrapper!!.connect(mDeviceAddress)
            // This parser has no characteristics yet; uiCharacteristicForService fills them in as
            // they are discovered.
            gobanParse = GobanBoardBleParse(mBleWrapper)
        } else {
            // Reuses the parser stored on the wrapper when discovery finished, so rediscovery is
            // skipped.
            gobanParse = mBleWrapper!!.gobanParse
            isConnected = true
        }
    }

    /**
     * Holds the activity weakly so the pending delayed message does not keep a finished activity
     * in memory.
     */
    private class MyHandler(activity: BleBaseActivity) : Handler() {
        private val mActivity: WeakReference<BleBaseActivity>

        init {
            mActivity = WeakReference(activity)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The activity may already be collected when the delayed message arrives; then nothing
            // is done.
            if (mActivity.get() == null) {
                return
            }
            val activity = mActivity.get()
            when (msg.what) {
                // Code 1 is the timeout message sent by connectBoard; dismissing again after a
                // successful connect calls dismissDialog a second time.
                1 ->
                    activity!!.dismissDialog()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The link is closed before the reference is dropped, so the shared wrapper does not keep
        // the connection open, unless a later activity has resumed on the shared wrapper since.
        if (linkUser === this) {
            mBleWrapper!!.disconnect()
            linkUser = null
        }
        // Dropping the reference means a later connectBoard on this instance fetches the wrapper
        // from the holder again.
        mBleWrapper = null
    }

    companion object {
        // The BLE activity that resumed last on the shared wrapper; only it closes the link.
        private var linkUser: BleBaseActivity? = null
    }

    /**
     * The empty callbacks below do nothing here; subclasses may override them.
     */
    override fun uiDeviceFound(device: BluetoothDevice?, rssi: Int, record: ScanRecord?) {

    }
    override fun uiDeviceConnected(gatt: BluetoothGatt?, device: BluetoothDevice?) {
    }

    override fun uiDeviceDisconnected(gatt: BluetoothGatt?, device: BluetoothDevice?) {
    }

    /**
     * The services argument is not read; the wrapper's cachedServices are walked instead, and
     * characteristics are requested for each service, on the UI thread so the lists change on one
     * thread.
     */
    override fun uiAvailableServices(gatt: BluetoothGatt?, device: BluetoothDevice?, services: MutableList<BluetoothGattService>?) {
        runOnUiThread {
            for (service in mBleWrapper!!.cachedServices) {
                mAvailableServices.add(service)
                mBleWrapper!!.getCharacteristicsForService(service)
            }
        }
    }

    /**
     * Every characteristic is recorded; only the two board UUIDs are handed to the parser, and any
     * other is just kept in the list.
     */
    override fun uiCharacteristicForService(gatt: BluetoothGatt?, device: BluetoothDevice?, service: BluetoothGattService?, chars: MutableList<BluetoothGattCharacteristic>?) {
        runOnUiThread {
            if (chars != null) {
                for (characteristic in chars) {
                    mAvailableCharacteristic.add(characteristic)
                    when {
                        characteristic.uuid == BleDefinedUUIDs.Characteristic.GOBAN_SEND -> {
                            gobanParse.setCharacteristicSend(characteristic)
                            LogUtils.i("Found TX")
                        }
                        characteristic.uuid == BleDefinedUUIDs.Characteristic.GOBAN_RECEIVE -> {
                            gobanParse.setCharacteristicRead(characteristic)
                            LogUtils.i("Found RX")
                        }
                    }
                    // Both the send and the receive characteristic are known at this point, so the
                    // parser is handed back to the wrapper for later activities, the dialog
                    // closes, and the rest of this list is skipped.
                    if (gobanParse.getmCharacteristicRead() != null && gobanParse.getmCharacteristicSend() != null) {
                        mBleWrapper!!.gobanParse = gobanParse
                        isConnected = true
                        dismissDialog()
                        return@runOnUiThread
                    }
                }
            }
        }
    }

    override fun uiCharacteristicsDetails(gatt: BluetoothGatt?, device: BluetoothDevice?, service: BluetoothGattService?, characteristic: BluetoothGattCharacteristic?) {
    }

    /**
     * Logs the UUID when present, then passes the value unchanged to the parser.
     */
    override fun uiNewValueForCharacteristic(gatt: BluetoothGatt?, device: BluetoothDevice?, service: BluetoothGattService?, ch: BluetoothGattCharacteristic?, strValue: String?, intValue: Int, rawValue: ByteArray?, timestamp: String?) {
        runOnUiThread {
            if (ch != null) {
                Log.i(TAG, ch.uuid.toString())
            }
            // connectBoard, run from onResume, sets gobanParse before any values arrive.
            gobanParse.newValueForCharacteristic(ch, strValue, intValue, rawValue, timestamp)
        }
    }

    override fun uiGotNotification(gatt: BluetoothGatt?, device: BluetoothDevice?, service: BluetoothGattService?, characteristic: BluetoothGattCharacteristic?) {
    }

    /**
     * Write results are only logged; nothing is retried.
     */
    override fun uiSuccessfulWrite(gatt: BluetoothGatt?, device: BluetoothDevice?, service: BluetoothGattService?, ch: BluetoothGattCharacteristic?, description: String?) {
        Log.i(TAG, "Write Done")
    }

    override fun uiFailedWrite(gatt: BluetoothGatt?, device: BluetoothDevice?, service: BluetoothGattService?, ch: BluetoothGattCharacteristic?, description: String?) {
        Log.i(TAG, "Write Failed")
    }

    override fun uiNewRssiAvailable(gatt: BluetoothGatt?, device: BluetoothDevice?, rssi: Int) {
    }
    /**
     * Open hooks with empty defaults, which this class never calls; subclasses override them.
     */
    open fun updateIndex(xh: Int, total: Int) {

    }

    open fun updateBoardVersion(version: String) {

    }

    open fun finishUpdate() {

    }
}
