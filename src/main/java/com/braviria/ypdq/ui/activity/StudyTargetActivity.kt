/*
 * Screen for setting a term goal. Its title bar's back arrow closes the screen, and the activity
 * is registered as the confirm button's click listener.
 */
package com.braviria.ypdq.ui.activity

import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.braviria.ypdq.R
import com.braviria.ypdq.base.BaseActivity
import com.braviria.ypdq.ui.widget.CustomTextView

class StudyTargetActivity : BaseActivity(), View.OnClickListener {


    override fun onSettingUpView() {
        findViewById<Button>(R.id.btn_confirm).setOnClickListener(this)
    }

    override fun onSettingUpData() {
        // The title bar is wired during the data step, using only views from the inflated layout.
        initTitleBar()
    }

    fun initTitleBar() {
        val back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
        val title = findViewById<CustomTextView>(R.id.title)
        title.text = "学期目标设置"
    }

    /**
     * Receives clicks from btn_confirm, the only view registered with this listener.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {

        }
    }

    override fun onSettingUpContentViewResourceID(): Int {
        return R.layout.activity_study_traget
    }

    override fun onSettingFullScreenAndStatusText(): Boolean {
       return false
    }

}
