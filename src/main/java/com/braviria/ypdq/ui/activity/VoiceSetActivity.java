/*
 * Lets the user pick one of three voice options and remembers the choice in shared preferences
 * under "SET_VOICE_POSITION". initView pairs each option's top and bottom image into two arrays
 * indexed 0 to 2 and restores the saved selection. onClick marks the tapped option in both arrays
 * through setImageSelect and stores its index with savePos. No option is highlighted until one has
 * been picked.
 */
package com.braviria.ypdq.ui.activity;

import android.view.View;
import android.widget.ImageView;

import com.braviria.common.ui.widget.CircleImageView;
import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseActivity;
import com.braviria.ypdq.ui.widget.CustomTextView;
import com.braviria.ypdq.util.helper.SPUtils;

public class VoiceSetActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView[] mTopImageArr;
    private ImageView[] mBottomImageArr;

    @Override
    protected void onSettingUpView() {
        initView();
    }

    public void initView() {
        findViewById(R.id.back).setOnClickListener(this);

        CustomTextView titleTv = findViewById(R.id.title);
        titleTv.setText("语音设置");

        CircleImageView voiceOneTopIv = findViewById(R.id.voice_one_top);
        ImageView voiceOneBottomIv = findViewById(R.id.voice_one_bottom);
        findViewById(R.id.voice_one).setOnClickListener(this);

        CircleImageView voiceTwoTopIv = findViewById(R.id.voice_tow_top);
        ImageView voiceTwoBottomIv = findViewById(R.id.voice_two_bottom);
        findViewById(R.id.voice_two).setOnClickListener(this);

        CircleImageView voiceThreeTopIv = findViewById(R.id.voice_three_top);
        ImageView voiceThreeBottomIv = findViewById(R.id.voice_three_bottom);
        findViewById(R.id.voice_three).setOnClickListener(this);

        // The two arrays are parallel: index i in each belongs to the option that onClick maps to
        // position i.
        mTopImageArr = new CircleImageView[]{voiceOneTopIv, voiceTwoTopIv, voiceThreeTopIv};
        mBottomImageArr = new ImageView[]{voiceOneBottomIv, voiceTwoBottomIv, voiceThreeBottomIv};

        // -1 is the default when nothing has been saved, and the check below skips highlighting in
        // that case. The cast assumes the value was stored as an int, which is how savePos stores
        // it.
        int position = (int) SPUtils.get(this, "SET_VOICE_POSITION", -1);
        if (position >= 0) {
            setImageSelect(position);
        }
    }


    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_voice_set;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.voice_one:
                setImageSelect(0);
                savePos(0);
                break;
            case R.id.voice_two:
                setImageSelect(1);
                savePos(1);
                break;
            case R.id.voice_three:
                setImageSelect(2);
                savePos(2);
                break;
        }
    }

    /**
     * 设置选中的布局显示
     */

    private void setImageSelect(int position) {
        // Example: position 1 selects both images at index 1 and clears those at 0 and 2; a
        // position outside 0 to 2 clears all three.
        for (int i = 0; i < mTopImageArr.length; i++) {
            if (i == position) {
                mTopImageArr[i].setSelected(true);
                mBottomImageArr[i].setSelected(true);
                continue;
            }
            mTopImageArr[i].setSelected(false);
            mBottomImageArr[i].setSelected(false);
        }
    }

    /**
     * 本地保存选中的状态
     */
    private void savePos(int position) {
        SPUtils.put(this, "SET_VOICE_POSITION", position);
    }
}
