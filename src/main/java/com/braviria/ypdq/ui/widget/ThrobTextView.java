package com.braviria.ypdq.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.Locale;

/**
 * 跳动的数字文字动画
 * 带上setDuration()可以控制动画时间
 */
public class ThrobTextView extends AppCompatTextView {
    private Boolean isRun = false;
    private long duration = 1500;

    public ThrobTextView(Context context) {
        super(context);
    }

    public ThrobTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThrobTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThrobTextView setDuration(long duration) {
        this.isRun = true;
        this.duration = duration;
        return this;
    }

    public ThrobTextView showIntWithAnimation(int num) {
        // The animator sets the "number" property from 0 to num via reflection on setNumber(int);
        // those steps show while isRun is on, until clearAnim.
        this.isRun = true;
        ObjectAnimator mAnimator = ObjectAnimator.ofInt(this, "number", 0, num);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.start();
        // Sets the final text at once; the animation steps then count up to it.
        setNumber(num);
        return this;
    }

    public void clearAnim() {
        this.isRun = false;
        clearAnimation();
    }

    public ThrobTextView showFloatWithAnimation(float num) {
        // The float path has no isRun check, so it animates even without setDuration.
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(this, "number", 0f, num);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.start();
        setNumber(num);
        return this;
    }

    /**
     * 更换小数
     */
    public void setNumber(float number) {
        // Always shows one decimal place, rounded half up, so 3.25 is shown as 3.3.
        setText(String.format(Locale.CHINA, "%.1f", number));
    }

    public void setNumber(int number) {
        if (isRun) {
            setText(String.format(Locale.CHINA, "%s", number));
        }
    }
}
