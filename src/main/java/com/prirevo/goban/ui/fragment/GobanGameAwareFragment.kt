/*
 * Base class for extra panels that follow the game: subclasses supply their view through
 * createView. Between onStart and onStop the fragment is registered on the default EventBus, so
 * each GameChangedEvent makes its view redraw.
 */
package com.prirevo.goban.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.prirevo.goban.R
import com.prirevo.goban.events.GameChangedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 棋局相关的附加面板：子类用 createView 建立视图；棋局变化时重画；操作前用 showDialogAndOpt 确认。
 */
abstract class GobanGameAwareFragment : GobanFragment() {

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            createView(inflater, container, savedInstanceState)

    override fun onStart() {
        super.onStart()
        // The isRegistered check avoids a second register call, because EventBus rejects
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe
    fun onGameChanged(event: GameChangedEvent) {
        view?.postInvalidate()
    }

    fun showDialogAndOpt(message: String, ok: DialogInterface.OnClickListener, cancel: DialogInterface.OnClickListener) {
        // activity!! throws if the fragment is not attached when this is called.
        AlertDialog.Builder(activity!!)
                .setMessage(message)
                .setPositiveButton(R.string.yes, ok)
                .setNegativeButton(R.string.no, cancel)
                .show()
    }
}
