/*
 * Keeps one phase value for a chart's vertical growth and animates it on request. The drawing code
 * reads it through getPhaseY.
 */
package com.braviria.ypdq.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * 图表的Y方向动画：phaseY 从 0 增长到 1，每一帧通知监听者重绘。未播放动画时 phaseY 为 1。
 */
public class ChartAnimator {

    private final ValueAnimator.AnimatorUpdateListener mListener;
    private float mPhaseY = 1f;

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        mListener = listener;
    }

    public void animateY(int durationMillis) {
        // ObjectAnimator finds setPhaseY by the property name phaseY, so renaming the setter
        // breaks the animation without a compile error. Each call starts a new animator from 0.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "phaseY", 0f, 1f);
        animatorY.setDuration(durationMillis);
        animatorY.addUpdateListener(mListener);
        animatorY.start();
    }

    public float getPhaseY() {
        return mPhaseY;
    }

    public void setPhaseY(float phase) {
        mPhaseY = phase;
    }
}
