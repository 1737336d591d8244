// A small replacement of the Android-PickerView 3.x library (com.bigkoo.pickerview), written from its callers
// in this project: a one-column options picker. show() opens a PickerDialog whose single NumberPicker lists the
// items; its submit button reports the picked index as onOptionsSelect(index, 0, 0, null).
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

public class OptionsPickerView<T> {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String titleText = "";

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }

    private final Builder builder;
    private List<T> items;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<T> items) {
        this.items = items;
    }

    public void show() {
        final NumberPicker[] column = new NumberPicker[1];
        PickerDialog dialog = new PickerDialog(builder.context, builder.titleText, 18, "取消", "确定", true,
                v -> builder.listener.onOptionsSelect(column[0].getValue(), 0, 0, null));
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) names[i] = String.valueOf(items.get(i));
        column[0] = dialog.addColumn(0, Math.max(0, names.length - 1), 0, false, 18);
        if (names.length > 0) column[0].setDisplayedValues(names);
        dialog.show();
    }
}
