/*
 * Draws a horizontally scrollable stacked bar chart of win and defeat counts over six dashed
 * gridlines, with x labels and a marker circle on the x label row. setPoints stores the three
 * lists, picks the value per gridline row from the largest win+defeat total and starts the bar
 * animation. onDraw recomputes the layout from the view size and the bounds of "0"; drawContent
 * then draws gridlines, drawXContent the labels, drawRect the bars, and finally the marker.
 * onTouchEvent shifts the six-column window x1 on drags and, on a release within 200 ms of the
 * press, reports the bar under the press point to the listener.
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

import com.braviria.ypdq.util.helper.LogUtils;
import com.braviria.ypdq.util.helper.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class SlideClickLineChartView extends View {

    /**
     * Fixed pixel height added to marginY to give the vertical step between gridlines; onDraw also
     * reserves six of these when computing marginY.
     */
    private int yItemHeight = 30; //px
    /**
     * Bar width, set to 30 px on every draw; bar, label and tap positions all derive from it and
     * mXMargin.
     */
    private int xItemWidth;       //px
    /**
     * Gap between bars: the width left after leftStart on both sides and six bars, split into
     * seven gaps; recomputed each draw and reused by the touch hit test and as the drag step.
     */
    private int mXMargin;         //px
    private Paint xyTextPaint;
    private Paint xyLines;
    private Paint pointPaint;
    private Paint rectPaint;
    private Paint barTextPaint;
    private List<Integer> listWin;
    private List<Integer> listDefeat;
    private List<Integer> listX;
    private float startY;
    private Rect xRect;
    /**
     * Left edge of the plot, twice the width of the top y label; set in drawContent and read by
     * drawXContent, drawRect and onTouchEvent, so taps before the first draw test against zero.
     */
    private int leftStart;
    private int x1;   //当前显示的
    private int x2;    //上一次的
    /**
     * Press time, used on release to tell a tap (under 200 ms) from a drag.
     */
    private long downTime;
    /**
     * X of the press; ACTION_MOVE never updates it, so drag distance is measured from the press
     * and the tap test uses the press point.
     */
    private int lastX;
    private OnChartClickListener listener;
    /**
     * Columns shown at once; scrolling is only possible when listX holds more than this.
     */
    private static final int SHOW_MAX_NUM = 6;
    private static final int RECT_MAX = 65;
    private float marginX;
    private int marginY;
    /**
     * Left edge of the tapped bar, or column 0's centre before any tap; the marker is drawn from
     * it.
     */
    private float clickX;
    /**
     * Set by a tap and cleared by the next drawContent, so the tapped marker appears on that one
     * draw; any drag also clears it.
     */
    private boolean isClickEnable;
    /**
     * Absolute index of the tapped column; -1 until the first tap, which selects the default
     * marker on column 0.
     */
    private int position = -1;
    private ChartAnimator chartAnimator;
    /**
     * Value each gridline row stands for, chosen in setPoints.
     */
    private int yScale = 2;
    private boolean isColumnar;


    public void setOnChartClickListener(OnChartClickListener listener) {
        this.listener = listener;
    }

    public SlideClickLineChartView(Context context) {
        this(context, null);
    }

    public SlideClickLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each animation update posts a redraw; drawRect scales bar heights by
        // chartAnimator.getPhaseY().
        chartAnimator = new ChartAnimator(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                postInvalidate();
            }
        });
        barTextPaint = new Paint();
        barTextPaint.setTextAlign(Paint.Align.CENTER);
        barTextPaint.setAntiAlias(true);
        barTextPaint.setTextSize(ScreenUtils.sp2px(context, 10));
        barTextPaint.setColor(Color.WHITE);
        xyTextPaint = new Paint();
        xyTextPaint.setTextAlign(Paint.Align.CENTER);
        xyTextPaint.setAntiAlias(true);
        xyTextPaint.setTextSize(ScreenUtils.sp2px(context, 10));
        xyTextPaint.setColor(Color.parseColor("#cccccc"));
        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(ScreenUtils.dipToPx(context, 1));
        pointPaint.setColor(Color.parseColor("#3dd08c"));
        xyLines = new Paint();
        xyLines.setAntiAlias(true);
        xyLines.setColor(Color.parseColor("#cccccc"));
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        xyLines.setPathEffect(effects);
        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
    }

    public SlideClickLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    /**
     * All three lists must be non-null, since the log call reads their sizes, and listDefeat must
     * be at least as long as listWin. The largest win+defeat total picks yScale so the five rows
     * above zero reach that total up to 60: a max of 25 passes the 10 and 20 limits and stops at
     * 30, giving yScale 6 and a top label of 30. Totals above 60 get yScale 12 and rely on the
     * RECT_MAX cap in drawRect.
     */
    public void setPoints(List<Integer> listX, List<Integer> listWin, List<Integer> listDefeat) {
        this.listX = listX;
        this.listWin = listWin;
        this.listDefeat = listDefeat;
        LogUtils.e("x" + this.listX.size() + " win = " + this.listWin.size() + " defeat = " + this.listDefeat.size());
        List<Integer> totals = new ArrayList<>();
        Integer max;
        if (this.listWin.size() > 0) {
            for (int i = 0; i < this.listWin.size(); i++) {
                totals.add(this.listWin.get(i) + this.listDefeat.get(i));
            }
        }
        if (totals.size() > 0) {
            max = Collections.max(totals);
        } else {
            max = 0;
        }
        Integer[] limits = {10, 20, 30, 40, 50, 60};
        if (isAtMost(max, limits[0])) {
            yScale = 2;
        } else if (isAtMost(max, limits[1])) {
            yScale = 4;
        } else if (isAtMost(max, limits[2])) {
            yScale = 6;
        } else if (isAtMost(max, limits[3])) {
            yScale = 8;
        } else if (isAtMost(max, limits[4])) {
            yScale = 10;
        } else {
            yScale = 12;
        }
        // Runs the 2000 ms bar animation only when there are x values; the redraw is requested
        // either way.
        if (this.listX != null && this.listX.size() > 0) {
            chartAnimator.animateY(2000);
        }
        invalidate();

    }

    /**
     * 目标数值是否小于等于指定数据
     *
     * @param target      数值
     * @param defaultInt  指定数据
     * @return 是否小于等于
     */
    private boolean isAtMost(Integer target, Integer defaultInt) {
        if (target <= defaultInt) {
            return true;
        } else {
            return false;
        }
    }

    public void setDrawColumnar(boolean isColumnar) {
        this.isColumnar = isColumnar;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layout is recomputed on every draw, so it follows size changes. startY, the zero
        // baseline, leaves two and a half text heights below for labels and marker. marginY splits
        // the height less 50 px and six 30 px rows into six gaps: a 500 px view gives (500 - 50 -
        // 180) / 6 = 45, so gridlines are 75 px apart.
        xRect = new Rect();
        xyTextPaint.getTextBounds("0", 0, 1, xRect);
        startY = getHeight() - xRect.height() * 2 - xRect.height() / 2;
        marginX = (getWidth() - 10 * 26) / 6;           //x轴不需要动态的margin
        marginY = (getHeight() - 50 - yItemHeight * 6) / 6;
        drawContent(canvas);
        super.onDraw(canvas);
    }

    private void drawContent(Canvas canvas) {

        Rect rect = null;
        // Draws six gridlines from the baseline up, labelled 0, yScale, up to 5 * yScale. Rows 0
        // to 4 size their label box as "00"; row 5 uses its real text, and that last box sets
        // leftStart. Each dashed line sits half a text height above its label baseline and stops
        // the same distance from the right edge.
        for (int i = 0; i < 6; i++) {
            float y = startY - (marginY + yItemHeight) * i;
            String value = "" + i * yScale;
            rect = new Rect();
            if (i != 5) {
                xyTextPaint.getTextBounds("00", 0, 2, rect);
            } else {
                xyTextPaint.getTextBounds(value, 0, value.length(), rect);
            }

            canvas.drawText(value, rect.width() , y, xyTextPaint); //绘制y轴文字


            //画水平的交叉线
            canvas.drawLine(rect.width() * 2, y - rect.height() / 2,
                    getWidth() - rect.width() * 2, y - rect.height() / 2, xyLines);

        }

        leftStart = rect.width() * 2;
        //画X轴对应的坐标刻度
        int xDistance = getWidth() - leftStart * 2;    //x轴的距离
        xItemWidth = 30;
        // Example: a 400 px view with leftStart 30 gives xDistance 340 and (340 - 180) / 7 = 22 px
        // per gap.
        mXMargin = (xDistance - xItemWidth * 6) / (7);      //六个柱子，剩余宽度分成7份作间隔


        // Marker centre, one text height below the baseline on the x label row.
        float y = startY + xRect.height();

        drawXContent(canvas);
        drawRect(canvas);

        // Before any tap (position -1) the marker sits on column 0's centre, leftStart + mXMargin
        // + xItemWidth, showing listX.get(0) in white over the green circle; a drag clears
        // isClickEnable but leaves position as it was.
        if (position < 0 && !isClickEnable) { //position<0 为滑动事件使用的 不是点击
            if (position <= 0) {  //第一个柱子
                clickX = leftStart + mXMargin + xItemWidth;
            } else {
                clickX += rect.width() / 2;
            }
            //先点击拿到x，再拿到y高度。画圆
            if (listX != null && listX.size() > 0) {
                canvas.drawCircle(clickX, y, rect.width(), pointPaint);
                canvas.drawText("" + String.valueOf(listX.get(0)), clickX, startY + xRect.height() + xRect.height() / 2, barTextPaint);

            }

        }

        // After a tap the marker is drawn half a label width right of the tapped bar's left edge,
        // showing the raw listX value at position; since the flag is cleared here, later draws
        // show no marker while position is 0 or more.
        if (isClickEnable) {
            isClickEnable = false;

            if (listX != null && position < listX.size() && position >= 0) {

                canvas.drawCircle(clickX + rect.width() / 2, y, rect.width(), pointPaint);
                canvas.drawText("" + String.valueOf(listX.get(position)), clickX + rect.width() / 2, startY + xRect.height() + xRect.height() / 2, barTextPaint);

            }
        }

    }

    /**
     * 画每个点的柱子
     */
    private void drawRect(Canvas canvas) {
        // Stacks orange from the baseline to the win height and blue from there to the win+defeat
        // height. Heights are rowStep * value / yScale in integer arithmetic, then times the
        // animator phase: a 75 px step, yScale 2 and 5 wins give 375 / 2 = 187 px, two and a half
        // rows. listWin and listDefeat must cover every listX index that can be shown.
        if (!isColumnar)
            return;
        if (listX == null || listX.size() <= 0) {
            return;
        }
        for (int i = 0; i < 6; i++) {
            // Ends at the data's end, so fewer than six values leave the remaining slots empty.
            if (x1 + i >= listX.size() || x1 + i < 0) {
                break;
            }
            int winNum = listWin.get(x1 + i);
            int defeatNum = listDefeat.get(x1 + i);
            int totalNum = winNum + defeatNum;
            // Caps the stacked total at RECT_MAX so a large value cannot push the upper segment
            // past the top gridline.
            if (totalNum > RECT_MAX) {
                totalNum = RECT_MAX;
            }
            // When both counts pass RECT_MAX the bar is drawn at a fixed height of 32 with no
            // upper segment, because winNum and totalNum are set equal.
            if (winNum > RECT_MAX && defeatNum > RECT_MAX) {
                winNum = 32;
                totalNum = 32;
            }
            // A win count above RECT_MAX with a smaller defeat count sets totalNum below winNum,
            // so rectTop lies below rectMidden for that column.
            if (winNum > RECT_MAX && defeatNum < RECT_MAX) {
                winNum = 60;
                totalNum = 5;
            }
            float winNumY = ((marginY + yItemHeight) * winNum / yScale * chartAnimator.getPhaseY());
            float totalNumY = ((marginY + yItemHeight) * totalNum / yScale * chartAnimator.getPhaseY());
            // Each bar starts half a bar past its gap, so its centre is leftStart + (mXMargin +
            // xItemWidth) * (i + 1), the x used for its label in drawXContent.
            int rectLeft = leftStart + mXMargin * (i + 1) + xItemWidth / 2 + xItemWidth * i;
            // The bar bottom is three text heights above the view bottom; both tops are raised
            // half a text height like the gridlines.
            int rectBottom = getHeight() - xRect.height() * 2 - xRect.height();
            int rectRight = leftStart + mXMargin * (i + 1) + xItemWidth / 2 + xItemWidth * (i + 1);
            float rectMidden = startY - winNumY - xRect.height() / 2;
            float rectTop = startY - totalNumY - xRect.height() / 2;


            rectPaint.setColor(Color.parseColor("#ffa200"));

            canvas.drawRect(rectLeft, rectMidden, rectRight, rectBottom, rectPaint);
            rectPaint.setColor(Color.parseColor("#1eb5e7"));
            canvas.drawRect(rectLeft, rectTop, rectRight, rectMidden, rectPaint);


        }

    }


    private void drawXContent(Canvas canvas) {

        // Writes the unit text at leftStart, then up to six labels: each is listX.get(i) minus x1
        // for the first six entries, skipped when not above zero. With listX 1 to 10 and x1 2,
        // slots 0 and 1 are skipped and slots 2 to 5 show 1 to 4.
        canvas.drawText("局 / 周", leftStart, startY + xRect.height() + xRect.height() / 2 + xRect.height() / 4, xyTextPaint);

        if (listX == null || listX.size() == 0) {
            return;
        }

        for (int i = 0; i < 6; i++) {
            {
                if (listX.size() > i && listX.get(i) - x1 > 0)
                    canvas.drawText("" + (listX.get(i) - x1), leftStart + (mXMargin + xItemWidth) * (i + 1), startY + xRect.height() + xRect.height() / 2, xyTextPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventX = (int) event.getX();
        // Events are consumed but ignored until listX is set.
        if (listX == null) {
            return true;

        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = Calendar.getInstance().getTimeInMillis();
                lastX = eventX;
                break;
            case MotionEvent.ACTION_MOVE:
                isClickEnable = false;
                // dis is positive when the finger moves left, toward later columns; any movement
                // asks the parent not to intercept, so the chart keeps the drag.
                int dis = lastX - eventX;
                if (dis > 0 || dis < 0) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listX.size() <= SHOW_MAX_NUM) {  //显示所有，就不滑动了
                    return false;
                }
                if (dis < 0 && x1 == 0)  //右滑，累加
                    return false;
                if (dis > 0 && x1 + SHOW_MAX_NUM == listX.size()) //左滑，递减
                    return false;
                // The window offset moves one column per mXMargin / 2 pixels of drag (one pixel
                // while mXMargin is below 2), measured from the offset saved at the last ACTION_UP.
                x1 = x2 + dis / Math.max(1, mXMargin / 2);
                // A drag past either end stops the offset at that end.
                if (x1 < 0) {
                    x1 = 0;
                } else if (listX.size() - SHOW_MAX_NUM < x1) {
                    x1 = listX.size() - SHOW_MAX_NUM;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:

                if (listX != null) {
                    long deltaTime = Calendar.getInstance().getTimeInMillis() - downTime;
                    // A release within 200 ms counts as a tap. Each of the six bar slots is tested
                    // against the press x using the layout from the last draw; the first whose
                    // open interval holds it sets clickX to the bar's left edge and position to
                    // the slot plus x1 (both branches give i + x1). The listener is called
                    // directly, so one must be set first.
                    if (deltaTime < 200) {  //点击了 200毫秒内

                        for (int i = 0; i < 6; i++) {
                            int rectLeft = leftStart + mXMargin * (i + 1) + xItemWidth / 2 + xItemWidth * i;
                            int rectRight = leftStart + mXMargin * (i + 1) + xItemWidth / 2 + xItemWidth * (i + 1);

                             if (x1 != 0) {
                                    if (rectLeft < lastX && rectRight > lastX) {  //点击拿到了x
                                        clickX = rectLeft;
                                        position = i + x1;
                                    } else {
                                        continue;
                                    }
                             } else {
                                    if (rectLeft < lastX && rectRight > lastX) {  //点击拿到了x
                                        clickX = rectLeft;
                                        position = i;
                                } else {
                                    continue;
                                }
                             }

                            listener.onClick(position);
                            isClickEnable = true;
                            invalidate();//主动请求绘制
                            // Returning here skips the x2 update below, so x2 keeps its old value
                            // even if a short drag moved x1 before the tap.
                            return true;
                        }
                    }
                }

                // Saves the offset last drawn as the new base offset.
                x2 = x1;
                break;
            default:
        }
        return true;
    }


    /**
     * Receives the absolute data index of a tapped bar, the slot plus x1.
     */
    public interface OnChartClickListener {
        void onClick(int position);
    }
}
