package com.braviria.ypdq.base;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.braviria.ypdq.R;
import com.braviria.ypdq.ui.widget.LoadingLayout;
import com.braviria.ypdq.util.helper.ActivityContainer;
import com.braviria.ypdq.util.helper.NetworkUtils;
import com.braviria.ypdq.util.helper.ToastUtils;

/**
 * The app's activity base, on the maker's one (onCreateSet, the layout, onSettingUpView,
 * onSettingUpData; onBaseDestroy). It keeps the screen in ActivityContainer and sets the status
 * bar: hidden (onSettingFullScreen), or coloured by getStatusColor with the layout drawn under it
 * and dark status text (onSettingFullScreenAndStatusText).
 */
public abstract class BaseActivity extends com.braviria.common.base.BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityContainer.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (onSettingFullScreen()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColorByResId(getStatusColor(R.color.base_status_color)));
        if (onSettingFullScreenAndStatusText() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    protected boolean onSettingFullScreen() {
        return false;
    }

    protected boolean onSettingFullScreenAndStatusText() {
        return false;
    }

    /**
     * The status bar's colour resource; oldStatusColor is the app's default.
     */
    public int getStatusColor(int oldStatusColor) {
        return oldStatusColor;
    }

    public int getColorByResId(int resId) {
        return ContextCompat.getColor(this, resId);
    }

    public Drawable getDrawableByResId(int resId) {
        return ContextCompat.getDrawable(this, resId);
    }

    public void showToast(String msg) {
        ToastUtils.Companion.getInstance().showToast(this, msg);
    }

    /**
     * value, or def when value is empty.
     */
    public String getDefValue(String value, String def) {
        return TextUtils.isEmpty(value) ? def : value;
    }

    public boolean isNetConnected() {
        return NetworkUtils.isConnected(this);
    }

    /**
     * Shows a status on the screen's LoadingLayout (0 content, 1 empty, 2 error, 4 loading) and
     * lets taps on it reach the listener.
     */
    public void setViewStatus(LoadingLayout layout, int status, LoadingLayout.OnReloadListener listener) {
        if (layout == null) {
            return;
        }
        layout.setOnReloadListener(listener);
        layout.setStatus(status);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityContainer.getInstance().removeActivity(this);
    }
}
