/*
 * Checks that FakeGameActivity carries moves both ways between the FakeFileUtils files and the
 * board. A move written to the in-file appears in the game and is lit on the SmartBoard, and a
 * stone the user places on the board is written to the out-file. The user is signed in and the
 * board installed before the activity starts.
 */
package com.prirevo.goban.ui.activity

import android.os.Looper
import com.braviria.ypdq.testing.StandIns
import com.braviria.ypdq.testing.Waits
import com.braviria.ypdq.util.helper.SPUtils
import com.prirevo.goban.bean.GoStones
import com.prirevo.goban.ble.BleWrapper
import com.prirevo.goban.utils.FakeFileUtils
import com.prirevo.stub.board.SmartBoard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FakeGameActivityTest {
    private lateinit var board: SmartBoard

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        SPUtils.put(context, "userId", StandIns.fresh().addUser("13800000000", "123456").id)
        SPUtils.put(context, "DEVICE_ADDRESS", SmartBoard.ADDRESS)
        BleWrapper.Holder.instance = BleWrapper()
        board = SmartBoard("V1.02").install()
    }

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun bridgesAMoveEachWay() {
        val controller = Robolectric.buildActivity(FakeGameActivity::class.java).setup()
        val activity = controller.get()
        Waits.until { board.notifying() }
        idleFor(5000)

        // D16 lands on cell 3,3, where row numbers count from the bottom of the 19 lines: 19 − 16
        // = 3.
        File(FakeFileUtils.getFile(FakeFileUtils.IN_FILE)!!).writeText("D16")   // the other program plays black
        Waits.until { idleFor(100); activity.game.actMove.movePos == 1 }
        assertEquals(GoStones.STONE_BLACK, activity.game.visualBoard.let { it.getCellStatus(it.getCell(3, 3)) })
        assertNotNull("its move is lit", board.litColour(3, 3))
        // Placing the lit stone brings the board in line with the game before the user's own move.
        board.putStone(3, 3)
        idleFor(100)

        board.putStone(15, 15)                                                    // the user answers on the board
        idleFor(100)
        // The user's 15,15 comes out as Q4, since 19 − 4 = 15.
        assertEquals("Q4", FakeFileUtils.getFileText(FakeFileUtils.OUT_FILE))
        controller.pause().stop().destroy()
    }
}
