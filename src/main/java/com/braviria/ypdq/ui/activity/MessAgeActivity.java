/*
 * Shows the message-center layout with only a title bar set up: the title text is filled in and
 * the back view finishes the activity, and no data is loaded.
 */
package com.braviria.ypdq.ui.activity;

import android.view.View;

import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseActivity;
import com.braviria.ypdq.ui.widget.CustomTextView;

/**
 * 消息中心
 */

public class MessAgeActivity extends BaseActivity {

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_message;
    }

    @Override
    protected void onSettingUpView() {
        initTitleBar();
    }

    private void initTitleBar() {
        ((CustomTextView) findViewById(R.id.title)).setText("消息中心");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
