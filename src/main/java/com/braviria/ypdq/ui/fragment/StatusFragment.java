/*
 * Renders a status dashboard from data a StatusPresenter fetches, and offers to start searching
 * for the board's Bluetooth device when no device name has been saved. On data setup it checks the
 * saved device name, may show a connect dialog, then requests data. The presenter hands results
 * back through setStatusData, which fills the progress ring, the weekly counters, the last game
 * and last exercise panels, the week summary and the bar chart. Swipe refresh, the loading
 * layout's retry callbacks and the two panel clicks are the remaining entry points, and each one
 * needs the views bound in onSettingUpView.
 */
package com.braviria.ypdq.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;

import com.android.library.util.DialogUtil;
import com.braviria.ypdq.R;
import com.braviria.ypdq.base.AbstractDelayLoadMvpFragment;
import com.braviria.ypdq.base.AbstractMvpPresenter;
import com.braviria.ypdq.bean.StatusBean;
import com.braviria.ypdq.presenter.StatusPresenter;
import com.braviria.ypdq.presenter.contract.IStatusContract;
import com.braviria.ypdq.ui.activity.BleDeviceListActivity;
import com.braviria.ypdq.ui.activity.ChessLibraryActivity;
import com.braviria.ypdq.ui.activity.MyPractiseActivity;
import com.braviria.ypdq.ui.widget.CircleProgress;
import com.braviria.ypdq.ui.widget.CustomTextView;
import com.braviria.ypdq.ui.widget.LoadingLayout;
import com.braviria.ypdq.ui.widget.SlideLineChartView;
import com.braviria.ypdq.util.helper.ActivityUtils;
import com.braviria.ypdq.util.helper.LogUtils;
import com.braviria.ypdq.util.helper.SPUtils;

import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own loading-layout retry listener and its own click listener, so retry taps
 * and panel taps all come back to methods in this class.
 */
public class StatusFragment extends AbstractDelayLoadMvpFragment implements IStatusContract.View, LoadingLayout.OnReloadListener, View.OnClickListener {
    private SlideLineChartView chartView;
    private LoadingLayout mLoadingLayout;
    private CircleProgress mProgressBar;
    private CustomTextView mGameMode;
    private CustomTextView mExercise;
    private CustomTextView mMakePlan;
    private CustomTextView mChessTime;
    private CustomTextView mChessRaisin;
    private CustomTextView mChessSituation;
    private CustomTextView mChessBlack;
    private CustomTextView mChessWhite;
    private CustomTextView mChessLongtime;
    private CustomTextView mChessTotal;
    private CustomTextView mChessMakeStartTime;
    private CustomTextView mChessMakeScore;
    private CustomTextView mChessMakeRequest;
    private CustomTextView mChessMakeLongtime;
    private CustomTextView mChessMakeCorrectrate;
    private CustomTextView mSuccessWeek;
    private CustomTextView mSuccessWeekDes;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Every view field is bound here, and setStatusData dereferences them without checks, so this
     * must run before any data is delivered.
     */
    @Override
    protected void onSettingUpView() {
        chartView = (SlideLineChartView) findViewById(R.id.slide_view);
        mLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        mProgressBar = (CircleProgress) findViewById(R.id.circle_progress_bar);
        mGameMode = (CustomTextView) findViewById(R.id.game_mode);
        mExercise = (CustomTextView) findViewById(R.id.exercise);
        mMakePlan = (CustomTextView) findViewById(R.id.make_plan);
        mChessTime = (CustomTextView) findViewById(R.id.chess_time);
        mChessRaisin = (CustomTextView) findViewById(R.id.chess_raisin);
        mChessSituation = (CustomTextView) findViewById(R.id.chess_situation);
        mChessBlack = (CustomTextView) findViewById(R.id.chess_black);
        mChessWhite = (CustomTextView) findViewById(R.id.chess_white);
        mChessLongtime = (CustomTextView) findViewById(R.id.chess_longtime);
        mChessTotal = (CustomTextView) findViewById(R.id.chess_total);
        mChessMakeStartTime = (CustomTextView) findViewById(R.id.chess_make_start_time);
        mChessMakeScore = (CustomTextView) findViewById(R.id.chess_make_score);
        mChessMakeRequest = (CustomTextView) findViewById(R.id.chess_make_request);
        mChessMakeLongtime = (CustomTextView) findViewById(R.id.chess_make_longtime);
        mChessMakeCorrectrate = (CustomTextView) findViewById(R.id.chess_make_correctrate);
        mSuccessWeek = (CustomTextView) findViewById(R.id.success_week);
        mSuccessWeekDes = (CustomTextView) findViewById(R.id.success_week_des);
        // Only these two views get this fragment as click listener, which is what lets onClick
        // tell them apart with a single id check.
        findViewById(R.id.last_chess).setOnClickListener(this);
        findViewById(R.id.last_chess_make).setOnClickListener(this);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // A swipe refresh passes false where the first load and all three retry callbacks pass
        // true; setStatusData stops the spinner once data arrives.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((StatusPresenter) getPresenter()).getStatusData(false);
            }
        });
    }

    @Override
    protected void onSettingUpData() {
        // An empty default means a name that was never saved reads as "", which is what triggers
        // the connect prompt.
        String deviceName = (String) SPUtils.get(getActivity(), "DEVICE_NAME", "");
        if (TextUtils.isEmpty(deviceName)) {
            // The prompt is only shown, not awaited: the data request below runs in either case,
            // so the dashboard loads while the dialog is open.
            DialogUtil.showDialog(getActivity(), "智能棋盘目前未连接,需要搜索吗?", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // If the adapter is missing or switched off, blueIsOpen has already shown a
                    // toast, and the click does nothing more.
                    if (!blueIsOpen())
                        return;
                    Context ctx = getActivity();
                    // The saved name is read again at click time, so if a name was stored while
                    // the dialog was open, the device list is not opened.
                    if (isBleUnbound(ctx)) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("IS_BIND", true);
                        bundle.putInt("OPEN_TYPE", 3);
                        ActivityUtils.INSTANCE.startActivityWithExtras(getActivity(), BleDeviceListActivity.class, bundle);
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        ((StatusPresenter) getPresenter()).getStatusData(true);
    }

    @Override
    public void setViewStatus(int status) {
        // Passing this as the listener routes the layout's reload, network-error and empty
        // callbacks back into the handlers below.
        setViewStatus(mLoadingLayout, status, this);
    }

    @Override
    protected AbstractMvpPresenter createPresenter() {
        return new StatusPresenter(this);
    }

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.fragment_status;
    }

    @Override
    public void setStatusData(@NonNull StatusBean.ResultBean statusBean) {
        mLoadingLayout.setStatus(0);
        // The spinner is only stopped when a swipe started it, so deliveries from the first load
        // or a retry leave it alone.
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        // The top and middle sections are skipped when absent, and their views keep whatever an
        // earlier delivery put there.
        if (statusBean.getTop() != null) {
            StatusBean.ResultBean.TopBean top = statusBean.getTop();
            mProgressBar.setLevelStr(top.getDan());
            int[] colors = new int[]{
                    Color.parseColor("#ffa101"),
                    Color.parseColor("#f6e209"),
                    Color.parseColor("#edff22")
            };
            mProgressBar.setGradientColors(colors);
            mProgressBar.setMiddleHintStr("你已超过" + top.getMorepercent() + "%学棋儿童！");
            // The same avgrate drives both the percent label above the ring and the ring's numeric
            // value.
            mProgressBar.setTopStr(getDefValue(String.valueOf(top.getAvgrate()), "0") + "%");
            mProgressBar.setValue(top.getAvgrate());

            // Each of the three lists is read at indexes 0 and 1, so each must hold at least two
            // entries; the +5 is the length of the four-character label plus its space.
            List<String> gamemode = top.getGamemode();
            SpannableString text = new SpannableString("本周对弈 " + gamemode.get(0) + "/" + gamemode.get(1));
            setSpannable(text, gamemode.get(0).length() + 5, text.length());
            mGameMode.setText(text);

            List<String> exercise = top.getExercise();
            SpannableString text1 = new SpannableString("本周练习 " + exercise.get(0) + "/" + exercise.get(1));
            setSpannable(text1, exercise.get(0).length() + 5, text1.length());
            mExercise.setText(text1);

            List<String> makeplan = top.getMakeplan();
            SpannableString text2 = new SpannableString("本周打谱 " + makeplan.get(0) + "/" + makeplan.get(1));
            setSpannable(text2, makeplan.get(0).length() + 5, text2.length());
            mMakePlan.setText(text2);
        }
        if (statusBean.getMedinum() != null) {
            if (statusBean.getMedinum().getChess() != null) {
                StatusBean.ResultBean.MedinumBean.ChessBean chess = statusBean.getMedinum().getChess();
                mChessTime.setText(String.format(Locale.CHINA, "%s %s", chess.getStarttime(), chess.getType()));
                // When raisin is empty, this view is not updated and keeps its earlier text.
                if (!TextUtils.isEmpty(chess.getRaisin())) {
                    mChessSituation.setText(chess.getRaisin() + " / ");
                }
                mChessRaisin.setText(chess.getSituation());

                mChessLongtime.setText(chess.getLongtime());
                mChessTotal.setText(chess.getTotalno());

                // Both branches set text, bold, size and colour on both views, so whichever side a
                // delivery emphasises fully replaces the styling from the previous one.
                if (chess.getChessboard().equals("0")) {
                    // Fake bold is set on the paint of the side to move and cleared on the other.
                    TextPaint tp1 = mChessBlack.getPaint();
                    mChessBlack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48f);
                    tp1.setFakeBoldText(true);
                    mChessBlack.setTextColor(getColorByResId(R.color.black));
                    mChessBlack.setText("黑");
                    mChessWhite.setText(" / 白");
                    mChessWhite.getPaint().setFakeBoldText(false);
                    mChessWhite.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36f);
                    mChessWhite.setTextColor(Color.parseColor("#aaaaaa"));
                } else {
                    mChessBlack.setText("黑 / ");
                    mChessBlack.getPaint().setFakeBoldText(false);
                    mChessBlack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36f);
                    mChessBlack.setTextColor(Color.parseColor("#aaaaaa"));
                    TextPaint tp1 = mChessWhite.getPaint();
                    tp1.setFakeBoldText(true);
                    mChessWhite.setTextColor(getColorByResId(R.color.black));
                    mChessWhite.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48f);
                    mChessWhite.setText("白");
                }
            }

            // Apart from longtime, these values are passed straight to setText.
            if (statusBean.getMedinum().getChessMake() != null) {
                StatusBean.ResultBean.MedinumBean.ChessMakeBean chessMake = statusBean.getMedinum().getChessMake();
                mChessMakeStartTime.setText(String.format(Locale.CHINA, "%s %s", chessMake.getStarttime(), chessMake.getType()));
                mChessMakeScore.setText(chessMake.getScore());
                mChessMakeRequest.setText(chessMake.getTquestions());
                // Longtime goes through String.valueOf, so a null longtime shows as "null". The
                // other values are set directly.
                mChessMakeLongtime.setText(String.valueOf(chessMake.getLongtime()));
                mChessMakeCorrectrate.setText(chessMake.getCorrectrate());
            }
        }

        // Unlike top and medinum, bottom and its report are read without a null check, so both
        // must be present in every result.
        StatusBean.ResultBean.BottomBean bottom = statusBean.getBottom();
        StatusBean.ResultBean.BottomBean.ReportBean report = bottom.getReport();
        // The text falls back to "无" through getDefValue.
        mSuccessWeekDes.setText(getDefValue(bottom.getTime(), "无"));
        // A null x list gives "0", an empty one gives 0, and otherwise the first x value is shown;
        // for x = [7, 8] the text is "7 周".
        String weekCount = report.getX() == null ? "0" : String.valueOf(report.getX().size() == 0 ? 0 : report.getX().get(0));
        String weekText = weekCount + " 周";
        SpannableString weekSpan = new SpannableString(weekText);
        // Example: for a count of "12", "12 周" is black over 0..2 and grey over 2..4, including the
        // space and "周".
        weekSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, weekCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        weekSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#aaaaaa")), weekCount.length
                (), weekText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSuccessWeek.setText(weekSpan);
        // Columnar drawing is switched on before the points are set, and the same x and y lists
        // feed the chart.
        chartView.setDrawColumnar(true);
        chartView.setPoints(report.getX(), report.getY());
    }

    /**
     * Example: "本周对弈 3/5" with count "3" gives start = 6 and end = 8. The label 0..5 and "/5" 6..8
     * get the lighter teal, and the count 5..6 gets the darker one.
     */
    private void setSpannable(SpannableString text, int start, int end) {
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#118c85")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#005a64")), 5, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#118c85")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * All three retry callbacks repeat the first load's request with true.
     */
    @Override
    public void onReload(View view) {
        ((StatusPresenter) getPresenter()).getStatusData(true);
    }

    @Override
    public void onNetworkError(View view) {
        ((StatusPresenter) getPresenter()).getStatusData(true);
    }

    @Override
    public void onEmpty(View view) {
        ((StatusPresenter) getPresenter()).getStatusData(true);
    }

    @Override
    public void onClick(View view) {
        // Since only last_chess and last_chess_make are registered, any id other than last_chess
        // means the exercise panel, which opens the practice list.
        if (view.getId() != R.id.last_chess) {
            ActivityUtils.INSTANCE.startActivity(getActivity(), MyPractiseActivity.class);
        } else {
            ActivityUtils.INSTANCE.startActivity(getActivity(), ChessLibraryActivity.class);
        }
    }

    // 检查本地蓝牙适配器是否存在且已打开
    private boolean blueIsOpen() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth; that is checked first, because
        // isEnabled needs an adapter.
        if (null == mBluetoothAdapter) {
            // 提示手机不支持蓝牙功能
            showToast("该手机不支持蓝牙功能");
            return false;
        }
        // An adapter that is present but disabled also blocks the search, with its own toast.
        if (!mBluetoothAdapter.isEnabled()) {
            // 提示打开手机蓝牙功能
            showToast("请打开蓝牙");
            return false;
        }
        return true;
    }

    /**
     * 判断是否需要重新搜索绑定设备
     *
     * @param context 用于读取已保存设备信息的上下文
     * @return 未保存过设备名时返回 true
     */
    private boolean isBleUnbound(Context context) {
        // 读取已保存的蓝牙设备信息
        String deviceName = (String) SPUtils
                .get(context, "DEVICE_NAME", "");
        // The address is read only for the log; the result depends on the name alone.
        String deviceAddress = (String) SPUtils
                .get(context, "DEVICE_ADDRESS", "");
        LogUtils.e("deviceName = " + deviceName);
        LogUtils.e("deviceAddress =" + deviceAddress);
        // An empty or missing name counts as unbound, so the caller opens the device list in bind
        // mode.
        if (TextUtils.isEmpty(deviceName)) {
            return true;

        }
        return false;

    }
}
