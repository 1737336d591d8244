/*
 * Drives the training tab through a presenter: getDrillData loads the statistics and the presenter
 * hands them back through setDrillData, which fills the counters and the chart. The first data
 * setup and all three LoadingLayout retry callbacks call getDrillData(true). A swipe refresh calls
 * it with false, and setDrillData then clears the refresh spinner. The three entry tiles share one
 * gate: blueIsOpen must pass, then isBleUnbound decides between the device list screen and the
 * tile's own screen.
 */
package com.braviria.ypdq.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.braviria.ypdq.R;
import com.braviria.ypdq.base.AbstractDelayLoadMvpFragment;
import com.braviria.ypdq.bean.DrillBean;
import com.braviria.ypdq.presenter.DrillPresenter;
import com.braviria.ypdq.presenter.contract.IDrillContract;
import com.braviria.ypdq.ui.activity.BleDeviceListActivity;
import com.braviria.ypdq.ui.activity.ChallengeActivity;
import com.braviria.ypdq.ui.activity.ChessLibraryActivity;
import com.braviria.ypdq.ui.activity.PractiseSetActivity;
import com.braviria.ypdq.ui.widget.CurveView;
import com.braviria.ypdq.ui.widget.CustomTextView;
import com.braviria.ypdq.ui.widget.LoadingLayout;
import com.braviria.ypdq.util.helper.ActivityUtils;
import com.braviria.ypdq.util.helper.LogUtils;
import com.braviria.ypdq.util.helper.SPUtils;
import com.braviria.ypdq.util.helper.ToastUtils;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description:训练页
 *
 * Training tab: shows practice totals and a three-series curve chart. Each entry button first
 * requires Bluetooth to be on and a board to be bound.
 */

public class DrillFragment extends AbstractDelayLoadMvpFragment implements View.OnClickListener, IDrillContract.View, LoadingLayout.OnReloadListener {

    private TextView mDrillNum;                        //已训练题目数量
    private AutoLinearLayout mDrillOneLl;              //练习设置
    private AutoLinearLayout mDrillTwoLl;              //我的残局
    private AutoLinearLayout mDrillThreeLl;            //我的挑战
    private CustomTextView mCorrectRateTv;              //正确率
    private CustomTextView mTotalNum;                   //已练成多少题
    private CustomTextView mDrillTime;                  //题目练习时长
    private CurveView mCurveView;        //折线图
    private SwipeRefreshLayout mRefreshLayout;
    private LoadingLayout mLoadingLayout;


    @Override
    protected void onSettingUpView() {
        initView();
    }


    /**
     * The first load passes true, like the three retry callbacks below. Only the swipe refresh
     * passes false.
     */
    @Override
    protected void onSettingUpData() {
        ((DrillPresenter) getPresenter()).getDrillData(true);
    }

    public void initView() {
        mLoadingLayout = findViewById(R.id.loading_layout);
        mDrillNum = findViewById(R.id.drill_num);
        mCorrectRateTv = findViewById(R.id.correct_rate_tv);
        mTotalNum = findViewById(R.id.total_num);

        mDrillOneLl = findViewById(R.id.drill_one_ll);
        mDrillOneLl.setOnClickListener(this);
        mDrillTwoLl = findViewById(R.id.drill_two_ll);
        mDrillTwoLl.setOnClickListener(this);
        mDrillThreeLl = findViewById(R.id.drill_three_ll);
        mDrillThreeLl.setOnClickListener(this);
        mDrillTime = findViewById(R.id.drill_time);
        mCurveView = findViewById(R.id.slide_view);
        mRefreshLayout = findViewById(R.id.swipe_refresh);

        // The spinner started by this gesture is stopped in setDrillData once the presenter
        // delivers data.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((DrillPresenter) getPresenter()).getDrillData(false);
            }
        });

    }


    @Override
    public void onClick(View view) {
        // Each case runs the same two checks in the same order: Bluetooth first, then binding.
        // Only the target screen and the OPEN_TYPE value change between cases.
        switch (view.getId()) {
            case R.id.drill_one_ll:

                // When Bluetooth is missing or off, blueIsOpen has already shown a toast, so the
                // click ends here without navigating.
                if (!blueIsOpen()) {
                    return;
                }

                // With no device bound, the user is sent to bind one first.
                if (isBleUnbound(getActivity())) {
                    //跳转 BleDeviceListActivity 搜索蓝牙 绑定
                    Bundle bundle = new Bundle();
                    // The device list receives IS_BIND true and an OPEN_TYPE of 3. The other two
                    // tiles pass 4 and 5, so each tile sends its own value.
                    bundle.putBoolean("IS_BIND", true);
                    bundle.putInt("OPEN_TYPE", 3);
                    ToastUtils.Companion.getInstance().showToast(getActivity(), "请先绑定设备");
                    ActivityUtils.INSTANCE.startActivityWithExtras(getActivity(), BleDeviceListActivity.class, bundle);
                } else {
                    //跳转 PractiseSetActivity
                    ActivityUtils.INSTANCE.startActivity(getActivity(), PractiseSetActivity.class);
                }
                break;
            case R.id.drill_two_ll:

                if (!blueIsOpen()) {
                    return;
                }

                if (isBleUnbound(getActivity())) {
                    //跳转 BleDeviceListActivity 搜索蓝牙 绑定
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_BIND", true);
                    bundle.putInt("OPEN_TYPE", 4);
                    ToastUtils.Companion.getInstance().showToast(getActivity(), "请先绑定设备");
                    ActivityUtils.INSTANCE.startActivityWithExtras(getActivity(), BleDeviceListActivity.class, bundle);
                } else {
                    //跳转 ChessLibraryActivity
                    ActivityUtils.INSTANCE.startActivity(getActivity(), ChessLibraryActivity.class);
                }

                break;
            case R.id.drill_three_ll:

                if (!blueIsOpen()) {
                    return;
                }
                if (isBleUnbound(getContext())) {
                    //跳转 BleDeviceListActivity 搜索蓝牙 绑定
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_BIND", true);
                    bundle.putInt("OPEN_TYPE", 5);
                    ToastUtils.Companion.getInstance().showToast(getActivity(), "请先绑定设备");
                    ActivityUtils.INSTANCE.startActivityWithExtras(getActivity(), BleDeviceListActivity.class, bundle);
                } else {
                    //跳转 ChallengeActivity
                    ActivityUtils.INSTANCE.startActivity(getActivity(), ChallengeActivity.class);
                }

                break;
        }
    }

    @Override
    public void setViewStatus(int status) {
        // Passes this fragment as the OnReloadListener, which ties the LoadingLayout to the
        // onReload, onNetworkError and onEmpty callbacks below.
        setViewStatus(mLoadingLayout, status, this);
    }

    @Override
    protected DrillPresenter createPresenter() {
        return new DrillPresenter(this);
    }

    @Override
    public void setDrillData(@NonNull DrillBean.ResultBean resultBean) {
        // Status 0 is the same value WebViewActivity sets when a page finishes, here applied as
        // soon as data arrives.
        mLoadingLayout.setStatus(0);
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }

        if (resultBean.getTop() != null) {
            //总共已训练----  训练题目数   顶部 UI
            DrillBean.ResultBean.TopBean top = resultBean.getTop();
            // Missing counts show as "0". The rate gets its percent sign after that default, so a
            // null rate displays as 0%. The training count on the next line is set without any
            // default.
            mTotalNum.setText(String.format(Locale.CHINA, "已练成%s练习题", getDefValue(top.getPracticetimes(), "0")));
            mDrillNum.setText(top.getTrainingtimes());
            String correctRate = getDefValue(top.getCorrectrate(), "0") + "%";
            mCorrectRateTv.setText(String.format(Locale.CHINA, "总正确率%s", correctRate));

        }

        // The x values count down from the number of practice points. For example, 5 practice
        // values give the list 5, 4, 3, 2, 1. Only practiceData decides its length, and an empty
        // practice series leaves it empty.
        List<Integer> list = new ArrayList<>();
        DrillBean.ResultBean.BottomBean bottom = resultBean.getBottom();
        List<Integer> practiceData;
        List<Integer> replayData;
        List<Integer> spectrumData;
        // Without a bottom section, all three series become empty lists, so the chart gets empty
        // data rather than nulls.
        if (bottom == null) {
            practiceData = new ArrayList<>();
            replayData = new ArrayList<>();
            spectrumData = new ArrayList<>();

        } else {
            // When bottom is present, each of its three sub-objects must be non-null, because getY
            // is called on each of them directly.
            practiceData = bottom.getPritice().getY();
            replayData = bottom.getReplay().getY();
            spectrumData = bottom.getSpectrum().getY();
        }

        if (practiceData.size() > 0) {
            for (int i = practiceData.size(); i > 0; i--) {
                list.add(i);
            }
        }
        // setPoints takes the x list first, then the practice, replay and spectrum series, in that
        // order.
        mCurveView.setPoints(list, practiceData, replayData, spectrumData);
        mCurveView.setDrawCurve(true);
    }


    /**
     * This callback, onNetworkError and onEmpty all make the same full load with true, whatever
     * the failure was.
     */
    @Override
    public void onReload(View v) {
        ((DrillPresenter) getPresenter()).getDrillData(true);
    }

    @Override
    public void onNetworkError(View v) {
        ((DrillPresenter) getPresenter()).getDrillData(true);
    }

    @Override
    public void onEmpty(View v) {
        ((DrillPresenter) getPresenter()).getDrillData(true);
    }

    // 判断蓝牙是否打开
    private boolean blueIsOpen() {

        //(1) 获取蓝牙适配器
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        //(2) 设备不支持蓝牙
        if (null == adapter) {
            // getDefaultAdapter returns null on hardware without Bluetooth. Each false return in
            // this method shows its own toast first, which is why the callers simply return.
            showToast("该手机不支持蓝牙功能");
            return false;
        }

        //(3) 蓝牙是否已开启
        if (!adapter.isEnabled()) {
            // An adapter that exists but is switched off also blocks all three entry tiles.
            showToast("请打开蓝牙");
            return false;
        }

        return true;
    }

    // 检查绑定设备，未绑定时返回 true
    private boolean isBleUnbound(Context context) {
        // Both values are read from preferences with an empty default, but only the name decides
        // the result: a missing or empty name counts as unbound.
        String deviceName = (String) SPUtils.get(context, "DEVICE_NAME", "");//设备名称
        String deviceAddress = (String) SPUtils.get(context, "DEVICE_ADDRESS", "");//设备mac地址

        LogUtils.e("deviceName = " + deviceName);
        LogUtils.e("deviceAddress =" + deviceAddress);

        return TextUtils.isEmpty(deviceName);
    }

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.fragment_drill;
    }
}
