// Small replacement of MPAndroidChart (v3) written from its callers: a value axis of a chart.
package com.github.mikephil.charting.components

class YAxis : AxisBase() {
    enum class YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    var position = YAxisLabelPosition.OUTSIDE_CHART
}
