/*
 * Checks that moving the brightness slider on UpdateLEDActivity updates its label and reaches the
 * board, once the activity reports a connection and the board is notifying.
 */
package com.prirevo.goban.ui.activity

import android.os.Looper
import android.widget.SeekBar
import android.widget.TextView
import com.braviria.ypdq.R
import com.braviria.ypdq.testing.Waits
import com.braviria.ypdq.util.helper.SPUtils
import com.prirevo.goban.ble.BleWrapper
import com.prirevo.stub.board.SmartBoard
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateLEDActivityTest {

    @Test
    fun brightnessReachesTheBoard() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "DEVICE_ADDRESS", SmartBoard.ADDRESS)
        BleWrapper.Holder.instance = BleWrapper()
        val board = SmartBoard("V1.02").install()
        val activity = Robolectric.buildActivity(UpdateLEDActivity::class.java).setup().get()
        Waits.until { activity.isConnected && board.notifying() }

        // Progress 4 shows brightness 5 and sends 5 to the board at both indices 0 and 1, so the
        // level is the progress plus one.
        activity.findViewById<SeekBar>(R.id.led_adjust).progress = 4
        // Idling runs the work the change posts, including the write to the board.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("当前亮度： 5", activity.findViewById<TextView>(R.id.led_comment).text.toString())
        assertEquals(5, board.brightness(0))
        assertEquals(5, board.brightness(1))
    }
}
