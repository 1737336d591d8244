/*
 * Starts the music service, then picks the next screen from stored preferences. With no saved
 * userId it goes to login. Otherwise it opens the advertising screen if ad_json is cached, or the
 * main screen if not. Each choice goes through startActivity, which waits one second, finishes
 * this activity and then opens the target. onCreateSet marks the app status as normal.
 */
package com.braviria.ypdq.ui.activity

import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import com.braviria.ypdq.R
import com.braviria.ypdq.base.BaseActivity
import com.braviria.ypdq.datamgr.AppConscant
import com.braviria.ypdq.service.PlayMusicService
import com.braviria.ypdq.util.helper.ActivityUtils
import com.braviria.ypdq.util.helper.AppStatusManagerUtil
import com.braviria.ypdq.util.helper.SPUtils

class LoadingActivity : BaseActivity() {

    override fun onSettingUpContentViewResourceID(): Int = R.layout.activity_loading

    override fun onSettingUpView() {
       
        startService(Intent(this, PlayMusicService::class.java))

        val adJson = SPUtils[this, "ad_json", ""] as String
        val userId = SPUtils[this, "userId", ""] as String

        if (TextUtils.isEmpty(userId)) {
            startActivity(LoginActivity::class.java)
            // Returning here stops the ad check below from posting a second delayed launch.
            return
        }

        if (TextUtils.isEmpty(adJson)) {
            startActivity(MainActivity::class.java)
        } else {
            startActivity(AdvertisingActivity::class.java)
        }

    }

    fun startActivity( activityClass : Class<*>) {
        // Handler() binds to the calling thread's looper, so the delayed block runs on the thread
        // that ran setup.
        Handler().postDelayed({
            finish()
            ActivityUtils.startActivity(this, activityClass)
        },1000)
    }

    override fun onSettingFullScreen() = true

    override fun onCreateSet(){
        AppStatusManagerUtil.getInstance().setAppStatus(AppConscant.STATUS_NORMAL)
    }
}
