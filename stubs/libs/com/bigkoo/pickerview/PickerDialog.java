// Part of a small replacement of the Android-PickerView 3.x library (com.bigkoo.pickerview), written from its
// callers in this project: the bottom dialog both pickers show. It holds a title (android.R.id.title), a cancel
// button (android.R.id.button2), a submit button (android.R.id.button1) and a row of NumberPickers, one per column.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

class PickerDialog extends Dialog {
    final LinearLayout columns;

    PickerDialog(Context context, String title, int titleSize, String cancel, String submit, boolean outSideCancelable,
                 final View.OnClickListener onSubmit) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancelBtn = new Button(context);
        cancelBtn.setId(android.R.id.button2);
        cancelBtn.setText(cancel);
        cancelBtn.setOnClickListener(v -> dismiss());
        TextView titleTv = new TextView(context);
        titleTv.setId(android.R.id.title);
        titleTv.setText(title);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        titleTv.setGravity(Gravity.CENTER);
        Button submitBtn = new Button(context);
        submitBtn.setId(android.R.id.button1);
        submitBtn.setText(submit);
        submitBtn.setOnClickListener(v -> {
            dismiss();
            onSubmit.onClick(v);
        });
        bar.addView(cancelBtn);
        bar.addView(titleTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submitBtn);
        columns = new LinearLayout(context);
        columns.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(bar);
        root.addView(columns);
        setContentView(root);
        setCanceledOnTouchOutside(outSideCancelable);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    NumberPicker addColumn(int min, int max, int value, boolean cyclic, int contentSize) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(cyclic);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Below API 29 the content size is dropped, because NumberPicker.setTextSize only exists
        // from API 29 on. The library's wheels apply setContentSize on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, contentSize,
                    getContext().getResources().getDisplayMetrics()));
        }
        columns.addView(picker);
        return picker;
    }
}
