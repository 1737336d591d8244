/*
 * Callback passed the RingTextView that was clicked.
 */
package com.braviria.ypdq.listen;

import com.braviria.ypdq.ui.widget.RingTextView;

public interface IRingClick {
    public void onClick(RingTextView ring);
}
