package com.braviria.common.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The maker's activity base. onCreate runs onCreateSet, sets the layout from
 * onSettingUpContentViewResourceID, then onSettingUpView and onSettingUpData; onDestroy runs
 * onBaseDestroy.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateSet();
        setContentView(onSettingUpContentViewResourceID());
        onSettingUpView();
        onSettingUpData();
    }

    /**
     * Runs before the layout is set, e.g. to create a presenter the view hooks use.
     */
    public void onCreateSet() {
    }

    protected abstract int onSettingUpContentViewResourceID();

    protected abstract void onSettingUpView();

    protected void onSettingUpData() {
    }

    public void onBaseDestroy() {
    }

    public String getStringByResId(int resId) {
        return getResources().getString(resId);
    }

    public void showProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        onBaseDestroy();
        super.onDestroy();
    }
}
