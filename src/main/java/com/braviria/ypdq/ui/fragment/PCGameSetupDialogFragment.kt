package com.braviria.ypdq.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.DialogFragment
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.braviria.ypdq.R
import com.braviria.ypdq.util.helper.ScreenUtils
import com.prirevo.goban.App
import com.prirevo.goban.api.IWebGameApi
import com.prirevo.goban.api.models.Game
import com.prirevo.goban.bean.GoGame
import com.prirevo.goban.bean.GoStones
import com.prirevo.goban.provider.GameProvider
import com.prirevo.goban.ui.activity.PCGoGameActivity
import com.prirevo.gobantest.api.WebGameApi

import java.util.Random

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PCGameSetupDialogFragment : DialogFragment() {

    val gameProvider: GameProvider by App.kodein.lazy.instance()
    val webGameApi: WebGameApi by App.kodein.lazy.instance()
    var mIsShowBottom: Boolean = false
    private var width: Int = 0
    private var height: Int = 0
    private var margin = 30
    var gameId: String? = null
    var gameStatus: Int = 0
    val mWebGameService: IWebGameApi
        get() = webGameApi.get()

    val TAG = javaClass.canonicalName

    private var getPCStatusHandler = Handler()

    var loopStart: Boolean = false

    // Polls the PC side once per second while loopStart is set
    private var runnable: Runnable = object:Runnable{
        override fun run() {
            if(loopStart) {
                getPCStatus()
                // The next poll is scheduled only after this one is sent, so the loop stops once
                // loopStart goes false; a reply may still arrive after the loop has stopped.
                this@PCGameSetupDialogFragment.startLoop()
            }
        }
    }

    internal fun startLoop(){

        getPCStatusHandler.postDelayed(runnable,1000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
                DialogFragment.STYLE_NO_TITLE,
                R.style.DialogStyle
        )
    }

    override fun onStart() {
        super.onStart()
        initParams()
    }

    private fun initParams() {
        val dialog: Dialog = dialog
        val window = dialog.window
        if (window != null) {
            val params = window.attributes
            params.dimAmount = 0.7f
            if (mIsShowBottom) {
                params.gravity = Gravity.BOTTOM
            }
            // A zero width means the dialog fills the screen minus the margin on each side; for
            // example a 1080 px screen with 30 dp at density 3 gives 1080 - 90*2 = 900 px.
            if (width == 0) {
                params.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dipToPx(
                        context,
                        margin
                ) * 2
            } else {
                params.width = ScreenUtils.dipToPx(context, width)
            }
            if (height == 0) {
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
            } else {
                params.height = ScreenUtils.dipToPx(context, height)
            }
            window.attributes = params
        }
        // The dialog cannot be dismissed by back or outside touch, so it only closes through the
        // cancel button or by starting a game.
        isCancelable = false
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag stops the next tick from polling or rescheduling itself, but a
        // callback already posted stays queued and runs once more without polling.
        loopStart = false
    }

    override fun onResume() {
        super.onResume()
        // A created game that is still waiting polls again; the queued tick is dropped first so
        // only one loop runs.
        if (gameStatus == 1) {
            getPCStatusHandler.removeCallbacks(runnable)
            loopStart = true
            startLoop()
        }
    }

    private var usernameEdt: EditText? = null
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_create_pc_game, container)
        usernameEdt = view.findViewById(R.id.username) as EditText
        val createGameBtn = view.findViewById(R.id.create_pc_game) as TextView
        var commentTxt = view.findViewById(R.id.comment) as TextView
        view.findViewById<TextView>(R.id.cancel).setOnClickListener { dismiss() }
        // random five-digit user name
        val randusername = Random().nextInt(99999) % (99999-10000+1) + 10000
        usernameEdt!!.setText(randusername.toString())

        createGameBtn.setOnClickListener{

            // gameStatus 0 means no game has been created yet; a tap creates one. Once created, the
            // poll opens the game when the seats say which stone is ours.
            if(gameStatus==0) {
                val call: Call<Game.NewGameResponse> = mWebGameService.createNewGame(usernameEdt!!.text.toString())
                call.enqueue(object : Callback<Game.NewGameResponse> {
                    override fun onResponse(
                            call: Call<Game.NewGameResponse>?,
                            response: Response<Game.NewGameResponse>?
                    ) {

                        if (response!!.body()?.success == true) {

                            createGameBtn.text = ""
                            commentTxt.text = "对局已创建, PC端查找用户名:\"" + usernameEdt!!.text.toString() + "\"进入游戏"
                            gameId = response.body()!!.data!!
                            // Setting the status before starting the loop keeps a second tap from
                            // creating another game. A reply after the dialog paused or closed
                            // leaves polling to onResume.
                            gameStatus = 1
                            loopStart = isResumed

                            startLoop()
                        } else {

                            commentTxt.text = "对局创建失败，请确认用户名是否存在"
                        }
                    }

                    override fun onFailure(call: Call<Game.NewGameResponse>?, t: Throwable?) {
                        Log.i(TAG, "failed")
                    }
                })
            }
        }
        return view
    }

    private fun getPCStatus() {

        mWebGameService.getGamePCStatus(gameId).enqueue(object : Callback<Game.GameResponse> {
            override fun onResponse(call: Call<Game.GameResponse>?, response: Response<Game.GameResponse>?) {
                // 请求处理,输出结果
                // Replies after the game was started or the dialog paused are dropped.
                if (loopStart && response!!.body()?.success == true) {
                    Log.i(TAG, response.body()!!.data!!.playerBlack.toString())
                    // A game only starts once the PC side has taken a seat. Whichever colour
                    // matches the name typed here is ours, and that colour's stone code is passed.
                    if (response.body()!!.data!!.playerBlack != null) {
                        if (response.body()!!.data!!.playerBlack == usernameEdt!!.text.toString()) {
                            // Our name is on black, so stone code 2 is passed; a match on white
                            // passes 1.
                            startGame(gameId!!, GoStones.STONE_BLACK)
                        } else
                            if (response.body()!!.data!!.playerWhite == usernameEdt!!.text.toString()) {
                                startGame(gameId!!, GoStones.STONE_WHITE)
                            } else {
                                Log.i(TAG, "等待PC连接")

                            }
                    }
                }
            }

            override fun onFailure(call: Call<Game.GameResponse>?, t: Throwable?) {

                Log.i(TAG, "get pc status failed")
            }
        })
    }

    private fun startGame(gameid: String, stone: Byte) {

        // Polling ends here, so replies still in flight do not open the game again.
        loopStart = false
        // The shared game provider is reset to a fresh 19-line board before the activity opens, so
        // the activity reads new state.
        gameProvider.set(GoGame(19, 0, 2, null))
        val intent = Intent(activity, PCGoGameActivity::class.java)
        intent.putExtra("gameid",gameId)
        intent.putExtra("stone", stone)
        startActivity(intent)
        dismiss()
    }
}
