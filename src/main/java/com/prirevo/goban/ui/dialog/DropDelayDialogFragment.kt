/*
 * Shows a countdown for placing stones that lasts the per-stone delay times the stone count,
 * ticking once per second. Both counts must be set before onCreate, which is where the total is
 * taken. The final tick, the quit button and onPause all call quit. quit stops the ticks, marks
 * the drop check as passed on the host activity and dismisses the dialog.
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

class DropDelayDialogFragment : DialogFragment() {
    // 每个棋子的放子延时秒数。
    var dropDelayPerStone = 3
    // 待放子的个数。
    var dropStoneCount = 1
    var dropDelay = 1

    private val updateCounter = Handler()
    private val runnable = object : Runnable {
        override fun run() {
            if (dropDelay >= 1) {
                dropDelay--
                updateUI()
                startLoop()
            } else {
                quit()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)
        // For example, 3 seconds per stone and 2 stones start the count at 6, while a product of
        // zero or less calls quit at once.
        dropDelay = dropDelayPerStone * dropStoneCount
        if (dropDelay <= 0) {
            quit()
        }
    }

    /**
     * root defaults to view, which stays null until onCreateView returns, so onCreateView passes
     * the inflated root itself.
     */
    private fun updateUI(root: View? = view) {
        root?.findViewById<TextView>(R.id.drop_stone_delay_count)?.text = dropDelay.toString()
    }

    private fun startLoop() {
        updateCounter.postDelayed(runnable, 1000)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater!!.inflate(R.layout.fragment_dialog_ai_drop_stone_delay, container)
        updateUI(rootView)
        rootView.findViewById<TextView>(R.id.quit_delay).setOnClickListener { quit() }
        dialog.setCanceledOnTouchOutside(true) // 点击外部时关闭dialog
        startLoop()
        return rootView
    }

    fun quit() {
        updateCounter.removeCallbacks(runnable)
        val act = activity
        // With no host activity the flag is skipped, but the dialog is still dismissed.
        if (act != null) {
            (act as GoWithBleActivity).aiDropVerifyPassed = true
        }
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
