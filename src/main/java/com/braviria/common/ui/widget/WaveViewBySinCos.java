/*
 * Draws a translucent sine wave around half the view's height and fills the area below it. The
 * animation loop lives in onDraw: while mRunning is set, it advances the phase and schedules the
 * next frame, so pausing just stops the rescheduling.
 */
package com.braviria.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A water wave (y = A·sin(kx + φ)) filling the lower half of the view; while animating, φ moves
 * on every frame. pause/resume keep φ, stop resets it.
 */
public class WaveViewBySinCos extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * Measured in radians; grows by 0.1 each frame while running.
     */
    private float mPhase;
    private boolean mStarted;
    private boolean mRunning;

    public WaveViewBySinCos(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#8033B5E5"));
    }

    public void startAnimation() {
        mStarted = true;
        mRunning = true;
        invalidate();
    }

    public void pauseAnimation() {
        mRunning = false;
    }

    public void resumeAnimation() {
        // Resuming only works after start, so a stopped view stays still.
        if (mStarted) {
            mRunning = true;
            invalidate();
        }
    }

    public void stopAnimation() {
        mStarted = false;
        mRunning = false;
        mPhase = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The amplitude is a tenth of the height, so at h=200 the wave ranges between y=80 and
        // y=120.
        float amplitude = h / 10f;
        // One full period spans the view's width. Taking the max with 1 avoids dividing by zero
        // before layout.
        double k = 2 * Math.PI / Math.max(w, 1);
        mPath.reset();
        mPath.moveTo(0, h);
        // The curve is sampled every 4px. The last sample can fall short of w, so lineTo(w, h)
        // completes the shape.
        for (int x = 0; x <= w; x += 4) {
            mPath.lineTo(x, (float) (h / 2f + amplitude * Math.sin(k * x + mPhase)));
        }
        mPath.lineTo(w, h);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        if (mRunning) {
            mPhase += 0.1f;
            postInvalidateOnAnimation();
        }
    }
}
