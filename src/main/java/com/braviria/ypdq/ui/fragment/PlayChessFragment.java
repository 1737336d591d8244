/*
 * Shows a player's game statistics and routes taps to the game screens. The presenter fetches a
 * result, and setChessData fills the header counts, a win/loss chart and a detail line that
 * follows chart taps. The initial load and every retry callback pass true to getChessData, while
 * swipe refresh passes false. Two entries first check that Bluetooth is on and that a device name
 * is stored, and otherwise send the user to the device list with extras. The view fields stay null
 * until initView runs, so setChessData relies on it having run first.
 */
package com.braviria.ypdq.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.braviria.ypdq.R;
import com.braviria.ypdq.base.AbstractDelayLoadMvpFragment;
import com.braviria.ypdq.base.AbstractMvpPresenter;
import com.braviria.ypdq.bean.ChessBean;
import com.braviria.ypdq.presenter.ChessPresenter;
import com.braviria.ypdq.presenter.contract.IChessContract;
import com.braviria.ypdq.ui.activity.BleDeviceListActivity;
import com.braviria.ypdq.ui.activity.ChessLibraryActivity;
import com.braviria.ypdq.ui.activity.MemoryContentActivity;
import com.braviria.ypdq.ui.activity.RobotChessActivity;
import com.braviria.ypdq.ui.widget.CustomTextView;
import com.braviria.ypdq.ui.widget.LoadingLayout;
import com.braviria.ypdq.ui.widget.SlideClickLineChartView;
import com.braviria.ypdq.util.helper.ActivityUtils;
import com.braviria.ypdq.util.helper.LogUtils;
import com.braviria.ypdq.util.helper.SPUtils;
import com.braviria.ypdq.util.helper.ToastUtils;
import com.prirevo.goban.ui.activity.PCGameSelection;

import java.util.List;
import java.util.Locale;

public class PlayChessFragment extends AbstractDelayLoadMvpFragment implements View.OnClickListener, LoadingLayout.OnReloadListener, IChessContract.View {

    private TextView mChessNum;
    private CustomTextView mChessTime;
    private LoadingLayout mLoadingLayout;
    private TextView mChessTotalNum;
    private CustomTextView mChessBarDetail;
    private SlideClickLineChartView mSlideClickView;
    private SwipeRefreshLayout mRefreshLayout;

    @Override
    protected void onSettingUpView() {
        initView();
    }

    @Override
    protected void onSettingUpData() {
        ((ChessPresenter) getPresenter()).getChessData(true);
    }

    @Override
    protected AbstractMvpPresenter createPresenter() {
        return new ChessPresenter(this);
    }

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.fragment_play_chess;
    }


    public void initView() {
        mChessNum = (TextView) findViewById(R.id.chess_num);
        mChessTime = (CustomTextView) findViewById(R.id.chess_time);
        mLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        mChessTotalNum = (TextView) findViewById(R.id.chess_total_num);
        mChessBarDetail = (CustomTextView) findViewById(R.id.chess_bar_detail);
        mSlideClickView = (SlideClickLineChartView) findViewById(R.id.slide_click_view);


        mChessTotalNum.setOnClickListener(this);
        findViewById(R.id.chess_one_ll).setOnClickListener(this);
        findViewById(R.id.chess_two_ll).setOnClickListener(this);
        findViewById(R.id.chess_three_ll).setOnClickListener(this);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // A pull gesture reloads with false, unlike every other load path in this class.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((ChessPresenter) getPresenter()).getChessData(false);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chess_total_num:
                ActivityUtils.INSTANCE.startActivity(getActivity(), ChessLibraryActivity.class);
                break;
            case R.id.chess_one_ll:
                // blueIsOpen already shows its own toast, so returning here just drops the tap.
                if (!blueIsOpen()) return;
                if (isBleUnbound(getContext())) {
                    // IS_BIND is true and OPEN_TYPE is 1 here and 2 in the third entry, so the
                    // device list can tell which entry sent the user.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_BIND", true);
                    bundle.putInt("OPEN_TYPE", 1);
                    ToastUtils.Companion.getInstance().showToast(getActivity(), "请先绑定设备");
                    ActivityUtils.INSTANCE.startActivityWithExtras(getActivity(), BleDeviceListActivity.class, bundle);
                } else {
                    ActivityUtils.INSTANCE.startActivity(getContext(), MemoryContentActivity.class);
                }
                break;
            case R.id.chess_two_ll:
                // The robot game needs no Bluetooth check or stored device.
                ActivityUtils.INSTANCE.startActivity(getActivity(), RobotChessActivity.class);
                break;
            case R.id.chess_three_ll:
                if (!blueIsOpen()) return;
                if (isBleUnbound(getContext())) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_BIND", true);
                    bundle.putInt("OPEN_TYPE", 2);
                    ToastUtils.Companion.getInstance().showToast(getActivity(), "请先绑定设备");
                    ActivityUtils.INSTANCE.startActivityWithExtras(getActivity(), BleDeviceListActivity.class, bundle);
                } else {
                    ActivityUtils.INSTANCE.startActivity(getContext(), PCGameSelection.class);
                }
                break;
        }
    }


    @Override
    public void setViewStatus(int loadingStatus) {
        // Passes this fragment along with the layout because it implements OnReloadListener.
        setViewStatus(mLoadingLayout, loadingStatus, this);
    }


    @Override
    public void onReload(View v) {//重新获取数据
        ((ChessPresenter) getPresenter()).getChessData(true);
    }

    @Override
    public void onNetworkError(View v) {
        ((ChessPresenter) getPresenter()).getChessData(true);
    }

    @Override
    public void onEmpty(View v) {
        ((ChessPresenter) getPresenter()).getChessData(true);
    }

    @Override
    public void setChessData(@NonNull ChessBean.ResultBean data) {
        // Clears the loading state before filling in views, whether the data came from the first
        // load or a refresh.
        mLoadingLayout.setStatus(0);
        // Only stops the spinner when a swipe refresh started this load.
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        // The top section is optional; when it is null, the header texts keep their previous
        // values.
        if (data.getTop() != null) {
            ChessBean.ResultBean.TopBean topData = data.getTop();
            // The "%" is appended before the default check, so the joined string is never empty
            // and the "0%" fallback is never used.
            mChessNum.setText(getDefValue(topData.getCorrectrate() + "%", "0%"));
            // For example, chesstimes "12" becomes "总对弈12次>". "0" is the fallback passed to
            // getDefValue.
            mChessTotalNum.setText(String.format(Locale.CHINA, "总对弈%s次>", getDefValue(topData.getChesstimes(), "0")));
        }

        ChessBean.ResultBean.BottomBean bottomData = data.getBottom();
        mChessTime.setText(getDefValue(bottomData.getTime(), "努力加油哦!"));
        ChessBean.ResultBean.BottomBean.OutcomeBean outcomeData = bottomData.getOutcome();
        final List<Integer> defeat = outcomeData.getY().getDefeat();
        final List<Integer> win = outcomeData.getY().getWin();
        // Preselects index 0 so the detail line has text before any tap; an empty defeat list
        // leaves it unchanged.
        if (defeat != null && defeat.size() > 0) {//设置默认的TV显示
            setBarClickDes(defeat, win, 0);
        }
        // The lists are passed as x labels, then win, then defeat, and the same lists back the tap
        // listener below.
        mSlideClickView.setPoints(outcomeData.getX(), win, defeat);
        mSlideClickView.setDrawColumnar(true);
        // Each call replaces the listener, and the new listener captures that call's final lists,
        // so taps always describe the latest data.
        mSlideClickView.setOnChartClickListener(new SlideClickLineChartView.OnChartClickListener() {
            @Override
            public void onClick(int position) {
                setBarClickDes(defeat, win, position);
            }
        });
    }

    private void setBarClickDes(List<Integer> defeat, List<Integer> win, int position) {
        // Out-of-range positions are ignored and leave the previous text. Only win is
        // bounds-checked, so defeat must have at least as many entries as win.
        if (position >= win.size() || position < 0) return;
        String s_win = "胜" + String.valueOf(win.get(position)) + "局";
        String s_defeat = "负" + String.valueOf(defeat.get(position)) + "局";
        String dec = s_win + " " + s_defeat;
        SpannableString span = new SpannableString(dec);
        // For example, win 3 and defeat 2 give "胜3局 负2局" with length 7. The first span covers 0 to
        // 3 and the second covers 4 to 7, so the space at index 3 keeps the default color.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#ffa200")), 0, s_win.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#1eb5e7")), (s_win.length() + 1), dec.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mChessBarDetail.setText(span);
    }

    private boolean blueIsOpen() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 1.判断蓝牙是否可用
        if (mBluetoothAdapter == null) {
            showToast("该手机不支持蓝牙功能");
            return false;
        } else if (!mBluetoothAdapter.isEnabled()) {// 2.判断蓝牙是否已打开
            showToast("请打开蓝牙");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 是否未绑定蓝牙设备
     */
    private boolean isBleUnbound(Context context) {
        // SPUtils returns an Object that is cast to String, with "" as the default when the key is
        // absent.
        String deviceName = (String) SPUtils.get(context, "DEVICE_NAME", "");
        String deviceAddress = (String) SPUtils.get(context, "DEVICE_ADDRESS", "");
        LogUtils.e("deviceName = " + deviceName);
        LogUtils.e("deviceAddress =" + deviceAddress);
        // Only the stored name decides the result. The address is read just for logging. A missing
        // key falls back to "", which counts as unbound.
        return TextUtils.isEmpty(deviceName);
    }
}
