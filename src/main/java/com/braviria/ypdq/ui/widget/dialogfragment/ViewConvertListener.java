package com.braviria.ypdq.ui.widget.dialogfragment;

import com.braviria.ypdq.ui.widget.ViewHolder;

/**
 * Fills in a BaseDialogFragment's layout once it is inflated.
 */
public interface ViewConvertListener {
    void convertView(ViewHolder holder, BaseDialogFragment dialog);
}
