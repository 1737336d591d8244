package com.braviria.ypdq.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braviria.ypdq.ui.widget.LoadingLayout;
import com.braviria.ypdq.util.helper.ToastUtils;

/**
 * The app's fragment base: when the view is made it inflates
 * onSettingUpContentViewResourceID, then runs onCreateSet, onSettingUpView and onSettingUpData.
 */
public abstract class BaseFragment extends Fragment {

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(onSettingUpContentViewResourceID(), container, false);
        onCreateSet();
        onSettingUpView();
        onViewReady();
        return mRootView;
    }

    /**
     * The view is set up; loads the data (AbstractDelayLoadFragment defers it).
     */
    void onViewReady() {
        onSettingUpData();
    }

    /**
     * Runs before onSettingUpView, e.g. to create a presenter.
     */
    public void onCreateSet() {
    }

    protected abstract int onSettingUpContentViewResourceID();

    protected abstract void onSettingUpView();

    protected abstract void onSettingUpData();

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) mRootView.findViewById(id);
    }

    public void showToast(String msg) {
        ToastUtils.Companion.getInstance().showToast(getActivity(), msg);
    }

    public int getColorByResId(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    /**
     * value, or def when value is empty.
     */
    public String getDefValue(String value, String def) {
        return TextUtils.isEmpty(value) ? def : value;
    }

    /**
     * Shows a status on the LoadingLayout (0 content, 1 empty, 2 error, 4 loading) and lets taps
     * on it reach the listener.
     */
    public void setViewStatus(LoadingLayout layout, int status, LoadingLayout.OnReloadListener listener) {
        if (layout == null) {
            return;
        }
        layout.setOnReloadListener(listener);
        layout.setStatus(status);
    }
}
