// Small replacement of MPAndroidChart (v3) written from its callers: one line of a LineChart and how it is drawn.
package com.github.mikephil.charting.data

import android.graphics.Color
import android.graphics.Typeface

class LineDataSet(var values: List<Entry>, val label: String) {
    enum class Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    var cubicIntensity = 0.2f
    var lineWidth = 2.5f
    var circleRadius = 8f
    var color = Color.rgb(140, 234, 255)
    var fillColor = Color.rgb(140, 234, 255)
    var fillAlpha = 85
    var highLightColor = Color.rgb(255, 187, 115)
    var valueTypeface: Typeface? = null
    var valueTextSize = 17f
    var isDrawValuesEnabled = true
    private var mMode = Mode.LINEAR
    private var mCircleColor = Color.rgb(140, 234, 255)
    private var mDrawFilled = false
    private var mDrawCircles = true
    private var mDrawHorizontalHighlight = true

    fun setMode(mode: Mode) { mMode = mode }
    fun getMode() = mMode
    fun setCircleColor(color: Int) { mCircleColor = color }
    fun getCircleColor() = mCircleColor
    fun setDrawFilled(enabled: Boolean) { mDrawFilled = enabled }
    fun isDrawFilledEnabled() = mDrawFilled
    fun setDrawCircles(enabled: Boolean) { mDrawCircles = enabled }
    fun isDrawCirclesEnabled() = mDrawCircles
    fun setDrawHorizontalHighlightIndicator(enabled: Boolean) { mDrawHorizontalHighlight = enabled }
    fun isHorizontalHighlightIndicatorEnabled() = mDrawHorizontalHighlight
}
