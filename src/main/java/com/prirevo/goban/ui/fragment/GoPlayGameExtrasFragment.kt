/*
 * A fragment that shows device-connection text and a game comment, with five buttons that each
 * open a confirmation dialog and then call the hosting activity through PlayActionsCallBack.
 * createView inflates the layout, binds the activity as the callback and shows any text already
 * stored. onStart attaches the click listeners. The update methods store text in fields first and
 * then repaint on the UI thread, so values set before the view exists are kept and shown once it
 * is created.
 */
package com.prirevo.goban.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.prirevo.goban.R

class GoPlayGameExtrasFragment: GobanGameAwareFragment(), View.OnClickListener {



    private var correct_visable: Boolean = false
    private var off_path_visible: Boolean = false

    /**
     * Null means the device text view keeps its layout text; once set, it is only replaced, never
     * cleared.
     */
    var deviceInfo: String? = null
    var gameComment: String? = null
    /**
     * Set in createView from the host activity, so any activity hosting this fragment must
     * implement PlayActionsCallBack or the cast fails there.
     */
    lateinit var playActionsCallBack: PlayActionsCallBack

    interface PlayActionsCallBack {
        fun catchStoneGame(startGame: Boolean)
        fun blackWin()
        fun whiteWin()
        fun peace()
        fun getCount()
        fun goback()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_game_extra_play, container, false)

        playActionsCallBack = activity as PlayActionsCallBack

        // Runs before createView returns, so the fragment's view is not set yet; the new view is
        // passed in so the text stored before it existed is shown.
        updateUI(v)
        return v
    }

    override fun onStart() {
        super.onStart()

        // Relies on the view built by createView; by onStart it exists, so the non-null assertions
        // hold in the normal lifecycle.
        view!!.findViewById<Button>(R.id.white_win).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.go_count).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.black_win).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.peace).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.go_back).setOnClickListener(this)

    }

    /**
     * Returns early while detached, leaving the new values in the fields for the next createView
     * to show. The default root is read on the calling thread before the work is posted.
     */
    private fun updateUI(root: View? = view) {
        if (activity == null) {
            return
        }
        gameProvider.get()
        // Posting to the UI thread lets the update methods be called from any thread.
        activity!!.runOnUiThread {
            if (deviceInfo != null) {
                root?.findViewById<TextView>(R.id.device_info)?.text = deviceInfo
            }

            if (gameComment != null) {
                // The comment view is only ever made visible here; setting no comment later does
                // not hide it again.
                root?.findViewById<TextView>(R.id.game_comment)?.visibility = View.VISIBLE
                root?.findViewById<TextView>(R.id.game_comment)?.text = gameComment
            }
        }
    }

    fun updateDeviceInfo(connected: Boolean) {
        if (connected) {
            deviceInfo = "Device Connected"
        } else {
            deviceInfo = "Device Disconnected"
        }
        updateUI()
    }

    fun updateGameComment(comment: String) {
        gameComment = comment
        updateUI()
    }

    /**
     * The "\r\n" puts the game ID on a second line, e.g. true and "42" give "Device Connected
     * \r\nGame ID:42".
     */
    fun updateDeviceInfoWithGameId(connected: Boolean,gameId:String) {
        if (connected) {
            deviceInfo = "Device Connected \r\nGame ID:"+gameId
        } else {
            deviceInfo = "Device Disconnected \r\nGame ID:"+gameId
        }
        updateUI()
    }

    /**
     * Each case calls showDialogAndOpt with two listeners: the first dismisses the dialog and then
     * calls the activity; the second only dismisses it. Views with other ids do nothing.
     */
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.go_count -> {
                showDialogAndOpt("确定开始数子吗？",
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            playActionsCallBack.getCount()
                        },DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })

            }
            // The white-win button asks whether Black resigns and then reports whiteWin; black_win
            // mirrors this.
            R.id.white_win -> {
                showDialogAndOpt("确定黑认负吗？",
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            playActionsCallBack.whiteWin()
                        },DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })
            }
            R.id.black_win -> {
                showDialogAndOpt("确定白认负吗？",
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            playActionsCallBack.blackWin()
                        },DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })
            }
            R.id.peace -> {
                showDialogAndOpt("确定和棋吗？",
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            playActionsCallBack.peace()
                        },DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })
            }
            R.id.go_back -> {
                showDialogAndOpt("确定调整吗？",
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            playActionsCallBack.goback()
                        },DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })
            }
        }
    }
}
