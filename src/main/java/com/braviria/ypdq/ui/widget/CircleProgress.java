/*
 * Draws a gauge whose coloured arc covers a share of a fixed track in proportion to the value,
 * with up to four centred lines of text. Each setter stores its field and calls invalidate. onDraw
 * derives every size from the current width and height, so the gauge scales with its layout. The
 * two middle flags are independent; by default only the hint line shows.
 */
package com.braviria.ypdq.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A 270° gauge for a value out of 100 (a larger value fills it). In the middle: the top text
 * (the value as shown), the level text under it, and either the hint line (status page) or the
 * label 学习指数 above the value (monthly page).
 */
public class CircleProgress extends View {
    /**
     * Android angles run clockwise from three o'clock, so 135° starts the arc at the lower left,
     * and sweeping 270° ends it at the lower right, leaving the gap at the bottom.
     */
    private static final float START = 135f;
    private static final float SWEEP = 270f;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Passed straight to SweepGradient, which needs at least two colours.
     */
    private int[] mGradientColors = {Color.parseColor("#3ad8ff"), Color.parseColor("#2c8fff")};
    private float mValue;
    private String mTopStr = "";
    private String mLevelStr = "";
    private String mMiddleHintStr = "";
    private boolean mShowStatusMiddle = true;
    private boolean mShowMonthlyMiddle;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValue(float value) {
        // Clamped to 0..100, so 150 draws a full arc and -5 draws none.
        mValue = Math.max(0f, Math.min(value, 100f));
        invalidate();
    }

    public void setTopStr(String topStr) {
        mTopStr = topStr;
        invalidate();
    }

    public void setLevelStr(String levelStr) {
        mLevelStr = levelStr;
        invalidate();
    }

    public void setMiddleHintStr(String middleHintStr) {
        mMiddleHintStr = middleHintStr;
        invalidate();
    }

    public void setGradientColors(int[] gradientColors) {
        mGradientColors = gradientColors;
        invalidate();
    }

    public void setShowStatusMiddle(boolean show) {
        mShowStatusMiddle = show;
        invalidate();
    }

    public void setShowMonthlyMiddle(boolean show) {
        mShowMonthlyMiddle = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is 1/16 of the shorter side, and the radius leaves one stroke width inside
        // the shorter half so the round-capped arc fits; a 320×320 view gives stroke 20 and r 140.
        float stroke = Math.min(getWidth(), getHeight()) / 16f;
        float r = Math.min(cx, cy) - stroke;
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        mArcPaint.setStrokeWidth(stroke);
        // The shader is cleared first so the track is drawn in the flat translucent colour, not in
        // the gradient left from the previous frame.
        mArcPaint.setShader(null);
        mArcPaint.setColor(Color.parseColor("#33ffffff"));
        canvas.drawArc(mOval, START, SWEEP, false, mArcPaint);
        // A new gradient is built each frame around the current centre. Rotating it by START - 5
        // moves its seam from 0° to just before the arc's start, so the colours run in order along
        // the arc.
        SweepGradient gradient = new SweepGradient(cx, cy, mGradientColors, null);
        Matrix rotate = new Matrix();
        rotate.setRotate(START - 5, cx, cy);
        gradient.setLocalMatrix(rotate);
        mArcPaint.setShader(gradient);
        // The sweep scales with the value: 50 gives 135° and 100 gives the full 270°.
        canvas.drawArc(mOval, START, SWEEP * mValue / 100f, false, mArcPaint);

        mTextPaint.setColor(Color.WHITE);
        // Text sizes follow the radius; with r 140 the top text is 56 px and the smaller lines
        // about 23.3 px.
        mTextPaint.setTextSize(r / 2.5f);
        // The y value is the baseline, so the top text sits just above the centre; String.valueOf
        // prints null as the text null instead of failing.
        canvas.drawText(String.valueOf(mTopStr), cx, cy, mTextPaint);
        mTextPaint.setTextSize(r / 6f);
        canvas.drawText(String.valueOf(mLevelStr), cx, cy + r / 3f, mTextPaint);
        if (mShowStatusMiddle) {
            canvas.drawText(String.valueOf(mMiddleHintStr), cx, cy + r * 0.6f, mTextPaint);
        }
        if (mShowMonthlyMiddle) {
            // This label's baseline sits r/2.5 above the centre, the height of the top text, so it
            // lands above the big value.
            canvas.drawText("学习指数", cx, cy - r / 2.5f, mTextPaint);
        }
    }
}
