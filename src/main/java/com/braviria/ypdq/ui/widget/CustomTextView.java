/*
 * A TextView that, in every constructor, sets its typeface from a font file in the app's assets.
 * setFont caches the loaded Typeface in this class's own static field, separate from
 * CustomEidtText's, so later instances reuse it and a changed fontUrl is ignored once loaded.
 */
package com.braviria.ypdq.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextView extends AppCompatTextView {
    public static String fontUrl = "SourceHanSansSC-Regular_0.otf";
    private static Typeface tf;

    public CustomTextView(Context context) {
        super(context);
        init(context);
    }
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context){
        setTypeface(setFont(context));
    }
    public static Typeface setFont(Context context){
        if(tf==null){
            tf = Typeface.createFromAsset(context.getAssets(), fontUrl);
        }
        return tf;
    }
}
