/*
 * Builds a horizontal bar of equal-width tabs, each an icon above a title, and keeps one tab
 * highlighted. Callers set the titles and icon arrays, then call generate(), which rebuilds every
 * child from mTitles and selects tab 0. setContainer then links the bar to a ViewPager both ways:
 * a tab click moves the pager, and a page change re-highlights the tabs. setSelectTab is the one
 * place that paints tab state, so it has nothing to paint until generate() has created the
 * children.
 */
package com.android.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom tabs: setTitles, setNormalIcons and setSelectedIcons, then generate() builds one tab
 * (icon over title) per title; setContainer links tab clicks to the pager's pages and back.
 */
public class BottomTabBar extends LinearLayout {
    private static final int NORMAL_COLOR = Color.parseColor("#999999");
    private static final int SELECTED_COLOR = Color.parseColor("#1eb5e7");
    /**
     * These start empty, so calling generate() before the setters builds no tabs, and setSelectTab
     * then draws no icons.
     */
    private String[] mTitles = new String[0];
    private int[] mNormalIcons = new int[0];
    private int[] mSelectedIcons = new int[0];
    private ViewPager mContainer;

    public BottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomTabBar setTitles(String... titles) {
        mTitles = titles;
        return this;
    }

    public BottomTabBar setNormalIcons(int... icons) {
        mNormalIcons = icons;
        return this;
    }

    public BottomTabBar setSelectedIcons(int... icons) {
        mSelectedIcons = icons;
        return this;
    }

    public BottomTabBar generate() {
        removeAllViews();
        for (int i = 0; i < mTitles.length; i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            // Converts 24dp to pixels using the screen density, e.g. 72px at density 3.0.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
            // The icon must stay child 0 and the title child 1, because setSelectTab finds them by
            // these indexes.
            tab.addView(new ImageView(getContext()), new LayoutParams(size, size));
            TextView title = new TextView(getContext());
            title.setText(mTitles[i]);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.addView(title);
            // Copying into a final local gives each click listener its own index rather than the
            // loop variable.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectTab(position);
                    if (mContainer != null) {
                        mContainer.setCurrentItem(position);
                    }
                }
            });
            // Width 0 with weight 1 shares the bar's width evenly, so four tabs each take a
            // quarter.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setSelectTab(0);
        return this;
    }

    public void setContainer(ViewPager container) {
        mContainer = container;
        container.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectTab(position);
            }
        });
        // Highlights the page the pager already shows, since no page-change event fires for that
        // page.
        setSelectTab(container.getCurrentItem());
    }

    public void setSelectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            int[] icons = selected ? mSelectedIcons : mNormalIcons;
            // If an icon array is shorter than the titles, the extra tabs keep their current image
            // instead of throwing. A position outside 0..childCount-1 highlights no tab.
            if (i < icons.length) {
                ((ImageView) tab.getChildAt(0)).setImageResource(icons[i]);
            }
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }
}
