/*
 * Draws a progress ring behind the button's own text, then lets the TextView draw the text on top.
 * setProgress stores a clamped max and progress and redraws. setClick forwards taps to an
 * IRingClick, passing this view.
 */
package com.braviria.ypdq.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.braviria.ypdq.listen.IRingClick;

/**
 * The splash ad's skip button: its text (跳过 by default) inside a ring that fills as the
 * countdown advances.
 */
public class RingTextView extends AppCompatTextView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Starts at 1 so the sweep ratio in onDraw stays finite before setProgress is called.
     */
    private int mMax = 1;
    private int mProgress;

    public RingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        if (TextUtils.isEmpty(getText())) {
            setText("跳过");
        }
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setClick(final IRingClick click) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                click.onClick(RingTextView.this);
            }
        });
    }

    public void setProgress(int max, int progress) {
        // A max below 1 becomes 1, and progress is capped at max, so max 5 with progress 7 draws a
        // full ring.
        mMax = Math.max(max, 1);
        mProgress = Math.min(progress, mMax);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke follows the width, and the radius is half the shorter side minus one stroke;
        // a 64×64 view gives stroke 4 and r 28.
        float stroke = getWidth() / 16f;
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        mPaint.setStrokeWidth(stroke);
        mOval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        mPaint.setColor(Color.parseColor("#80000000"));
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(Color.parseColor("#FFA101"));
        // -90 starts the arc at twelve o'clock and the sweep grows clockwise; 3 of 5 gives 216°.
        canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
        // The superclass draws last, so the text lies over the ring.
        super.onDraw(canvas);
    }
}
