/*
 * Callbacks for clicking an item or its delete control, each passed the item's date string.
 */
package com.braviria.ypdq.listen;

public interface IOnItemClickListener {
    void onItemClick(String date);

    void onItemDeleteClick(String date);
}
