// Small replacement of MPAndroidChart (v3) written from its callers: one point of a data set.
package com.github.mikephil.charting.data

open class Entry(var x: Float, var y: Float)
