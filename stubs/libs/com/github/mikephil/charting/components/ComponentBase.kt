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

class Description : ComponentBase()

class Legend : ComponentBase()

class XAxis : ComponentBase()
