/*
 * Runs a whole firmware update. UpdateActivity reuses the board link that an UpdateLEDActivity
 * opened and queues the newest firmware with the system DownloadManager. Once the download is
 * reported, it offers the update and writes the file to the board. The test acts as the download
 * host: it finds the queued request, copies the server's bytes to the request's destination, marks
 * the request successful and broadcasts completion. It then checks the bytes the board received,
 * that neither firmware endpoint was sent in cleartext, and that the version query after the
 * update reports the server's version.
 */
package com.prirevo.goban.ui.activity

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.braviria.ypdq.R
import com.braviria.ypdq.testing.StandIns
import com.braviria.ypdq.testing.Waits
import com.braviria.ypdq.util.helper.SPUtils
import com.prirevo.goban.ble.BleWrapper
import com.prirevo.stub.board.SmartBoard
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpdateActivityTest {

    @Test
    fun updateTheBoardFirmware() {
        val server = StandIns.fresh()
        SPUtils.put(RuntimeEnvironment.getApplication(), "DEVICE_ADDRESS", SmartBoard.ADDRESS)
        BleWrapper.Holder.instance = BleWrapper()
        val board = SmartBoard("V1.02").install()
        // An earlier screen (the LED setting) connected the board and stays open; this screen reuses the link.
        val earlier = Robolectric.buildActivity(UpdateLEDActivity::class.java).setup()
        // The earlier screen must be connected and the board notifying before that screen is
        // paused.
        Waits.until { earlier.get().isConnected && board.notifying() }
        earlier.pause().stop()
        val activity = Robolectric.buildActivity(UpdateActivity::class.java).setup().get()
        earlier.destroy()                              // closing the earlier screen keeps the link this one uses
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        activity.findViewById<android.view.View>(R.id.airplane).performClick()
        // Until the download completes, pressing the airplane only reports that the firmware is
        // not ready.
        assertEquals("最新固件尚未下载完成，请稍后再试", text(R.id.firmwareUpdateInfo))

        // The download host's part: fetch what the app queued into its destination and report completion.
        val downloads = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // Download ids 0 to 9 are searched and the first request found is taken; firstNotNullOf
        // throws if none of them holds one.
        val request = shadowOf((0L..9L).firstNotNullOf { downloads.getRequest(it) })
        assertTrue(request.destination.path!!.startsWith(activity.getExternalFilesDir(null)!!.path))   // not in shared storage
        // The parent directories are created first because writeBytes does not create them.
        File(request.destination.path).apply { parentFile!!.mkdirs() }.writeBytes(URL(request.uri.toString()).readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.id))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))   // the board is asked its version
        assertEquals("已下载最新固件", ShadowToast.getTextOfLatestToast())
        // The info text now asks the user to press the airplane to start the update.
        assertEquals("请点击小飞机进行升级哦", text(R.id.firmwareUpdateInfo))

        activity.findViewById<android.view.View>(R.id.airplane).performClick()
        // The transfer to the board runs asynchronously, so the test waits until the board holds
        // an image.
        Waits.until { board.firmware() != null }
        assertEquals("100%", text(R.id.update_progress))
        // The board's bytes must equal the server's firmware, which shows the downloaded file was
        // sent whole.
        assertArrayEquals(server.firmware, board.firmware())
        assertFalse("/api/update/latest" in server.cleartext || "/api/download/up.bin" in server.cleartext)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))   // asked again after the update
        Waits.until { text(R.id.firmwareUpdateInfo) == "当前已为最新版本" }
        // Both the board and the server report V1.03 after the update.
        assertEquals("当前版本: V1.03 , 服务器可使用版本: V1.03 ", text(R.id.firmwareVersionInfo))
    }
}
