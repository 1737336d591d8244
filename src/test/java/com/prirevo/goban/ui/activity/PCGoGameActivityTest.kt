/*
 * Plays a board game against a PC player who acts through the API on one server game. The test
 * creates the game and joins it as the PC side, then opens PCGoGameActivity on that game id with
 * stone 2. Moves then alternate: stones put on the board must reach the server's move list, and
 * moves the PC sends must appear in the game model and light the board. Every wait also advances
 * the main looper, because the activity takes in the PC's moves through work posted there.
 */
package com.prirevo.goban.ui.activity

import android.content.Intent
import android.os.Looper
import com.braviria.stub.server.StubServer
import com.braviria.ypdq.testing.StandIns
import com.braviria.ypdq.testing.Waits
import com.braviria.ypdq.util.helper.SPUtils
import com.prirevo.goban.App
import com.prirevo.goban.bean.GoStones
import com.prirevo.goban.ble.BleWrapper
import com.prirevo.stub.board.SmartBoard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PCGoGameActivityTest {
    private lateinit var server: StubServer
    private lateinit var board: SmartBoard

    @Before
    fun setUp() {
        server = StandIns.fresh()
        val context = RuntimeEnvironment.getApplication()
        // Only the user id and the board address are stored; this test sets no user name.
        SPUtils.put(context, "userId", server.addUser("13800000000", "123456").id)
        SPUtils.put(context, "DEVICE_ADDRESS", SmartBoard.ADDRESS)
        BleWrapper.Holder.instance = BleWrapper()
        board = SmartBoard("V1.02").install()
    }

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun exchangesMovesWithThePcPlayer() {
        // the PC player's program: a game created for the board's user name, joined on white
        val pc = App.api.get()
        val id = pc.createNewGame("24680").execute().body()!!.data!!
        pc.joinPCGameAsWhite(id, "pc").execute()
        val intent = Intent(RuntimeEnvironment.getApplication(), PCGoGameActivity::class.java)
                .putExtra("gameid", id).putExtra("stone", 2.toByte())
        val controller = Robolectric.buildActivity(PCGoGameActivity::class.java, intent).setup()
        val activity = controller.get()
        Waits.until { board.notifying() }
        idleFor(5000)
        val held = server.games[id]!!

        board.putStone(3, 3)
        Waits.until { idleFor(100); held.moves.size == 1 }
        // The server stores each move as its coordinates, so the first move is [3, 3].
        assertEquals(listOf(3, 3), held.moves[0].toList())

        pc.newMove(id, 15, 15, 1).execute()
        // movePos reaches 2 once both the user's move and the PC's move are in the game.
        Waits.until { idleFor(300); activity.game.actMove.movePos == 2 }
        assertEquals(GoStones.STONE_WHITE, activity.game.visualBoard.let { it.getCellStatus(it.getCell(15, 15)) })
        assertNotNull("the PC player's stone is lit", board.litColour(15, 15))

        board.putStone(15, 15)   // the user places the PC player's stone
        idleFor(300)
        board.putStone(3, 15)
        // The count reaches 3, not 4, so placing the PC's lit stone is not sent as a new move. The
        // list holds (3,3), (15,15) and (3,15).
        Waits.until { idleFor(100); held.moves.size == 3 }
        controller.pause()
        pc.newMove(id, 15, 3, 3).execute()
        val start = System.nanoTime()
        // The pause must not stop the game model from taking in the PC's fourth move.
        Waits.until { idleFor(300); activity.game.actMove.movePos == 4 }
        assertTrue("a move received while paused does not hold the main thread", System.nanoTime() - start < 3_000_000_000L)
        controller.stop().destroy()
    }
}
