/*
 * Keeps the state pages as extra children on top of the wrapped content; they are created on
 * demand and stay hidden until setStatus shows one. setStatus makes at most one page visible and
 * hides the rest. Status 0, or any number outside 1..4, hides them all and leaves the content
 * showing. The text pages share one click handler that finds the tapped page by comparing it with
 * mPages.
 */
package com.braviria.ypdq.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a screen's content and lays a state page over it: status 0 shows the content, 1 empty,
 * 2 error, 3 no network, 4 loading. Tapping the empty, error or no-network page tells the
 * OnReloadListener (onEmpty, onReload, onNetworkError).
 */
public class LoadingLayout extends FrameLayout {

    public interface OnReloadListener {
        void onReload(View v);

        void onNetworkError(View v);

        void onEmpty(View v);
    }

    private OnReloadListener mListener;
    /**
     * Indexed by status; index 0 (content) has no page. Built on the first setStatus.
     */
    private View[] mPages;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnReloadListener(OnReloadListener listener) {
        mListener = listener;
    }

    public void setStatus(int status) {
        if (mPages == null) {
            // The pages are added in index order after any children from the layout file, so they
            // draw above the content; index 0 stays null, and the loop below starts at 1 to skip
            // it.
            mPages = new View[]{null, page("暂无数据"), page("加载失败，点击重试"), page("网络连接失败，点击重试"), loadingPage()};
        }
        for (int i = 1; i < mPages.length; i++) {
            mPages[i].setVisibility(i == status ? VISIBLE : GONE);
        }
    }

    private View page(String text) {
        TextView page = new TextView(getContext());
        page.setText(text);
        page.setTextColor(Color.GRAY);
        page.setGravity(Gravity.CENTER);
        page.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    return;
                }
                // Pages are told apart by identity: mPages[1] is empty, mPages[2] is error, and
                // the remaining text page, mPages[3], is no network. The loading page is not built
                // by this method, so its taps never reach here.
                if (v == mPages[1]) {
                    mListener.onEmpty(v);
                } else if (v == mPages[2]) {
                    mListener.onReload(v);
                } else {
                    mListener.onNetworkError(v);
                }
            }
        });
        return add(page);
    }

    private View loadingPage() {
        FrameLayout page = new FrameLayout(getContext());
        // Clickable with no listener, so taps during loading are absorbed instead of reaching the
        // content underneath.
        page.setClickable(true);
        page.addView(new ProgressBar(getContext()), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return add(page);
    }

    private View add(View page) {
        page.setBackgroundColor(Color.WHITE);
        // Every page starts hidden and fills the whole layout on a white background, covering the
        // content once it is shown.
        page.setVisibility(GONE);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return page;
    }
}
