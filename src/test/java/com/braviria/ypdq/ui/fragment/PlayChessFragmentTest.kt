/*
 * Checks the chess-stats tab against a StubServer user whose six games are spread over three
 * weeks, two wins and one loss of them this week. It reads the win rate and counts from text
 * views, and reads the weekly stacked bar chart from the rectangles it draws through Tabs.drawn.
 * It then taps and drags the chart with raw MotionEvents. The last tests check that the record
 * buttons lead to the device list when no board is bound, and to their own screens once one is.
 */
package com.braviria.ypdq.ui.fragment

import android.bluetooth.BluetoothAdapter
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.braviria.stub.server.StubServer
import com.braviria.ypdq.R
import com.braviria.ypdq.testing.Waits
import com.braviria.ypdq.ui.fragment.Tabs.daysAgo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class PlayChessFragmentTest {
    /**
     * Set in setUp; a test may add more records, but only before open(), for the tab to see them.
     */
    private lateinit var user: StubServer.User

    @Before
    fun setUp() {
        user = Tabs.signIn()
        // this week 2 won, 1 lost; a week ago 1 won; two weeks ago 2 lost
        for (won in listOf(true, true, false)) user.add("chess", "minutes", 30, "won", won)
        user.add("chess", "minutes", 30, "won", true, "at", daysAgo(7))
        for (i in 1..2) user.add("chess", "minutes", 30, "won", false, "at", daysAgo(14))
    }

    /**
     * A non-empty chess_num marks the records as loaded, so every test that reads or clicks the
     * tab goes through this first.
     */
    private fun open() = Tabs.open("PlayChessFragment").also { activity ->
        Waits.until { activity.findViewById<TextView>(R.id.chess_num).text.isNotEmpty() }
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheWinRateTheGamesAndTheWeeksStackedBars() {
        val activity = open()

        // 50% is 3 wins out of all 6 games (two this week, one a week ago), not this week's 2 of
        // 3.
        assertEquals("50%", text(activity, R.id.chess_num))
        assertEquals("总对弈6次>", text(activity, R.id.chess_total_num))
        // The detail line starts on the newest week: 2 wins, 1 defeat.
        assertEquals("胜2局 负1局", text(activity, R.id.chess_bar_detail))
        // each week a win bar with its defeat bar on top: defeats 1, 0, 2 newest first
        val chart = Tabs.drawn(activity.findViewById(R.id.slide_click_view))
        // Each week draws its win bar and then its defeat bar, so rects 1, 3 and 5 are the
        // defeats; dividing by the first height removes the scale, so 1, 0 and 2 defeats give 1, 0
        // and 2.
        val defeats = (0 until 3).map { chart.getDrawnRect(2 * it + 1).let { r -> r.bottom - r.top } }
        assertEquals(listOf(1f, 0f, 2f), defeats.map { it / defeats[0] })
    }

    @Test
    fun aTappedBarShowsItsWeeksWinsAndDefeats() {
        val activity = open()
        val chart = activity.findViewById<View>(R.id.slide_click_view)
        // Rect 4 is the win bar of the third week, counted newest first: two weeks ago, with 0
        // wins and 2 defeats.
        val bar = Tabs.drawn(chart).getDrawnRect(4)

        // A tap at that bar's horizontal centre, at the chart's mid-height, selects its week.
        Tabs.tap(chart, (bar.left + bar.right) / 2, chart.height / 2f)

        assertEquals("胜0局 负2局", text(activity, R.id.chess_bar_detail))
    }

    @Test
    fun recordingAGameWithoutABoundBoardGoesToTheDeviceList() {
        // Bluetooth is on but no device is stored, which is the case that sends the user to bind
        // one.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val activity = open()

        activity.findViewById<View>(R.id.chess_one_ll).performClick()

        assertEquals("请先绑定设备", ShadowToast.getTextOfLatestToast())
        // peek leaves the intent queued, so that Tabs.started on the next line, which pops it,
        // still finds it.
        assertEquals(1, shadowOf(activity).peekNextStartedActivity().getIntExtra("OPEN_TYPE", 0))
        assertEquals("BleDeviceListActivity", Tabs.started(activity))
    }

    @Test
    fun eachButtonOpensItsScreen() {
        // Bluetooth on and a device stored, so the buttons skip the device list.
        Tabs.boardBound()
        val activity = open()
        // Tabs.started pops each intent right after its click, so each entry names only that
        // button's screen.
        val opened = listOf(R.id.chess_one_ll, R.id.chess_two_ll, R.id.chess_three_ll, R.id.chess_total_num).map {
            activity.findViewById<View>(it).performClick()
            Tabs.started(activity)
        }
        assertEquals(listOf("MemoryContentActivity", "RobotChessActivity", "PCGameSelection", "ChessLibraryActivity"), opened)
    }

    @Test
    fun aFastDragPastTheOldestWeekStopsTheBarsThere() {
        // A win 49 days back stretches the chart to eight weeks, of which six fit on screen.
        user.add("chess", "minutes", 30, "won", true, "at", daysAgo(49))
        val activity = open()
        val chart = activity.findViewById<View>(R.id.slide_click_view)
        Tabs.drawn(chart)
        // Down at the right edge, then a move and an up at x=1, all with event time 0, make one
        // fast full-width drag toward the older weeks.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to chart.width - 1f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f))
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100f, 0))
        // the oldest six of eight weeks: two defeats, four empty weeks, one win; win bar then defeat bar each
        val bars = Tabs.drawn(chart)
        val shown = (0 until 12).map { bars.getDrawnRect(it).let { r -> r.bottom - r.top > 0.5f } }
        // A height above 0.5 counts as drawn. The window runs from two weeks back to seven weeks
        // back: the two-defeat week gives false, true; four empty weeks give eight false; the old
        // win gives true, false.
        assertEquals(listOf(false, true) + List(8) { false } + listOf(true, false), shown)
    }
}
