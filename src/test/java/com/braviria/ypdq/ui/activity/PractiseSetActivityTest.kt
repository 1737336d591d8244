/*
 * Checks a generated practice set end to end: level choice, the problems the server hands out, and
 * solving each problem by stones placed on the board. The test seeds three SGF problems on the
 * server, stores a bound board and installs a SmartBoard. It then saves a count of 2 in
 * PractiseSetActivity. openProblem follows each intent through SGFLoadActivity into
 * TsumegoGameActivity and waits for the board. Moving to the second problem goes through a confirm
 * dialog.
 */
package com.braviria.ypdq.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.braviria.stub.server.StubServer
import com.braviria.ypdq.R
import com.braviria.ypdq.testing.StandIns
import com.braviria.ypdq.testing.Waits
import com.braviria.ypdq.util.helper.SPUtils
import com.prirevo.goban.bean.GoStones
import com.prirevo.goban.ble.BleWrapper
import com.prirevo.goban.ui.activity.SGFLoadActivity
import com.prirevo.goban.ui.activity.TsumegoGameActivity
import com.prirevo.stub.board.SmartBoard
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PractiseSetActivityTest {

    /** SGFLoadActivity reads the problem and opens the board screen for it, which connects to the board. */
    private fun openProblem(load: Intent, board: SmartBoard): TsumegoGameActivity {
        // Fails early if the intent does not target the loader.
        assertEquals(SGFLoadActivity::class.java.name, load.component!!.className)
        val loader = Robolectric.buildActivity(SGFLoadActivity::class.java, load).setup().get()
        var started: Intent? = null
        // nextStartedActivity removes the intent from the queue, so `also` keeps the same value it
        // tests.
        Waits.until { shadowOf(loader).nextStartedActivity.also { started = it } != null }
        val problem = Robolectric.buildActivity(TsumegoGameActivity::class.java, started).setup().get()
        Waits.until { board.notifying() }
        // Runs main-looper tasks posted with delays of up to 5 seconds before the board screen is
        // returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        return problem
    }

    @Test
    fun aGeneratedSetIsSolvedOnTheBoardProblemByProblem() {
        val server: StubServer = StandIns.fresh()
        val user = server.addUser("13800000000", "123456")
        // Each problem is saved on the server as a map. Its "sgfSrc" is the value returned by
        // uploading the SGF bytes under "problems".
        fun problem(id: String, level: Int, sgf: String) =
            server.problems.add(StubServer.map("id", id, "level", level, "sgfSrc", server.upload("problems", "$id.sgf", sgf.toByteArray())))
        // black takes the white stone at bb (3级 = level 12), or at hh
        problem("11", 12, "(;GM[1]SZ[9]AB[ab][ba][cb]AW[bb](;B[bc]C[正解])(;B[ee];W[bc]))")
        problem("12", 5, "(;GM[1]SZ[9]AB[ab]AW[bb];B[ba])")
        problem("13", 12, "(;GM[1]SZ[9]AB[gh][hg][ih]AW[hh];B[hi])")
        val context = RuntimeEnvironment.getApplication()
        SPUtils.put(context, "userId", user.id)
        // The stored device name and address are read as the bound board.
        SPUtils.put(context, "DEVICE_NAME", SmartBoard.NAME)
        SPUtils.put(context, "DEVICE_ADDRESS", SmartBoard.ADDRESS)
        BleWrapper.Holder.instance = BleWrapper()
        // The board is installed only after BleWrapper.Holder.instance has been replaced.
        val board = SmartBoard("V1.02").install()

        val setup = Robolectric.buildActivity(PractiseSetActivity::class.java).setup().get()
        assertEquals("3级", setup.findViewById<TextView>(R.id.practise_level).text.toString())
        setup.findViewById<EditText>(R.id.practise_count).setText("2")
        setup.findViewById<View>(R.id.save_btn).performClick()
        Waits.until { setup.isFinishing }
        // Only problems at level 12 are given, in the order they were added. Problem "12" at level
        // 5 is left out even though the count is 2.
        assertEquals(listOf("11", "13"), user.records("given").map { it["problem"] })

        val first = openProblem(shadowOf(setup).nextStartedActivity, board)
        fun visible(id: Int) = first.findViewById<View>(id).visibility == View.VISIBLE
        // SGF letters count from a = 0, so (7, 7) is hh, a point not used in problem 11.
        board.putStone(7, 7)                                   // not in the problem
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, visible(R.id.tsumego_off_path_view))
        // (1, 2) is bc. With black on ab, ba and cb, this fills the last liberty of white at bb.
        board.putStone(1, 2)                                   // the answer takes the white stone
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, visible(R.id.tsumego_off_path_view))
        assertEquals("恭喜你，答对了！", first.findViewById<TextView>(R.id.tsumego_correct_view).text.toString())
        // (1, 1) is bb, which is empty after the capture.
        assertEquals(GoStones.STONE_NONE, first.game.visualBoard.let { it.getCellStatus(it.getCell(1, 1)) })

        first.findViewById<View>(R.id.next_game).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val second = openProblem(shadowOf(first).nextStartedActivity, board)
        assertEquals("练习 | 常规练习", second.findViewById<TextView>(R.id.title).text.toString())
        // White at (7, 7), which is hh, shows that the second screen holds problem "13".
        assertEquals(GoStones.STONE_WHITE, second.game.visualBoard.let { it.getCellStatus(it.getCell(7, 7)) })
    }
}
