/*
 * Drives board games end to end under Robolectric. Each test starts GoGameActivity from the screen
 * that launches it, feeds moves through the SmartBoard installed in setUp, and checks the views,
 * the game model and what reaches the StubServer. setUp gives every test a fresh server, a
 * logged-in user and a new BleWrapper singleton, so no connection state carries over between
 * tests. A test must wait for the board to start notifying and then advance the main looper past
 * the start delay before it places stones. Every stone is followed by idle(), so the activity
 * handles the board's report before the next assertion.
 */
package com.prirevo.goban.ui.activity

import android.content.DialogInterface
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.braviria.stub.server.StubServer
import com.braviria.ypdq.R
import com.braviria.ypdq.testing.StandIns
import com.braviria.ypdq.testing.Waits
import com.braviria.ypdq.ui.activity.MemoryContentActivity
import com.braviria.ypdq.util.helper.SPUtils
import com.prirevo.goban.bean.GoStones
import com.prirevo.goban.ble.BleWrapper
import com.prirevo.stub.board.SmartBoard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class GoGameActivityTest {
    private lateinit var server: StubServer
    private lateinit var user: StubServer.User
    private lateinit var board: SmartBoard

    @Before
    fun setUp() {
        server = StandIns.fresh()
        user = server.addUser("13800000000", "123456")
        val context = RuntimeEnvironment.getApplication()
        // The preferences hold the logged-in id and name that the game record later carries; the
        // name stored here is the bname the first test expects.
        SPUtils.put(context, "userId", user.id)
        SPUtils.put(context, "userName", "小明")
        SPUtils.put(context, "DEVICE_NAME", SmartBoard.NAME)
        SPUtils.put(context, "DEVICE_ADDRESS", SmartBoard.ADDRESS)
        // A fresh instance replaces any wrapper an earlier test connected, so each test builds its
        // own connection.
        BleWrapper.Holder.instance = BleWrapper()
        board = SmartBoard("V1.02").install()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Presses the positive button of the newest dialog and runs the work it posts; the cast throws
     * if that dialog is not an AlertDialog.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun recordAGameOnTheBoard() {
        val form = Robolectric.buildActivity(MemoryContentActivity::class.java).setup().get()
        form.findViewById<EditText>(R.id.chess_title).setText("周末对局")
        form.findViewById<TextView>(R.id.save_btn).performClick()
        // The game opens with the intent the save button started, so the title typed into the form
        // travels into the game and its record.
        val controller = Robolectric.buildActivity(GoGameActivity::class.java, shadowOf(form).nextStartedActivity).setup()
        val activity = controller.get()
        Waits.until { board.notifying() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))   // the start delay after connecting
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // Reads the app's own view of a point, not the physical board, so a stone the board
        // reports but the game refuses still reads as empty here.
        fun stone(x: Int, y: Int) = activity.game.visualBoard.let { it.getCellStatus(it.getCell(x, y)) }
        fun put(x: Int, y: Int) { board.putStone(x, y); idle() }

        // black surrounds the point (1,1) on three sides, white builds the ko shape, black tenuki, white plays in
        for ((x, y) in listOf(1 to 0, 2 to 0, 0 to 1, 3 to 1, 1 to 2, 2 to 2, 10 to 10, 1 to 1)) put(x, y)
        // Moves alternate and black starts, so the eighth stone, at (1,1), is white. Black holds
        // (1,0), (0,1) and (1,2), and white holds (2,0), (3,1) and (2,2) around (2,1).
        assertEquals("第8手", text(R.id.go_stones))
        assertEquals(GoStones.STONE_WHITE, stone(1, 1))

        put(2, 1)                                      // black captures the white stone at (1,1)
        // Black at (2,1) takes the last liberty of the white stone at (1,1), so black's capture
        // count becomes one and the move counter reaches 9.
        assertEquals("第9手", text(R.id.go_stones))
        assertEquals("提1子", text(R.id.black_pick_stones))
        assertEquals(GoStones.STONE_NONE, stone(1, 1))
        // The pickup fragment is shown because the captured stone is still physically on the
        // board.
        assertTrue(activity.fragmentManager.findFragmentByTag("PICKUP DELAY").isVisible)
        put(5, 5)                                      // not taken while the capture is still on the board
        // The counter stays at 9, which shows the move was ignored rather than queued.
        assertEquals("第9手", text(R.id.go_stones))
        board.liftStone(1, 1)
        idle()
        // The safe call lets the check pass whether the fragment has been removed or only hidden.
        assertFalse(activity.fragmentManager.findFragmentByTag("PICKUP DELAY")?.isVisible == true)

        put(1, 1)                                      // white retakes at once: ko
        // Black's stone at (2,1) now has (1,1) as its only liberty, so a white stone there would
        // recapture a single stone at once. The game refuses it with a toast and leaves the point
        // empty.
        assertEquals("Invalid cell", ShadowToast.getTextOfLatestToast())
        assertEquals(GoStones.STONE_NONE, stone(1, 1))

        activity.findViewById<TextView>(R.id.go_back).performClick()
        confirm()                                      // undo black's capture
        // Undo takes back move 9 and restores the white stone that move captured.
        assertEquals(GoStones.STONE_NONE, stone(2, 1))
        assertEquals(GoStones.STONE_WHITE, stone(1, 1))

        activity.findViewById<TextView>(R.id.black_win).performClick()
        confirm()                                      // white resigns
        // The record upload and the finish happen off the test thread, so the test polls until
        // both are done.
        Waits.until { user.records("chess").isNotEmpty() && activity.isFinishing }
        val record = user.records("chess")[0]
        assertEquals("记谱 | 周末对局", record["title"])
        assertFalse("medal/saveNotation" in server.cleartext)   // the game record goes over TLS
        assertEquals("小明", record["bname"])
        // won is true because the black_win button was pressed.
        assertEquals(true, record["won"])
        // Exactly one upload under the sgf/ prefix must exist; single() fails on none or on
        // several.
        val sgf = String(server.uploads.filterKeys { it.startsWith("sgf/") }.values.single())
        // SGF writes x then y as letters counted from a. B[ba] is black's first move at (1,0),
        // W[bb] is white at (1,1), and the undone capture at (2,1) would appear as B[cb].
        assertTrue(sgf, sgf.contains("B[ba]") && sgf.contains("W[bb]") && !sgf.contains("B[cb]"))
        controller.pause().stop().destroy()
    }

    @Test
    fun catchStoneGameFromTheSetupScreen() {
        val setup = Robolectric.buildActivity(GoGameSetupActivity::class.java).setup().get()
        setup.findViewById<CheckBox>(R.id.catch_stone_game).isChecked = true
        setup.findViewById<Button>(R.id.go_start).performClick()
        val controller = Robolectric.buildActivity(GoGameActivity::class.java, shadowOf(setup).nextStartedActivity).setup()
        val activity = controller.get()
        // Empty permission and grant arrays are passed, and the game must still connect and start
        // after that.
        activity.onRequestPermissionsResult(activity.PERMISSION_REQUEST_READ_STORAGE, arrayOf(), IntArray(0))   // request interrupted
        Waits.until { board.notifying() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        fun put(x: Int, y: Int) { board.putStone(x, y); idle() }

        // Black plays (0,0), white (1,0), and black then plays away at (10,10), leaving black's
        // corner stone with (0,1) as its last liberty.
        for ((x, y) in listOf(0 to 0, 1 to 0, 10 to 10)) put(x, y)
        board.liftStone(0, 0)                          // lifted before white takes it
        idle()
        put(0, 1)                                      // white captures (0,0): nothing is left to lift
        // White has captured one stone. No pickup wait is shown because that stone was already
        // lifted.
        assertEquals("提1子", text(R.id.white_pick_stones))
        assertFalse(activity.fragmentManager.findFragmentByTag("PICKUP DELAY")?.isVisible == true)

        // Black builds a row on y=1 from x=5 to 7 while white answers on y=0 beside it. Black's
        // (4,0) closes the left end, and white's twelfth move is played elsewhere.
        for ((x, y) in listOf(5 to 1, 5 to 0, 6 to 1, 6 to 0, 7 to 1, 7 to 0, 4 to 0, 15 to 15)) put(x, y)
        // Pausing checks that board moves are still handled while the screen is not in the
        // foreground.
        controller.pause()
        put(8, 0)                                      // black takes three stones while the screen is paused
        // Move 13 at (8,0) takes white's (5,0), (6,0) and (7,0), which have no liberties left, and
        // the game declares black the winner.
        assertEquals("恭喜，黑棋赢啦", text(R.id.game_comment))
        assertEquals("请在 3 秒内完成提子", ShadowToast.getTextOfLatestToast())
        put(12, 12)                                    // not taken before the three are lifted
        // The count stays at 13 while the three captured stones remain on the board.
        assertEquals("第13手", text(R.id.go_stones))
        for (x in 5..7) board.liftStone(x, 0)
        put(12, 12)
        // Lifting all three stones releases the wait, so the second placement at (12,12) counts as
        // move 14.
        assertEquals("第14手", text(R.id.go_stones))
        controller.stop().destroy()
    }
}
