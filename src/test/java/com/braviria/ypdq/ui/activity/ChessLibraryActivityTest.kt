/*
 * Exercises the game library screen. setUp gives the user two recorded 9x9 games that share one
 * uploaded five-move SGF: one dated 40 days back, one with no date set. It also saves a simulated
 * SmartBoard as the paired device. The first test compares the default and all-time listings and
 * deletes through the confirm dialog. The second runs the AI analysis until its win-rate chart
 * appears, then follows the replay through SGFLoadActivity into GameReviewActivity and plays every
 * move on the board. The third counts win-rate history polls and expects none once the dialog is
 * left for the replay.
 */
package com.braviria.ypdq.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.braviria.stub.server.StubServer
import com.braviria.ypdq.R
import com.braviria.ypdq.testing.StandIns
import com.braviria.ypdq.testing.Waits
import com.braviria.ypdq.ui.fragment.AiGameAnalyzeDialogFragment
import com.braviria.ypdq.util.helper.SPUtils
import com.github.mikephil.charting.data.LineData
import com.prirevo.goban.ble.BleWrapper
import com.prirevo.goban.ui.activity.GameReviewActivity
import com.prirevo.goban.ui.activity.SGFLoadActivity
import com.prirevo.stub.board.SmartBoard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class ChessLibraryActivityTest {
    private lateinit var server: StubServer
    private lateinit var user: StubServer.User
    private lateinit var board: SmartBoard
    /**
     * Board coordinates from 0 to 8; moves at even indexes are black.
     */
    private val moves = listOf(2 to 2, 6 to 6, 2 to 6, 6 to 2, 4 to 4)

    @Before
    fun setUp() {
        server = StandIns.fresh()
        user = server.addUser("13800000000", "123456")
        // Each pair becomes SGF letters from 'a', so the moves read
        // ;B[cc];W[gg];B[cg];W[gc];B[ee]; for example 2 to 6 gives 'c' and 'g'.
        val sgf = "(;GM[1]SZ[9]GN[周末对局]PB[小明]PW[小红]" + moves.mapIndexed { i, (x, y) ->
            ";${if (i % 2 == 0) "B" else "W"}[${'a' + x}${'a' + y}]" }.joinToString("") + ")"
        // The record points at the upload through a host name ending in .example, which StandIns
        // maps to the server's address.
        val url = "http://goban-notation.example/uploads/" + server.upload("sgf", "game.sgf", sgf.toByteArray())
        // 40 × 86,400,000 ms is 40 days. Formatting that moment as the server's date text keeps
        // the old game out of the default listing, which shows one game.
        val longAgo = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis() - 40L * 86_400_000)
        user.add("chess", "title", "记谱 | 旧对局", "bname", "小明", "wname", "小红", "won", true, "totalno", 5, "sgfpath", url, "at", longAgo)
        user.add("chess", "title", "记谱 | 周末对局", "bname", "小明", "wname", "小红", "won", false, "totalno", 5, "sgfpath", url)
        val context = RuntimeEnvironment.getApplication()
        SPUtils.put(context, "userId", user.id)
        SPUtils.put(context, "DEVICE_NAME", SmartBoard.NAME)
        SPUtils.put(context, "DEVICE_ADDRESS", SmartBoard.ADDRESS)
        BleWrapper.Holder.instance = BleWrapper()
        board = SmartBoard("V1.02").install()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * findViewHolderForAdapterPosition stays null until the RecyclerView has laid out that
     * position after the data arrives, so it is polled first.
     */
    private fun RecyclerView.item(position: Int): View {
        Waits.until { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun listedByPeriodAndDeleted() {
        val activity = Robolectric.buildActivity(ChessLibraryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The default listing holds only the recent game, which was lost, so it shows 0 wins.
        Waits.until { activity.text(R.id.all_chess_num) == "1" }
        assertEquals("0次获胜", activity.text(R.id.week_chess))
        assertEquals("记谱 | 周末对局", list.item(0).findViewById<TextView>(R.id.chess_title).text.toString())

        // The all-time listing adds the old, won game: 2 games, 1 win.
        activity.findViewById<View>(R.id.all_challenge_ll).performClick()
        Waits.until { activity.text(R.id.all_chess_num) == "2" }
        assertEquals("1次获胜", activity.text(R.id.week_chess))
        assertEquals(2, list.adapter!!.itemCount)

        // Row 1 is deleted. The final check reads the user's records on the server, not the list,
        // so the removal must reach the server.
        list.item(1).findViewById<View>(R.id.chess_delete).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("是否删除？", confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Waits.until { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("记谱 | 周末对局"), user.records("chess").map { it["title"] })
    }

    @Test
    fun analysedIntoAChartAndReplayedOnTheBoardToTheEnd() {
        val library = Robolectric.buildActivity(ChessLibraryActivity::class.java).setup().get()
        val list = library.findViewById<RecyclerView>(R.id.recycler_view)
        list.item(0).findViewById<View>(R.id.chess_replay).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog sits on the framework fragmentManager, not the support one, under the tag
        // "TAG".
        val dialog = library.fragmentManager.findFragmentByTag("TAG") as AiGameAnalyzeDialogFragment
        // The tap starts the analysis. Each pass of the wait below advances looper time by one
        // second so the next poll fires, all within Waits' 10 s wall-clock limit.
        dialog.view!!.findViewById<View>(R.id.start_ai_analyze).performClick()
        // the dialog asks the analysis server for the result once a second
        Waits.until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); dialog.mChart!!.visibility == View.VISIBLE }
        val rates = (dialog.mChart!!.data as LineData)
        // One data set per colour, each with one value per move, 5 here.
        assertEquals(listOf("执黑", "执白"), (0..1).map { rates.getDataSetByIndex(it).label })
        assertEquals(moves.size, rates.getDataSetByIndex(0).values.size)

        dialog.view!!.findViewById<View>(R.id.start_analyzed_replay).performClick()
        val load = shadowOf(library).nextStartedActivity
        assertEquals(SGFLoadActivity::class.java.name, load.component!!.className)
        val loader = Robolectric.buildActivity(SGFLoadActivity::class.java, load).setup().get()
        var started: android.content.Intent? = null
        Waits.until { shadowOf(loader).nextStartedActivity.also { started = it } != null }
        assertEquals(GameReviewActivity::class.java.name, started!!.component!!.className)
        val review = Robolectric.buildActivity(GameReviewActivity::class.java, started).setup().get()
        // Waits until board.notifying() holds, then lets 5 s of looper time pass so the review
        // screen's delayed setup runs.
        Waits.until { board.notifying() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("复盘 | 记谱 | 周末对局", review.text(R.id.title))
        // For each move the screen must show its number out of 5, light the target point and
        // report a black win rate. Placing the stone there advances it, and after the fifth the
        // finished message appears.
        for ((i, move) in moves.withIndex()) {
            assertEquals("第${i + 1}手/总${moves.size}手", review.text(R.id.go_stones))
            assertTrue(board.litColour(move.first, move.second) != null)
            assertTrue(review.text(R.id.game_info), review.text(R.id.game_info).startsWith("本步当前黑胜率"))
            board.putStone(move.first, move.second)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("恭喜你，对局完成", review.text(R.id.game_info))
    }

    @Test
    fun closedWhileWaitingForTheAnalysisItAsksNoMore() {
        val polls = AtomicInteger()
        // Wraps the existing handler so requests still get their usual answers while being
        // counted. The finally block puts the original back because the server is shared by the
        // whole JVM.
        val poll = server.routes.getValue("/api/getwinratehistory")
        server.routes["/api/getwinratehistory"] = StubServer.Handler { polls.incrementAndGet(); poll.handle(it) }
        try {
            val library = Robolectric.buildActivity(ChessLibraryActivity::class.java).setup().get()
            library.findViewById<RecyclerView>(R.id.recycler_view).item(0).findViewById<View>(R.id.chess_replay).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = library.fragmentManager.findFragmentByTag("TAG") as AiGameAnalyzeDialogFragment
            dialog.view!!.findViewById<View>(R.id.start_ai_analyze).performClick()
            // The replay button showing is the point where the test can leave before any poll is
            // made.
            Waits.until { dialog.startAnalyzedReplay!!.visibility == View.VISIBLE }
            // the analyzed replay is opened before the first result poll, which closes the dialog
            dialog.startAnalyzedReplay!!.performClick()
            // Three seconds of looper time would let about three one-second polls fire. The real
            // sleep gives a request already sent on OkHttp's threads time to reach the server
            // before the count is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            Thread.sleep(500)
            assertEquals(0, polls.get())
        } finally {
            server.routes["/api/getwinratehistory"] = poll
        }
    }
}
