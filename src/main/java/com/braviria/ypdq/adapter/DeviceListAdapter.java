/*
 * Lists the Bluetooth devices found by a scan with their latest signal strength, and binds the
 * tapped one as the board to use. A tap stores the device's name and address in preferences, shows
 * a toast, posts ConnectEvent(true) on the default EventBus and closes the screen. mData and
 * mRssis are parallel lists, kept the same length by addDevice and clearList.
 */
package com.braviria.ypdq.adapter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.view.View;

import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseRecyclerAdapter;
import com.braviria.ypdq.event.ConnectEvent;
import com.braviria.ypdq.ui.activity.BleDeviceListActivity;
import com.braviria.ypdq.ui.widget.ViewHolder;
import com.braviria.ypdq.util.helper.SPUtils;
import com.braviria.ypdq.util.helper.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 扫描到的棋盘列表：点击一项即绑定该棋盘（保存设备名称与地址）。
 */
public class DeviceListAdapter extends BaseRecyclerAdapter<BluetoothDevice> {

    private final ArrayList<Integer> mRssis = new ArrayList<>();

    public DeviceListAdapter(final BleDeviceListActivity activity) {
        super(activity, new ArrayList<BluetoothDevice>());
        setOnRecyclerViewItemClickListen(new OnRecyclerViewItemClickListen() {
            @Override
            public void onItemClickListen(View itemView, int position) {
                BluetoothDevice device = getItem(position);
                SPUtils.put(activity, "DEVICE_NAME", device.getName());
                SPUtils.put(activity, "DEVICE_ADDRESS", device.getAddress());
                ToastUtils.Companion.getInstance().showToast(activity, "绑定成功");
                EventBus.getDefault().post(new ConnectEvent(true));
                activity.finish();
            }
        });
    }

    public void addDevice(BluetoothDevice device, int rssi, ScanRecord scanRecord) {
        // indexOf relies on BluetoothDevice equality, which compares addresses, so a repeated scan
        // hit updates its RSSI in place instead of adding a row.
        int at = mData.indexOf(device);
        if (at < 0) {
            mData.add(device);
            // Added at the same index as its device, so bindData can read mRssis.get(position).
            mRssis.add(rssi);
        } else {
            mRssis.set(at, rssi);
        }
    }

    public void clearList() {
        mData.clear();
        mRssis.clear();
        notifyDataSetChanged();
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_device_list;
    }

    @Override
    protected void bindData(ViewHolder holder, int position, BluetoothDevice item) {
        // The address line reads like "<address>  -60 dBm".
        holder.setText(R.id.device_name, item.getName())
                .setText(R.id.device_address, item.getAddress() + "  " + mRssis.get(position) + " dBm");
    }
}
