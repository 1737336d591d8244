/*
 * Sets up the app's shared services when the Application is created and holds the current
 * practice-game state. onCreate first builds the environment and the three API clients and stores
 * them in companion properties. It then registers those same objects in a Kodein container, so
 * static access and injection see one instance. Code that touches the companion properties must
 * run after onCreate, or the lateinit reads throw.
 */
package com.prirevo.goban

import android.support.v7.app.AppCompatDelegate
import com.android.library.util.LogUtils
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.singleton
import com.braviria.common.base.BaseApplication
import com.prirevo.goban.api.FirmwareUpdateApi
import com.prirevo.goban.api.GobanAnalyzeApi
import com.prirevo.goban.provider.GameProvider
import com.prirevo.goban.tracker.GobanTracker
import com.prirevo.goban.tracker.GobanTrackerResolver
import com.prirevo.gobantest.api.WebGameApi

open class App : BaseApplication() {
    /**
     * 测试棋局中的当前位置
     */
    var currentPractiseIndex:Int = 0
    /**
      * 测试棋局中的当前最近的最大手数
     */
    var currentMaxMoveCount: Int = 0
    /**
     * 当前测试棋局的ID
     */
    var currentPractiseIDIndex: Int = 0
    /**
     * 用于测谱的棋局
     */
    var currentPractiseGames: ArrayList<String>? = null
    var currentPractiseID: ArrayList<String>? = null

    private var isTesting: Boolean = false



    override fun onCreate() {
        super.onCreate()
        LogUtils.e("App inti")
        env = GobanAndroidEnvironment(this)
        api = WebGameApi()
        firmwareApi = FirmwareUpdateApi()
        gobanAnalyzeApi = GobanAnalyzeApi()
        // The Kodein singletons for env and the APIs return the instances stored in the companion,
        // so injected and static access share one object.
        kodein = Kodein {
            bind<InteractionScope>() with singleton { InteractionScope() }
            bind<GobanAndroidEnvironment>() with singleton { env }
            // instance() resolves the GobanAndroidEnvironment binding above, so GameProvider
            // receives the same env stored in the companion.
            bind<GameProvider>() with singleton { GameProvider(instance()) }
            bind<WebGameApi>() with singleton { api }
            bind<FirmwareUpdateApi>() with singleton { firmwareApi }
            bind<GobanAnalyzeApi>() with singleton { gobanAnalyzeApi }
            bind<App>() with singleton { this@App }
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // Both lists stay null until this point, so callers that run before onCreate finishes must
        // handle null.
        currentPractiseGames = ArrayList()
        currentPractiseID = ArrayList()
    }


    /**
     * Open, so a subclass can override it; here it returns the private flag, which starts false.
     */
    open fun isTesting(): Boolean {
        return isTesting
    }

    /**
     * The lateinit properties are assigned in onCreate.
     */
    companion object {
        lateinit var env: GobanAndroidEnvironment
        lateinit var api: WebGameApi
        lateinit var firmwareApi: FirmwareUpdateApi
        /**
         * Goban分析算法
         */
        lateinit var gobanAnalyzeApi:GobanAnalyzeApi
        lateinit var kodein: Kodein
        /**
         * This has no backing field, so every read calls GobanTrackerResolver.getTracker() again.
         */
        val tracker: GobanTracker
            get() = GobanTrackerResolver.getTracker()
    }
}
