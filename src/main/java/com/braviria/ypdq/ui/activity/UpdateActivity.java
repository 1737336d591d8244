/*
 * Screen with a back button and a looping wave animation whose run state follows the activity
 * lifecycle. The animation starts once the views are set up, pauses in onPause, resumes in
 * onResume and stops in onBaseDestroy.
 */
package com.braviria.ypdq.ui.activity;

import android.view.View;

import com.braviria.common.ui.widget.WaveViewBySinCos;
import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseActivity;

public class UpdateActivity extends BaseActivity {

    private WaveViewBySinCos waveViewBySinCos;

    @Override
    protected void onSettingUpView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        waveViewBySinCos = findViewById(R.id.wave_sin2);
        waveViewBySinCos.startAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here keeps the animation from running while the screen is hidden.
        waveViewBySinCos.pauseAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        waveViewBySinCos.resumeAnimation();
    }

    @Override
    public void onBaseDestroy() {
        super.onBaseDestroy();
        waveViewBySinCos.stopAnimation();
    }

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_update;
    }
}
