// Small replacement of MPAndroidChart (v3) written from its callers: the data sets of a LineChart and their bounds.
package com.github.mikephil.charting.data

import android.graphics.Typeface

class LineData(vararg sets: LineDataSet) {
    val dataSets = sets.toMutableList()
    val dataSetCount get() = dataSets.size
    var xMin = 0f; private set
    var xMax = 0f; private set
    var yMin = 0f; private set
    var yMax = 0f; private set

    init { notifyDataChanged() }

    fun getDataSetByIndex(index: Int) = dataSets[index]

    /** Recomputes the bounds after the values of a data set were replaced. */
    fun notifyDataChanged() {
        val all = dataSets.flatMap { it.values }
        xMin = all.minOfOrNull { it.x } ?: 0f
        xMax = all.maxOfOrNull { it.x } ?: 0f
        yMin = all.minOfOrNull { it.y } ?: 0f
        yMax = all.maxOfOrNull { it.y } ?: 0f
    }

    /** Values are never written on the points (the app turns them off), so these only accept the caller's wish. */
    fun setValueTypeface(tf: Typeface?) {}
    fun setValueTextSize(size: Float) {}
    fun setDrawValues(enabled: Boolean) {}
}
