// Small replacement of SwipeToLoadLayout (v1.0.4) written from its callers: told when a pull-up at the end loads more.
package com.aspsine.swipetoloadlayout

interface OnLoadMoreListener {
    fun onLoadMore()
}
