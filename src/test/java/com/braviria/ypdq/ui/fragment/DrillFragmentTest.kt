/*
 * Checks DrillFragment's totals, its weekly chart and where its three buttons lead, using the Tabs
 * helpers. Each test signs in, seeds records through the user that Tabs.signIn returns, and opens
 * the fragment through open(). open() waits until the practice count is filled in. The chart
 * checks compare the drawn circle heights returned by Tabs.drawn, where a smaller centerY is drawn
 * higher.
 */
package com.braviria.ypdq.ui.fragment

import android.bluetooth.BluetoothAdapter
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.braviria.ypdq.R
import com.braviria.ypdq.testing.Waits
import com.braviria.ypdq.ui.fragment.Tabs.daysAgo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class DrillFragmentTest {

    /**
     * Waiting for drill_num ensures the data has arrived before any test reads a view.
     */
    private fun open() = Tabs.open("DrillFragment").also { activity ->
        Waits.until { activity.findViewById<TextView>(R.id.drill_num).text.isNotEmpty() }
    }

    @Test
    fun showsThePracticeDoneAndItsWeeklyCurves() {
        val user = Tabs.signIn()
        user.add("exercise", "minutes", 30, "questions", 10, "correct", 7)
        user.add("exercise", "minutes", 10, "questions", 5, "correct", 5)
        user.add("score", "minutes", 20)
        user.add("exercise", "minutes", 10, "questions", 5, "correct", 3, "at", daysAgo(7))
        user.add("replay", "minutes", 15, "at", daysAgo(7))
        val activity = open()

        // Questions over all three exercises: 10 + 5 + 5 gives 20. Correct answers: 7 + 5 + 3
        // gives 15, and 15 of 20 gives 75%.
        assertEquals("20", activity.findViewById<TextView>(R.id.drill_num).text.toString())
        assertEquals("已练成15练习题", activity.findViewById<TextView>(R.id.total_num).text.toString())
        assertEquals("总正确率75%", activity.findViewById<TextView>(R.id.correct_rate_tv).text.toString())
        // this week: 2 problem sets, 0 reviews, 1 record replayed: points drawn practice, review, replay
        val chart = Tabs.drawn(activity.findViewById(R.id.slide_view))
        val heights = (0 until 3).map { chart.getDrawnCircle(it).centerY }
        // The expected order, practice highest, then replay, then review, matches the counts 2, 1
        // and 0.
        assertTrue(heights.toString(), heights[0] < heights[2] && heights[2] < heights[1])
    }

    @Test
    fun aProblemSetWithoutABoundBoardGoesToTheDeviceList() {
        Tabs.signIn()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val activity = open()

        activity.findViewById<View>(R.id.drill_one_ll).performClick()

        assertEquals("请先绑定设备", ShadowToast.getTextOfLatestToast())
        // peek leaves the intent queued, so Tabs.started on the next line can still read it.
        assertEquals(3, shadowOf(activity).peekNextStartedActivity().getIntExtra("OPEN_TYPE", 0))
        assertEquals("BleDeviceListActivity", Tabs.started(activity))
    }

    @Test
    fun eachButtonOpensItsScreen() {
        Tabs.signIn()
        Tabs.boardBound()
        val activity = open()
        // Buttons are clicked in list order, so each screen name lines up with its button.
        val opened = listOf(R.id.drill_one_ll, R.id.drill_two_ll, R.id.drill_three_ll).map {
            activity.findViewById<View>(it).performClick()
            Tabs.started(activity)
        }
        assertEquals(listOf("PractiseSetActivity", "ChessLibraryActivity", "ChallengeActivity"), opened)
    }

    @Test
    fun aFastDragPastTheOldestWeekStopsTheCurvesThere() {
        // 49 days is exactly seven weeks before the current day.
        Tabs.signIn().add("exercise", "minutes", 10, "questions", 5, "correct", 3, "at", daysAgo(49))
        val activity = open()
        val chart = activity.findViewById<View>(R.id.slide_view)
        Tabs.drawn(chart)
        // All three events carry time 0. The drag goes from the right edge to x = 1 in no elapsed
        // time.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to chart.width - 1f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f))
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100f, 0))
        // eight weeks: the last six shown, the oldest (one problem set) the highest practice point
        val points = Tabs.drawn(chart)
        // Circle 15 must be drawn higher than circle 0 once the drag stops at the oldest week.
        assertTrue(points.getDrawnCircle(15).centerY < points.getDrawnCircle(0).centerY)
    }
}
