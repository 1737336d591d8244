// Small replacement of SwipeToLoadLayout (v1.0.4) written from its callers: pull down to refresh, pull up to load more.
package com.aspsine.swipetoloadlayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

/**
 * Holds the children with the ids swipe_refresh_header (optional), swipe_target and swipe_load_more_footer (optional).
 * Dragging down while the target is at its top past the header's height refreshes; dragging up while it is at its
 * end past the footer's height loads more. A pull-down needs an OnRefreshListener, a pull-up an OnLoadMoreListener.
 */
class SwipeToLoadLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        ViewGroup(context, attrs, defStyle) {
    var onRefreshListener: OnRefreshListener? = null
    var onLoadMoreListener: OnLoadMoreListener? = null
    private var header: View? = null
    private var target: View? = null
    private var footer: View? = null
    /** Current pull in px: > 0 shows the header, < 0 the footer. */
    private var offset = 0
    private var downY = 0f
    private var dragging = false
    private var pullDown = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val defaultTrigger = (64 * resources.displayMetrics.density).toInt()

    var isRefreshing = false
        set(value) {
            val start = value && !field
            field = value
            if (value) isLoadingMore = false
            offset = if (value) refreshTrigger() else if (isLoadingMore) offset else 0
            requestLayout()
            if (start) onRefreshListener?.onRefresh()
        }

    var isLoadingMore = false
        set(value) {
            val start = value && !field
            field = value
            if (value) isRefreshing = false
            offset = if (value) -loadMoreTrigger() else if (isRefreshing) offset else 0
            requestLayout()
            if (start) onLoadMoreListener?.onLoadMore()
        }

    private fun child(name: String): View? = findViewById(resources.getIdentifier(name, "id", context.packageName))
    private fun refreshTrigger() = header?.measuredHeight?.takeIf { it > 0 } ?: defaultTrigger
    private fun loadMoreTrigger() = footer?.measuredHeight?.takeIf { it > 0 } ?: defaultTrigger

    override fun onFinishInflate() {
        super.onFinishInflate()
        header = child("swipe_refresh_header")
        target = child("swipe_target") ?: throw IllegalStateException("SwipeToLoadLayout needs a child with id swipe_target")
        footer = child("swipe_load_more_footer")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val w = measuredWidth - paddingLeft - paddingRight
        val h = measuredHeight - paddingTop - paddingBottom
        target?.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
        for (v in listOf(header, footer)) v?.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val top = paddingTop + offset
        val bottom = height - paddingBottom + offset
        target?.layout(paddingLeft, top, width - paddingRight, bottom)
        header?.let { it.layout(paddingLeft, top - it.measuredHeight, paddingLeft + it.measuredWidth, top) }
        footer?.let { it.layout(paddingLeft, bottom, paddingLeft + it.measuredWidth, bottom + it.measuredHeight) }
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
                if (dragging && ev.actionMasked == MotionEvent.ACTION_UP && offset >= refreshTrigger()) isRefreshing = true
                else if (dragging && ev.actionMasked == MotionEvent.ACTION_UP && offset <= -loadMoreTrigger()) isLoadingMore = true
                else if (!isRefreshing && !isLoadingMore) { offset = 0; requestLayout() }
                dragging = false
            }
        }
        return true
    }
}
