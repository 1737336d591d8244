/*
 * Shows any layout as a dialog set up through chained setters that only store fields until show.
 * onCreateView inflates mLayoutId and passes it, wrapped in a ViewHolder, to the convert listener
 * to fill in. onStart then makes the window as wide as the screen less the margin on both sides
 * and, if asked, moves it to the bottom.
 */
package com.braviria.ypdq.ui.widget.dialogfragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.braviria.ypdq.ui.widget.ViewHolder;
import com.braviria.ypdq.util.helper.ScreenUtils;

/**
 * A dialog built from any layout: getInstance().setDialogLayout(..).setConvertListener(..)
 * [.setMargin(dp)][.isShowBottom(true)].show(fragmentManager). It is as wide as the screen less
 * the margin on each side, centred or at the bottom.
 */
public class BaseDialogFragment extends DialogFragment {
    private int mLayoutId;
    private int mMargin;
    private boolean mShowBottom;
    private ViewConvertListener mConvertListener;

    public static BaseDialogFragment getInstance() {
        return new BaseDialogFragment();
    }

    public BaseDialogFragment setDialogLayout(int layoutId) {
        mLayoutId = layoutId;
        return this;
    }

    public BaseDialogFragment setConvertListener(ViewConvertListener listener) {
        mConvertListener = listener;
        return this;
    }

    public BaseDialogFragment setMargin(int marginDp) {
        mMargin = marginDp;
        return this;
    }

    public BaseDialogFragment isShowBottom(boolean showBottom) {
        mShowBottom = showBottom;
        return this;
    }

    public BaseDialogFragment show(FragmentManager manager) {
        // The current time in milliseconds is the tag, so each call adds its fragment under a
        // fresh tag.
        show(manager, String.valueOf(System.currentTimeMillis()));
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, so the inflated layout is the whole dialog.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mLayoutId, container, false);
        if (mConvertListener != null) {
            mConvertListener.convertView(new ViewHolder(view), this);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing happens here because the dialog and its window exist by onStart; with no dialog
        // or window, nothing is changed.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        // A transparent background lets only the layout's own shape and corners show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        // E.g. a 1080 px wide screen with a margin that converts to 48 px gives 1080 - 96 = 984
        // px; a margin of 0 gives the full width.
        lp.width = ScreenUtils.getScreenWidth(getContext()) - 2 * ScreenUtils.dipToPx(getContext(), mMargin);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (mShowBottom) {
            lp.gravity = Gravity.BOTTOM;
        }
        window.setAttributes(lp);
    }
}
