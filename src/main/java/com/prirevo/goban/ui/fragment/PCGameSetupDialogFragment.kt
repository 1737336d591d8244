package com.prirevo.goban.ui.fragment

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
import com.braviria.common.util.helper.ScreenUtils
import com.prirevo.goban.App
import com.prirevo.goban.R
import com.prirevo.goban.api.IWebGameApi
import com.prirevo.goban.api.models.Game
import com.prirevo.goban.bean.GoGame
import com.prirevo.goban.bean.GoStones
import com.prirevo.goban.provider.GameProvider
import com.prirevo.goban.ui.activity.PCGoGameActivity
import com.prirevo.gobantest.api.WebGameApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Random

class PCGameSetupDialogFragment : DialogFragment() {

    private var height: Int = 0
    private var width: Int = 0
    private var margin = 30
    var mIsShowBottom: Boolean = false
    val gameProvider by App.kodein.lazy.instance<GameProvider>()
    val webGameApi by App.kodein.lazy.instance<WebGameApi>()
    val mWebGameService: IWebGameApi
        get() = webGameApi.get()
    val TAG = javaClass.canonicalName
    private var usernameEdt: EditText? = null
    var gameStatus = 0 // 0 未开始对局
    var gameId: String? = null
    var loopStart = false
    private val getPCStatusHandler = Handler()

    internal fun startLoop() {
        getPCStatusHandler.postDelayed(runnable, 1000)
    }


    /**
     * Polls once per second while loopStart is true. Each run posts the next one, so clearing
     * loopStart (as onPause does) ends the chain after the pending run; onResume starts it again
     * while a created game waits.
     */
    private val runnable = object : Runnable {
        override fun run() {
            // 轮询信息
            if (loopStart)
            {
                getPCStatus()
                startLoop()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle)  //设置dialog样式
    }

    override fun onStart() {
        super.onStart()
        initParams()
    }

    private fun initParams() {
        val window = dialog.window
        if (window != null) {
            val params = window.attributes
            params.dimAmount = 0.7f //背景透明度
            if (mIsShowBottom) params.gravity = Gravity.BOTTOM
            // A width of 0 means full screen width minus the dp margin on both sides.
            if (width == 0) {
                params.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dipToPx(context, margin) * 2
            } else {
                params.width = ScreenUtils.dipToPx(context, width)
            }

            // A height of 0 lets the layout's own height decide the dialog height.
            if (height == 0) {
                params.height = WindowManager.LayoutParams.WRAP_CONTENT //根据布局高确定dialog高
            } else {
                params.height = ScreenUtils.dipToPx(context, height)
            }
            window.attributes = params
        }
        // Outside taps and back cannot close the dialog, so only the cancel button or starting a
        // game dismisses it.
        isCancelable = false
    }

    override fun onPause() {
        super.onPause()
        loopStart = false
    }

    override fun onResume() {
        super.onResume()
        // The queued run is dropped first so only one loop polls.
        if (gameStatus == 1) {
            getPCStatusHandler.removeCallbacks(runnable)
            loopStart = true
            startLoop()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.dialog_create_pc_game, container)


        usernameEdt = view.findViewById(R.id.username) as EditText

        var cancelBtn = view.findViewById<TextView>(R.id.cancel)
        var createGameBtn = view.findViewById(R.id.create_pc_game) as TextView
        var comment = view.findViewById(R.id.comment) as TextView

        cancelBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(views: View?) {
                dismiss()
            }
        })

        // 生成随机用户名
        val random = Random()
        // A five-digit name in 10000..99999; names up to 18998 come up about twice as often.
        val randInt = random.nextInt(99999) % 90000 + 10000
        usernameEdt!!.setText(randInt.toString())

        createGameBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(views: View?) {
                // gameStatus 0 means no game yet, so the button creates one. Once created, the poll
                // opens the game when the seats say which stone is ours.
                if (gameStatus == 0) {
                    val call = mWebGameService.createNewGame(usernameEdt!!.text.toString())
                    call.enqueue(object : Callback<Game.NewGameResponse> {
                        override fun onFailure(call: Call<Game.NewGameResponse>?, t: Throwable?) {
                            Log.i(TAG, "failed")
                        }

                        override fun onResponse(call: Call<Game.NewGameResponse>?, response: Response<Game.NewGameResponse>?) {
                            // An error response with no body shows the failure text.
                            if (response!!.body()?.success == true) {
                                // The button text is cleared once the game exists, and a later tap
                                // creates nothing more.
                                createGameBtn.text = ""
                                comment.text = "对局已创建, PC端查找用户名:\"${usernameEdt!!.text}\"进入游戏"
                                gameId = response.body()!!.data!!
                                gameStatus = 1
                                // loopStart must be set before startLoop, because the runnable
                                // checks it when it fires and would otherwise stop after the first
                                // delay. A reply after the dialog paused or closed leaves polling
                                // to onResume.
                                loopStart = isResumed
                                startLoop()
                            }else{
                                comment.text = "对局创建失败，请确认用户名是否存在"
                            }
                        }

                    })
                }
            }
        })

        return view
    }

    private fun getPCStatus() {
        val call = mWebGameService.getGamePCStatus(gameId)
        call.enqueue(object : Callback<Game.GameResponse> {
            override fun onResponse(call: Call<Game.GameResponse>?, response: Response<Game.GameResponse>?) {
                // Replies after the game was started or the dialog paused are dropped.
                if (loopStart && response!!.body()?.success == true) {
                    //  router to game activity
                    Log.i(TAG, response.body()!!.data!!.playerBlack.toString())
                    // A black player means the PC side has joined. If black is this dialog's name,
                    // the game starts with stone 2, and if white is this name, with stone 1.
                    // Otherwise it keeps waiting.
                    if (response.body()!!.data!!.playerBlack != null) {
                        if (response.body()!!.data!!.playerBlack == usernameEdt!!.text.toString()) {
                            startGame(gameId!!, GoStones.STONE_BLACK)
                        }else {
                            if(response.body()!!.data!!.playerWhite == usernameEdt!!.text.toString()){
                                startGame(gameId!!, GoStones.STONE_WHITE)
                            }else{
                                Log.i(TAG,"等待PC连接")
                            }
                        }
                    }

                }
            }

            override fun onFailure(call: Call<Game.GameResponse>?, t: Throwable?) {
                Log.i(TAG, "get pc status failed")
            }

        })
    }


    private fun startGame(gameid: String, stone:Byte) {
        //router to game
        // Polling ends here, so replies still in flight do not open the game again.
        loopStart = false
        gameProvider.set(GoGame(19, 0, 2, null))
        val intent = Intent(activity, PCGoGameActivity::class.java)
        intent.putExtra("gameid", gameId)
        intent.putExtra("stone", stone)
        startActivity(intent)
        dismiss()
    }

}
