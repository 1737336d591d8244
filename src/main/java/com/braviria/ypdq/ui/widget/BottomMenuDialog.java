/*
 * Builds the menu through its Builder, since the dialog's constructor is private. addMenu records
 * a title and a listener in two parallel lists. create turns each pair into a centred text row in
 * a vertical white layout, appends the cancel row, and sizes the window to full width at the
 * bottom of the screen.
 */
package com.braviria.ypdq.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braviria.ypdq.util.helper.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu sliding up from the bottom: one row per addMenu, then 取消 which closes it.
 */
public class BottomMenuDialog extends Dialog {

    private BottomMenuDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        /**
         * Kept parallel with mListeners: addMenu adds to both lists, so index i of one goes with
         * index i of the other.
         */
        private final List<String> mTitles = new ArrayList<>();
        private final List<View.OnClickListener> mListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * A tapped row only runs its own listener, so the menu stays open unless that listener
         * dismisses it.
         */
        public Builder addMenu(String title, View.OnClickListener listener) {
            mTitles.add(title);
            mListeners.add(listener);
            return this;
        }

        /**
         * Each call builds a new dialog and new rows from the current lists, so the builder can be
         * used again after more addMenu calls.
         */
        public BottomMenuDialog create() {
            final BottomMenuDialog dialog = new BottomMenuDialog(mContext);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            for (int i = 0; i < mTitles.size(); i++) {
                root.addView(item(mTitles.get(i), mListeners.get(i)));
            }
            root.addView(item("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }));
            // The feature is requested before setContentView, because Android refuses feature
            // requests once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                // Width MATCH_PARENT with bottom gravity makes the menu span the screen and sit
                // against its lower edge.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
            }
            return dialog;
        }

        private TextView item(String title, View.OnClickListener listener) {
            TextView item = new TextView(mContext);
            item.setText(title);
            item.setTextColor(Color.DKGRAY);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setGravity(Gravity.CENTER);
            // 14 dp is converted to pixels for this screen, so each row is its text height plus 28
            // dp.
            int pad = ScreenUtils.dipToPx(mContext, 14);
            item.setPadding(0, pad, 0, pad);
            item.setOnClickListener(listener);
            return item;
        }
    }
}
