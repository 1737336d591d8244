/*
 * Plays one move on screen against the AI. The activity starts an AI game, and its server record
 * must show the AI on white before the tap. A single ACTION_UP at a grid point places black there.
 * The test then waits, advancing the looper, until the AI's answer makes two moves, and checks the
 * server's move list against the board the game shows.
 */
package com.prirevo.goban.ui.gnugo

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.braviria.stub.server.StubServer
import com.braviria.ypdq.testing.StandIns
import com.braviria.ypdq.testing.Waits
import com.braviria.ypdq.util.helper.SPUtils
import com.prirevo.goban.R
import com.prirevo.goban.bean.CellImpl
import com.prirevo.goban.bean.GoStones
import com.prirevo.goban.ui.view.GoBoardView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayAgainstGnuGoActivityTest {
    private lateinit var server: StubServer

    @Before
    fun seed() {
        server = StandIns.fresh()
        SPUtils.put(RuntimeEnvironment.getApplication(), "userId", server.addUser("13800000000", "123456").id)
    }

    @Test
    fun playsOnScreenAndTheAiAnswers() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayAgainstGnuGoActivity::class.java)
                .putExtra("title", "AI Game").putExtra("AI_NAME", "一级机器人").putExtra("AI_LEVEL", "不用让子就可快速达到入段水平")
        val activity = Robolectric.buildActivity(PlayAgainstGnuGoActivity::class.java, intent).setup().get()
        Waits.until { activity.gameid != null && server.games[activity.gameid]?.aiColor == "white" }

        val board = activity.findViewById<GoBoardView>(R.id.go_board)
        // The grid is 19 cells across the view's shorter side. For a 1080 by 1200 view a cell is
        // about 56.8 pixels, the left offset is 0 and the top offset is (1200 − 1080) / 2 = 60.
        val cell = Math.min(board.width, board.height) / 19f
        val left = (board.width - cell * 19) / 2
        val top = (board.height - cell * 19) / 2   // the grid is centred in the view
        val now = SystemClock.uptimeMillis()
        // Adding 3.5 and 15.5 cells lands on the centres of column 3 and row 15. Only ACTION_UP is
        // sent, and that is enough here for the view to place the stone.
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, left + cell * 3.5f, top + cell * 15.5f, 0))
        val held = server.games[activity.gameid]!!
        Waits.until {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            activity.game.actMove.movePos == 2
        }

        assertEquals(listOf(3, 15), held.moves[0].toList())
        val answer = held.moves[1]
        // The AI's answer is read from the server and must show as a white stone at those
        // coordinates on the visual board.
        assertEquals(GoStones.STONE_WHITE, activity.game.visualBoard.getCellStatus(CellImpl(answer[0], answer[1])))
        assertEquals(GoStones.STONE_BLACK, activity.game.visualBoard.getCellStatus(CellImpl(3, 15)))
    }
}
