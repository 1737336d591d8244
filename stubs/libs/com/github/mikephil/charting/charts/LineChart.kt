// Small replacement of MPAndroidChart (v3) written from its callers: a View drawing LineData as lines with a value axis.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.components.ComponentBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

class LineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        View(context, attrs, defStyle) {
    var data: LineData? = null
        set(value) { field = value; highlighted = null; invalidate() }
    val description = Description()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val legend = Legend()
    /** How far (dp) from a point a tap still highlights it. */
    var maxHighlightDistance = 500f

    private val density = resources.displayMetrics.density
    private var offsets: FloatArray? = null
    private var touchEnabled = true
    private var highlighted: Pair<LineDataSet, Entry>? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val content = RectF()
    private var yMin = 0f
    private var yMax = 0f

    /** Fixed room (px) around the plotting area instead of the computed one. */
    fun setViewPortOffsets(left: Float, top: Float, right: Float, bottom: Float) {
        offsets = floatArrayOf(left, top, right, bottom); invalidate()
    }
    fun setTouchEnabled(enabled: Boolean) { touchEnabled = enabled }
    /** Dragging, scaling, pinch zoom and a grid background are never done here (the app turns them off), so these only accept the caller's wish. */
    fun setDragEnabled(enabled: Boolean) {}
    fun setScaleEnabled(enabled: Boolean) {}
    fun setPinchZoom(enabled: Boolean) {}
    fun setDrawGridBackground(enabled: Boolean) {}
    /**
     * Nothing is animated here: the chart just redraws at once. MPAndroidChart animates the values
     * in over the given durations.
     */
    fun animateXY(durationMillisX: Int, durationMillisY: Int) = invalidate()
    fun notifyDataSetChanged() = invalidate()

    private fun dp(v: Float) = v * density
    private fun px(e: Entry, d: LineData): Pair<Float, Float> {
        val xRange = if (d.xMax > d.xMin) d.xMax - d.xMin else 1f
        return Pair(content.left + (e.x - d.xMin) / xRange * content.width(), py(e.y))
    }
    private fun py(y: Float) = content.bottom - (y - yMin) / (yMax - yMin) * content.height()
    private fun text(c: ComponentBase) { paint.style = Paint.Style.FILL; paint.typeface = c.typeface; paint.textSize = dp(c.textSize); paint.color = c.textColor }

    override fun onDraw(canvas: Canvas) {
        val d = data
        // Unless setViewPortOffsets was called, the room is a fixed 15 dp on the left, top and
        // right and 25 dp at the bottom. MPAndroidChart instead computes it from the axis labels
        // and legend.
        val o = offsets ?: floatArrayOf(dp(15f), dp(15f), dp(15f), dp(25f))
        content.set(o[0], o[1], width - o[2], height - o[3])
        if (d == null || d.dataSetCount == 0) return
        val range = if (d.yMax > d.yMin) d.yMax - d.yMin else 2f
        val mid = if (d.yMax > d.yMin) 0f else 1f
        yMin = d.yMin - mid - range * 0.1f
        yMax = d.yMax + mid + range * 0.1f
        drawLeftAxis(canvas)
        for (set in d.dataSets) drawSet(canvas, set, d)
        highlighted?.let { (set, e) ->
            val x = px(e, d).first
            // Only a vertical line marks the highlighted entry. MPAndroidChart's line data sets
            // also draw a horizontal highlight line by default.
            paint.style = Paint.Style.STROKE; paint.strokeWidth = dp(0.5f); paint.color = set.highLightColor
            canvas.drawLine(x, content.top, x, content.bottom, paint)
        }
        if (legend.isEnabled) {
            text(legend); paint.textAlign = Paint.Align.LEFT
            var x = dp(5f)
            val base = height - dp(3f)
            for (set in d.dataSets) {
                paint.color = set.color
                canvas.drawRect(x, base - dp(8f), x + dp(8f), base, paint)
                paint.color = legend.textColor
                canvas.drawText(set.label, x + dp(11f), base, paint)
                x += dp(17f) + paint.measureText(set.label)
            }
        }
    }

    /** The value axis on the left; the x axis, the right axis, grid lines and the description are not drawn (the app turns them off). */
    private fun drawLeftAxis(canvas: Canvas) {
        val axis = axisLeft
        if (!axis.isEnabled) return
        paint.style = Paint.Style.STROKE; paint.strokeWidth = dp(1f); paint.color = axis.axisLineColor
        canvas.drawLine(content.left, content.top, content.left, content.bottom, paint)
        text(axis)
        val inside = axis.position == YAxis.YAxisLabelPosition.INSIDE_CHART
        paint.textAlign = if (inside) Paint.Align.LEFT else Paint.Align.RIGHT
        val x = content.left + (if (inside) dp(5f) else -dp(5f))
        for (v in axis.values(yMin, yMax)) canvas.drawText(axis.format(v, yMin, yMax), x, py(v) + (if (inside) -dp(2f) else paint.textSize / 3), paint)
    }

    private fun drawSet(canvas: Canvas, set: LineDataSet, d: LineData) {
        val pts = set.values.map { px(it, d) }
        if (pts.isEmpty()) return
        val path = Path()
        path.moveTo(pts[0].first, pts[0].second)
        for (j in 1 until pts.size) {
            val cur = pts[j]
            val prev = pts[j - 1]
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                val pp = pts[maxOf(j - 2, 0)]
                val next = pts[minOf(j + 1, pts.size - 1)]
                val k = set.cubicIntensity
                path.cubicTo(prev.first + (cur.first - pp.first) * k, prev.second + (cur.second - pp.second) * k,
                        cur.first - (next.first - prev.first) * k, cur.second - (next.second - prev.second) * k, cur.first, cur.second)
            } else {
                path.lineTo(cur.first, cur.second)
            }
        }
        if (set.isDrawFilledEnabled() && pts.size > 1) {
            val fillY = py(0f.coerceIn(yMin, yMax))
            val fill = Path(path)
            fill.lineTo(pts.last().first, fillY); fill.lineTo(pts[0].first, fillY); fill.close()
            paint.style = Paint.Style.FILL
            paint.color = (set.fillColor and 0xffffff) or (set.fillAlpha shl 24)
            canvas.drawPath(fill, paint)
        }
        paint.style = Paint.Style.STROKE; paint.strokeWidth = dp(set.lineWidth); paint.color = set.color
        canvas.drawPath(path, paint)
    }

    /** A tap highlights the nearest point within maxHighlightDistance; tapping it again clears the highlight. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val d = data
        if (!touchEnabled || d == null) return false
        if (event.action == MotionEvent.ACTION_UP) {
            fun dist(e: Entry) = px(e, d).let { (x, y) -> Math.hypot((x - event.x).toDouble(), (y - event.y).toDouble()) }
            val near = d.dataSets.flatMap { s -> s.values.map { Pair(s, it) } }.minByOrNull { dist(it.second) }
                    ?.takeIf { dist(it.second) <= dp(maxHighlightDistance) }
            highlighted = if (near == highlighted) null else near
            invalidate()
            performClick()
        }
        return true
    }
}
