/*
 * Shows a confirmation dialog in the CustomDialog style whose two buttons report the user's choice
 * through the UpdateAppCallback passed to the constructor and then cancel the dialog. The message
 * text is set afterwards with setContent, which returns the dialog so the call can be chained
 * before show.
 */
package com.braviria.ypdq.util.helper.update;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.braviria.ypdq.R;

public class ConfirmDialog extends Dialog {

    private UpdateAppCallback mUpdateCallback;
    private TextView mContentTv;

    public ConfirmDialog(Context context, UpdateAppCallback updateCallback) {
        super(context, R.style.CustomDialog);
        this.mUpdateCallback = updateCallback;
        setCustomDialog();
    }


    private void setCustomDialog() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_app_update_confirm, null);
        mView.findViewById(R.id.dialog_confirm_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm reports 1 and cancel reports 0; the callback runs before the dialog is
                // cancelled.
                mUpdateCallback.callback(1);
                cancel();
            }
        });
        mView.findViewById(R.id.dialog_confirm_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpdateCallback.callback(0);
                cancel();
            }
        });
        mContentTv = mView.findViewById(R.id.dialog_confirm_title);
        super.setContentView(mView);
    }

    /**
     * Relies on mContentTv, which the constructor has already looked up, so calling it before show
     * is fine.
     */
    public ConfirmDialog setContent(String content){
        mContentTv.setText(content);
        return this;
    }

}
