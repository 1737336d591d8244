/*
 * Shows a countdown for picking up stones that lasts the per-stone delay times the stone count and
 * ticks once per second. Both counts must be set before onCreate, which takes their product. The
 * final tick, the quit button and onPause all call quit. quit stops the ticks, asks the host
 * activity to clear its pending pickup, and dismisses the dialog only while it is showing.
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
import com.prirevo.goban.ui.activity.GoWithBleActivity

class PickUpDelayDialogFragment : DialogFragment() {
    // 每个棋子的拾子延时秒数。
    var pickUpDelayPerStone = 3

    // 待拾子的个数。
    var pickUpStoneCount = 1
    /**
     * Seconds left. onCreate sets it to per-stone delay times stone count.
     */
    var pickUpDelay = 1

    private val updateCounter = Handler()
    private val runnable = object : Runnable {
        override fun run() {
            if (pickUpDelay >= 1) {
                pickUpDelay--
                updateUI()
                startLoop()
            } else {
                quit()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle)
        // For example, 3 seconds per stone times 4 stones gives 12.
        pickUpDelay = pickUpDelayPerStone * pickUpStoneCount
        if (pickUpDelay <= 0) {
            quit()
        }
    }

    private fun updateUI(root: View? = view) {
        root?.findViewById<TextView>(R.id.pick_stone_delay_count)?.text = pickUpDelay.toString()
    }

    private fun startLoop() {
        updateCounter.postDelayed(runnable, 1000)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater!!.inflate(R.layout.fragment_dialog_pick_stone_delay, container)
        updateUI(rootView)
        rootView.findViewById<TextView>(R.id.quit_delay).setOnClickListener { quit() }
        dialog.setCanceledOnTouchOutside(true) // 点击外部时关闭dialog
        startLoop()
        return rootView
    }

    fun quit() {
        updateCounter.removeCallbacks(runnable)
        // quit throws if the fragment is detached or hosted by another activity.
        val act = activity as GoWithBleActivity
        // This runs on every call to quit, including a second call from onPause after the dialog
        // has already closed.
        act.clearPendingPickup(true)
        try {
            val dg = dialog
            // In onCreate the dialog is not built yet, so a zero delay clears the pickup without
            // dismissing, and a dialog that has already closed is skipped as well.
            if (dg != null && dg.isShowing) {
                dismissAllowingStateLoss()
            }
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
            // The instance is removed in its own transaction before super.show adds it; a null
            // manager or any exception thrown here is caught and only printed.
            manager!!.beginTransaction().remove(this).commitAllowingStateLoss()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
