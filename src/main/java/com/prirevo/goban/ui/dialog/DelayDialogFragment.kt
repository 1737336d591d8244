/*
 * Shows a six-second countdown dialog that lowers the number on screen once per second and then
 * closes itself. onCreate sets the start value. onCreateView shows the layout and posts the first
 * tick. Each tick re-posts itself until quit removes the pending callback and dismisses the
 * dialog. The quit button and onPause also end it through quit.
 */
package com.prirevo.goban.ui.dialog

import android.app.DialogFragment
import android.app.FragmentManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.library.util.LogUtils
import com.prirevo.goban.R

class DelayDialogFragment : DialogFragment() {
    // 倒计时剩余秒数
    var dropDelay = 1

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, so every tick runs
     * on that thread.
     */
    private val updateCounter = Handler()
    private val runnable = object : Runnable {
        override fun run() {
            // Counts down one per second and quits a second after reaching 0.
            if (dropDelay >= 1) {
                dropDelay--
                updateUI()
                // Starting from 6, the screen shows 5, 4, ... 0 over six seconds, and the seventh
                // tick calls quit.
                startLoop()
            } else {
                quit()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle)
        // 延时6秒
        dropDelay = 6

        if (dropDelay <= 0) {
            quit()
        }
    }

    private fun updateUI() {
        view?.findViewById<TextView>(R.id.delay_count)?.text = dropDelay.toString()
    }

    private fun startLoop() {
        updateCounter.postDelayed(runnable, 1000)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater!!.inflate(R.layout.fragment_delay_dialog, container)
        updateUI()
        rootView.findViewById<TextView>(R.id.quit_delay).setOnClickListener { quit() }
        dialog.setCanceledOnTouchOutside(true) // 点击外部时关闭dialog
        startLoop()
        return rootView
    }

    fun quit() {
        // The callback is removed first so that a tick already posted cannot re-post itself after
        // the dialog closes.
        updateCounter.removeCallbacks(runnable)
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            LogUtils.e(e.message)
        }
    }

    override fun onPause() {
        quit()
        super.onPause()
    }
    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            manager!!.beginTransaction().remove(this).commitAllowingStateLoss()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
