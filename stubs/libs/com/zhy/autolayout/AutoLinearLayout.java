// A small replacement of the AutoLayout library (com.zhy.autolayout), written from its callers in this project:
// they use AutoLinearLayout only as a clickable LinearLayout, so it does no screen scaling.
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AutoLinearLayout extends LinearLayout {
    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
