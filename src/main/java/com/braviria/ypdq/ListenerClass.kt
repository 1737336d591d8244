/*
 * An activity showing two ways to handle a button's clicks: an anonymous listener object, or the
 * activity itself acting as the listener through its own onClick.
 */
package com.braviria.ypdq

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import com.braviria.ypdq.util.helper.ToastUtils

/**
 * Demo: two ways to set a click listener.
 */
class ListenerClass : AppCompatActivity(), View.OnClickListener {

    fun listenerMed() {
        val button = Button(this)

        //方法一
        button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // A bare this would be the listener object, so the label picks the activity.
                ToastUtils.getInstance().showToast(this@ListenerClass, "click")
            }
        })

        //方法二
        button.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view throws here; ids other than the two listed do nothing.
        when (v!!.id) {
            R.id.action_bar -> ToastUtils.getInstance().showToast(this, "click")
            R.id.title -> ToastUtils.getInstance().showToast(this, "click")
        }
    }

}
