/*
 * Draws a horizontally scrollable line chart of up to three integer series against a shared x
 * list, six columns at a time. setPoints stores the lists, picks the y step from their largest
 * value and asks for a redraw. onDraw then recomputes every layout measure from the current view
 * size, draws the grid and labels, and lastly the points and curves. Horizontal drags change x1,
 * the index of the first visible column, which every drawing method adds to its column index.
 * setPoints must have been called with non-null y lists before curve drawing is switched on with
 * setDrawCurve.
 */
package com.braviria.ypdq.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.braviria.ypdq.util.helper.ScreenUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CurveView extends View {

    private List<Integer> listX;
    private List<Integer> yListPritice;
    private List<Integer> yListReplay;
    private List<Integer> yListSpectrum;
    private Paint xyTextPaint;
    private Paint pointPaint;
    private Paint mCurvePaint;
    private Paint xyLines;
    private Rect yTextRect;
    /**
     * Pixel height of one grid row's band; the vertical step between rows is this plus marginY.
     */
    private int yItemHeight = 30;
    /**
     * Value per grid row, so the top label reads 5 * yScale; chosen by setPoints.
     */
    private int yScale = 2;
    /**
     * Cap on plotted values: drawCurve clamps anything larger to this, and drawPoint pins such
     * points half a row step above the top labelled row.
     */
    private int yMax = 65;
    //每屏的个数
    private final static int SHOW_MAX_NUM = 6;
    /**
     * Index of the leftmost visible data point; x2 holds its value as of the last finished drag.
     */
    private int x1;
    private int x2;
    private float startY;
    private int startX;
    private int xItemWidth;
    private int mXMargin;
    private Context mContext;
    private int lastX;
    /**
     * Only used to size one scroll step in onTouchEvent.
     */
    private float marginX;
    private boolean isDrawCurve;
    private int marginY;

    public CurveView(Context context) {
        this(context, null);
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initPaint();
    }

    public CurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initPaint();
    }

    public void setDrawCurve(boolean drawCurve) {
        isDrawCurve = drawCurve;
    }

    /**
     * Recomputed on every draw so the layout follows the view's current size. Example: a 1000 x
     * 530 view whose measured glyph is 10px wide (startX 20) gives marginY (530 - 50 - 180) / 6 =
     * 50, a row step of 80, and mXMargin (1000 - 40 - 300) / 7 = 94, so column centres sit 144px
     * apart.
     */
    private void initParams() {
        yTextRect = new Rect();
        // Measures only the first character, so startX and the half-height offsets are based on
        // one glyph's box.
        xyTextPaint.getTextBounds("00", 0, 1, yTextRect);
        //Y轴坐标起始位置
        startY = getHeight() - yTextRect.height() * 2;
        //坐标长度
        xItemWidth = 50;
        //底部刻度单间距
        marginX = (getWidth() - 260) / 6;
        //一屏分6块 求间距(除去y轴刻度文字)
        marginY = (getHeight() - 50 - yItemHeight * 6) / 6;

        startX = yTextRect.width() * 2;
        // Fits six 50px columns and seven equal gaps between the left and right startX margins;
        // column i's centre is startX + (mXMargin + xItemWidth) * (i + 1).
        mXMargin = (getWidth() - startX * 2 - xItemWidth * SHOW_MAX_NUM) / (SHOW_MAX_NUM + 1);
    }

    private void initPaint() {
        xyTextPaint = new Paint();
        xyTextPaint.setTextAlign(Paint.Align.CENTER);
        xyTextPaint.setAntiAlias(true);
        xyTextPaint.setTextSize(ScreenUtils.sp2px(mContext, 10));
        xyTextPaint.setColor(Color.parseColor("#cccccc"));

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(ScreenUtils.dipToPx(mContext, 1));
        pointPaint.setColor(Color.parseColor("#9400D3"));

        mCurvePaint = new Paint();
        mCurvePaint.setColor(Color.BLACK);
        mCurvePaint.setStrokeWidth(2);
        mCurvePaint.setStyle(Paint.Style.STROKE);

        xyLines = new Paint();
        xyLines.setAntiAlias(true);
        xyLines.setColor(Color.parseColor("#eeeeee"));
    }

    /**
     * The lists are kept by reference. An empty y list counts as 0 toward the maximum, but none of
     * the three may be null. yScale is picked so the top label 5 * yScale is the first of 10, 20,
     * ... 50 at or above the maximum, with 12 (top 60) for anything larger; a maximum of 25 gives
     * yScale 6 and labels 0, 6, 12, 18, 24, 30.
     */
    public void setPoints(List<Integer> x, List<Integer> y1, List<Integer> y2, List<Integer> y3) {
        this.listX = x;
        this.yListPritice = y1;
        this.yListReplay = y2;
        this.yListSpectrum = y3;
        Integer maxRound = Collections.max(Arrays.asList(yListSpectrum.size() < 1 ? 0 : Collections.max(yListSpectrum), yListReplay.size() < 1 ? 0 : Collections.max(yListReplay), yListPritice.size() < 1 ? 0 : Collections.max(yListPritice)));
        //将最大值设置整 2,4,6,8,10,...,12
        int[] data = new int[]{10, 20, 30, 40, 50, 60};
        if (isAtMost(maxRound, data[0])) {
            yScale = 2;
        } else if (isAtMost(maxRound, data[1])) {
            yScale = 4;
        } else if (isAtMost(maxRound, data[2])) {
            yScale = 6;
        } else if (isAtMost(maxRound, data[3])) {
            yScale = 8;
        } else if (isAtMost(maxRound, data[4])) {
            yScale = 10;
        } else {
            yScale = 12;
        }
        invalidate();
    }

    private boolean isAtMost(int maxRound, int data) {
        return maxRound <= data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layout must be refreshed first because both drawing passes read startY, marginY and
        // mXMargin.
        initParams();
        drawXYLineAndText(canvas);
        drawCurveAndPoint(canvas);
        super.onDraw(canvas);
    }

    private void drawXYLineAndText(Canvas canvas) {
        //Y轴竖线文字
        for (int i = 0; i < SHOW_MAX_NUM; i++) {
            //y轴单位
            float bottom = startY - (marginY + yItemHeight) * i;
            // Row i's label is its value yScale * i at baseline bottom; its gridline is drawn half
            // a text height above, which is exactly where a value of yScale * i is plotted.
            canvas.drawText((yScale * i) + "", startX / 2, bottom, xyTextPaint);
            //底部文字
            if (listX != null && listX.size() != 0 && listX.size() > i) {
                // The bottom label for column i is listX's i-th value minus x1, and is skipped
                // when that is zero or below.
                if (listX.get(i)-x1>0)
                canvas.drawText((listX.get(i)-x1)  + "", startX + (mXMargin + xItemWidth) * (i + 1), startY + yTextRect.height() + yTextRect.height() / 2, xyTextPaint);
            }
            //y轴单位横线
            canvas.drawLine(startX + ScreenUtils.dipToPx(mContext, 4), bottom - yTextRect.height() / 2, getWidth() - startX, bottom - yTextRect.height() / 2, xyLines);
            //绘制x轴竖线
            canvas.drawLine(startX + (mXMargin + xItemWidth) * (i + 1), startY - yTextRect.height() / 2, startX + (mXMargin + xItemWidth) * (i + 1), 0, xyTextPaint);
        }
        //单位文字
        canvas.drawText("局 / 周", startX + ScreenUtils.dipToPx(mContext, 6), startY + yTextRect.height()+yTextRect.height()/2, xyTextPaint);
        //底部横线
        canvas.drawLine(startX + ScreenUtils.dipToPx(mContext, 4), startY - yTextRect.height() / 2, getWidth() - startX, startY - yTextRect.height() / 2, xyTextPaint);
        //y轴竖线
        canvas.drawLine(startX + ScreenUtils.dipToPx(mContext, 4), startY - yTextRect.height() / 2, startX + ScreenUtils.dipToPx(mContext, 4), 0, xyTextPaint);
        //顶部横线
        float bottom1 = startY - (marginY + yItemHeight) * 6;
        // Closes the grid at row index 6, one row step above the last label.
        canvas.drawLine(startX + ScreenUtils.dipToPx(mContext, 4), bottom1, getWidth() - startX, bottom1, xyLines);

    }

    /**
     * Each pass draws column i's three points, then the segments to column i + 1; the pass ends
     * once column i holds the last point of the first series, so that list's length limits the
     * curves of all three.
     */
    private void drawCurveAndPoint(Canvas canvas) {
        if (isDrawCurve) {
            for (int i = 0; i < SHOW_MAX_NUM; i++) {
                //点
                pointPaint.setColor(Color.parseColor("#1eb5e7"));
                // pointPaint is shared by all three series, so its color is set before each call.
                drawPoint(canvas, startX, mXMargin, i, yListPritice);
                pointPaint.setColor(Color.parseColor("#ff7e00"));
                drawPoint(canvas, startX, mXMargin, i, yListReplay);
                pointPaint.setColor(Color.parseColor("#e54ac6"));
                drawPoint(canvas, startX, mXMargin, i, yListSpectrum);

                //曲线
                /**
                 * 变量集合中如果 i(个数) 小于实际集合数 就进行 curve 绘制
                 * */
                if (x1 + i >= yListPritice.size() - 1) {
                    // Returning ends the whole pass, after the last column's points have already
                    // been drawn.
                    return;
                }
                mCurvePaint.setColor(Color.parseColor("#1eb5e7"));
                drawCurve(canvas, startX, mXMargin, i, yListPritice);
                mCurvePaint.setColor(Color.parseColor("#ff7e00"));
                drawCurve(canvas, startX, mXMargin, i, yListReplay);
                mCurvePaint.setColor(Color.parseColor("#e54ac6"));
                drawCurve(canvas, startX, mXMargin, i, yListSpectrum);
            }
        }
    }

    /**
     * Both ends use the same mapping as drawPoint, y = startY - rowStep * value / yScale - half a
     * text height, with values over yMax clamped; the product and division are integer, so with
     * rowStep 80 and yScale 6 a value of 10 sits 800 / 6 = 133px above startY.
     */
    private void drawCurve(Canvas canvas, int startX, int mXMargin, int i, List<Integer> y1) {
        Path path = new Path();
        float fromX = startX + mXMargin * (i + 1) + xItemWidth + xItemWidth * i;
        float fromY = startY - (marginY + yItemHeight) * (y1.get(x1 + i) > yMax ? yMax : y1.get(x1 + i)) / yScale - yTextRect.height() / 2;
        float toX = startX + mXMargin * (i + 1 + 1) + xItemWidth + xItemWidth * (i + 1);
        float toY = startY - (marginY + yItemHeight) * (y1.get(x1 + (i + 1)) > yMax ? yMax : y1.get(x1 + (i + 1))) / yScale - yTextRect.height() / 2;
        path.moveTo(fromX, fromY);
        float middlePoint;
        // The control point sits at the horizontal midpoint at the height of whichever end is
        // higher on screen (smaller y), so the segment bends toward that end's level.
        if (fromY < toY) {
            middlePoint = fromX + (toX - fromX) / 2;
        } else {
            middlePoint = fromX + (toX - fromX) / 2;
            fromY = toY;
        }
        path.quadTo(middlePoint, fromY, toX, toY);
        canvas.drawPath(path, mCurvePaint);
    }

    private void drawPoint(Canvas canvas, int startX, int mXMargin, int i, List<Integer> y1) {
        // Null or empty series are skipped; otherwise index x1 + i is read from the list.
        if (y1 != null && y1.size() > 0) {
            // Values over yMax are placed at a fixed 5.5 row steps above startY instead of being
            // scaled.
            float cy = y1.get(x1 + i) > yMax ? startY - (marginY + yItemHeight) * 5 - (marginY + yItemHeight) / 2 : (startY - (marginY + yItemHeight) * y1.get(x1 + i) / yScale) - yTextRect.height() / 2;
            canvas.drawCircle(startX + mXMargin * (i + 1) + xItemWidth * (i + 1), cy, ScreenUtils.dipToPx(mContext, 3), pointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventX = (int) event.getX();
        // Drag handling runs only when there are x values, yet the event is consumed either way.
        if (listX != null && listX.size() > 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // lastX is set only here, so each move measures the total drag since the
                    // finger went down, which is why x1 is rebuilt from x2 rather than stepped.
                    lastX = eventX;
                    break;

                case MotionEvent.ACTION_MOVE:
                    int offsetX = lastX - eventX; //位移量，表示这次TouchEvent手指滑动的距离
                    if (offsetX > 0 || offsetX < 0) {
                        // Any horizontal movement stops a scrolling parent from taking over the
                        // gesture, even when the chart itself cannot scroll.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // Six or fewer x values fit on one screen, so there is nothing to scroll and
                    // the event is left unconsumed.
                    if (listX.size() <= SHOW_MAX_NUM) {
                        return false;
                    }
                    //已经到了开头 ->  并且再次滑动
                    if (offsetX < 0 && x1 == 0) {
                        return false;
                    }
                    //x1 代表碰到最左侧的 点，也就是显示最左侧的点起始
                    if (offsetX > 0 && x1 + SHOW_MAX_NUM == listX.size()) {
                        return false;
                    }
                    // x1 is the first visible index, x2 the index committed at the last ACTION_UP.
                    // With marginX 100 the step is 50px, so a 120px drag moves x1 by 2 from x2; a
                    // view too narrow for a step moves one column a pixel.
                    x1 = x2 + (offsetX / Math.max(1, (int) marginX / 2));
                    // A drag past either end stops x1 at that end.
                    if (x1 < 0) {
                        x1 = 0;
                    } else if (listX.size() - SHOW_MAX_NUM < x1) {
                        x1 = listX.size() - SHOW_MAX_NUM;
                    }
                    invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                    // Commits the window last drawn, so the next gesture starts from it.
                    x2 = x1;
                    break;

                default:
                    break;
            }
        }

        //返回true表示消耗了这个事件，不再往下传递
        return true;
    }


}
