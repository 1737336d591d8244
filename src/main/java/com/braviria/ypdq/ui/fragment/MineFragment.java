/*
 * Runs the profile tab: getMineData on the presenter loads the user's profile, and setMineData
 * fills the views and keeps the nickname, avatar URL, level, balance, birthday, mobile and level
 * status in fields. Those fields later become extras for the account and edit-profile screens, so
 * they hold the last loaded values, or null before any load. The avatar URL, nickname and level
 * are also written to preferences. A ConnectEvent updates the device labels from the stored device
 * name, and a successful UpdateUserInfoEvent triggers a fresh load.
 */
package com.braviria.ypdq.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.braviria.common.ui.widget.CircleImageView;
import com.braviria.common.util.SPUtils;
import com.braviria.ypdq.R;
import com.braviria.ypdq.base.AbstractDelayLoadMvpFragment;
import com.braviria.ypdq.base.AbstractMvpPresenter;
import com.braviria.ypdq.bean.MineBean;
import com.braviria.ypdq.event.ConnectEvent;
import com.braviria.ypdq.event.UpdateUserInfoEvent;
import com.braviria.ypdq.presenter.MinePresenter;
import com.braviria.ypdq.presenter.contract.IMineContract;
import com.braviria.ypdq.ui.activity.BleDeviceListActivity;
import com.braviria.ypdq.ui.activity.ChessLibraryActivity;
import com.braviria.ypdq.ui.activity.EditUserInfoActivity;
import com.braviria.ypdq.ui.activity.MedalActivity;
import com.braviria.ypdq.ui.activity.MessAgeActivity;
import com.braviria.ypdq.ui.activity.MonthlyActivity;
import com.braviria.ypdq.ui.activity.SetActivity;
import com.braviria.ypdq.ui.activity.StudyTargetActivity;
import com.braviria.ypdq.ui.activity.UserAccountActivity;
import com.braviria.ypdq.ui.widget.CustomTextView;
import com.braviria.ypdq.ui.widget.LoadingLayout;
import com.braviria.ypdq.util.helper.ActivityUtils;
import com.braviria.ypdq.util.helper.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Description: 用户
 *
 * Profile tab: shows user info, stats and the bound board. It listens on EventBus for
 * connection and profile-update events between initView and onDestroys.
 */

public class MineFragment extends AbstractDelayLoadMvpFragment implements View.OnClickListener, IMineContract.View, LoadingLayout.OnReloadListener {

    private TextView mUserNameTv;
    private CircleImageView mHeadImg;
    private LoadingLayout mLoadingLayout;

    private TextView mSuccessWeekTv;
    private TextView mPlayCountTv;
    private TextView mPractiseNumTv;
    private TextView mWqLevelTv, mWqMoney;
    private TextView mDeviceNameTv;
    private CustomTextView mDeviceStatus;
    private String nickName;
    private String imgUrl;
    private String moneyStr;
    private String level;
    /**
     * Copied from the result's status in setMineData and passed to the edit screen as
     * level_status.
     */
    private int changeLevelStatus;
    private String birthDay;
    private String mobile;

    @Override
    protected void onSettingUpView() {
        initView();
    }


    @Override
    protected void onSettingUpData() {
        ((MinePresenter) getPresenter()).getMineData();
    }

    public void initView() {

        mLoadingLayout = findViewById(R.id.loading_layout);
        mUserNameTv = findViewById(R.id.user_name_tv);
        mWqLevelTv = findViewById(R.id.wq_level_tv);
        mHeadImg = findViewById(R.id.head_img);
        mSuccessWeekTv = findViewById(R.id.success_week_tv);
        mPlayCountTv = findViewById(R.id.play_count_tv);
        mPractiseNumTv = findViewById(R.id.practise_num_tv);
        mWqMoney = findViewById(R.id.wq_money_tv);
        mDeviceNameTv = findViewById(R.id.device_name);
        mDeviceStatus = findViewById(R.id.device_status);

        findViewById(R.id.message).setOnClickListener(this);
        findViewById(R.id.wq_money_rl).setOnClickListener(this);
        findViewById(R.id.edit_user_info).setOnClickListener(this);
        findViewById(R.id.middle_one_ll).setOnClickListener(this);
        findViewById(R.id.middle_two_ll).setOnClickListener(this);
        findViewById(R.id.middle_three_ll).setOnClickListener(this);
        findViewById(R.id.study_target_rl).setOnClickListener(this);
        findViewById(R.id.my_device).setOnClickListener(this);
        findViewById(R.id.set_rl).setOnClickListener(this);

        // The stored name is split on dashes, and the segment after the first dash is added to the
        // label; for example, a stored name of X-01 shows the suffix 01. A name with no dash makes
        // name[1] throw, and the catch logs the error so view setup can continue.
        try {
            String deviceName = (String) SPUtils.get(getActivity(), "DEVICE_NAME", "");//设备名称
            if (!TextUtils.isEmpty(deviceName)) {
                String[] name = deviceName.split("-");
                mDeviceNameTv.setText("智能棋盘-" + name[1]);
                mDeviceStatus.setText("已绑定");
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }


        // initView runs again when the pager re-makes this page's view; onDestroys unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onClick(View view) {
        // Any click that matches none of the cases goes to the default branch. Among the
        // registered views, only set_rl lands there, and it opens the settings screen.
        switch (view.getId()) {
            case R.id.message://消息
                ActivityUtils.INSTANCE.startActivity(getActivity(), MessAgeActivity.class);
                break;
            case R.id.wq_money_rl://围豆
                Bundle bundle1 = new Bundle();
                // moneyStr stays null until setMineData has run, so a tap before the first load
                // passes a null balance.
                bundle1.putString("mine_money", moneyStr);
                ActivityUtils.INSTANCE.startActivityWithExtras(getActivity(), UserAccountActivity.class, bundle1);
                break;
            case R.id.edit_user_info://编辑用户信息
                Bundle bundle2 = new Bundle();
                bundle2.putString("head_url", imgUrl);
                // Missing text fields are replaced with a placeholder string. imgUrl and
                // changeLevelStatus are passed exactly as they are.
                bundle2.putString("nick_name", getDefValue(nickName, "暂无"));
                bundle2.putString("birth_day", getDefValue(birthDay, "暂无"));
                bundle2.putString("level", getDefValue(level, "暂无"));
                bundle2.putString("mobile", getDefValue(mobile, "暂无"));
                bundle2.putInt("level_status", changeLevelStatus);
                ActivityUtils.INSTANCE.startActivityWithExtras(getActivity(), EditUserInfoActivity.class, bundle2);
                break;
            case R.id.middle_one_ll: //勋章
                ActivityUtils.INSTANCE.startActivity(getActivity(), MedalActivity.class);
                break;
            case R.id.middle_two_ll://月报
                ActivityUtils.INSTANCE.startActivity(getActivity(), MonthlyActivity.class);
                break;
            case R.id.middle_three_ll://棋库
                ActivityUtils.INSTANCE.startActivity(getActivity(), ChessLibraryActivity.class);
                break;
            case R.id.study_target_rl://学习目标
                ActivityUtils.INSTANCE.startActivity(getActivity(), StudyTargetActivity.class);
                break;
            case R.id.my_device: //我的设备
                // Opens the device list without the IS_BIND and OPEN_TYPE extras that the training
                // tab sends.
                ActivityUtils.INSTANCE.startActivity(getActivity(), BleDeviceListActivity.class);
                break;
            default:
                ActivityUtils.INSTANCE.startActivity(getActivity(), SetActivity.class);
                break;
        }
    }

    @Override
    public void setViewStatus(int status) {
        setViewStatus(mLoadingLayout, status, this);
    }

    @Override
    protected AbstractMvpPresenter createPresenter() {
        return new MinePresenter(this);
    }


    @Override
    public void setMineData(@NonNull MineBean.ResultBean resultBean) {
        mLoadingLayout.setStatus(0);
        RequestOptions options = new RequestOptions()
                .error(R.mipmap.ic_launcher_round);

        // A non-empty picpath wins and is appended to a fixed upload base URL; otherwise headimg
        // is used as the whole URL. The options above show the launcher icon if the image fails to
        // load.
        imgUrl = TextUtils.isEmpty(resultBean.getPicpath()) ? resultBean.getHeadimg() : "http://images.example/uploads/" + resultBean.getPicpath();
        Glide.with(getActivity()).load(imgUrl).apply(options).into(mHeadImg);
        //用户名
        nickName = resultBean.getNickname();
        mUserNameTv.setText(nickName);
        //棋力
        level = resultBean.getDan();
        // Stored under the userLevel, userName and userHead keys, so these values outlast this
        // fragment's views.
        SPUtils.put(getActivity(), "userLevel", level);
        SPUtils.put(getActivity(), "userName", nickName);
        SPUtils.put(getActivity(), "userHead", imgUrl);
        mWqLevelTv.setText(level);
        changeLevelStatus = resultBean.getStatus();
        //生日
        birthDay = resultBean.getBirthday();
        //手机
        mobile = resultBean.getMobile();
        //本周达标
        mSuccessWeekTv.setText(getDefValue(resultBean.getStandard(), "0"));
        //已映射过招法
        mPlayCountTv.setText(getDefValue(resultBean.getChessnumber(), "0"));
        //练习
        mPractiseNumTv.setText(getDefValue(resultBean.getExercise(), "0"));
        //围豆
        moneyStr = resultBean.getMoney();
        // The balance is shown exactly as returned, with no "0" default like the counters above.
        mWqMoney.setText(moneyStr);
    }

    @Override
    public void onReload(View v) {
        ((MinePresenter) getPresenter()).getMineData();
    }

    @Override
    public void onNetworkError(View v) {
        ((MinePresenter) getPresenter()).getMineData();
    }

    @Override
    public void onEmpty(View v) {
        ((MinePresenter) getPresenter()).getMineData();
    }


    @Subscribe
    public void onEvent(ConnectEvent connectEvent) {
        LogUtils.e("----------");
        // On disconnect, only the status text changes, and the device name label keeps its last
        // value.
        if (connectEvent.isConnect()) {
            String deviceName = (String) SPUtils.get(getActivity(), "DEVICE_NAME", "");//设备名称
            if (!TextUtils.isEmpty(deviceName)) {
                String[] name = deviceName.split("-");
                mDeviceNameTv.setText("智能棋盘-" + name[1]);
            }
            mDeviceStatus.setText("已连接");

        } else {
            mDeviceStatus.setText("未连接");
        }
    }

    @Subscribe
    public void onEvent(UpdateUserInfoEvent updateUserInfoEvent) {
        LogUtils.e("---- UpdateUserInfoEvent ------");
        // A failed update does nothing. Only a successful one reloads the profile through the
        // presenter.
        if (updateUserInfoEvent.isSuccess()) {
            ((MinePresenter) getPresenter()).getMineData();
        }
    }


    /**
     * Unregistering here pairs with the guarded register in initView, which keeps repeated view
     * setup from registering this fragment twice.
     */
    @Override
    protected void onDestroys() {
        super.onDestroys();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.fragment_mine;
    }
}
