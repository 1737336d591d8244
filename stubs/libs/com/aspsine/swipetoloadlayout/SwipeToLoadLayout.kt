// Small replacement of SwipeToLoadLayout (v1.0.4) written from its callers: pull down to refresh, pull up to load more.
package com.aspsine.swipetoloadlayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

/**
 * Holds the child with the id swipe_target. Dragging down while the target is at its top past 64dp refreshes;
 * dragging up while it is at its end past 64dp loads more. A pull-down needs an OnRefreshListener, a pull-up an
 * OnLoadMoreListener.
 */
class SwipeToLoadLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        ViewGroup(context, attrs, defStyle) {
    var onRefreshListener: OnRefreshListener? = null
    var onLoadMoreListener: OnLoadMoreListener? = null
    private var target: View? = null
    /** Current pull in px: > 0 down, < 0 up. */
    private var offset = 0
    private var downY = 0f
    private var dragging = false
    private var pullDown = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val trigger = (64 * resources.displayMetrics.density).toInt()

    var isRefreshing = false
        set(value) {
            val start = value && !field
            field = value
            settle()
            if (start) onRefreshListener?.onRefresh()
        }

    var isLoadingMore = false
        set(value) {
            val start = value && !field
            field = value
            settle()
            if (start) onLoadMoreListener?.onLoadMore()
        }

    /** A pull can start only while neither runs, so at most one of them is on. */
    private fun settle() {
        offset = if (isRefreshing) trigger else if (isLoadingMore) -trigger else 0
        requestLayout()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        target = findViewById<View>(resources.getIdentifier("swipe_target", "id", context.packageName))
                ?: throw IllegalStateException("SwipeToLoadLayout needs a child with id swipe_target")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val w = measuredWidth - paddingLeft - paddingRight
        val h = measuredHeight - paddingTop - paddingBottom
        target?.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        target?.layout(paddingLeft, paddingTop + offset, width - paddingRight, height - paddingBottom + offset)
    }

    /** Whether a move of dy from the touch-down starts a pull the target cannot take as a scroll. */
    private fun startsPull(dy: Float): Boolean {
        val t = target ?: return false
        if (isRefreshing || isLoadingMore || Math.abs(dy) < touchSlop) return false
        return if (dy > 0) onRefreshListener != null && !t.canScrollVertically(-1)
        else onLoadMoreListener != null && !t.canScrollVertically(1)
    }

    private fun tryStart(y: Float) {
        if (!dragging && startsPull(y - downY)) { dragging = true; pullDown = y > downY; downY = y }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downY = ev.y; dragging = false }
            MotionEvent.ACTION_MOVE -> tryStart(ev.y)
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downY = ev.y; dragging = false }
            MotionEvent.ACTION_MOVE -> {
                tryStart(ev.y)
                if (dragging) {
                    val pull = ((ev.y - downY) / 2).toInt()
                    offset = if (pullDown) maxOf(pull, 0) else minOf(pull, 0)
                    requestLayout()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging && ev.actionMasked == MotionEvent.ACTION_UP && offset >= trigger) isRefreshing = true
                else if (dragging && ev.actionMasked == MotionEvent.ACTION_UP && offset <= -trigger) isLoadingMore = true
                else settle()
                dragging = false
            }
        }
        return true
    }
}
