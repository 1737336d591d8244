/*
 * Callback given the position of an item whose delete control was clicked.
 */
package com.braviria.ypdq.listen;

public interface IDeleteItemListener {


    /**
     * 点击删除
     * @param position
     */
    void onDeleteListener(int position);
}
