/*
 * Checks the status tab, which sums a signed-in user's chess, exercise and score records from the
 * StubServer. From them it shows this week's counts, the last game and last exercise set, an
 * overall correct-rate ring and a weekly rate bar chart. Records are added before Tabs.open so
 * that the fragment loads them, and text is read either from views or from what the custom charts
 * draw. Further tests cover the unbound-board prompt, the links from the last game and last set,
 * and a drag that stops at the oldest week.
 */
package com.braviria.ypdq.ui.fragment

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.braviria.stub.server.StubServer
import com.braviria.ypdq.R
import com.braviria.ypdq.testing.Waits
import com.braviria.ypdq.ui.fragment.Tabs.daysAgo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class StatusFragmentTest {
    private lateinit var user: StubServer.User

    @Before
    fun setUp() {
        user = Tabs.signIn()
    }

    @Test
    fun showsTheWeekAndTheLastGameAndSetFromWhatTheUserDid() {
        user.dan = "3段"
        // This week's set, 7 of 10 correct, is the one shown as the last set.
        user.add("exercise", "minutes", 30, "questions", 10, "correct", 7, "score", 80)
        // Two weeks back: 5 of 10 correct, which also makes the oldest week.
        user.add("exercise", "minutes", 20, "questions", 10, "correct", 5, "at", daysAgo(14))
        user.add("chess", "minutes", 40, "won", true, "hands", 186, "color", 1, "type", "人机对弈")
        user.add("chess", "minutes", 25, "won", false, "at", daysAgo(7))
        // A single score record, so its count reads 1/1.
        user.add("score", "minutes", 15)
        val activity = Tabs.open("StatusFragment")
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        Waits.until { text(R.id.game_mode).isNotEmpty() }

        // Each count pairs this week's records with all records of that kind: chess 1 and 2,
        // exercise 1 and 2, score 1 and 1.
        assertEquals("本周对弈 1/2", text(R.id.game_mode))
        assertEquals("本周练习 1/2", text(R.id.exercise))
        assertEquals("本周打谱 1/1", text(R.id.make_plan))
        // The two views are read joined, so the expected text spans both.
        assertEquals("胜 / 中盘", text(R.id.chess_situation) + text(R.id.chess_raisin))
        // color 1 on the newest game is shown as 白, and its 186 hands as 186手.
        assertEquals("白", text(R.id.chess_white))
        assertEquals("186手", text(R.id.chess_total))
        // 70% is the last set's 7 of 10.
        assertEquals("70%", text(R.id.chess_make_correctrate))
        // The oldest record is 14 days back, so the span covers this week and the two before it: 3
        // weeks.
        assertEquals("3 周", text(R.id.success_week))
        // the ring: the rate over all problems; the chart: each week's rate, newest first
        val ring = Tabs.texts(Tabs.drawn(activity.findViewById(R.id.circle_progress_bar)))
        // 60% is 12 correct out of 20 questions across both sets, drawn inside the ring beside the
        // dan; the ring's texts form the failure message.
        assertTrue(ring.toString(), ring.containsAll(listOf("60%", "3段")))
        // Only texts ending in % are bar labels; the axis label "% / 周" is dropped.
        val bars = Tabs.texts(Tabs.drawn(activity.findViewById(R.id.slide_view))).filter { it.endsWith("%") && it != "% / 周" }
        // Newest first: 70% this week, 0% for last week with no exercise, 50% two weeks back.
        assertEquals(listOf("70%", "0%", "50%"), bars)
    }

    @Test
    fun anUnboundBoardIsSearchedForInTheDeviceList() {
        // Bluetooth is on and no device is stored, so the tab asks to search as soon as it opens.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val activity = Tabs.open("StatusFragment")

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("智能棋盘目前未连接,需要搜索吗?", shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs what the button click posted, which starts the device list.
        shadowOf(Looper.getMainLooper()).idle()

        val intent = shadowOf(activity).peekNextStartedActivity()
        // This tab opens the list with OPEN_TYPE 3, where the chess tab uses 1.
        assertEquals(3, intent.getIntExtra("OPEN_TYPE", 0))
        assertEquals("BleDeviceListActivity", Tabs.started(activity))
    }

    @Test
    fun theLastGameOpensTheLibraryAndTheLastSetMyPractice() {
        user.add("chess", "minutes", 40, "won", true)
        user.add("exercise", "minutes", 30, "questions", 10, "correct", 7)
        val activity = Tabs.open("StatusFragment")
        Waits.until { activity.findViewById<TextView>(R.id.chess_total).text.isNotEmpty() }

        activity.findViewById<android.view.View>(R.id.last_chess).performClick()
        // Tabs.started pops the intent, so the next check sees only the second click's screen.
        assertEquals("ChessLibraryActivity", Tabs.started(activity))
        activity.findViewById<android.view.View>(R.id.last_chess_make).performClick()
        assertEquals("MyPractiseActivity", Tabs.started(activity))
    }

    @Test
    fun aFastDragPastTheOldestWeekStopsTheBarsThere() {
        // An exercise 49 days back makes the span eight weeks.
        user.add("exercise", "minutes", 20, "questions", 10, "correct", 5, "at", daysAgo(49))
        val activity = Tabs.open("StatusFragment")
        // Waiting for 8 周 makes sure the chart holds all eight weeks before it is dragged.
        Waits.until { activity.findViewById<TextView>(R.id.success_week).text.toString() == "8 周" }
        val chart = activity.findViewById<View>(R.id.slide_view)
        Tabs.drawn(chart)
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to chart.width - 1f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f))
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100f, 0))
        val bars = Tabs.texts(Tabs.drawn(chart)).filter { it.endsWith("%") && it != "% / 周" }
        // After the drag the six oldest weeks show, newest first: five empty weeks at 0%, and the
        // oldest at 50% from 5 of 10.
        assertEquals(listOf("0%", "0%", "0%", "0%", "0%", "50%"), bars)
    }
}
