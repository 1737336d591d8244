/*
 * Runs a networked Go game in which moves are exchanged with a game server, and a Bluetooth board
 * mirrors them. A handler polls the server for the last move about once a second; when the
 * reported index is exactly one past the local index, the move is applied locally and lit on the
 * board. The player must place that stone on the physical board before making their own move.
 * Local moves go through doMoveWithUIFeedback, which checks whose turn it is by comparing index
 * with readIndex. A move is sent to the server at once, or held in lastDroppedCell until captured
 * stones have been picked up. A Timer posts to a handler every 30 seconds to upload the SGF
 * record, and the game-end actions upload it with an outcome code.
 */
package com.prirevo.goban.ui.activity

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.android.library.util.LogUtils
import com.android.library.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.request.base.Request
import com.braviria.common.bean.BaseBean
import com.braviria.common.util.SPUtils
import com.prirevo.goban.InteractionScope
import com.prirevo.goban.R
import com.prirevo.goban.api.models.Move
import com.prirevo.goban.bean.Cell
import com.prirevo.goban.bean.CellImpl
import com.prirevo.goban.bean.GameStatus
import com.prirevo.goban.bean.GoGame
import com.prirevo.goban.bean.GoGame.MoveStatus
import com.prirevo.goban.bean.GoPlayers
import com.prirevo.goban.bean.GoStones
import com.prirevo.goban.bean.LoopBean
import com.prirevo.goban.events.GameChangedEvent
import com.prirevo.goban.service.GoSoundManager
import com.prirevo.goban.sgf.SGFWriter
import com.prirevo.goban.ui.dialog.DropDelayDialogFragment
import com.prirevo.goban.ui.fragment.GoPlayGameExtrasFragment
import com.prirevo.goban.ui.view.GoBoardView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import retrofit2.Call
import retrofit2.Response

/**
 * 与服务器同步落子的对弈界面
 */
class PCGoGameActivity : GoWithBleActivity(), GoPlayGameExtrasFragment.PlayActionsCallBack {

    /**
     * 游戏id
     */
    lateinit var gameid: String

    /**
     * 本地走步记录
     */
    var index: Int = -1

    /**
     * 服务器走步记录
     */
    var readIndex: Int = -1

    /**
     * start/stop loop
     */
    var loopStart = true

    /**
     * 上次落子
     */
    var lastDroppedCell: Cell? = null
    /**
     * 上次从服务器收到的落子
     */
    var lastReceivedCell: Cell? = null

    /**
     * 上次处理的走步变化编号
     */
    private var last_processed_move_change_num = 0

    /**
     * 自己的颜色
     */
    var stone: Byte = 0

    /**
     * Handler used for delayed work: it defers the superclass startGame, and while the activity is
     * paused it grants the drop verification automatically after 3000 ms.
     */
    private val gameStart = Handler()

    val TAG: String
    private var timer: Timer? = null
    /**
     * 指定一个task变量 方便cancel
     */
    private var task: TimerTask? = null
    /**
     * One dialog instance is reused for every received move: startAiDropDelay shows it, and
     * doMoveWithUIFeedback dismisses it once the received stone has been placed.
     */
    var dropDelayDialogFragment = DropDelayDialogFragment()

    override val gameExtraFragment: GoPlayGameExtrasFragment by lazy { GoPlayGameExtrasFragment() }

    /**
     * 是否第一次定时上传文件
     */
    private var isFirst: Boolean = true

    /**
     * Carries both the polling runnable and the one-second resubmits from doPCMove, so removing
     * callbacks here in onDestroy stops the polling loop.
     */
    private var getMoveHandler = Handler()

    /**
     * Each run fetches the last server move, then reschedules itself while loopStart is true,
     * giving roughly one request per second; clearing loopStart ends the chain after the current
     * run.
     */
    private var runnable = object : Runnable {
        override fun run() {
            getLastMove()
            if(loopStart){
                startLoop()
            }
        }
    }

    private fun startLoop() {
        getMoveHandler?.postDelayed(runnable, 1000)
    }

    /**
     * Receives the messages posted by the TimerTask. Uploads therefore start on the looper this
     * handler was created with, not on the Timer thread. The first periodic upload sends is_start
     * 1 and every later one sends 2.
     */
    var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            LogUtils.e("上传文件")
            if (isFirst) {
                //首次定时上传，is_start 为 1
                uploadData("3", "激战中", 1)
                isFirst = false
            } else {
                //之后的定时上传，is_start 为 2
                uploadData("3", "激战中", 2)
            }
        }
    }

    init {
        TAG = PCGoGameActivity::class.java.canonicalName
    }

    /**
     * Both the game id and the player's stone colour are required extras; if either is missing,
     * the activity is finished.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra("gameid")) {
            gameid = intent.getStringExtra("gameid")
        } else {
            finish()
        }
        if (intent.hasExtra("stone")) {
            stone = intent.getByteExtra("stone", 0)
        } else {
            finish()
        }
        interactionScope.mode = InteractionScope.Mode.GNUGO
        game.metaData.name = "网络 | 常规对弈赛"
        // Both counters start at -1, so the first server move, with index 0, satisfies index ==
        // this.index + 1 in getLastMove and is applied.
        readIndex = -1
        index = -1
        loopStart = true
        // Polling starts in onCreate, but the upload timer is only scheduled in onResume and
        // cancelled in onStop, so periodic uploads happen only while the activity is visible.
        startLoop()
        timer = Timer()

    }


    override fun onStop() {
        super.onStop()
        task!!.cancel()
    }

    /**
     * Any previous task is cancelled before a new one is created, which keeps a single upload task
     * per resume. It first fires after 30 s and then every 30 s, each time posting what = 1 to
     * handler.
     */
    override fun onResume() {
        super.onResume()
        if (timer != null) {
            if (task != null) {
                task!!.cancel()
            }
            task = object : TimerTask() {
                override fun run() {
                    val message = Message()
                    message.what = 1
                    handler.sendMessage(message)
                }
            }
            timer!!.schedule(task, (30 * 1000).toLong(), (30 * 1000).toLong())
        }

        // A new board is only set up when the game is new or stopped, so resuming a running game
        // keeps its state.
        if (gameStatus == GameStatus.GAME_NEW || gameStatus === GameStatus.GAME_STOPPED) {
            ClearBoard()
            startGame()
            gameStatus = GameStatus.GAME_STARTED

        }

    }

    /**
     * Waits 3000 ms before the superclass start when disconnected, and otherwise 100 ms.
     */
    override fun startGame() {
        var time = (if (disconnected) 3000 else 100)
        gameStart.postDelayed(object : Runnable{
            override fun run() {
                super@PCGoGameActivity.startGame()
            }
        },time.toLong())
    }

    /**
     * loopStart is cleared before the callbacks are removed, so a runnable that is already running
     * cannot reschedule itself. The board is then cleared and Bluetooth callbacks are detached
     * before the superclass teardown.
     */
    override fun onDestroy() {
        loopStart = false
        getMoveHandler?.removeCallbacks(runnable)
        Thread.sleep(100)
        ClearBoard()
        //停止蓝牙数据回调
        gobanParse?.setGoWithBleActivity(null)
        super.onDestroy()
    }

    override fun uiDeviceConnected(gatt: BluetoothGatt?, device: BluetoothDevice?) {
        gameExtraFragment.updateDeviceInfoWithGameId(true, gameid)
    }

    override fun uiDeviceDisconnected(gatt: BluetoothGatt?, device: BluetoothDevice?) {
        gameExtraFragment.updateDeviceInfoWithGameId(false, gameid)
    }

    /**
     * postInvalidate lets the board redraw be requested from any thread.
     */
    private fun game2ui() {
        findViewById<GoBoardView>(R.id.go_board).postInvalidate()
    }

    /**
     * 触摸处理，在普通人人对弈模式的基础上，添加限制每次只能本地提交一步棋
     * @param event
     */
    override fun doTouch(event: MotionEvent) {

        // DOWN and MOVE only track the cell under the finger; all decisions are made on UP, and
        // OUTSIDE drops the tracked cell.
        when (event.action) {
            MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_DOWN -> interactionScope.touchCell = findViewById<GoBoardView>(R.id.go_board).pixel2cell(event.x, event.y)
            MotionEvent.ACTION_UP -> {
                // In move-stone mode, the last move is repositioned onto the touched cell only if
                // that cell is free, and the mode always ends on release.
                if (findViewById<GoBoardView>(R.id.go_board).moveStoneMode) {
                    if (interactionScope.touchCell != null && game.visualBoard.isCellFree(interactionScope.touchCell!!)) {
                        game.repositionActMove(interactionScope.touchCell!!)
                    }
                    findViewById<GoBoardView>(R.id.go_board).moveStoneMode = false
                } else {
                    // Tapping the cell of the current move enters move-stone mode instead of
                    // playing there.
                    if (game.actMove.isOnCell(interactionScope.touchCell)) {
                        initializeStoneMove()
                    } else {
                        // An index of -1 means this client has not moved yet. Black moves first
                        // and takes index 0; white keeps -1 and only gets a notice.
                        if (index == -1) {
                            if (stone == GoStones.STONE_BLACK) {
                                index = 0
                            } else {
                                Toast.makeText(this, "请等待黑棋落子", Toast.LENGTH_LONG).show()
                            }
                        }
                        // Turn rule: index == readIndex means the latest move the server reports
                        // is this client's own. Example for black: index 0 and readIndex -1
                        // differ, so it moves with index 0. Once the server reports 0, readIndex
                        // is 0, which equals index, so further moves are refused. After white's
                        // move 1 is read, readIndex is 1, and the next move gets index 2.
                        if (index != readIndex) {
                            index = readIndex + 1
                            // a valid move is submitted by doMoveWithUIFeedback itself, or after the pickups
                            doMoveWithUIFeedback(interactionScope.touchCell)
                        } else {
                            Toast.makeText(this, "不是您的回合，请等待对方落子", Toast.LENGTH_LONG).show()
                            return
                        }
                    }
                }
                interactionScope.touchCell = null
            }
            MotionEvent.ACTION_OUTSIDE -> interactionScope.touchCell = null
        }

        // Posted after every touch event, including ignored ones, so listeners always refresh.
        bus.post(GameChangedEvent)
    }

    /**
     * 提子完成后提交之前记录的落子，否则继续等待提子
     */
    override fun pickFinishedCheck() {

        //都是0，没有待提子
        if (black_captures_pick_count == 0 && white_captures_pick_count == 0) {
            // The move held back while captures were pending is submitted only when both pick
            // counts are zero, numbered one past the last server index.
            if (lastDroppedCell != null) {
                index = readIndex + 1
                doPCMove(lastDroppedCell!!.x, lastDroppedCell!!.y)
                lastDroppedCell = null
            }
        } else if (black_captures_pick_count != 0) {
            // Black's remaining pickups are reported before white's; only one count is shown at a
            // time.
            startPickStoneDelayDialog(black_captures_pick_count)
        } else if (white_captures_pick_count != 0) {
            startPickStoneDelayDialog(white_captures_pick_count)
        }

    }

    /**
     * 清除待提子状态，aiGo 为 true 且没有待提子时提交之前记录的落子
     * @param aiGo
     */
    override fun clearPendingPickup(aiGo: Boolean) {
        // The superclass is always called with false; aiGo only decides whether the held move is
        // submitted here.
        super.clearPendingPickup(false)

        if (aiGo) {
            if (black_captures_pick_count == 0 && white_captures_pick_count == 0) {
                if (lastDroppedCell != null) {
                    index = readIndex + 1
                    doPCMove(lastDroppedCell!!.x, lastDroppedCell!!.y)
                    lastDroppedCell = null
                }
            }
        }

    }

    /**
     * 本地落子，并且须在提子后再执行网络落子
     * 在有蓝牙棋盘时，须在AI前瞻落子后且提子后再补齐自己进行本地落子
     */
    override fun doMoveWithUIFeedback(cell: Cell?): MoveStatus {

        // While drop verification is on and not yet passed, a placement must match the stone last
        // received from the server. A match passes verification, closes the dialog and returns
        // INVALID_CELL_NOT_FREE, so the stone is not treated as a new move. Any other cell returns
        // INVALID_NOT_ON_BOARD. With no received stone yet, a notice is shown and normal handling
        // continues.
        if (aiDropVerifyEnable) {
            if (!aiDropVerifyPassed) {
                if (lastReceivedCell != null) {
                    //把最后一颗子补对了就行，其它不用care
                    if (cell!!.x == lastReceivedCell!!.x && cell.y == lastReceivedCell!!.y) {
                        aiDropVerifyPassed = true
                        lastReceivedCell = null
                        if (dropDelayDialogFragment.isVisible) {
                            dropDelayDialogFragment.dismissAllowingStateLoss()
                        }
                        ToastUtils.getInstance().showToast(this, "请玩家继续落子")
                        sound_man!!.playSound(GoSoundManager.Sound.PLACE_CONFIRM)
                        return MoveStatus.INVALID_CELL_NOT_FREE
                    } else {
                        LogUtils.e("Why comes to here? Need to check the logic data")
                        ToastUtils.getInstance().showToast(this, "请先摆放AI落子")
                        return MoveStatus.INVALID_NOT_ON_BOARD
                    }
                } else {
                    ToastUtils.getInstance().showToast(this, "请先等待AI落子")
                }
            }
        } else {
            // Without verification, a placement on the received cell is consumed once, in the same
            // way, so mirroring the opponent's stone is not sent as a move.
            if (lastReceivedCell != null) {

                if (cell!!.x == lastReceivedCell!!.x && cell!!.y == lastReceivedCell!!.y) {
                    lastReceivedCell = null
                    return MoveStatus.INVALID_CELL_NOT_FREE
                }

            }
        }

        // The same first-move and turn rules as in doTouch are applied here.
        if (index == -1) {
            if (stone == GoStones.STONE_BLACK) {
                index = 0
            } else {
                Toast.makeText(this, "请等待黑棋落子", Toast.LENGTH_LONG).show()
            }
        }

        if (index != readIndex) {
        } else {
            Toast.makeText(this, "不是您的回合，请等待对方落子", Toast.LENGTH_LONG).show()
            return MoveStatus.INVALID_NOT_ON_BOARD
        }

        // Every non-VALID result from the superclass is reported as INVALID_NOT_ON_BOARD.
        val move_status = super.doMoveWithUIFeedback(cell)
        /**
         * 此处指的是有效的触摸
         */
        if (move_status != MoveStatus.VALID) {
            return MoveStatus.INVALID_NOT_ON_BOARD
        } else {
            //如果前瞻校验为true，且走子有效，则执行校验器继续校验
            if (aiDropVerifyEnable) {
                // Verification is re-armed after each valid own move, so the next server move must
                // be placed before the player can move again.
                aiDropVerifyPassed = false
            }
            //如果当前棋盘有已点亮的棋点，关掉它
            turnOffLastStone()

            //本机没有待提子时直接提交网络落子，否则先记录落子，等待提子结束
            if (black_captures_pick_count == 0 && white_captures_pick_count == 0) {
                // The move number is always derived from the server's last index, never from a
                // local counter. Example: readIndex 4 gives index 5.
                index = readIndex + 1
                Log.i(TAG, "本机落子： x:" + cell?.x.toString() + " y:" + cell?.y.toString())
                doPCMove(cell!!.x, cell!!.y)
            } else {
                // Captures still have to be picked up, so the cell is kept until pickFinishedCheck
                // or clearPendingPickup(true) submits it.
                lastDroppedCell = cell
                Toast.makeText(this, "需要先提子哦!", Toast.LENGTH_SHORT).show()
            }
        }

        bus.post(GameChangedEvent)
        return move_status
    }

    /**
     * 对服务器传来的落子只在本地更新棋盘和界面显示
     * @param cell
     * @return
     */
    fun doMoveWithLocalUpdateUI(cell: Cell?): MoveStatus {
        // Applies a server move to the local game only; nothing is sent back. A null cell returns
        // INVALID_NOT_ON_BOARD without changing the game.
        val move_status: MoveStatus
        if (cell == null) {
            return MoveStatus.INVALID_NOT_ON_BOARD
        } else {
            move_status = game.do_move(cell)
            if (move_status === MoveStatus.INVALID_IS_KO || move_status === MoveStatus.INVALID_CELL_NOT_LIBERTIES) {
                Toast.makeText(this, "Invalid cell", Toast.LENGTH_LONG).show()
            } else if (move_status === MoveStatus.VALID) {
                last_cell = cell
                // The side indicator is lit for the colour opposite to actMove.player.
                if (game.actMove.player == GoPlayers.PLAYER_WHITE) {
                    boardBlackIndicateOn()
                    Thread.sleep(100)
                } else {
                    boardWhiteIndicateOn()
                    Thread.sleep(100)
                }
                //更新落子位闪烁状态，如需复原，先关闭闪烁点
                turnOffLastStone()

                // 更新提子数和手数
                findViewById<TextView>(R.id.white_pick_stones).text = "提" + game.capturesWhite + "子"
                findViewById<TextView>(R.id.black_pick_stones).text = "提" + game.capturesBlack + "子"
                findViewById<TextView>(R.id.go_stones).text = "第" + game.actMove.movePos + "手"
                // Capture totals are compared with the last recorded totals to find how many
                // stones must be lifted from the board. Example: capturesBlack going from 3 to 5
                // gives black_captures_pick_count 2, and last_black_captures becomes 5.
                if (last_black_captures != game.capturesBlack || last_white_captures != game.capturesWhite) {
                    sound_man!!.playSound(GoSoundManager.Sound.PICKUP1)
                    black_captures_pick_count = game.capturesBlack - last_black_captures
                    last_black_captures = game.capturesBlack
                    blackPickups = if (black_captures_pick_count != 0) game.actMove.captures.toMutableSet() else mutableSetOf()

                    //更新白棋被捉子的情况
                    white_captures_pick_count = game.capturesWhite - last_white_captures
                    last_white_captures = game.capturesWhite
                    // Unlike blackPickups, whitePickups takes the move's captures even when the
                    // white count is zero.
                    whitePickups = game.actMove.captures.toMutableSet()
                    //有提子时检查提子指示灯
                    checkTempPickups()
                } else {
                    // A move without captures clears any temporary pickup markers.
                    tempPickups.clear()

                }
            }
        }

        bus.post(GameChangedEvent)
        return move_status
    }

    /**
     * Submits a move using the current value of index. On failure it retries after 1000 ms while
     * loopStart is true, and each retry reads index again at that time. A response, whatever its
     * body, ends the retries.
     */
    private fun doPCMove(x: Int, y: Int) {
        val call = mWebGameService.newMove(gameid, x, y, index)
        call.enqueue(object : retrofit2.Callback<Move.NewMoveResult> {
            override fun onFailure(call: Call<Move.NewMoveResult>?, t: Throwable?) {
                Log.i(TAG, "failed")
                //本地已落子，一秒后重新提交
                if (loopStart) getMoveHandler.postDelayed({ doPCMove(x, y) }, 1000)
            }

            override fun onResponse(call: Call<Move.NewMoveResult>?, response: Response<Move.NewMoveResult>?) {
                Log.i(TAG, response.toString())
            }
        })
    }


    /**
     * Polls the server's last move. readIndex is updated on every successful response, whichever
     * branch follows, and the turn rule in doMoveWithUIFeedback relies on this.
     */
    private fun getLastMove() {

        val call = mWebGameService.getLastMove(gameid)
        call.enqueue(object : retrofit2.Callback<Move.LastMoveResult> {
            override fun onFailure(call: Call<Move.LastMoveResult>?, t: Throwable?) {
                Log.i(TAG, "failed")
            }

            override fun onResponse(call: Call<Move.LastMoveResult>?, response: Response<Move.LastMoveResult>?) {
                Log.i(TAG, response.toString())
                if (response!!.body()?.success == true) {
                    val last = response.body()!!.last
                    val x = last!!.x
                    val y = last!!.y
                    val index = last!!.index
                    readIndex = index
                    Log.i(TAG, "Read Index: " + readIndex + "   / Local Index: " + this@PCGoGameActivity.index)
                    // Only a move exactly one past the local index is applied. The local index
                    // itself is not advanced here, so readIndex alone tracks the opponent's
                    // progress. Example: local 2 and server 3 applies the move; a second poll that
                    // again returns 3 applies it again.
                    if (index == this@PCGoGameActivity.index + 1) {
                        //执行本地UI更新显示，防止在提子时强制走子
                        val cell = CellImpl(x, y)
                        val move_status: MoveStatus

                        // The move is applied through the local-only path, which never submits to
                        // the server.
                        move_status = doMoveWithLocalUpdateUI(cell)

                        if (move_status === GoGame.MoveStatus.VALID) {


                            Thread.sleep(300)

                            //前瞻显示
                            val player = game.actMove.player
                            val cmd = 1.toByte()
                            // The received stone is lit on the Bluetooth board for the side in
                            // actMove.player.
                            SwitchBoardPoint(cell, player, cmd)
                            //标记前瞻的落子记录，下盘需要校验它
                            lastReceivedCell = cell

                            //开启前瞻延迟
                            startAiDropDelay()

                        }


                        Log.i(TAG, "Got a new move")

                    } else if (index == this@PCGoGameActivity.index) {
                        Log.i(TAG, "my move")
                    } else {
                        Log.i(TAG, "DO YOU MISS SOMETHING?")
                    }
                } else {
                    // The server reported no success, so the board is left unchanged.
                    Log.i(TAG, "Maybe you are the first one")
                }

            }
        })

    }


    /**
     * 点击结束对局，获取当前对局结果
     */
    override fun getCount() {
        getGameScoreRequest()
    }

    /**
     * 点击中盘白胜（上传sgf文件和中盘标记）
     */
    override fun whiteWin() {
        // Outcome "0" with situation "中盘" is a mid-game white win. uploadData takes is_start 0
        // here, so the result is saved and the game ends.
        uploadData("0", "中盘")
    }

    /**
     * 点击中盘黑胜
     */
    override fun blackWin() {
        // Outcome "1" is a mid-game black win, sent through the same game-ending upload.
        uploadData("1", "中盘")
    }

    /**
     * 点击和棋
     */
    override fun peace() {
        // Outcome "2" is a draw, sent through the same game-ending upload.
        uploadData("2", "0子")

    }

    override fun catchStoneGame(catchStone: Boolean) {
    }

    /**
     * 悔棋
     */
    override fun goback() {
        game.undo()
        // Pending pickup state is cleared after the undo.
        clearPendingPickup()

    }

    /**
     * 上传当前为止的文件
     */
    override fun uploadLatest() {
        // A manual upload uses the same parameters as the later periodic uploads, so it never ends
        // the game.
        uploadData("3", "激战中", 2)
    }

    /**
     * 保存sgf文件并上传棋谱到服务器
     */
    private fun uploadData(outcome: String, situation: String, isStart: Int = 0) {
        // The SGF is written to the path in file from the current game provider before the request
        // is built, and that same path is sent as sgfpath.
        val sgfPath = file
        game.metaData.name = "网络 | 网络对弈训练"
        SGFWriter.saveSGF(gameProvider.get(), sgfPath!!)
        // Stored preferences are used for the player's name and level, with fallbacks when they
        // are absent.
        val userLevel = SPUtils.get(this, "userLevel", "3级") as String
        val userName = SPUtils.get(this, "userName", "") as String
        val request = OkGo.post<String>("https://goban.example/api/index.php?m=medal&a=saveNotation")
        request.params("uid", SPUtils.get(this, "userId", "") as String)
        request.params("title", "网络对弈训练")
        request.params("location", "")
        request.params("bname", userName)
        // 0 marks a game-ending save, 1 the first periodic upload and 2 any later periodic or
        // manual upload.
        request.params("is_start", isStart)
        request.params("wname", "网络")
        request.params("b_dan", userLevel)
        request.params("w_dan", "暂无")
        request.params("starttime", game.metaData.date)
        request.params("totalno", game.actMove.movePos)
        // The end time is the moment of this upload, formatted in the device locale.
        request.params("endtime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()))
        request.params("ctype", "4")
        request.params("chessboard", "0")
        request.params("outcome", outcome)
        request.params("situation", situation)
        request.params("sgfpath", sgfPath)
        // The tag lets OkGo cancel this request by tag.
        request.tag("saveNotation")
        request.execute(object : StringCallback() {
            override fun onStart(request: Request<String, out Request<Any?, Request<*, *>>>?) {
                LogUtils.e("PCGoGame onStart")
                //非定时上传时显示进度框
                if (isStart == 0) {
                    showProgressDialog("正在保存，请耐心等待...")
                }
            }

            override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {
                LogUtils.e("PCGoGame onSuccess" + " response = " + response.body())
                //非定时上传时处理保存结果并结束对局
                //定时上传只记录返回的sgf地址，以免耽误下棋体验
                if (isStart == 0) {
                    val baseBean = Gson().fromJson(response.body(), BaseBean::class.java)
                    if (baseBean.isStatus) {
                        ToastUtils.getInstance().showToast(this@PCGoGameActivity, "保存成功")
                        // After a successful final save, the game is replaced with a fresh GoGame
                        // and the board is cleared before the activity closes.
                        gameProvider.set(GoGame(19, 0, 2, null))

                        bus.post(GameChangedEvent)
                        Clear()
                        ClearBoard()

                        finish()
                    } else {
                        ToastUtils.getInstance().showToast(this@PCGoGameActivity, baseBean.message)
                        dismissDialog()
                    }
                } else {
                    val loopBean = Gson().fromJson(response.body(), LoopBean::class.java)
                    LogUtils.e("loopBean = " + loopBean)
                    // Periodic uploads only keep the returned SGF path in sgfUrl.
                    sgfUrl = loopBean.sgfpath
                }
            }

            override fun onError(response: com.lzy.okgo.model.Response<String>?) {
                LogUtils.e("PCGoGame onError = " + response!!.body())
                // On error only the dialog is dismissed; the game keeps running.
                dismissDialog()
            }
        })
    }

    /**
     * 弹出等待AI补子的对话框；界面暂停时延迟后直接视为校验通过
     */
    private fun startAiDropDelay() {
        // Each received move needs exactly one stone to be placed.
        dropDelayDialogFragment.dropStoneCount = 1
        if (!activityIsPause) {
            dropDelayDialogFragment.show(fragmentManager, "等待AI补子")
        } else {
            // While paused, the dialog is not shown; instead verification passes automatically
            // after 3000 ms, so play is not blocked on return.
            gameStart.postDelayed({ aiDropVerifyPassed = true }, 3000)
        }
    }

    override fun showWinRate(winRate: String) {
        gameExtraFragment.updateGameComment("您当前的胜率是: " + winRate)
    }

    override fun showGameScore(score: String) {
        gameExtraFragment.updateGameComment("当前对局结果为: " + score)
    }

    /**
     * Returning true consumes every touch delivered to this listener.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return true
    }
}
