// Small replacement of MPAndroidChart (v3) written from its callers: the parts of a chart that can be shown or hidden.
package com.github.mikephil.charting.components

import android.graphics.Color
import android.graphics.Typeface

open class ComponentBase {
    var isEnabled = true
    var typeface: Typeface? = null
    var textColor = Color.BLACK
    var textSize = 10f
}

class Description : ComponentBase() {
    var text = "Description Label"
    init { textSize = 8f }
}

class Legend : ComponentBase()

open class AxisBase : ComponentBase() {
    var axisLineColor = Color.GRAY
    var gridColor = Color.GRAY
    var labelCount = 6; private set
    var isForceLabelsEnabled = false; private set
    var isDrawGridLinesEnabled = true; private set

    fun setLabelCount(count: Int, force: Boolean) { labelCount = count.coerceIn(2, 25); isForceLabelsEnabled = force }
    fun setDrawGridLines(enabled: Boolean) { isDrawGridLinesEnabled = enabled }

    /** The label values between min and max: round steps, or labelCount even steps when forced. */
    fun values(min: Float, max: Float): List<Float> {
        val range = (max - min).toDouble()
        if (range <= 0) return listOf(min)
        if (isForceLabelsEnabled) return (0 until labelCount).map { min + (range * it / (labelCount - 1)).toFloat() }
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

/** Drawn along the top of the chart, as in the library. */
class XAxis : AxisBase()
