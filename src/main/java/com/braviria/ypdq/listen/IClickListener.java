/*
 * Callback receiving a single int argument when a click is reported.
 */
package com.braviria.ypdq.listen;

public interface IClickListener {
    public void onClickListener(int i);
}
