/*
 * Checks the device-list screen against a simulated SmartBoard. A new BleWrapper is set as the
 * holder's instance and the board is installed before the activity starts, so the scan can find
 * it. Tapping the one listed device must store its name and address through SPUtils and finish the
 * screen.
 */
package com.braviria.ypdq.ui.activity

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.braviria.ypdq.R
import com.braviria.ypdq.testing.Waits
import com.braviria.ypdq.util.helper.SPUtils
import com.prirevo.goban.ble.BleWrapper
import com.prirevo.stub.board.SmartBoard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BleDeviceListActivityTest {

    @Test
    fun bindTheBoardFoundInTheScan() {
        // Replaces the holder's instance so no wrapper left by another test takes part in this
        // scan.
        BleWrapper.Holder.instance = BleWrapper()
        SmartBoard("V1.02").install()
        val activity = Robolectric.buildActivity(BleDeviceListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.device_list_recycleview)
        // The scan result arrives asynchronously, so the main looper is idled until exactly one
        // row is laid out.
        Waits.until { list.childCount == 1 }

        val item = list.getChildAt(0)
        assertEquals(SmartBoard.NAME, item.findViewById<TextView>(R.id.device_name).text.toString())
        item.performClick()

        assertEquals(SmartBoard.NAME, SPUtils[activity, "DEVICE_NAME", ""])
        assertEquals(SmartBoard.ADDRESS, SPUtils[activity, "DEVICE_ADDRESS", ""])
        assertTrue(activity.isFinishing)
    }
}
