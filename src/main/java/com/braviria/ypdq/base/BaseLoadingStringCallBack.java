/*
 * Wraps an OkGo string request callback with UI feedback chosen by the request type given at
 * construction. For the page type it reports loading, success and error through the view's
 * setViewStatus. For the loading type it shows a blocking progress dialog on start and dismisses
 * it on success or error. Failures also show a toast, and successful responses go to the subclass
 * through onRequestSuccess.
 */
package com.braviria.ypdq.base;

import android.app.ProgressDialog;
import android.content.Context;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.braviria.ypdq.util.helper.ToastUtils;

import java.net.SocketTimeoutException;

public abstract class BaseLoadingStringCallBack extends StringCallback {

    //普通请求
    public static final int NORMAL_REQUEST_TYPE = 2;

    //分页请求
    public static final int PAGE_REQUEST_TYPE = 1;

    //带加载dialog的请求
    public static final int LOADING_REQUEST_TYPE = 3;

    private Context mContext;

    /**
     * Set only by the constructor that takes a view, so with the other constructors page-type
     * status updates are skipped.
     */
    private IMvpBaseView mView;

    private String mHintStr = "加载中，请耐心等候....";

    private int requestType;

    /**
     * Created anew each time a loading-type request starts, and stays null for the other types, so
     * dismissDialog does nothing for them.
     */
    private ProgressDialog mProgressDialog;


    public BaseLoadingStringCallBack(int type, Context mContext) {
        this.mContext = mContext;
        requestType = type;
    }

    public BaseLoadingStringCallBack(int type, Context mContext, IMvpBaseView view) {
        mView = view;
        this.mContext = mContext;
        requestType = type;
    }

    public BaseLoadingStringCallBack(int type, Context mContext, String hintStr) {
        this.mContext = mContext;
        mHintStr = hintStr;
        requestType = type;
    }

    @Override
    public void onStart(Request<String, ? extends Request> request) {
        super.onStart(request);
        switch (requestType) {
            case PAGE_REQUEST_TYPE:
                //分页请求，显示加载状态
                if (mView != null) {
                    // The codes passed here are 4 on start, 0 on success and 2 on error, and
                    // setViewStatus gives them their meaning.
                    mView.setViewStatus(4);
                }
                break;
            case LOADING_REQUEST_TYPE:
                showProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(Response<String> response) {

        switch (requestType) {
            case PAGE_REQUEST_TYPE:
                //分页请求，显示成功状态
                if (mView != null) {
                    mView.setViewStatus(0);
                }
                break;
            case LOADING_REQUEST_TYPE:
                dismissDialog();
                break;
            default:
                break;
        }

        // Runs for every request type, after the status or dialog has been updated.
        onRequestSuccess(response);
    }

    @Override
    public void onError(Response<String> response) {
        super.onError(response);

        switch (requestType) {
            case PAGE_REQUEST_TYPE:
                //分页请求，显示错误状态
                if (mView != null) {
                    mView.setViewStatus(2);
                }
                break;
            case LOADING_REQUEST_TYPE:
                dismissDialog();
                break;
            default:
                break;
        }

        // Every error path, including those for the page and normal types, ends in dismissDialog
        // and a toast, so a loading-type dialog receives a second dismiss call here.
        Throwable throwable = response.getException();
        // A missing exception shows the generic failure toast; below, a socket timeout gets its
        // own message and any other exception the generic one.
        if (throwable == null) {
            dismissDialog();
            ToastUtils.Companion.getInstance().showToast(mContext, "请求失败");
            return;
        }
        // 请求超时
        if (throwable instanceof SocketTimeoutException) {
            dismissDialog();
            ToastUtils.Companion.getInstance().showToast(mContext,
                    "请求超时");
        } else {
            dismissDialog();
            ToastUtils.Companion.getInstance().showToast(mContext, "请求失败");
        }
    }

    /**
     * 显示进度条
     */
    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mHintStr);
        mProgressDialog.setIndeterminate(true);
        // The dialog stays until onSuccess or onError dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * 关闭dialog显示
     */
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 执行请求成功后的操作
     */
    public abstract void onRequestSuccess(Response<String> response);
}
