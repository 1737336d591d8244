/*
 * Gives all callers the one GobanTracker this singleton object creates.
 */
package com.prirevo.goban.tracker

object GobanTrackerResolver {
    private val tracker = GobanTracker()

    @JvmStatic
    fun getTracker(): GobanTracker = tracker
}
