/*
 * An AppCompatTextView with only the XML-inflation constructor; it adds no behaviour of its own.
 */
package com.braviria.common.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The maker's text view for layouts.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
