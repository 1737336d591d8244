package com.braviria.ypdq.util.helper;

import android.content.Context;
import android.graphics.Paint;

/**
 * Screen size and unit conversion (the maker's ScreenUtils plus sp and text height).
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return com.braviria.common.util.helper.ScreenUtils.getScreenWidth(context);
    }

    public static int dipToPx(Context context, int dip) {
        return com.braviria.common.util.helper.ScreenUtils.dipToPx(context, dip);
    }

    public static int sp2px(Context context, int sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Height of one line of the paint's text.
     */
    public static float measureTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }
}
