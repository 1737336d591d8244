/*
 * Lists nearby BLE devices for binding, using the shared BleWrapper. onSettingUpView registers a
 * UI callback that forwards each scan result to handleFoundDevice, requests coarse location on
 * Android 6.0 and later, and reads the bind flag and open type from the intent. Each onResume asks
 * the user to enable Bluetooth if it is off, initialises the wrapper, rebuilds the adapter and
 * list, and starts a scan that a delayed runnable stops five seconds later; pulling to refresh
 * scans again. onPause stops scanning and clears the list, so devices are collected anew whenever
 * the screen comes back.
 */
package com.braviria.ypdq.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.util.LogUtils;
import com.braviria.common.base.BaseActivity;
import com.braviria.ypdq.R;
import com.braviria.ypdq.adapter.DeviceListAdapter;
import com.prirevo.goban.ble.BleWrapper;
import com.prirevo.goban.ble.BleWrapperUiCallbacks;

/**
 * 描述:　设备列表
 */
@SuppressLint("NewApi")
public class BleDeviceListActivity extends BaseActivity {

    private final String TAG = this.getClass().getCanonicalName();

    /**
     * Both request codes equal 1, but one goes through onActivityResult and the other through the
     * permission result callback, so they do not collide.
     */
    private static final int ENABLE_BT_REQUEST_ID = 1;
    private static final long SCANNING_TIMEOUT = 5 * 1000; /* 5 seconds */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private boolean mScanning = false;
    private Handler mHandler = new Handler();

    private DeviceListAdapter mDevicesListAdapter = null;
    private BleWrapper mBleWrapper = null;

    public boolean mIsBind; //是否是绑定跳转来的
    public int mOpenType;

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_ble_list;
    }

    @Override
    protected void onSettingUpView() {
        /* obtain the shared BleWrapper instance */
        mBleWrapper = BleWrapper.Holder.getInstance();
        /* BleWrapper init with UI callback (is needed for interactions) */
        mBleWrapper.init(getApplication(), new BleWrapperUiCallbacks.Null() {
            // Only uiDeviceFound is overridden; each scan result is passed to handleFoundDevice,
            // which moves the work onto the UI thread.
            @Override
            public void uiDeviceFound(final BluetoothDevice device,
                                      final int rssi, final ScanRecord scanRecord) {

                handleFoundDevice(device, rssi, scanRecord);
            }
        });

        /* runtime BLE permissions request in Android 6.0+ */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_REQUEST_COARSE_LOCATION);
            }
        }

        // IS_BIND and OPEN_TYPE default to false and 0 when the caller omits them. They are kept
        // in public fields.
        mIsBind = getIntent().getBooleanExtra("IS_BIND", false);
        mOpenType = getIntent().getIntExtra("OPEN_TYPE",0);
        LogUtils.e("activity mIsBind =" + mIsBind);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The enable prompt is asynchronous and the scan below starts regardless. If the user
        // refuses, onActivityResult finishes the activity.
        if (mBleWrapper.isBtEnabled() == false) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
        }

        mBleWrapper.initialize();
        LogUtils.e(" BleDeviceListActivity mBleWrapper.isConnected()" + mBleWrapper.isConnected());

        // A fresh adapter is created on every resume, so the list starts empty after each return
        // from pause.
        mDevicesListAdapter = new DeviceListAdapter(BleDeviceListActivity.this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        initTitleBar();

        /*
         * SwipeRefreshLayout colors pattern, progress indicator, and content
		 * layout settings
		 */
        swipeRefreshLayout.setColorScheme(android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_purple);

        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A manual refresh restarts scanning. The spinner stays until a matching
                        // device arrives or back is pressed.
                        swipeRefreshLayout.setRefreshing(true);

                        mBleWrapper.startScanning();
                    }
                });

        recyclerView = (RecyclerView) findViewById(R.id.device_list_recycleview);

        // 使用线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // 向RecyclerView添加适配器，设置布局管理器，如果需要动画，也需要设置。
        recyclerView.setAdapter(mDevicesListAdapter);

        // 先刷新一次
        swipeRefreshLayout.setRefreshing(true);

        // mScanning tells animateActivity whether it must stop the scan before leaving.
        mScanning = true;
        addScanningTimeout();

        mBleWrapper.startScanning();
    }

    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title.setText("设备绑定");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScanning = false;
        // A failure to stop scanning is only logged, so the list is still cleared.
        try {
            mBleWrapper.stopScanning();
        } catch (Exception e) {
            LogUtils.e("Stop BLE failed");
        }
        mDevicesListAdapter.clearList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Refusing the Bluetooth prompt shows a toast and finishes the activity; any other result
        // goes to the superclass.
        if ((requestCode == ENABLE_BT_REQUEST_ID)
                && (resultCode == Activity.RESULT_CANCELED)) {
            btDisabled();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only devices whose name contains "Tv" (case-sensitive) are added. A null name becomes
     * "Unknown Device", which never matches.
     */
    private void handleFoundDevice(final BluetoothDevice device,
                                   final int rssi, final ScanRecord scanRecord) {
        // adding to the UI have to happen in UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String deviceName = device.getName() != null ? device
                        .getName() : "Unknown Device";
                if (deviceName.contains("Tv")) {
                    swipeRefreshLayout.setRefreshing(false);
                    mDevicesListAdapter.addDevice(device, rssi, scanRecord);
                    mDevicesListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the spinner shows, the first back press only hides it and returns false; the
            // next press gets the default handling.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);

                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the given activity with the device name, address and RSSI as extras, stopping the scan
     * first if it is still marked as running.
     */
    public void animateActivity(String deviceName, String deviceAddress,
                                int rssi, Class activity) {
        Intent i = new Intent(this, activity);

        i.putExtra("device_name", deviceName);
        i.putExtra("device_address", deviceAddress);
        i.putExtra("device_rssi", rssi);

        // only needed if you use the scanning callback approach
        if (mScanning) {
            mScanning = false;
            mBleWrapper.stopScanning();
        }

        startActivity(i);
    }

    private void addScanningTimeout() {
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                // mBleWrapper is assigned in onSettingUpView, so this check only matters if the
                // runnable fires before that point.
                if (mBleWrapper == null) {
                    return;
                }
                mScanning = false;
                mBleWrapper.stopScanning();

                invalidateOptionsMenu(); /* refreshes the options menu */
            }
        };
        mHandler.postDelayed(timeout, SCANNING_TIMEOUT);
    }

    private void btDisabled() {
        Toast.makeText(this, "Sorry, BT has to be turned ON for us to work!",
                Toast.LENGTH_LONG).show();

        finish();
    }

    private void bleMissing() {
        Toast.makeText(this, "BLE Hardware is required but not available!",
                Toast.LENGTH_LONG).show();

        finish();
    }
}
