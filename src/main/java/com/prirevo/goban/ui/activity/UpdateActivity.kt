/*
 * Downloads a firmware binary with DownloadManager, fetches the server's latest version name, and
 * hands the file to the board through gobanParse when the user taps the airplane image. onCreate
 * registers the completion receiver, starts the download and the version request, and
 * CompleteReceiver then calls onDownloadFinish to set downloaded. Board versions are polled
 * through boardVersionHandler and checked against serverVersion in updateBoardVersion. updateIndex
 * and finishUpdate report the flashing progress and its end on the UI thread.
 */
package com.prirevo.goban.ui.activity

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.widget.ImageView

import com.android.library.util.LogUtils
import com.android.library.util.ToastUtils
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.braviria.common.ui.widget.CustomTextView
import com.braviria.common.ui.widget.WaveViewBySinCos
import com.prirevo.goban.App
import com.prirevo.goban.R
import com.prirevo.goban.api.FirmwareUpdateApi
import com.prirevo.goban.api.IFirmwareUpdateApi
import com.prirevo.goban.api.models.Version

import java.io.File

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateActivity : BleBaseActivity() {

    private val latestUri: String = "https://firmware.example/api/download/up.bin"
    private val fileName: String = "up.bin"
    /**
     * Stays empty until getLatestVersion gets a successful response, so until then
     * updateBoardVersion treats every board version as different.
     */
    private var serverVersion: String = ""
    private lateinit var completeReceiver: CompleteReceiver
    /**
     * Holds the id returned by enqueue; onDownloadFinish filters its status query by this id.
     */
    private var downloadId: Long = 0
    private var waveViewBySinCos: WaveViewBySinCos? = null
    private var percent: Int = 0
    /**
     * Gates the airplane tap and is set only in onDownloadFinish, so a failed download keeps
     * updates blocked.
     */
    private var downloaded = false

    /**
     * The no-argument Handler binds to the creating thread's Looper, which for an activity field
     * is the main thread, so the runnable runs there.
     */
    private var boardVersionHandler: Handler = Handler()

    private var runnable: Runnable = Runnable {
        requestBoardVersion()
    }

    val firmwareUpdateApi: FirmwareUpdateApi by App.kodein.lazy.instance()

    /**
     * Calls get() on every access instead of caching the result.
     */
    val mFirmwareUpdateApi: IFirmwareUpdateApi
        get() = firmwareUpdateApi.get()

    override fun onSettingUpContentViewResourceID(): Int {
        return R.layout.activity_firmware_update
    }

    override fun onSettingUpView() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        waveViewBySinCos = findViewById<WaveViewBySinCos>(R.id.wave_sin2)
        waveViewBySinCos!!.startAnimation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before downloadBin enqueues the request, so a download that finishes quickly
        // still reaches the receiver.
        completeReceiver = CompleteReceiver(this)
        registerReceiver(completeReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        downloadBin()

        getLatestVersion()
        // Three cases: the file is not ready, the board is connected and flashing starts, or the
        // board is not connected.
        findViewById<ImageView>(R.id.airplane).setOnClickListener {
            if (!downloaded) {
                findViewById<CustomTextView>(R.id.firmwareUpdateInfo).text = "最新固件尚未下载完成，请稍后再试"
            } else if(isConnected) {
                findViewById<CustomTextView>(R.id.firmwareUpdateInfo).text = "升级进行中"
                startUpdate()
            } else {
                findViewById<CustomTextView>(R.id.firmwareUpdateInfo).text = "棋盘连接失败，请退出APP重新连接哦"
            }
        }
    }

    override fun onPause() {
        super.onPause()
        waveViewBySinCos!!.pauseAnimation()
    }

    override fun onResume() {
        super.onResume()

        gobanParse?.setBleBaseActivity(this)
        waveViewBySinCos!!.resumeAnimation()
        // Every resume schedules one version request 5 s later, and onDestroy removes any request
        // that is still pending.
        boardVersionHandler.postDelayed(runnable, 5000)
    }

    override fun onBaseDestroy() {
        super.onBaseDestroy()
        waveViewBySinCos!!.stopAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(completeReceiver)
        gobanParse?.setBleBaseActivity(null)
        // Without this, a pending runnable could call gobanParse after the activity is gone.
        boardVersionHandler.removeCallbacks(runnable)
    }

    /**
     * Fires on any completion broadcast; because onDownloadFinish queries only downloadId, another
     * download finishing leaves downloaded false while this one is still running.
     */
    class CompleteReceiver(var updateActivity: UpdateActivity) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val id = intent!!.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            updateActivity.onDownloadFinish()
        }
    }

    /**
     * The 100 ms sleeps before and after space this request from other board commands, and they
     * block whichever thread calls it, including the main thread for posted runs.
     */
    fun requestBoardVersion() {
        Thread.sleep(100)
        gobanParse?.getBoardVersion()
        Thread.sleep(100)
    }

    fun downloadBin() {
        val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(latestUri))
        getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.mkdir()
        request.setDestinationInExternalFilesDir(this,
                Environment.DIRECTORY_DOWNLOADS,
                "ypdq/$fileName"
        )
        val path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
                .path + "/ypdq/" + "up.bin"
        val file = File(path)
        // Removes a leftover up.bin so the new download is written to the fixed path that
        // startUpdate reads.
        if (file.exists()) {
            file.delete()
        }

        downloadId = manager.enqueue(request)
    }

    fun startUpdate() {
        var path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
                .path + "/ypdq/" + "up.bin"
        gobanParse?.firmwareUpdate(path)
    }

    fun onDownloadFinish() {
        val cursor = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).query(DownloadManager.Query().setFilterById(downloadId))
        // True only when the query returns a row whose status is STATUS_SUCCESSFUL; an empty
        // cursor or a failed, pending or running download gives false.
        downloaded = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
        cursor.close()
        if (downloaded) ToastUtils.getInstance().showLongToast(this, "已下载最新固件")
    }

    override fun updateIndex(xh: Int, total: Int) {
        // xh counts what is left, so total 200 and xh 50 give (150 × 100) / 200 = 75%.
        percent = (total - xh) * 100 / total
        runOnUiThread {
            findViewById<CustomTextView>(R.id.update_progress).text = percent.toString() + "%"
        }
    }

    private fun getLatestVersion() {
        mFirmwareUpdateApi.ReadLatestVersion().enqueue(object: Callback<Version.LatestVersion> {
            override fun onFailure(call: Call<Version.LatestVersion>?, t: Throwable?) {
                LogUtils.w("Get Version Failed")
            }

            override fun onResponse(call: Call<Version.LatestVersion>?, response: Response<Version.LatestVersion>?) {
                // A missing body is passed to onFailure with the response message, so it only logs
                // a warning.
                val res = response?.body() ?: return onFailure(call, Throwable(response?.message()))
                if(res.success) {
                    this@UpdateActivity.serverVersion = response!!.body()!!.version!!
                }
            }
        })
    }

    override fun finishUpdate() {
        ToastUtils.getInstance().showToast(this, "更新完成")

        runOnUiThread {
            findViewById<CustomTextView>(R.id.firmwareUpdateInfo).text = "升级完成"
            // Schedules a second version check 6 s later, giving the board time after flashing to
            // report its new version.
            boardVersionHandler.postDelayed(runnable, 6000)
        }

        // Also asks for the version right away, before the delayed check.
        requestBoardVersion()
    }

    override fun updateBoardVersion(version: String) {
         runOnUiThread {
             // Both branches write the same version line and differ only in the status message; an
             // empty serverVersion always takes the else branch.
             if (version == this.serverVersion) {
                 findViewById<CustomTextView>(R.id.firmwareVersionInfo).text = "当前版本: "+version + " , 服务器可使用版本: " +this.serverVersion +" "
                 findViewById<CustomTextView>(R.id.firmwareUpdateInfo).text = "当前已为最新版本"
             } else {
                 findViewById<CustomTextView>(R.id.firmwareVersionInfo).text = "当前版本: "+version + " , 服务器可使用版本: " +this.serverVersion +" "
                 findViewById<CustomTextView>(R.id.firmwareUpdateInfo).text = "请点击小飞机进行升级哦"
            }
        }
    }
}
