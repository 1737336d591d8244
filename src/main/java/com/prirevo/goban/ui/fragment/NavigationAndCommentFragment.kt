/*
 * Keeps the latest info string in a field so it outlives any one view. createView copies the field
 * into the text view, and updateGameInfo stores the new value and then updates the view if one
 * exists.
 */
package com.prirevo.goban.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prirevo.goban.R

/**
 * 复盘面板：第一手、上一手、下一手、数子四个按钮交给宿主（StoneMovementCallback），下方显示对局信息
 * （胜率、完成提示等）。
 */
class NavigationAndCommentFragment : GobanGameAwareFragment() {

    private var gameInfo = ""

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_navigation_comment, container, false)
        // The cast throws ClassCastException unless the host activity implements
        // StoneMovementCallback.
        val callback = activity as StoneMovementCallback
        view.findViewById<View>(R.id.go_first).setOnClickListener { callback.go2First() }
        view.findViewById<View>(R.id.go_prev).setOnClickListener { callback.go2Prev() }
        view.findViewById<View>(R.id.go_next).setOnClickListener { callback.go2Next() }
        view.findViewById<View>(R.id.go_count).setOnClickListener { callback.getCount() }
        view.findViewById<TextView>(R.id.game_info).text = gameInfo
        return view
    }

    /** May be called before the view exists or off the UI thread. */
    fun updateGameInfo(info: String) {
        gameInfo = info
        // With no activity attached nothing runs here. With no view yet, the value waits in
        // gameInfo for createView.
        activity?.runOnUiThread { view?.findViewById<TextView>(R.id.game_info)?.text = gameInfo }
    }

    interface StoneMovementCallback {
        fun go2First()
        fun go2Prev()
        fun go2Next()
        fun getCount()
    }
}
