package com.braviria.ypdq.util.project;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.braviria.ypdq.util.helper.ScreenUtils;

/**
 * Text buttons for the right side of a TitleBar.
 */
public class TitleBarActionUtil {

    /**
     * White 14sp text.
     */
    public static TextView getTextView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        int h = ScreenUtils.dipToPx(context, 12);
        int v = ScreenUtils.dipToPx(context, 4);
        textView.setPadding(h, v, h, v);
        return textView;
    }

    /**
     * Text on a background drawable, in the given colour resource.
     */
    public static TextView getTextView(Context context, int bgDrawableRes, int textColorRes, String text) {
        TextView textView = getTextView(context, text);
        textView.setBackgroundResource(bgDrawableRes);
        textView.setTextColor(ContextCompat.getColor(context, textColorRes));
        return textView;
    }
}
