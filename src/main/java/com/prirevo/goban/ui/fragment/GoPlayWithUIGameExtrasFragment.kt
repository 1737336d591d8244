/*
 * The AI-game variant of the extras panel, with the same device and comment text handling but
 * without confirmation dialogs. The four buttons call the hosting activity's PlayActionsCallBack
 * directly. Text stored through the update methods is kept in fields and shown once the view
 * exists.
 */
package com.prirevo.goban.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.prirevo.goban.R

class GoPlayWithUIGameExtrasFragment: GobanGameAwareFragment(), View.OnClickListener {
    var deviceInfo: String? = null
    var gameComment: String? = null
    /**
     * Assigned in createView by casting the host activity, which must implement this interface.
     */
    lateinit var playActionsCallBack: PlayActionsCallBack

    interface PlayActionsCallBack {
        fun goPass()
        fun getCount()
        fun goBack()
        fun saveGame()
    }

    override fun onStart() {
        super.onStart()

        view!!.findViewById<Button>(R.id.go_count).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.go_pass).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.go_back).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.save_game).setOnClickListener(this)
    }

    /**
     * Skips the update while detached, and the stored fields are shown by the next createView. The
     * repaint is posted to the UI thread so it is safe to call from a background thread.
     */
    private fun updateUI(root: View? = view) {
        if (activity == null) {
            return
        }
        gameProvider.get()
        activity!!.runOnUiThread {
            if (deviceInfo != null) {
                root?.findViewById<TextView>(R.id.device_info)?.text = deviceInfo
            }

            if (gameComment != null) {
                root?.findViewById<TextView>(R.id.game_comment)?.visibility = View.VISIBLE
                root?.findViewById<TextView>(R.id.game_comment)?.text = gameComment
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_game_extra_go_with_ai, container, false)

        playActionsCallBack = activity as PlayActionsCallBack

        // The view is not yet the fragment's own view here, so it is passed in explicitly.
        updateUI(v)
        return v
    }

    fun updateGameComment(comment: String) {
        gameComment = comment
        updateUI()
    }

    fun updateDeviceInfo(connected: Boolean) {
        if (connected) {
            deviceInfo = "Device Connected"
        } else {
            deviceInfo = "Device Disconnected"
        }
        updateUI()
    }

    /**
     * Each button calls its callback right away with no confirmation, and views with other ids are
     * ignored.
     */
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.go_pass -> {
                playActionsCallBack.goPass()
            }
            R.id.go_count -> {
                playActionsCallBack.getCount()
            }
            R.id.go_back -> {
                playActionsCallBack.goBack()
            }
            R.id.save_game -> {
                playActionsCallBack.saveGame()
            }
        }
    }
}
