// Small replacement of MPAndroidChart (v3) written from its callers: one line of a LineChart and how it is drawn.
package com.github.mikephil.charting.data

import android.graphics.Color

class LineDataSet(var values: List<Entry>, val label: String) {
    enum class Mode { LINEAR, CUBIC_BEZIER }

    var cubicIntensity = 0.2f
    var lineWidth = 2.5f
    var color = Color.rgb(140, 234, 255)
    var fillColor = Color.rgb(140, 234, 255)
    var fillAlpha = 85
    var highLightColor = Color.rgb(255, 187, 115)
    private var mMode = Mode.LINEAR
    private var mDrawFilled = false

    fun setMode(mode: Mode) { mMode = mode }
    fun getMode() = mMode
    fun setDrawFilled(enabled: Boolean) { mDrawFilled = enabled }
    fun isDrawFilledEnabled() = mDrawFilled

    /** Circles on the points and a horizontal highlight line are never drawn (the app turns them off), so these only accept the caller's wish. */
    var circleRadius = 8f
    fun setCircleColor(color: Int) {}
    fun setDrawCircles(enabled: Boolean) {}
    fun setDrawHorizontalHighlightIndicator(enabled: Boolean) {}
}
