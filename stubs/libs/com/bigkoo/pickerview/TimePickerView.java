// A small replacement of the Android-PickerView 3.x library (com.bigkoo.pickerview), written from its callers
// in this project: a date/time picker. show() opens a PickerDialog with one NumberPicker per column that setType
// shows (year, month, day, hour, minute, second, in that order); the submit button reports the picked Date, whose
// hidden columns keep the initial date's values.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private String cancelText = "取消", submitText = "确定", titleText = "";
        private int contentSize = 18, titleSize = 20, startYear = 1900, endYear = 2100;
        private boolean outSideCancelable = true, cyclic;
        private String[] labels = {"", "", "", "", "", ""};
        private Calendar date;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setContentSize(int size) {
            contentSize = size;
            return this;
        }

        public Builder setTitleSize(int size) {
            titleSize = size;
            return this;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setRange(int startYear, int endYear) {
            this.startYear = startYear;
            this.endYear = endYear;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /** Labels are shown beside each value either way. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /** Shown as a bottom dialog either way. */
        public Builder isDialog(boolean dialog) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final Builder builder;

    private TimePickerView(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        final Calendar cal = (Calendar) (builder.date != null ? builder.date.clone() : Calendar.getInstance());
        cal.set(Calendar.YEAR, Math.max(builder.startYear, Math.min(builder.endYear, cal.get(Calendar.YEAR))));
        final NumberPicker[] pickers = new NumberPicker[6];
        PickerDialog dialog = new PickerDialog(builder.context, builder.titleText, builder.titleSize, builder.cancelText, builder.submitText,
                builder.outSideCancelable, v -> {
            int[] values = new int[6];
            for (int i = 0; i < 6; i++) {
                values[i] = pickers[i] != null ? pickers[i].getValue() - (i == 1 ? 1 : 0) : cal.get(FIELDS[i]);
            }
            Calendar picked = (Calendar) cal.clone();
            picked.set(values[0], values[1], 1, values[3], values[4], values[5]);
            // a day past the picked month's end (e.g. 31 in April) becomes its last day
            picked.set(Calendar.DAY_OF_MONTH, Math.min(values[2], picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
            // The view argument is always null here. The library passes the clicked submit view to
            // onTimeSelect.
            builder.listener.onTimeSelect(picked.getTime(), null);
        });
        // The day column always runs from 1 to 31, and a day past the month's end is only clamped
        // when submit is pressed. The library's day wheel instead shrinks to the length of the
        // selected year and month.
        int[][] ranges = {{builder.startYear, builder.endYear}, {1, 12}, {1, 31},
                {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < 6; i++) {
            if (!builder.type[i]) continue;
            int value = cal.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            pickers[i] = dialog.addColumn(ranges[i][0], ranges[i][1], value, builder.cyclic, builder.contentSize);
            final String label = builder.labels[i];
            pickers[i].setFormatter(n -> n + label);
        }
        dialog.show();
    }
}
