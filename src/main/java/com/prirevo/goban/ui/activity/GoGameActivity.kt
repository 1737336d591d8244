/*
 * Runs a live Go game on a Bluetooth board and reports it to a server. Each resume schedules a
 * 30-second Timer whose ticks pass through the main-thread handler into uploadData, which saves
 * the SGF and posts the game state. The first tick is marked as the start upload and later ticks
 * as progress uploads. A new or stopped game is reset and started on resume, with handicap stones
 * lit after a delay. Win and draw callbacks send a final upload that, on success, replaces the
 * shared game with a fresh 19x19 one and closes the activity.
 */
package com.prirevo.goban.ui.activity

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.TextView

import com.android.library.util.LogUtils
import com.android.library.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.braviria.common.bean.BaseBean
import com.braviria.common.util.SPUtils
import com.prirevo.goban.InteractionScope
import com.prirevo.goban.R
import com.prirevo.goban.bean.Cell
import com.prirevo.goban.bean.CellImpl
import com.prirevo.goban.bean.GameStatus
import com.prirevo.goban.bean.GoBoardStarPoint
import com.prirevo.goban.bean.GoGame
import com.prirevo.goban.bean.GoStones
import com.prirevo.goban.bean.LoopBean
import com.prirevo.goban.events.GameChangedEvent
import com.prirevo.goban.service.GoSoundManager
import com.prirevo.goban.sgf.SGFWriter
import com.prirevo.goban.ui.fragment.GoPlayGameExtrasFragment

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class GoGameActivity : GoWithBleActivity(), GoPlayGameExtrasFragment.PlayActionsCallBack {
    /**
     * Read from the intent and changeable through catchStoneGame; while true, every move is
     * checked against catchStoneMax.
     */
    private var startCatchStoneGame = false
    private var task: TimerTask? = null
    private var timer: Timer? = null
    private val TAG = javaClass.canonicalName

    /**
     * Capture limit for the capture game; defaults to 3 unless the intent carries
     * CATCH_STONE_COUNT.
     */
    private var catchStoneMax = 3

    /**
     * Stays true only until the first timer upload, which sends is_start 1; every later timer
     * upload sends 2.
     */
    private var isFirst = true

    /**
     * Timer ticks arrive on the Timer's own thread; this handler is created with the activity, so
     * uploads run on the UI thread, where uploadData can read the player views. The message's what
     * value is not checked.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            LogUtils.e("上传文件")
            if (isFirst){
                uploadData("3", "激战中",1)
                isFirst = false
            }else{
                uploadData("3", "激战中",2)

            }
            
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startCatchStoneGame = intent.getBooleanExtra("CATCH_STONE_GAME", false)
        catchStoneMax = intent.getIntExtra("CATCH_STONE_COUNT", 3)
        // Created once; PeriodicUpload does nothing while this is null.
        timer = Timer()
    }

    override fun onPause() {
        super.onPause()
        // onResume always calls PeriodicUpload before any pause, so a task exists here; the Timer
        // stays alive so the next resume can schedule again.
        task!!.cancel()
    }

    /**
     * A cancelled TimerTask cannot be rescheduled, so each call cancels the old task and builds a
     * new one. The first tick comes 30 s after the call and then every 30 s, so calling again
     * pushes the next upload back.
     */
    private fun PeriodicUpload() {
        if (timer != null) {
            if (task != null) task!!.cancel()
            task = object : TimerTask() {
                override fun run() {
                    val message = Message()
                    message.what = 1
                    handler.sendMessage(message)
                }
            }
            timer!!.schedule(task, 30000, 30000)
        }
    }

    override fun onResume() {
        super.onResume()
        PeriodicUpload()
        // Only a new or stopped game is cleared and restarted; a started game keeps its position
        // across pause and resume.
        if (gameStatus == GameStatus.GAME_NEW ||
                gameStatus == GameStatus.GAME_STOPPED) {
            interactionScope.mode = InteractionScope.Mode.COUNT
            ClearBoard()
            startGame()
            gameStatus = GameStatus.GAME_STARTED
        }
    }

    private var gameStart = Handler()

    /**
     * The parent start and the handicap setup wait 4 s instead of 100 ms when the board was
     * disconnected.
     */
    override fun startGame() {
        var delay = 100
        if (disconnected) {
            delay = 4000
        }
        gameStart.postDelayed({
            super.startGame()
            updateHandicap()
        }, delay.toLong())
    }

    /**
     * Worked trace for handicap 6: i 0 to 4 add points 0 to 4, then i 5 adds point 5, removes
     * centre point 4 and adds point 6, leaving 0, 1, 2, 3, 5, 6. The loop stops at 8, so at most
     * nine indices are read.
     */
    fun updateHandicap() {
        if (game.handicap != 0) {
            val handicapArray = GoBoardStarPoint.getHandicapArray(game.size)
            for (i in 0..8) {
                if (i < game.handicap) {
                    handicaps.add(CellImpl(handicapArray!![i][0], handicapArray[i][1]))
                    // With 6 and 8 stones the centre point is replaced by the next star point; 7 and 9 put it back
                    if (i == 5 || i == 7) {
                        handicaps.remove(CellImpl(handicapArray[4][0], handicapArray[4][1]))
                        handicaps.add(CellImpl(handicapArray[i + 1][0], handicapArray[i + 1][1]))
                    } else if (i == 6 || i == 8) {
                        handicaps.add(CellImpl(handicapArray[4][0], handicapArray[4][1]))
                    }
                }
            }
            val iterator = handicaps.iterator()
            // The points are lit as black stones on the board 4 s later, but the white indicator
            // goes on at once, since white moves first after a handicap.
            Handler().postDelayed({
                while (iterator.hasNext()) {
                    SwitchBoardPoint(iterator.next(), GoStones.STONE_BLACK, 1.toByte())
                }
            }, 4000)
            boardWhiteIndicateOn()
        }
    }


    override val gameExtraFragment: GoPlayGameExtrasFragment by lazy { GoPlayGameExtrasFragment() }

    override fun uiDeviceConnected(gatt: BluetoothGatt?, device: BluetoothDevice?) {
        super.uiDeviceConnected(gatt, device)
        gameExtraFragment.updateDeviceInfo(true)
    }

    override fun uiDeviceDisconnected(gatt: BluetoothGatt?, device: BluetoothDevice?) {
        super.uiDeviceDisconnected(gatt, device)
        gameExtraFragment.updateDeviceInfo(false)
    }

    override fun onDestroy() {
        Thread.sleep(100)
        ClearBoard()
        // Detaches the parser from this activity before the parent tears down.
        gobanParse?.setGoWithBleActivity(null)
        super.onDestroy()
    }

    override fun getCount() {
        getGameScoreRequest()
    }

    override fun blackWin() {
        sound_man!!.playSound(GoSoundManager.Sound.WIN_BLACK)
        // The outcome code depends on which colour isWhite marks: a black win sends "0" when it is
        // true and "1" otherwise, and whiteWin mirrors this. The default isStart of 0 makes this
        // the final save.
        uploadData(if (isWhite as Boolean) "0" else "1", "中盘")
    }

    override fun peace() {
        sound_man!!.playSound(GoSoundManager.Sound.PEACE)
        // A draw always sends outcome "2", whatever isWhite holds.
        uploadData("2", "0子")
    }

    override fun whiteWin() {
        sound_man!!.playSound(GoSoundManager.Sound.WIN_WHITE)
        uploadData(if (isWhite as Boolean) "1" else "0", "中盘")
    }

    override fun goback() {
        // After the undo, any pending stone pickup is dropped and listeners are told the game
        // changed.
        game.undo()
        clearPendingPickup()
        notifyGoGameChange()
    }

    override fun catchStoneGame(startCatchStoneGame: Boolean) {
        this.startCatchStoneGame = startCatchStoneGame
    }

    override fun doMoveWithUIFeedback(cell: Cell?): GoGame.MoveStatus {
        val status = super.doMoveWithUIFeedback(cell)
        if (status == GoGame.MoveStatus.VALID) {
            turnOffLastStone()
        }
        // Example with catchStoneMax 3: capturesBlack 3 and capturesWhite 2 posts the black-wins
        // comment. If both counts reach the limit, no comment is posted.
        if (startCatchStoneGame) {
            if (game.capturesBlack >= catchStoneMax
                    && game.capturesWhite < catchStoneMax) {
                gameExtraFragment.updateGameComment("恭喜，黑棋赢啦")
            } else if (game.capturesWhite >= catchStoneMax
                    && game.capturesBlack < catchStoneMax) {
                gameExtraFragment.updateGameComment("恭喜，白棋赢啦")
            } else if (game.capturesWhite >= catchStoneMax
                    && game.capturesBlack >= catchStoneMax) {
            } else if (game.capturesWhite < catchStoneMax
                    && game.capturesBlack < catchStoneMax) {
            }
        }
        return status
    }


    /**
     * isStart 0 is a final save that shows a dialog and closes the activity on success; 1 and 2
     * are silent background uploads that only store the returned sgf path.
     */
    private fun uploadData(outcome: String, situation: String,isStart: Int = 0) {
        // Player names and ranks are copied from the on-screen views into the metadata before the
        // SGF is written, so both the file and the form carry them.
        val file = this.file
        val metaData = game.metaData

        val etBlackName = findViewById<TextView>(R.id.player_black_name)
        metaData.blackName = etBlackName.text.toString()
        val etWhiteName = findViewById<TextView>(R.id.player_white_name)
        metaData.whiteName = etWhiteName.text.toString()
        val etBlackRank = findViewById<TextView>(R.id.player_black_rank)
        metaData.blackRank = etBlackRank.text.toString()
        val etWhiteRank = findViewById<TextView>(R.id.player_white_rank)
        metaData.whiteRank = etWhiteRank.text.toString()

        // Writing first means the file sent as sgfpath holds the current moves; file must already
        // be set.
        SGFWriter.saveSGF(gameProvider.get(), file!!)

        val request = OkGo.post<String>("https://goban.example/api/index.php?m=medal&a=saveNotation")
        val uid = SPUtils.get(this, "userId", "") as String
        request.params("uid", uid)
        request.params("title", game.metaData.name)
        request.params("location", game.metaData.location)//地点
        request.params("bname", game.metaData.blackName)//黑方昵称
        request.params("wname", game.metaData.whiteName)//白方昵称
        request.params("is_start", isStart)//是否是开始（0 为否  1 为是， 2 为否）
        request.params("b_dan", game.metaData.blackRank)//黑方段位
        request.params("w_dan", game.metaData.whiteRank)//白方段位
        request.params("starttime", game.metaData.date)
        request.params("totalno", game.actMove.movePos)//当前手数
        // endtime is the send time, so each periodic upload carries the current time.
        request.params("endtime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()))

        LogUtils.e("is_loop =  $isStart")
        LogUtils.e("starttime =  "+game.metaData.date)
        LogUtils.e("endtime = "+ SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()))

        request.params("ctype", "5")
        request.params("chessboard", if (isWhite as Boolean) "1" else "0")
        request.params("outcome", outcome)
        request.params("situation", situation)
        request.params("sgfpath", file)
        request.tag("saveNotation").execute(object : StringCallback() {
            override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                LogUtils.e("onStart")
                if (isStart == 0) showProgressDialog("正在保存，请耐心等待...")
            }

            override fun onSuccess(response: Response<String>) {
                LogUtils.e("onSuccess = " + response.body())
                // Only a final save parses BaseBean. A false status shows the server message and
                // leaves the game in place.
                if (isStart == 0) {
                    val bean = Gson().fromJson(response.body(), BaseBean::class.java)
                    if (!bean.isStatus) {
                        ToastUtils.getInstance().showToast(this@GoGameActivity, bean.message)
                        dismissDialog()
                        return
                    }
                    dismissDialog()
                    ToastUtils.getInstance().showToast(this@GoGameActivity, "保存成功")
                    // Replaces the shared game with an empty 19x19 one and announces it before
                    // clearing and finishing.
                    gameProvider.set(GoGame(19))
                    bus.post(GameChangedEvent)
                    Clear()
                    ClearBoard()
                    finish()
                }else{
                    val loopBean = Gson().fromJson(response.body(), LoopBean::class.java)
                    LogUtils.e("loopBean = "+loopBean )
                    // Background uploads keep the server-returned path in sgfUrl.
                    sgfUrl = loopBean.sgfpath
                }
            }

            override fun onError(response: Response<String>?) {
                // Dismisses the dialog even for background uploads, where none was shown.
                LogUtils.e("onError = " + response!!.body())
                dismissDialog()
            }
        })
    }


    override fun uploadLatest() {
        // Uploads at once as a progress upload, then restarts the timer so the next tick comes 30
        // s from now.
        uploadData("3", "激战中",2)
        PeriodicUpload()
    }

    private fun uploadDataAndStatus() {

    }

    /**
     * Win rate and score are shown as the game comment in the extras fragment.
     */
    override fun showWinRate(winRate: String) {
        gameExtraFragment.updateGameComment("您当前的胜率是: $winRate")
    }

    override fun showGameScore(score: String) {
        gameExtraFragment.updateGameComment("当前对局结果为: $score")
    }
}
