/*
 * Draws a horizontally scrollable percentage chart: a y axis labelled 20 to 100 over five rows,
 * arrowed x and y axes, up to six x labels and, once setDrawColumnar(true) is called, a bar per
 * column with its value written above it. setPoints stores the lists and requests a redraw; onDraw
 * recomputes the baseline and row gap from the view size, and drawContent lays out everything from
 * those values. onTouchEvent only scrolls: a drag moves the six-column window x1, and release
 * saves it as the base x2 for the next drag.
 */
package com.braviria.ypdq.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.braviria.ypdq.util.helper.ScreenUtils;

import java.util.List;
import java.util.Locale;

/**
 * 可以左右滑动的图表控件
 */
public class SlideLineChartView extends View {

    private int yItemHeight = 30; //px
    /**
     * Gap between the 30 px bars: the width left after the axis margins and six bars, split into
     * seven; set in drawContent and reused as the drag step.
     */
    private int mXMargin;         //px
    private Paint xyTextPaint;
    private Paint xyLines;
    private Paint pointPaint;
    private Paint rectPaint;
    private Paint barTextPaint;
    private List<Integer> listX;  //x轴数据
    private List<Integer> listY;  //y轴数据
    private float startY;       //y轴原点
    private Rect xRect;         //文字"0"的边界
    private int x1;             //当前显示的
    private int x2;             //上一次的
    private int lastX;          //上次x轴坐标
    private static final int SHOW_MAX_NUM = 6;
    private float marginX;
    private int marginY;
    private Context mContext;
    private boolean isColumnar; //是否画柱状图，默认不画
    private ChartAnimator chartAnimator;

    public SlideLineChartView(Context context) {
        this(context, null);
    }

    public SlideLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        chartAnimator = new ChartAnimator(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                postInvalidate();
            }
        });
        barTextPaint = new Paint();
        barTextPaint.setTextAlign(Paint.Align.CENTER);
        barTextPaint.setAntiAlias(true);
        barTextPaint.setTextSize(ScreenUtils.sp2px(context, 9));
        barTextPaint.setColor(Color.parseColor("#ffb423"));
        xyTextPaint = new Paint();
        xyTextPaint.setTextAlign(Paint.Align.CENTER);
        xyTextPaint.setAntiAlias(true);
        xyTextPaint.setTextSize(ScreenUtils.sp2px(context, 10));
        xyTextPaint.setColor(Color.parseColor("#cccccc"));
        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(ScreenUtils.dipToPx(context, 1));
        pointPaint.setColor(Color.parseColor("#9400D3"));
        xyLines = new Paint();
        xyLines.setAntiAlias(true);
        xyLines.setColor(Color.parseColor("#cccccc"));
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        xyLines.setPathEffect(effects);
        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);

    }

    public SlideLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    /**
     * 绘制数据点
     *
     * @param listX x轴的数据
     * @param listY y轴数据
     */
    public void setPoints(List<Integer> listX, List<Integer> listY) {
        // chartAnimator is never started here; its phase stays at 1, so the bars are drawn at
        // full height.
        this.listX = listX;
        this.listY = listY;
        invalidate();
    }

    /**
     * 是否画柱状图，默认不画
     */
    public void setDrawColumnar(boolean isColumnar) {
        this.isColumnar = isColumnar;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        xRect = new Rect();
        xyTextPaint.getTextBounds("0", 0, 1, xRect);
        // The x axis sits two text heights above the bottom, leaving one row for labels. marginY
        // splits the height less 50 px and six yItemHeight rows into six: a 500 px view gives 45,
        // a 75 px row step.
        startY = getHeight() - xRect.height() * 2;
        marginX = (getWidth() - 10 * 26) / 6;           //x轴不需要动态的margin
        marginY = (getHeight() - 50 - yItemHeight * 6) / 6;
        drawContent(canvas);
        super.onDraw(canvas);
    }

    private void drawContent(Canvas canvas) {
        Rect rect = null;
        // Labels start at row 1 since the axis marks 0; each row is worth 20, so row 5 is 100.
        // Only row 5 sizes its box as "00", so after the loop rect holds that box and left is
        // twice its width.
        for (int i = 1; i < 6; i++) {
            float y = startY - (marginY + yItemHeight) * i;
            String value = "" + i * 20;
            rect = new Rect();
            if (i == 5) {
                xyTextPaint.getTextBounds("00", 0, 2, rect);
            } else {
                xyTextPaint.getTextBounds(value, 0, value.length(), rect);
            }
            canvas.drawText(value, rect.width(), y, xyTextPaint); //绘制y轴文字
        }

        //画y轴线
        int left = rect.width() * 2;
        // Axes use the solid text paint, not the dashed grid paint; the y axis runs from the
        // baseline to the top edge and each arrowhead is two 6 dp strokes.
        canvas.drawLine(rect.width() * 2, startY, rect.width() * 2, 0, xyTextPaint);

        //画y轴箭头
        canvas.drawLine(left, 0, left - ScreenUtils.dipToPx(mContext, 6), ScreenUtils.dipToPx(mContext, 6), xyTextPaint);
        canvas.drawLine(left, 0, left + ScreenUtils.dipToPx(mContext, 6), ScreenUtils.dipToPx(mContext, 6), xyTextPaint);

        //画x轴线
        canvas.drawLine(left, startY, getWidth() - left, startY, xyTextPaint);
        //画x轴箭头
        canvas.drawLine(getWidth() - left, startY, getWidth() - left - ScreenUtils.dipToPx(mContext, 6), startY - ScreenUtils.dipToPx(mContext, 6), xyTextPaint);
        canvas.drawLine(getWidth() - left, startY, getWidth() - left - ScreenUtils.dipToPx(mContext, 6), startY + ScreenUtils.dipToPx(mContext, 6), xyTextPaint);


        //写x轴单位
        canvas.drawText("% / 周", left, startY + xRect.height() + xRect.height() / 2, xyTextPaint);
        //画X轴对应的坐标刻度
        int xDistance = getWidth() - left * 2 - 6 * 30;
        // Example: width 400 and left 30 leave 400 - 60 - 180 = 160, so mXMargin is 22.
        mXMargin = xDistance / (7);     //六个柱子，剩余宽度分成7份作间隔


        // Label i is listX.get(i) - x1, drawn only when positive, centred at left + (mXMargin +
        // 30) * (i + 1), which is also the centre of bar i.
        for (int i = 0; i < 6; i++) {
            if (listX != null && listX.size() != 0)
                if (listX.size() > i && listX.get(i) - x1 > 0)
                    canvas.drawText("" + (listX.get(i) - x1), left + (mXMargin + 30) * (i + 1), startY + xRect.height() + xRect.height() / 2, xyTextPaint);
        }

        if (!isColumnar)
            return;
        // Bars need a non-empty listX but read heights from listY at x1 + i and stop at its end,
        // so listY must be set whenever listX is.
        for (int i = 0; i < 6; i++) {
            if (listX == null || listX.size() == 0) {
                continue;
            }
            if (x1 + i >= listY.size() || x1 + i < 0) {
                break;
            }
            // Values of 60 or more draw the bar and its text in orange, lower ones in grey.
            if (listY.get(x1 + i) >= 60) {
                rectPaint.setColor(Color.parseColor("#ff7e00"));
                barTextPaint.setColor(Color.parseColor("#ff7e00"));
            } else {
                rectPaint.setColor(Color.parseColor("#cccccc"));
                barTextPaint.setColor(Color.parseColor("#cccccc"));
            }

            // Row step * value / 20 in integer arithmetic, then times the animator phase: a 75 px
            // step and 70 give 5250 / 20 = 262 px, three and a half rows less rounding.
            float barHeight = (marginY + yItemHeight) * listY.get(x1 + i) / 20 * chartAnimator.getPhaseY();

            // The bar is 30 px wide and starts 15 px past its gap; its value text goes one
            // measured text height above the bar top.
            canvas.drawRect(left + mXMargin * (i + 1) + 15 + 30 * i, startY - barHeight, left + mXMargin * (i + 1) + 15 + 30 * (i + 1), startY, rectPaint);

            //写柱子顶部文字
            canvas.drawText(String.format(Locale.CHINA, "%s", listY.get(x1 + i)) + "%", left + (mXMargin + 30) * (i + 1), startY - barHeight - ScreenUtils.measureTextHeight(barTextPaint), barTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        // Touches are consumed but ignored until listX has data.
        if (listX == null || listX.size() <= 0)
            return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX is set only on press, so dis is the whole drag so far, positive when the
                // finger moves left toward later columns; any movement asks the parent not to
                // intercept.
                int dis = lastX - x;
                if (dis > 0 || dis < 0) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listX.size() <= SHOW_MAX_NUM)   //显示所有，就不滑动了
                    return false;
                if (dis < 0 && x1 == 0)     //右滑，累加
                    return false;
                if (dis > 0 && x1 + SHOW_MAX_NUM == listX.size())   //左滑，递减
                    return false;
                // One column of scroll per mXMargin / 2 pixels of drag (one pixel while mXMargin is
                // below 2), added to the offset saved at the last release; a drag past either end
                // stops at that end.
                x1 = x2 + dis / Math.max(1, mXMargin / 2);
                if (x1 < 0) {
                    x1 = 0;
                } else if (listX.size() - SHOW_MAX_NUM < x1) {
                    x1 = listX.size() - SHOW_MAX_NUM;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The offset last drawn is saved as the new base offset on release.
                x2 = x1;
                break;
        }
        return true;
    }
}
