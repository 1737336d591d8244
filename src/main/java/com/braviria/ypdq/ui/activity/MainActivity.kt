/*
 * Hosts the four-tab home screen, where a BottomTabBar drives a NoScrollViewPager of status, play
 * chess, drill and mine fragments. Once storage permission is granted, it refreshes cached ad data
 * when that data is missing or expired, and it starts the version download service. Fetched ads go
 * to an image download service and are cached in preferences with a fetch time and a timeout.
 * mainInstance tracks the live activity, and two back presses within 1.5 seconds exit the process.
 */
package com.braviria.ypdq.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.support.v4.app.Fragment
import android.text.TextUtils
import com.android.bottombar.BottomTabBar
import com.android.library.util.DialogUtil
import com.android.library.util.ToastUtils
import com.android.library.util.permission.Permission
import com.android.library.util.permission.PermissionUtil
import com.android.library.util.permission.callback.Action
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.braviria.ypdq.R
import com.braviria.ypdq.adapter.MultiFragmentPagerAdapter
import com.braviria.ypdq.base.BaseActivity
import com.braviria.ypdq.bean.Ads
import com.braviria.ypdq.service.DownLoadImgService
import com.braviria.ypdq.ui.fragment.DrillFragment
import com.braviria.ypdq.ui.fragment.MineFragment
import com.braviria.ypdq.ui.fragment.PlayChessFragment
import com.braviria.ypdq.ui.fragment.StatusFragment
import com.braviria.ypdq.ui.widget.NoScrollViewPager
import com.braviria.ypdq.util.helper.LogUtils
import com.braviria.ypdq.util.helper.SPUtils
import com.braviria.ypdq.util.helper.update.DownloadVersionService

class MainActivity : BaseActivity() {

    private var mViewPager: NoScrollViewPager? = null
    private var mBottomTabBar: BottomTabBar? = null


    companion object {
        /**
         * Static handle to the latest MainActivity; it is set again in both setup methods and
         * cleared when that activity is destroyed.
         */
        var mainInstance: MainActivity? = null
    }


    /**
     * Both views are looked up here because onSettingUpData dereferences them with !!. Ads and the
     * version service start only from the asynchronous granted callback.
     */
    override fun onSettingUpView() {
        mainInstance = this
        mViewPager = findViewById(R.id.view_pager) as NoScrollViewPager
        mBottomTabBar = findViewById(R.id.tab_bar) as BottomTabBar
    
        PermissionUtil.with(this)
            .permission(*Permission.Group.STORAGE)
            .onGranted( Action { getDate();startService(Intent(this, DownloadVersionService::class.java)) })
            .onDenied( Action { permissions ->
                if (PermissionUtil.hasAlwaysDeniedPermission(this, permissions)) {
                    val settingService = PermissionUtil.permissionSetting(this)
                    DialogUtil.showDialog(this, resources.getString(R.string.permission_access_fine_save_hint),
                        DialogInterface.OnClickListener { _, _ -> settingService.execute() },
                        DialogInterface.OnClickListener { _, _ -> settingService.cancel() })
                }
            })
            .start()
    }

    override fun onSettingUpData() {

        mainInstance = this

        // Index i of each icon array, of bottom_title and of fragmentList below all describe the
        // same tab, so the four lists must keep one order.
        val normalArr = intArrayOf(R.drawable.bottom_normal_one, R.drawable.bottom_normal_two,
            R.drawable.bottom_normal_three, R.drawable.bottom_normal_four)
        val selectArr = intArrayOf(R.drawable.bottom_select_one, R.drawable.bottom_select_two,
            R.drawable.bottom_select_three, R.drawable.bottom_select_four)

        mBottomTabBar!!.setTitles(*resources.getStringArray(R.array.bottom_title))
        mBottomTabBar!!.setNormalIcons(*normalArr)
        mBottomTabBar!!.setSelectedIcons(*selectArr)
        mBottomTabBar!!.generate()

        val fragmentList = mutableListOf<Fragment>()
        fragmentList.add(StatusFragment())
        fragmentList.add(PlayChessFragment())
        fragmentList.add(DrillFragment())
        fragmentList.add(MineFragment())
        val multiFragmentPagerAdapter = MultiFragmentPagerAdapter(supportFragmentManager, fragmentList, null)

        mViewPager!!.adapter = multiFragmentPagerAdapter
        mBottomTabBar!!.setContainer(mViewPager!!)
    }

    /**
     * Fetches ads when nothing is cached or the cache has expired. For example, an ad_time_out of
     * 5 gives 300000 ms: a fetch 360000 ms ago exceeds this and triggers a refetch, while one
     * 240000 ms ago does not. With no stored timeout, the default of 0 makes any elapsed time
     * trigger a refetch.
     */
    private fun getDate() {
        val adJson = SPUtils[this, "ad_json", ""] as String
        if (TextUtils.isEmpty(adJson)) {
            getAds()
        } else {
            val nowTime = System.currentTimeMillis()
            val oldTime = SPUtils[this, "ad_last_time", 0L] as Long
            val timeOut = SPUtils[this, "ad_time_out", 0] as Int
            // ad_time_out is stored in minutes
            if ((nowTime - oldTime) > timeOut * 60 * 1000) {
                getAds()
            }
        }
    }

    private fun getAds() {
        val request = OkGo.get<String>("http://api-two.example/api/index.php?m=user&a=adv")
        request.tag(this)
        request.execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>) {
                // An empty or non-JSON body caches nothing.
                val ads = try { Gson().fromJson(response.body(), Ads::class.java) } catch (e: JsonSyntaxException) { null } ?: return

                LogUtils.e(ads.toString())
                val intent = Intent()
                intent.setClass(this@MainActivity, DownLoadImgService::class.java!!)
                intent.putExtra("date", ads)
                startService(intent)
                // The raw body is cached under ad_json, which LoadingActivity checks to choose the
                // advertising screen. ad_last_time and ad_time_out feed the expiry test in
                // getDate.
                SPUtils.put(this@MainActivity, "ad_json", response.body())
                SPUtils.put(this@MainActivity, "ad_last_time", System.currentTimeMillis())
                SPUtils.put(this@MainActivity, "ad_time_out", ads.next_req)
            }
        })
    }


    override fun onSettingUpContentViewResourceID() = R.layout.activity_main

    override fun onBaseDestroy() {
        super.onBaseDestroy()
        // The identity check keeps a destroyed older activity from clearing a newer one that has
        // already set mainInstance.
        if (mainInstance === this) mainInstance = null
    }


    private var lastBackKeyDownTick: Long = 0

    /**
     * A press more than 1500 ms after the last toast just shows the toast again and restarts the
     * window. For example, presses at 10000 and 11200 ms exit, since 1200 ≤ 1500, while presses at
     * 10000 and 11600 ms toast twice. The field starts at 0, so the first press always shows the
     * toast.
     */
    override fun onBackPressed() {
        val currentTick = System.currentTimeMillis()
        if (currentTick - lastBackKeyDownTick > onGetExitAppPressMSecs()) {
            ToastUtils.getInstance().showToast(this, getStringByResId(R.string.press_again_app_exit))
            lastBackKeyDownTick = currentTick
        } else {
            this.finish()
            // System.exit(0) ends the whole process after finish closes this activity.
            System.exit(0)
        }
    }

    private fun onGetExitAppPressMSecs() = 1500L


}
