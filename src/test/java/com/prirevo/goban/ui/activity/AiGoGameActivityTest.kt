/*
 * Plays a whole game against the server AI using the SmartBoard object as the BLE board.
 * AiGameSetupActivity creates a game on the StubServer, and AiGoGameActivity then sends the user's
 * board stones to the server and shows and lights the AI's answers. The test then takes back moves
 * through the GameAdjust dialog three times: cancelled with the back key, refused by a server that
 * has lost the game, and finally accepted. It also asks for a win rate and a count, declares a
 * white win, and checks that the game is saved and quit. A second test checks that the activity
 * closes when it is given no game id.
 */
package com.prirevo.goban.ui.activity

import android.Manifest
import android.app.DialogFragment
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.braviria.stub.server.StubServer
import com.braviria.ypdq.testing.StandIns
import com.braviria.ypdq.testing.Waits
import com.braviria.ypdq.util.helper.SPUtils
import com.prirevo.goban.R
import com.prirevo.goban.bean.GoStones
import com.prirevo.goban.ble.BleWrapper
import com.prirevo.stub.board.SmartBoard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AiGoGameActivityTest {
    private lateinit var server: StubServer
    private lateinit var user: StubServer.User
    /**
     * Installed in setUp before any activity connects to the address stored in DEVICE_ADDRESS.
     */
    private lateinit var board: SmartBoard

    @Before
    fun setUp() {
        server = StandIns.fresh()
        user = server.addUser("13800000000", "123456")
        val context = RuntimeEnvironment.getApplication()
        SPUtils.put(context, "userId", user.id)
        SPUtils.put(context, "userName", "小明")
        SPUtils.put(context, "DEVICE_ADDRESS", SmartBoard.ADDRESS)
        shadowOf(context).grantPermissions(Manifest.permission.INTERNET)
        // Replaces the shared BleWrapper, so each test starts from a new one.
        BleWrapper.Holder.instance = BleWrapper()
        board = SmartBoard("V1.02").install()
    }

    /**
     * Advances the main looper's clock, running work posted up to ms ahead.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Presses the positive button of the newest AlertDialog, then runs what the click posted.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(0)
    }

    @Test
    fun playsTheServerAiOnTheBoardThenAdjustsCountsAndEnds() {
        val setupIntent = Intent(RuntimeEnvironment.getApplication(), AiGameSetupActivity::class.java)
                .putExtra("AI_NAME", "一级机器人").putExtra("AI_LEVEL", 2).putExtra("AI_REAL_LEVEL", "1级")
        val setup = Robolectric.buildActivity(AiGameSetupActivity::class.java, setupIntent).setup().get()
        // gameid is set once the server has created the game, so the start button is pressed only
        // after that.
        Waits.until { setup.gameid != null }
        setup.findViewById<View>(R.id.black_start).performClick()
        var start: Intent? = null
        Waits.until { start = shadowOf(setup).nextStartedActivity; start != null }
        val controller = Robolectric.buildActivity(AiGoGameActivity::class.java, start).setup()
        val activity = controller.get()
        // The activity has subscribed to the board once it is notifying; five seconds of looper
        // time then run the rest of the start-up work.
        Waits.until { board.notifying() }
        idleFor(5000)
        val held = server.games[setup.gameid]!!
        fun stone(x: Int, y: Int) = activity.game.visualBoard.let { it.getCellStatus(it.getCell(x, y)) }

        // Round n: the user's stone becomes move 2n+1, and the AI's reply sits at index 2n+1 in
        // the server's list, so the game holds 2n+2 moves when the round ends.
        for ((n, move) in listOf(3 to 3, 15 to 15, 3 to 15).withIndex()) {
            board.putStone(move.first, move.second)
            Waits.until { idleFor(300); activity.game.actMove.movePos == 2 * n + 2 }
            val answer = held.moves[2 * n + 1]
            assertEquals(GoStones.STONE_WHITE, stone(answer[0], answer[1]))
            assertNotNull("the AI's answer is lit", board.litColour(answer[0], answer[1]))
            board.putStone(answer[0], answer[1])   // the user places the AI's stone
            idleFor(300)
        }
        // Three user moves and three AI answers.
        assertEquals(6, held.moves.size)

        // The back button asks for confirmation before it opens GameAdjust; two back steps are
        // then taken locally, and the caller decides whether to cancel or confirm.
        fun adjustBack2(): View {
            activity.findViewById<View>(R.id.go_back).performClick()
            confirm()
            val adjust = activity.fragmentManager.findFragmentByTag("GameAdjust").view!!
            adjust.findViewById<View>(R.id.back_1_step).performClick()
            adjust.findViewById<View>(R.id.back_1_step).performClick()
            return adjust
        }
        adjustBack2()
        (activity.fragmentManager.findFragmentByTag("GameAdjust") as DialogFragment).dialog.onBackPressed()
        idleFor(0)   // the back key throws the local undos away, like the cancel button
        // Cancelling kept all six moves and left adjust mode.
        assertEquals(6, activity.game.actMove.movePos)
        assertFalse(activity.inAdjust)
        val adjust = adjustBack2()
        server.games.remove(setup.gameid)   // the server lost the game, so it refuses the undo
        adjust.findViewById<View>(R.id.confirm_adjust).performClick()
        Waits.until { idleFor(100); ShadowToast.getTextOfLatestToast() == "服务器连接错误" }
        // The refused undo leaves the adjust state as it was, with index still at 4.
        assertEquals(4, activity.index)
        // Putting the same game back lets the second confirm go through, and held.moves shrinks to
        // 4 on the server.
        server.games[setup.gameid!!] = held
        adjust.findViewById<View>(R.id.confirm_adjust).performClick()
        Waits.until { held.moves.size == 4 && !activity.inAdjust }
        assertEquals(2, activity.index)
        assertEquals(4, activity.game.actMove.movePos)
        // 3,15 was Black's third stone, which is now taken back.
        assertEquals(GoStones.STONE_NONE, stone(3, 15))

        // two stones each on an open board: W+6.5 by area with komi 6.5, black's win rate 1/(1+e^0.65)
        activity.findViewById<View>(R.id.calc).performClick()
        val comment = activity.findViewById<TextView>(R.id.game_comment)
        // 1/(1+e^0.65) is about 0.343, shown as 34.3%, where 0.65 is White's 6.5-point lead
        // divided by ten.
        Waits.until { idleFor(500); comment.text.toString() == "您当前的胜率是: 胜率为：34.3%" }
        activity.findViewById<View>(R.id.go_count).performClick()
        // Counting asks for confirmation before the result is written to the comment.
        confirm()
        Waits.until { idleFor(200); comment.text.toString().startsWith("当前对局结果为: 白胜6.5目") }

        activity.findViewById<View>(R.id.white_win).performClick()
        confirm()
        // Declaring a white win saves a chess record for the user and finishes the activity.
        Waits.until { user.records("chess").isNotEmpty() && activity.isFinishing }
        // The user started with black, so white's name on the record is the AI_NAME passed to
        // setup.
        assertEquals("一级机器人", user.records("chess")[0]["wname"])
        // The server game is marked quit only once the activity has been torn down.
        controller.pause().stop().destroy()
        Waits.until { held.quit }
    }

    @Test
    fun closesWhenStartedWithoutAGameId() {
        // The stone extra is a byte and the name, level and head-url extras are empty strings, but
        // no game id is given.
        val intent = Intent(RuntimeEnvironment.getApplication(), AiGoGameActivity::class.java).putExtra("stone", 2.toByte())
        for (name in listOf("blackName", "whiteName", "blackLevel", "whiteLevel", "blackHeadUrl", "whiteHeadUrl")) intent.putExtra(name, "")
        // Only create() runs, and the activity is already finishing by then.
        val controller = Robolectric.buildActivity(AiGoGameActivity::class.java, intent).create()
        assertTrue(controller.get().isFinishing)
        controller.destroy()
    }
}
