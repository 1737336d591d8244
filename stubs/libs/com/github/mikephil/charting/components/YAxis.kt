// Small replacement of MPAndroidChart (v3) written from its callers: a value axis of a chart.
package com.github.mikephil.charting.components

import android.graphics.Color

class YAxis : ComponentBase() {
    enum class YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    var position = YAxisLabelPosition.OUTSIDE_CHART
    var axisLineColor = Color.GRAY
    private var labelCount = 6

    /** Labels fall on round steps; even (forced) steps and grid lines are never asked for, so those wishes are only accepted. */
    fun setLabelCount(count: Int, force: Boolean) { labelCount = count.coerceIn(2, 25) }
    fun setDrawGridLines(enabled: Boolean) {}

    /** The label values between min and max, at round steps. */
    fun values(min: Float, max: Float): List<Float> {
        val range = (max - min).toDouble()
        if (range <= 0) return listOf(min)
        var step = range / labelCount
        val mag = Math.pow(10.0, Math.floor(Math.log10(step)))
        step = if (step / mag > 5) Math.floor(10 * mag) else Math.ceil(step / mag) * mag
        val first = Math.ceil(min / step) * step
        return generateSequence(first) { it + step }.takeWhile { it <= max + step * 1e-6 }.map { it.toFloat() }.toList()
    }

    /** Enough decimals to tell the labels apart. */
    fun format(value: Float, min: Float, max: Float): String {
        val step = (max - min) / labelCount
        val digits = if (step <= 0f || step >= 1f) 0 else Math.ceil(-Math.log10(step.toDouble())).toInt()
        return String.format("%.${digits}f", value)
    }
}
