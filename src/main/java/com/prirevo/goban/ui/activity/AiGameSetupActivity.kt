/*
 * Sets up a game against a server-side AI. On creation it asks the server for a new AI game and
 * keeps the returned id. The two colour buttons then tell the server which side the AI takes. Once
 * the server confirms, startGame resets the shared GoGame in GameProvider, opens AiGoGameActivity
 * with both players' names, levels and avatar URLs, and closes this screen. A Handler-driven poll
 * can also read the game status every second and start the same game once the server reports the
 * user's colour.
 */
package com.prirevo.goban.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.ImageView

import com.android.library.util.LogUtils
import com.android.library.util.ToastUtils
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.braviria.common.util.SPUtils
import com.prirevo.goban.App
import com.prirevo.goban.R
import com.prirevo.goban.api.IWebGameApi
import com.prirevo.goban.api.models.Game.GameResponse
import com.prirevo.goban.api.models.Game.InfoResponse
import com.prirevo.goban.api.models.Game.NewGameResponse
import com.prirevo.goban.bean.GoGame
import com.prirevo.goban.bean.GoStones
import com.prirevo.goban.provider.GameProvider
import com.prirevo.gobantest.api.WebGameApi

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AiGameSetupActivity : AppCompatActivity() {
    val TAG = javaClass.canonicalName
    val gameProvider: GameProvider by App.kodein.lazy.instance()
    val webGameApi: WebGameApi by App.kodein.lazy.instance()
    fun getGame():GoGame = gameProvider.get()
    val mWebGameService: IWebGameApi get() = webGameApi.get()
    /**
     * Only a successful create response in onCreate sets this; every later request and the
     * launched game receive it.
     */
    var gameid: String? = null
    /**
     * onPause clears this, and the runnable only reschedules itself while it is true.
     */
    var loopStart = false///控制循环启动
    /**
     * Sent as the player id when creating the game, and compared with playerBlack and playerWhite
     * in getPCStatus.
     */
    var username: String = "user_id"
    /**
     * onCreate overwrites this with the AI_LEVEL extra, which falls back to 1000 rather than to
     * 10.
     */
    var ai_level: Int = 10
    var ai_name: String? = null
    var ai_real_level: String? = null
    var ai_head: String? = null

    private val getPCStatusHandler = Handler()
    /**
     * Each run polls once and then posts itself again one second later, so polling repeats every
     * second until loopStart becomes false.
     */
    private val runnable = object : Runnable {
        override fun run() {
            if (loopStart) {
                getPCStatus()
                startLoop()
            }
        }
    }

    private fun startLoop() {
        getPCStatusHandler.postDelayed(runnable, 1000L)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        setContentView(R.layout.activity_ai_game_setup)

        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.INTERNET)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.INTERNET), 1)
            }
        }


        ai_head = this.intent.getStringExtra("AI_HEAD")
        ai_name = this.intent.getStringExtra("AI_NAME")
        ai_real_level = this.intent.getStringExtra("AI_REAL_LEVEL")
        ai_level = this.intent.getIntExtra("AI_LEVEL", 1000)
        // The game is created as soon as the screen opens, so an id can be stored before the user
        // picks a colour.
        val call = mWebGameService.createNewAiGame(username, ai_level)
        call.enqueue(object : Callback<NewGameResponse> {

            override fun onFailure(call: Call<NewGameResponse>?, t: Throwable?) {
                ToastUtils.getInstance().showToast(this@AiGameSetupActivity, "创建对局请求失败，服务器无反应")
                LogUtils.e("Game create failed，" + " lost response from server")
            }

            override fun onResponse(call: Call<NewGameResponse>?, response: Response<NewGameResponse>?) {
                // The body's success flag decides the outcome; on success, data carries the new
                // game id. An error response with no body takes the failure toast.
                if (response!!.body()?.success == true) {
                    gameid = response.body()!!.data
                } else {
                    ToastUtils.getInstance().showToast(this@AiGameSetupActivity, "创建对局请求失败")
                    LogUtils.e("Game create failed")
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()

        findViewById<ImageView>(R.id.black_start).setOnClickListener {
            // The black button means the user plays black, so the server is told the AI takes
            // white; on confirmation startGame gets stone 2 and isWhite false.
            val call = mWebGameService.startWithAiWhite(gameid, ai_name)
            call.enqueue(object : Callback<InfoResponse> {
                override fun onFailure(call: Call<InfoResponse>?, t: Throwable?) {
                    Log.i(TAG, "failed")

                }

                override fun onResponse(call: Call<InfoResponse>?, response: Response<InfoResponse>?) {
                    if (response!!.body()?.success == true) {
                        //启动本地对弈，AI执白
                        startGame(gameid!!, GoStones.STONE_BLACK, false)
                    }
                }
            })
        }

        findViewById<ImageView>(R.id.white_start).setOnClickListener {
            // The white button is the mirror case: the AI takes black, and startGame gets stone 1
            // and isWhite true.
            val call = mWebGameService.startWithAiBlack(gameid, ai_name)
            call.enqueue(object : Callback<InfoResponse> {
                override fun onFailure(call: Call<InfoResponse>?, t: Throwable?) {
                    Log.i(TAG, "failed")

                }

                override fun onResponse(call: Call<InfoResponse>?, response: Response<InfoResponse>?) {
                    if (response!!.body()?.success == true) {
                        //启动本地对弈，AI执黑
                        startGame(gameid!!, GoStones.STONE_WHITE, true)
                    }
                }
            })
        }


    }
    /**
     * Both the buttons and the poll use the same pairing: stone 2 with isWhite false when the user
     * is black, and stone 1 with isWhite true when the user is white.
     */
    fun startGame(gameid: String, stone: Byte, isWhite: Boolean) {
        var blackName = ""
        var whiteName = ""
        var blackLevel = ""
        var whiteLevel = ""
        var blackHeadUrl = ""
        var whiteHeadUrl = ""

        // The shared game held by GameProvider is replaced with a fresh GoGame before the next
        // screen starts.
        gameProvider.set(GoGame(19, 0, 2, null))
        val intent: Intent //声明一个 Intent对象
        intent = Intent(this, AiGoGameActivity::class.java)
        intent.putExtra("gameid", gameid)
        intent.putExtra("stone", stone)
        intent.putExtra("IS_SELECT_WHITE", isWhite)

        // For example, with isWhite true the white name and level come from the stored user
        // profile, and the black name, level and avatar come from the AI extras. The user's avatar
        // URL stays empty in both branches. toString() turns a missing AI extra into the text
        // "null".
        if (isWhite) {
            whiteName = SPUtils.get(this, "userName", "") as String
            whiteLevel = SPUtils.get(this, "userLevel", "") as String
            blackName = ai_name.toString()
            blackLevel = ai_real_level.toString()
            blackHeadUrl = ai_head.toString()
        } else {
            blackName = SPUtils.get(this, "userName", "") as String
            blackLevel = SPUtils.get(this, "userLevel", "") as String
            whiteName = ai_name.toString()
            whiteLevel = ai_real_level.toString()
            whiteHeadUrl = ai_head.toString()
        }
        intent.putExtra("whiteName", whiteName)
        intent.putExtra("aiName", ai_name)
        intent.putExtra("blackName", blackName)
        intent.putExtra("blackLevel", blackLevel)
        intent.putExtra("whiteLevel", whiteLevel)
        intent.putExtra("blackHeadUrl", blackHeadUrl)
        intent.putExtra("whiteHeadUrl", whiteHeadUrl)
        intent.putExtra("aiLevel", ai_level)
        startActivity(intent)

        // Finishing removes the setup screen, so leaving the game does not come back here.
        finish()
    }

    override fun onPause() {
        super.onPause()
        // The next queued run sees false and stops without rescheduling.
        loopStart = false
    }

    private fun getPCStatus() {
        mWebGameService.getGamePCStatus(gameid).enqueue(object : Callback<GameResponse> {
            override fun onResponse(call: Call<GameResponse>?, response: Response<GameResponse>?) {
                // Nothing is started until the server names a black player. The user id is then
                // checked against black first and white second, using the same colour mapping as
                // the buttons.
                if (response!!.body()?.success == true) {
                    Log.i(TAG, response.body()!!.data!!.playerBlack.toString())
                    if (response.body()!!.data!!.playerBlack != null) {
                        if (response.body()!!.data!!.playerBlack == username) {
                            //启动本地对弈，AI执白
                            startGame(gameid!!, GoStones.STONE_BLACK, false)
                        } else if (response.body()!!.data!!.playerWhite == username) {
                            //启动本地对弈，AI执黑
                            startGame(gameid!!, GoStones.STONE_WHITE, true)
                        } else {
                            // Neither seat matches the user yet, so this run only logs, and the
                            // next poll checks again.
                            Log.i(TAG, "等待选择执子颜色")
                        }
                    }

                }
            }

            override fun onFailure(call: Call<GameResponse>?, t: Throwable?) {
                Log.i(TAG, "get pc status failed")
            }
        })
    }
}
