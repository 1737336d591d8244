/*
 * Callback passed the keyword string when a search is triggered.
 */
package com.braviria.ypdq.listen;

public interface IOnSearchClickListener {
    void onSearchClick(String keyword);
}
