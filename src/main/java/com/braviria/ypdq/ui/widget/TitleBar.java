/*
 * Builds three parts in code in the constructor: an image pinned left, a title centred in the
 * whole bar, and a horizontal row of actions pinned right. The setters only reach into those child
 * views. addAction appends a ViewAction's view to the row and sends its taps back to that action.
 */
package com.braviria.ypdq.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braviria.ypdq.util.helper.ScreenUtils;

/**
 * A screen's top bar: a left image button, a centred title and action views on the right.
 */
public class TitleBar extends RelativeLayout {
    private final ImageView mLeftImage;
    private final TextView mTitle;
    private final LinearLayout mActions;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 48 dp minimum height, converted to pixels for the screen density.
        setMinimumHeight(ScreenUtils.dipToPx(context, 48));
        int pad = ScreenUtils.dipToPx(context, 12);

        mLeftImage = new ImageView(context);
        mLeftImage.setPadding(pad, 0, pad, 0);
        // MATCH_PARENT height gives the image a touch area the full height of the bar.
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        left.addRule(ALIGN_PARENT_LEFT);
        addView(mLeftImage, left);

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LayoutParams title = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT centres the title on the whole bar, not on the space left between the
        // side views, so a long title can run under them.
        title.addRule(CENTER_IN_PARENT);
        addView(mTitle, title);

        mActions = new LinearLayout(context);
        mActions.setGravity(Gravity.CENTER_VERTICAL);
        mActions.setPadding(0, 0, pad, 0);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        right.addRule(ALIGN_PARENT_RIGHT);
        addView(mActions, right);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setLeftImageResource(int resId) {
        mLeftImage.setImageResource(resId);
    }

    public void setLeftClickListener(OnClickListener listener) {
        mLeftImage.setOnClickListener(listener);
    }

    /**
     * Adds the action's view at the right end; a tap on it runs performAction.
     */
    public View addAction(final ViewAction action) {
        // mView is private to ViewAction but readable here, because both classes are nested in
        // TitleBar.
        View view = action.mView;
        // Replaces any click listener already set on that view.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // Each call appends to the right of earlier actions; the same view cannot be added twice,
        // because a view that already has a parent is refused.
        mActions.addView(view);
        return view;
    }

    /**
     * A subclass supplies the view through the constructor and the tap behaviour through
     * performAction.
     */
    public abstract static class ViewAction {
        private final View mView;

        public ViewAction(View view) {
            mView = view;
        }

        public abstract void performAction(View view);
    }
}
