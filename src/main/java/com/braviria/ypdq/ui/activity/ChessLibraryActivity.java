/*
 * Shows the user's saved game records, with totals and a win count at the top, a week/month/all
 * filter at the bottom and pull-to-refresh over the list. The view fields `type` (0 week, 1 month,
 * 2 all) and `isPagerRequest` are passed to every `getChessLibraryData` call. The presenter
 * answers through `setChessLibraryData`, `delChessStatus` and `setViewStatus`. Adapter row
 * callbacks lead to three flows: a bottom sheet to export or share the record, a replay that opens
 * the analysis dialog or sends the user to bind a device, and a confirmed delete. SGF downloads
 * carry the tag "export_sgf", so the cancel button and `onPause` can abort them.
 */
package com.braviria.ypdq.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.android.library.util.DialogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.braviria.common.util.StringUtils;
import com.braviria.common.util.helper.WxShareAndLoginUtils;
import com.braviria.ypdq.R;
import com.braviria.ypdq.adapter.ChessLibraryAdapter;
import com.braviria.ypdq.base.AbstractMvpActivity;
import com.braviria.ypdq.bean.ChessLibraryBean;
import com.braviria.ypdq.listen.IClickListener;
import com.braviria.ypdq.listen.IDeleteItemListener;
import com.braviria.ypdq.listen.IExportClickListen;
import com.braviria.ypdq.presenter.ChessLibraryPresenter;
import com.braviria.ypdq.presenter.contract.IChessLibraryContract;
import com.braviria.ypdq.ui.fragment.AiGameAnalyzeDialogFragment;
import com.braviria.ypdq.ui.widget.LoadingLayout;
import com.braviria.ypdq.ui.widget.ViewHolder;
import com.braviria.ypdq.ui.widget.dialogfragment.BaseDialogFragment;
import com.braviria.ypdq.ui.widget.dialogfragment.ViewConvertListener;
import com.braviria.ypdq.util.helper.ActivityUtils;
import com.braviria.ypdq.util.helper.LogUtils;
import com.braviria.ypdq.util.helper.SPUtils;
import com.braviria.ypdq.util.helper.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的棋库
 */
public class ChessLibraryActivity extends AbstractMvpActivity<IChessLibraryContract.View,
        ChessLibraryPresenter> implements View.OnClickListener, IChessLibraryContract.View,
        LoadingLayout.OnReloadListener, IExportClickListen, IDeleteItemListener, IClickListener {
    /**
     * 顶部
     */
    private TextView mAllChessNum, mWeekChess;
    /**
     * 底部TAG
     */
    private static final String[] BOTTOM_ARR = {"周", "月", "全"};

    /**
     * 底部
     */
    private TextView mAlreadyChallengeTv, mNoChallengeTv, mAllChallengeTv;

    /**
     * 加载中
     */
    private LoadingLayout mLoadingLayout;
    /**
     * Shown, with the list hidden, whenever a response has a null or empty bottom list.
     */
    private TextView mEmptyText;
    /**
     * 记录选择的底部类型
     */
    private int type = 0;
    /**
     * 下拉刷新控件
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * RecyclerView
     */
    private RecyclerView mRecyclerView;

    /**
     * 适配器
     */
    private ChessLibraryAdapter mChessLibraryAdapter;

    /**
     * After each non-empty response this points at the response's own bottom list, which is also
     * the list handed to the adapter.
     */
    private List<ChessLibraryBean.ResultBean.BottomBean> bottomBeanList;

    /**
     * 是否是分页请求
     */
    private boolean isPagerRequest = true;

    /**
     * Binding happens here, and `onSettingUpData` uses the views bound in `initView`, so it must
     * run after this or it hits null fields.
     */
    @Override
    protected void onSettingUpView() {
        initView();
    }

    /**
     * Looks up the top, list, filter and loading views and wires click listeners on the back
     * button and the three filter containers, not on the inner text views.
     */
    public void initView() {
        //顶部
        mAllChessNum = (TextView) findViewById(R.id.all_chess_num);
        mWeekChess = (TextView) findViewById(R.id.week_chess);

        //RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        //底部
        mAlreadyChallengeTv = (TextView) findViewById(R.id.already_challenge_tv);
        mNoChallengeTv = (TextView) findViewById(R.id.no_challenge_tv);
        mAllChallengeTv = (TextView) findViewById(R.id.all_challenge_tv);
        //加载中
        mEmptyText = (TextView) findViewById(R.id.empty_text);
        mLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        //下拉刷新
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.already_challenge_ll).setOnClickListener(this);
        findViewById(R.id.no_challenge_ll).setOnClickListener(this);
        findViewById(R.id.all_challenge_ll).setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               // Refresh reuses the current filter and paging flag and is the only call that
               // passes true as the third argument.
               getPresenter().getChessLibraryData(type,isPagerRequest,true);
            }
        });
    }

    /**
     * Starts on the week filter, which is the `already_challenge` views, matching the initial
     * `type` of 0.
     */
    @Override
    protected void onSettingUpData() {
        //默认底部周
        setSelectBottomTitle(BOTTOM_ARR[0], mAlreadyChallengeTv);
        setNormalBottomTitle(BOTTOM_ARR[1], mNoChallengeTv);
        setNormalBottomTitle(BOTTOM_ARR[2], mAllChallengeTv);
        //默认周
        getPresenter().getChessLibraryData(type, isPagerRequest, false);
    }

    /**
     * 设置底部-普通
     *
     * @param title 显示底部标题
     * @param view  控件
     */
    private void setNormalBottomTitle(String title, TextView view) {
        // The text appearance span covers the whole title, so each call restyles the full label
        // together with its background drawable.
        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(new TextAppearanceSpan(this, R.style.tv_challenge_style1_normal), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setBackgroundResource(R.drawable.circle_gray_line);
        view.setText(spannableString);
    }

    /**
     * 设置底部-选中
     *
     * @param title 显示底部标题
     * @param view  控件
     */
    private void setSelectBottomTitle(String title, TextView view) {
        // Same as `setNormalBottomTitle` but with the selected style and the main-colour outline,
        // so each filter click calls one select and two normal setters.
        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(new TextAppearanceSpan(this, R.style.tv_challenge_style1_select), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setBackgroundResource(R.drawable.circle_main_line);
        view.setText(spannableString);
    }

    @Override
    public void onClick(View view) {
        // Stops any visible refresh spinner so it does not stay on screen while the new filter
        // request runs.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // Set on every click, the back button included, and never set back to true in this class,
        // so after the first click every request in this activity, refresh included, passes false.
        isPagerRequest = false;// 点击底部分类后，后续请求不再按分页请求
        switch (view.getId()) {
            case R.id.back:
                //返回
                finish();
                break;
            case R.id.all_challenge_ll:
                //全
                setNormalBottomTitle(BOTTOM_ARR[0], mAlreadyChallengeTv);
                setNormalBottomTitle(BOTTOM_ARR[1], mNoChallengeTv);
                setSelectBottomTitle(BOTTOM_ARR[2], mAllChallengeTv);
                // The highlight is redrawn before this check, so tapping the already selected
                // filter only restyles the labels and returns from `onClick` without a request.
                if (type == 2) return;
                type = 2; //全
                getPresenter().getChessLibraryData(type, isPagerRequest, false);
                break;
            case R.id.already_challenge_ll:
                //周
                setSelectBottomTitle(BOTTOM_ARR[0], mAlreadyChallengeTv);
                setNormalBottomTitle(BOTTOM_ARR[1], mNoChallengeTv);
                setNormalBottomTitle(BOTTOM_ARR[2], mAllChallengeTv);
                // Week is `type` 0; because the field starts at 0, tapping week before any other
                // filter sends no request.
                if (type == 0) return;
                type = 0;//周
                getPresenter().getChessLibraryData(type, isPagerRequest, false);
                break;
            case R.id.no_challenge_ll:
                //月
                setNormalBottomTitle(BOTTOM_ARR[0], mAlreadyChallengeTv);
                setSelectBottomTitle(BOTTOM_ARR[1], mNoChallengeTv);
                setNormalBottomTitle(BOTTOM_ARR[2], mAllChallengeTv);
                // Month is `type` 1, reached through the `no_challenge_ll` container.
                if (type == 1) return;
                type = 1;//月
                getPresenter().getChessLibraryData(type, isPagerRequest, false);
                break;
        }
    }

    /**
     * http chessLibraryData 数据
     *
     * @param chessLibraryData ChessLibraryBean.ResultBean
     */
    @Override
    public void setChessLibraryData(@NonNull ChessLibraryBean.ResultBean chessLibraryData) {
        mLoadingLayout.setStatus(0);
        // Each response also ends a pull-to-refresh, so the spinner stops whether the data came
        // from a refresh or a filter change.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mAllChessNum.setText(chessLibraryData.getTop().getTotal());
        // The victory count is put into a fixed phrase with `Locale.CHINA`; a count of 5 shows as
        // "5次获胜".
        mWeekChess.setText(String.format(Locale.CHINA, "%s次获胜", chessLibraryData.getTop().getVictoryCount()));
        //recyclerView下面的集合
        if (chessLibraryData.getBottom() != null && chessLibraryData.getBottom().size() > 0) {
            mEmptyText.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            if (bottomBeanList == null) {
                bottomBeanList = new ArrayList<>();
            } else {
                bottomBeanList.clear();
            }
            // This replaces the list object built or cleared just above with the response's list,
            // so the adapter works directly on that list.
            bottomBeanList = chessLibraryData.getBottom();
            // A new layout manager and adapter are built on every response, and the delete, export
            // and click listeners are bound to this activity again, so adapter positions always
            // refer to the latest response.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mChessLibraryAdapter = new ChessLibraryAdapter(this, bottomBeanList);
            mChessLibraryAdapter.setDeleteItemListener(this);
            mChessLibraryAdapter.setExportClickListen(this);
            mChessLibraryAdapter.setiClickListener(this);
            mRecyclerView.setAdapter(mChessLibraryAdapter);
            mChessLibraryAdapter.notifyDataSetChanged();
        } else {
            mEmptyText.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * 删除回调
     *
     * @param status   true 删除成功
     * @param position mChessLibraryAdapter 下标
     */
    @Override
    public void delChessStatus(boolean status, int position) {
        // Removes the row at the position captured when the delete was confirmed, then redraws the
        // whole list.
        if (status) {
            mChessLibraryAdapter.remove(position);
            mChessLibraryAdapter.notifyDataSetChanged();
        } else {
            // On failure the row stays and nothing is shown to the user; the failure is only
            // logged.
            LogUtils.e("delChessStatus 删除失败");
        }
    }

    @Override
    public void setViewStatus(int status) {
        // Delegates to the base helper with this activity as the reload listener, which routes the
        // retry callbacks below back here.
        setViewStatus(mLoadingLayout, status, this);
    }

    /**
     * The reload, network error and empty callbacks all repeat the same request for the current
     * filter and paging flag.
     */
    @Override
    public void onReload(View v) {
        //重新加载
        getPresenter().getChessLibraryData(type, isPagerRequest, false);
    }

    @Override
    public void onNetworkError(View v) {
        getPresenter().getChessLibraryData(type, isPagerRequest, false);
    }

    @Override
    public void onEmpty(View v) {
        getPresenter().getChessLibraryData(type, isPagerRequest, false);
    }

    @Override
    protected ChessLibraryPresenter createPresenter() {    // 创建Presenter
        // The presenter receives this activity as its view, so its callbacks land in the methods
        // above.
        return new ChessLibraryPresenter(this);
    }


    @Override
    public void onClickListen(String title, String sgfUrl, String date, String blackName, String whiteName) {
        // Builds a bottom sheet with export, friend share and moments share actions; each action
        // dismisses the sheet before it acts.
        final BaseDialogFragment dialogFragment = BaseDialogFragment.getInstance();
        dialogFragment.setDialogLayout(R.layout.fragment_dialog_bottom)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, final BaseDialogFragment dialog) {
                        holder.getView(R.id.export).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //导出
                                dialogFragment.dismiss();
                                // The record's date text, player names and URL go to `sgfExport`,
                                // which parses the date to build the file name.
                                sgfExport(sgfUrl, date, blackName, whiteName);
                            }
                        });
                        holder.getView(R.id.wechat).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //分享微信
                                dialogFragment.dismiss();
                                LogUtils.d("sgfUrl = " + sgfUrl);
                                // The share description is assembled with `StringUtils.buffer`
                                // from the black name, a black marker, " VS ", the white name, a
                                // white marker and the date, in that order.
                                shareWeChat(title, sgfUrl, StringUtils.buffer(blackName, "【执黑】", " VS ", whiteName, "【执白】", date));
                            }
                        });
                        holder.getView(R.id.moments).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //分享微信朋友圈
                                dialogFragment.dismiss();
                                // Uses the same title and description pieces as the friend share;
                                // only the target constant and icon in `shareMoments` differ.
                                shareMoments(title, sgfUrl, StringUtils.buffer(blackName, "【执黑】", " VS ", whiteName, "【执白】", date));
                            }
                        });
                    }
                })
                .isShowBottom(true)
                .show(getSupportFragmentManager());
    }

    /**
     * 微信分享
     */
    private void shareWeChat(String title, String sgfUrl, String buffer) {
        // The friend share decodes the launcher icon as its thumbnail and passes the SGF URL as
        // the `sgfpath` query value, using the `WECHAT_FRIEND` target.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        WxShareAndLoginUtils.WxUrlShare("https://share.example/singleplayer?sgfpath=" + sgfUrl
                , StringUtils.buffer("棋谱分享 - ", title), buffer, bmp, WxShareAndLoginUtils.WECHAT_FRIEND);
    }

    /**
     * 微信朋友圈分享
     */
    private void shareMoments(String title, String sgfUrl, String buffer) {
        // The moments share uses `R.drawable.icon` instead of the launcher icon and the
        // `WECHAT_MOMENT` target.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        WxShareAndLoginUtils.WxUrlShare("https://share.example/singleplayer?sgfpath=" + sgfUrl
                , StringUtils.buffer("棋谱分享 - ", title), buffer, bmp, WxShareAndLoginUtils.WECHAT_MOMENT);
    }

    /**
     * sgf 棋谱导出
     *
     * @param sgfUrl     文件地址
     * @param dateText   时间
     * @param blackName  黑子
     * @param whiteName  白子
     */
    public void sgfExport(final String sgfUrl, String dateText, String blackName, String whiteName) {
        try {
            String year, month, day, hour, minute, sgfPath, sgfFileName;
            SimpleDateFormat inputFormat;
            // The date text must match this pattern exactly, for example four-digit year, then 年,
            // month, 月, day, 日, a space and HH:mm; otherwise `parse` throws and the catch below
            // only logs it.
            inputFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
            Date date = inputFormat.parse(dateText);
            // Each part is reformatted with zero padding, so an hour of 9 becomes "09" and a
            // minute of 5 becomes "05" in the file name.
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.CHINA);
            SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.CHINA);
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.CHINA);
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.CHINA);
            SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.CHINA);
            year = yearFormat.format(date);
            month = monthFormat.format(date);
            day = dayFormat.format(date);
            hour = hourFormat.format(date);
            minute = minuteFormat.format(date);
            // Exports go to an "sgf" folder under the external storage root.
            sgfPath = Environment.getExternalStorageDirectory().getPath() + "/sgf/";
            LogUtils.e("sgfPath = " + sgfPath);
            // The file name pieces are year, month and day, then "-", black name, "-", white name,
            // "-", hour and minute, and ".sgf", in that order.
            sgfFileName = StringUtils.buffer(year, month, day, "-", blackName, "-", whiteName, "-", hour, minute, ".sgf");
            LogUtils.e("sgfFileName = " + sgfFileName);
            // Nothing is downloaded until the user confirms the dialog showing the full target
            // path.
            DialogUtil.showDialog(this, "文件导出位置：\n" + StringUtils.buffer(sgfPath, sgfFileName), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    //确定时导出
                    OkGo.<File>get(sgfUrl).tag("export_sgf")
                            .execute(new FileCallback(sgfPath, sgfFileName) {
                                @Override
                                public void onStart(Request<File, ? extends Request> request) {
                                    ToastUtils.Companion.getInstance().showToast(ChessLibraryActivity.this, "正在导出");
                                }

                                @Override
                                public void onSuccess(Response<File> response) {
                                    // The confirm dialog is dismissed only when the download
                                    // finishes, whether it succeeds or fails.
                                    dialog.dismiss();
                                    ToastUtils.Companion.getInstance().showToast(ChessLibraryActivity.this, "导出成功");
                                }

                                @Override
                                public void onError(Response<File> response) {
                                    dialog.dismiss();
                                    ToastUtils.Companion.getInstance().showToast(ChessLibraryActivity.this, "导出失败");
                                }
                            });
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //取消
                    OkGo.getInstance().cancelTag("export_sgf");
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * 复盘
     *
     * @param position mChessLibraryAdapter 下标
     */
    @Override
    public void onClickListener(int position) {
        // With no device name stored, replay opens the device list with OPEN_TYPE 4 instead of
        // starting analysis.
        if (isBleUnbound(this)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_BIND", true);
            bundle.putInt("OPEN_TYPE", 4); // 复盘
            ToastUtils.Companion.getInstance().showToast(this, "请先绑定设备");
            ActivityUtils.INSTANCE.startActivityWithExtras(this, BleDeviceListActivity.class, bundle);
        } else {
            // The analysis dialog receives the record's SGF path, title and move count. The count
            // is parsed from `getTotalno`, and a non-numeric value throws `NumberFormatException`,
            // which is not caught here.
            AiGameAnalyzeDialogFragment aiGameAnalyzeDialogFragment = new AiGameAnalyzeDialogFragment();
            Bundle data = new Bundle();
            data.putString("fileUrl", mChessLibraryAdapter.getItem(position).getSgfpath());
            data.putString("gameTitle", mChessLibraryAdapter.getItem(position).getTitle());
            data.putInt("gameHands", Integer.parseInt(mChessLibraryAdapter.getItem(position).getTotalno()));
            aiGameAnalyzeDialogFragment.setArguments(data);
            // Shown through the framework fragment manager, unlike the bottom sheet, which uses
            // the support manager.
            aiGameAnalyzeDialogFragment.show(getFragmentManager(), "TAG");
        }
    }

    @Override
    public void onDeleteListener(final int position) {
        DialogUtil.showDialog(this, "是否删除？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The item is looked up by position when the user confirms, not when the dialog
                // opens.
                ChessLibraryBean.ResultBean.BottomBean item = mChessLibraryAdapter.getItem(position);
                // A null or empty id shows an error toast and sends no delete request.
                if (!TextUtils.isEmpty(item.getId())) {
                    //请求删除接口
                    getPresenter().delChessByChessLibrary(item.getId(), position);
                } else {
                    ToastUtils.Companion.getInstance().showToast(ChessLibraryActivity.this, "刪除错误");
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Only the stored device name decides the result: a missing name, which defaults to "", counts
     * as unbound. The address is read only to be logged.
     */
    private boolean isBleUnbound(Context context) {
        String deviceName = (String) SPUtils.get(context, "DEVICE_NAME", "");
        String deviceAddress = (String) SPUtils.get(context, "DEVICE_ADDRESS", "");
        LogUtils.e("deviceName = " + deviceName);
        LogUtils.e("deviceAddress =" + deviceAddress);
        return TextUtils.isEmpty(deviceName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Aborts any SGF export in progress whenever the activity is paused, including when the
        // user moves to another screen.
        OkGo.getInstance().cancelTag("export_sgf");
    }

    @Override
    public void onBaseDestroy() {
        super.onBaseDestroy();
        // After the base cleanup, stops the presenter's outstanding requests so no result comes
        // back to a destroyed activity.
        getPresenter().interruptHttp();
    }

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_chess_library;
    }
}
