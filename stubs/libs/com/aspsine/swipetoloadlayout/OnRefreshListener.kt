// Small replacement of SwipeToLoadLayout (v1.0.4) written from its callers: told when a pull-down starts a refresh.
package com.aspsine.swipetoloadlayout

interface OnRefreshListener {
    fun onRefresh()
}
