/*
 * Draws a divider after each visible RecyclerView child and reserves room for it through item
 * offsets. The divider comes from the theme's listDivider drawable, from a given drawable
 * resource, or from a solid color paint; the color constructor keeps the theme drawable as well,
 * so both are drawn in the same rectangle. Orientation selects whether dividers run under each
 * child across the padded width (VERTICAL_LIST) or to the right of each child across the padded
 * height (HORIZONTAL_LIST). mDividerHeight is both the drawn thickness and the reserved offset.
 */
package com.braviria.ypdq.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Resolved against the context's theme; index 0 of the returned array is listDivider.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;
    private Drawable mDivider;
    private int mOrientation;
    private Paint mPaint;
    private int mDividerHeight = 2;//分割线高度，默认为2px


    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }
    //使用自定义图片Drawable作为分隔条
    public DividerItemDecoration(Context context, int orientation, int drawableId) {
        this(context, orientation);
        mDivider = ContextCompat.getDrawable(context,drawableId);
        // Thickness and reserved space follow the drawable's intrinsic height instead of the 2px
        // default.
        mDividerHeight = mDivider.getIntrinsicHeight();
    }

    //使用自定义颜色作为分隔条
    public DividerItemDecoration(Context context, int orientation, int dividerHeight, int dividerColor) {
        this(context, orientation);
        mDividerHeight = dividerHeight;
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(context,dividerColor));
    }


    public void setOrientation(int mOrientation) {
        // Any value other than the two constants is rejected, so the else branches below only ever
        // see HORIZONTAL_LIST.
        if (mOrientation != HORIZONTAL_LIST && mOrientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.mOrientation = mOrientation;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }

    /**
     * Calls the base implementation, which in RecyclerView forwards to the two-argument onDraw
     * above, where the dividers are actually painted.
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
    }

    //绘制竖直方向的分隔条
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // Each divider starts at the child's bottom plus its bottom margin and spans the parent's
        // width inside padding; a child ending at 300 with margin 8 and height 2 gets a divider
        // from 308 to 310.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDividerHeight;
            // Drawable and paint are checked separately because the color constructor leaves the
            // theme drawable set too.
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
            if (mPaint != null) {
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    //绘制水平方向的分隔条
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // Mirrors drawVertical along x: the divider starts at the child's right edge plus its
        // right margin and is mDividerHeight wide, spanning the padded height.
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
            if (mPaint != null) {
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Reserves mDividerHeight below (vertical) or to the right of (horizontal) every item, the
        // last included, matching where the dividers are drawn.
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }
}
