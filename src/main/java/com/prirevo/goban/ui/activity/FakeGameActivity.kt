/*
 * Links a Bluetooth board and another Go app through two text files. A timer reads the incoming
 * file every second, parses it with Drops, plays the move on the game, lights it on the board and
 * waits for the player to set that stone by hand. Moves the player makes are written to the
 * outgoing file, but only after any captured stones have been lifted. A second timer uploads the
 * game record as SGF every 30 seconds, and the result buttons upload a final record that resets
 * the game and closes the screen. Turn order lives in nextHandPlayer, which each side hands to the
 * other after a valid move.
 */
package com.prirevo.goban.ui.activity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.MotionEvent
import android.widget.TextView
import android.widget.Toast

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
import com.prirevo.goban.bean.Drops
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
import com.prirevo.goban.utils.FakeFileUtils

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class FakeGameActivity : GoWithBleActivity(), GoPlayGameExtrasFragment.PlayActionsCallBack {

    private val TAG = this.javaClass.canonicalName

    /**
     * Converts between the text in the exchange files and board coordinates: getDrop reads and
     * setDrop writes.
     */
    val drops = Drops()
    /**
     * The local side starts as white. Until the other app sends a start signal on an empty board,
     * the local player waits for black to come from the other app.
     */
    var myPlayer: Byte = GoPlayers.PLAYER_WHITE
    var otherPlayer: Byte = GoPlayers.PLAYER_BLACK
    /**
     * Whose turn it is. It is set to the local player after an incoming move and to the other
     * player after a local one, and it is checked before every local move.
     */
    var nextHandPlayer: Byte = GoPlayers.PLAYER_BLACK
    var stone: Byte = GoStones.STONE_BLACK
    private var mTimer: Timer? = null// 声明定时器
    private var mTimerTask: TimerTask? = null// 定时任务
    private var uploadTimer: Timer? = null// 声明定时器
    private var uploadtask: TimerTask? = null// 定时任务
    /**
     * Makes the first periodic upload send is_start 1 and every later one send 2.
     */
    private var isFirst = true

    /**
     * The last move taken from the other app. A local placement on this same cell is the player
     * copying it onto the board, not a new move.
     */
    var lastReceivedCell: Cell? = null
    /**
     * A local move held back while captured stones still wait to be lifted. It is written to the
     * outgoing file once both pick counts reach zero.
     */
    var lastDroppedCell: Cell? = null
    var dropDelayDialogFragment = DropDelayDialogFragment()

    override val gameExtraFragment: GoPlayGameExtrasFragment by lazy {
        GoPlayGameExtrasFragment()
    }

    /**
     * Runs the uploads triggered from the timer thread on the UI thread.
     */
    var handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            LogUtils.e("上传文件")
            if (isFirst) {
                uploadData("3", "激战中", 1)
                isFirst = false
            } else {
                uploadData("3", "激战中", 2)
            }
        }
    }
    /**
     * Once the board is connected, the player is told to switch to the other app, since moves then
     * arrive through the exchange files.
     */
    override fun uiDeviceConnected(gatt: BluetoothGatt?, device: BluetoothDevice?) {
        gameExtraFragment.updateDeviceInfo(true)
        gameExtraFragment.updateGameComment("棋盘已就绪，请切出本App, 打开App连接对弈平台")
    }

    override fun uiDeviceDisconnected(gatt: BluetoothGatt?, device: BluetoothDevice?) {
        gameExtraFragment.updateDeviceInfo(false)
    }

    /**
     * Both exchange files are emptied first so a move left from an earlier session is not
     * replayed. The status is set to new so that onResume starts a game.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        interactionScope.mode = InteractionScope.Mode.GNUGO
        FakeFileUtils.clearFile(FakeFileUtils.IN_FILE)
        FakeFileUtils.clearFile(FakeFileUtils.OUT_FILE)
        if (mTimer != null && mTimerTask != null) {
            mTimerTask!!.cancel()
            mTimer!!.cancel()
        }
        // The polling task hands checkAppMoves to the UI thread, first after one second and then
        // every second.
        mTimerTask = object : TimerTask() {
            override fun run() {
                runOnUiThread { checkAppMoves() }
            }
        }
        uploadTimer = Timer()
        mTimer = Timer()
        // 指定定时任务执行时间，时间到就执行run方法，1000毫秒重复执行
        mTimer!!.schedule(mTimerTask, 1000, 1000)
        gameStatus = GameStatus.GAME_NEW
    }

    override fun onResume() {
        super.onResume()
        // Any earlier upload task is cancelled before a new one is scheduled, so repeated resumes
        // keep a single 30-second upload cycle on the same timer.
        if (uploadTimer != null) {
            if (uploadtask != null) {
                uploadtask!!.cancel()
            }
            uploadtask = object : TimerTask() {
                override fun run() {
                    val message = Message()
                    message.what = 1
                    handler.sendMessage(message)
                }
            }
            // 指定定时任务执行时间，时间到就执行run方法，30000毫秒重复执行
            uploadTimer!!.schedule(uploadtask, 30000, 30000)
        }

        // Game is new or stopped
        if (gameStatus == GameStatus.GAME_NEW || gameStatus == GameStatus.GAME_STOPPED) {
            // Only a new or stopped game is cleared and restarted; a running game continues after
            // a pause.
            ClearBoard()
            startGame()
            gameStatus = GameStatus.GAME_STARTED
        }
    }

    /**
     * Stops the polling and upload tasks and detaches this activity from gobanParse before the
     * base teardown.
     */
    override fun onDestroy() {
        mTimerTask!!.cancel();
        mTimer!!.cancel();
        uploadtask!!.cancel();
        ClearBoard()
        gobanParse?.setGoWithBleActivity(null)
        super.onDestroy()
    }

    private val gameStartHandler = Handler()
    /**
     * Defers the base startGame on a main-thread handler: 3 seconds when the board is
     * disconnected, 100 ms otherwise.
     */
    override fun startGame() {
        // Wait longer before starting when the board is disconnected
        val delay = if (disconnected) 3 * 1000L else 100L

        gameStartHandler.postDelayed(object : Runnable {
            override fun run() {
                super@FakeGameActivity.startGame()
            }
        }, delay)
    }

    /**
     * Returns true only when the incoming file was cleared after handling. A null result from
     * getDrop leaves the file alone, so it is read again on the next tick. A first value of -1
     * marks a control message whose second value is 1 for game start and 2 for game end; any other
     * pair is a coordinate. The file is cleared after a coordinate even when the move is rejected,
     * so an illegal move is dropped rather than retried.
     */
    private fun checkAppMoves(): Boolean {
        val inFilename = FakeFileUtils.getFileName(FakeFileUtils.IN_FILE)
        val inFile = File(inFilename)
        if (inFile.exists()) {
            val fileText = FakeFileUtils.getFileText(FakeFileUtils.IN_FILE)

            LogUtils.d(fileText)

            val dropxy = drops.getDrop(fileText!!)
            if (dropxy != null) {
                if (dropxy[0] != -1) {
                    var fdx = dropxy[0]
                    var fdy = dropxy[1]
                    val otxt = "x: $fdx, y: $fdy"
                    LogUtils.i("Black Drop: $fileText, $otxt")
                    gameExtraFragment.updateGameComment(fileText)
                    val cell = CellImpl(fdx, fdy)
                    // On a valid move the stone is lit on the board in the mover's colour and
                    // remembered as lastReceivedCell. The wait dialog then stays until the player
                    // sets that stone.
                    if (MoveStatus.VALID == doMoveWithLocalUpdateUI(cell)) {
                        val stone = game.actMove.player
                        // 通知蓝牙棋盘该落子点
                        SwitchBoardPoint(cell, stone, 1)
                        // 当前回合，是由程序落子
                        lastReceivedCell = cell
                        startAppDropDelay()
                    }
                    if (FakeFileUtils.clearFile(FakeFileUtils.IN_FILE)) {
                        LogUtils.i("$inFilename Cleared")
                        return true
                    }
                } else if (dropxy[0] == -1) {
                    if (dropxy[1] == 1) {
                        LogUtils.i("This is start of the game")
                        // A start signal with no moves yet makes the local player black. If moves
                        // exist, the current last move is written to the outgoing file again so
                        // the other app can read it.
                        if (game.actMove.isFirstMove) {
                            // 对局未开始时，本机执黑子
                            myPlayer = GoPlayers.PLAYER_BLACK
                            otherPlayer = GoPlayers.PLAYER_WHITE
                        }else{
                            val x = game.actMove.cell!!.x
                            val y = game.actMove.cell!!.y
                            newDrop(x, y)
                        }
                    } else if (dropxy[1] == 2) {
                        LogUtils.i("This is end of the game")
                    }
                    if (FakeFileUtils.clearFile(FakeFileUtils.IN_FILE)) {
                        LogUtils.i("$inFilename Cleared")
                        return true
                    }
                }
            }
        }
        // Did not clear IN_FILE
        return false
    }

    /**
     * When the activity is paused no dialog is shown. Instead the check is marked passed three
     * seconds later, without blocking the calling thread.
     */
    private fun startAppDropDelay() {
        dropDelayDialogFragment.dropStoneCount = 1
        if (!activityIsPause) {
            dropDelayDialogFragment.show(fragmentManager, "等待AI补子")
        } else {
            gameStartHandler.postDelayed({ aiDropVerifyPassed = true }, 3000)
        }
    }

    /**
     * Down and move events track the touched cell. On release, move-stone mode moves the active
     * move to the touched cell if it is free. A tap on the active move's own cell starts moving
     * it, and any other tap becomes a move when it is the local player's turn. A GameChangedEvent
     * is posted after every event, including outside touches.
     */
    override fun doTouch(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_OUTSIDE -> interactionScope.touchCell = null
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                interactionScope.touchCell = findViewById<GoBoardView>(R.id.go_board).pixel2cell(event.x, event.y)
            }
            MotionEvent.ACTION_UP -> {
                if (findViewById<GoBoardView>(R.id.go_board).moveStoneMode) {
                    if (interactionScope.touchCell != null) {
                        val board = game.visualBoard
                        if (board.isCellFree(interactionScope.touchCell!!))
                            game.repositionActMove(interactionScope.touchCell!!);
                    }
                    findViewById<GoBoardView>(R.id.go_board).moveStoneMode = false;
                } else if (game.actMove.isOnCell(interactionScope.touchCell)) {
                    initializeStoneMove();
                } else {
                    // Before the first move only black may play, so a local white player is told
                    // to wait.
                    if (game.actMove.isFirstMove) {
                        // 游戏未开始时
                        if (myPlayer != GoPlayers.PLAYER_BLACK) {
                            ToastUtils.getInstance().showToast(this, "请等待黑棋落子")
                            return
                        }
                    }
                    if (nextHandPlayer == myPlayer) {
                        // doMoveWithUIFeedback writes the move out, or holds it until the
                        // captured stones are lifted.
                        if (GoGame.MoveStatus.VALID == doMoveWithUIFeedback(interactionScope.touchCell)) {
                            nextHandPlayer = otherPlayer
                        }
                    } else {
                        ToastUtils.getInstance().showToast(this, "请等待App落子")
                    }
                }
                interactionScope.touchCell = null
            }
        }
        bus.post(GameChangedEvent)
    }

    /**
     * Screens every local placement before the base move logic runs. A placement on
     * lastReceivedCell is the player copying the other app's move, so it returns
     * INVALID_CELL_NOT_FREE: the stone is already in the game and callers do not record it again.
     * With verification enabled, this match releases the lock, and each valid local move sets it
     * again. Any non-VALID base result is reported as INVALID_NOT_ON_BOARD.
     */
    override fun doMoveWithUIFeedback(cell: Cell?): MoveStatus {
        if (aiDropVerifyEnable) {
            if (!aiDropVerifyPassed) {
                if (lastReceivedCell != null) {
                    if (cell!!.x == lastReceivedCell!!.x && cell!!.y == lastReceivedCell!!.y) {
                        aiDropVerifyPassed = true;
                        lastReceivedCell = null;
                        if (dropDelayDialogFragment.isVisible) {
                            dropDelayDialogFragment.dismissAllowingStateLoss();
                        }
                        ToastUtils.getInstance().showToast(this, "请玩家继续落子")
                        sound_man!!.playSound(GoSoundManager.Sound.PLACE_CONFIRM)
                        return MoveStatus.INVALID_CELL_NOT_FREE;
                    }
                    LogUtils.e("Why comes to here? Need to check the logic data")
                    ToastUtils.getInstance().showToast(this, "请先摆放App落子")
                    return MoveStatus.INVALID_NOT_ON_BOARD
                }
                // With no received cell pending, the placement is not blocked here and goes on to
                // the checks below.
                ToastUtils.getInstance().showToast(this, "请先等待App落子")
            }
        } else {
            if (lastReceivedCell != null) {
                if (cell!!.x == lastReceivedCell!!.x && cell!!.y == lastReceivedCell!!.y) {
                    lastReceivedCell = null;
                    return MoveStatus.INVALID_CELL_NOT_FREE;
                }
            }
        }
        if (game.actMove.isFirstMove) {
            // 游戏未开始时
            if (myPlayer != GoPlayers.PLAYER_BLACK) {
                ToastUtils.getInstance().showToast(this, "请等待黑棋落子")
                return MoveStatus.INVALID_NOT_ON_BOARD
            }
        }
        // 对方回合，我不能落子
        if (nextHandPlayer != myPlayer) {
            ToastUtils.getInstance().showToast(this, "不是您的回合，请等待对方落子")
            return MoveStatus.INVALID_NOT_ON_BOARD
        }
        val moveStatus = super.doMoveWithUIFeedback(cell)
        if (moveStatus != MoveStatus.VALID) {
            return MoveStatus.INVALID_NOT_ON_BOARD
        }
        if (aiDropVerifyEnable) {
            // 手动设置一个"Action Lock"，需要由代码来复位
            aiDropVerifyPassed = false
        }
        // 关闭上一手的棋盘指示
        turnOffLastStone();
        // Captured stones must be lifted before the move is sent. While either pick count is above
        // zero, the cell is parked in lastDroppedCell and sent later by pickFinishedCheck or
        // clearPendingPickup.
        if (black_captures_pick_count == 0 && white_captures_pick_count == 0) {
            LogUtils.i("本机落子： x:${cell!!.x} y:${cell.y}")
            newDrop(cell.x, cell.y)
        } else {
            // 保存本次落子，等提完子后，再去通知APP
            lastDroppedCell = cell
            Toast.makeText(this, "需要先提子哦!", Toast.LENGTH_SHORT).show()
        }
        nextHandPlayer = otherPlayer
        bus.post(GameChangedEvent)
        return moveStatus
    }

    /**
     * Applies a move from the other app directly to the game, without the turn checks used for
     * local moves, then hands the turn back to the local player. The indicator for the side to
     * move next is lit from the colour just played.
     */
    fun doMoveWithLocalUpdateUI(cell: Cell?): MoveStatus {
        if (cell == null) {
            return MoveStatus.INVALID_NOT_ON_BOARD
        } else if (game.actMove.isFirstMove) {
            // 游戏未开始时
            if (myPlayer == GoPlayers.PLAYER_BLACK) {
                ToastUtils.getInstance().showToast(this, "请等待黑棋落子")
                return MoveStatus.INVALID_NOT_ON_BOARD
            }
        }
        val moveStatus = game.do_move(cell)
        if (moveStatus == MoveStatus.INVALID_IS_KO || moveStatus == MoveStatus.INVALID_CELL_NOT_LIBERTIES || moveStatus == MoveStatus.INVALID_CELL_NOT_FREE) {
            LogUtils.i("Invalid position/非法的落子")
            // Show toast to teach user the rule
            runOnUiThread {
                ToastUtils.getInstance().showToast(this@FakeGameActivity, "非法的落子")
            }
        } else if (moveStatus == MoveStatus.VALID) {
            last_cell = cell
            nextHandPlayer = myPlayer;
            if (game.actMove.player == GoPlayers.PLAYER_WHITE) {
                boardBlackIndicateOn();
            } else {
                boardWhiteIndicateOn();
            }
            turnOffLastStone()
            this@FakeGameActivity.runOnUiThread {
                // 更新UI
                val white_pick_stones = findViewById<TextView>(R.id.white_pick_stones)
                white_pick_stones.setText("提" + game.getCapturesWhite() + "子")
                val black_pick_stones = findViewById<TextView>(R.id.black_pick_stones)
                black_pick_stones.setText("提" + game.getCapturesBlack() + "子")
                val go_stones = findViewById<TextView>(R.id.go_stones)
                go_stones.text = "第" + game.actMove.movePos + "手"
            }
            // determine if anything additional must be done for captures
            if (last_black_captures == game.getCapturesBlack() && last_white_captures == game.getCapturesWhite()) {
                tempPickups.clear()
            } else {
                sound_man!!.playSound(GoSoundManager.Sound.PICKUP1)

                black_captures_pick_count = game.getCapturesBlack() - last_black_captures
                last_black_captures = game.getCapturesBlack()
                blackPickups = if (black_captures_pick_count != 0) game.actMove.captures.toMutableSet() else mutableSetOf()

                white_captures_pick_count = game.getCapturesWhite() - last_white_captures
                last_white_captures = game.getCapturesWhite()
                whitePickups = game.actMove.captures.toMutableSet()
                checkTempPickups()
            }
        }
        bus.post(GameChangedEvent)
        return moveStatus
    }

    /**
     * The base is always called with false. When aiGo is true and no stones remain to lift, a
     * local move held in lastDroppedCell is written out.
     */
    override fun clearPendingPickup(aiGo: Boolean) {
        super.clearPendingPickup(false)
        // 上次应该落子，但实际没落子，需要处理
        if (aiGo && black_captures_pick_count == 0 && white_captures_pick_count == 0) {
            if (lastDroppedCell != null) {
                newDrop(lastDroppedCell!!.x, lastDroppedCell!!.y)
                lastDroppedCell = null;
            }
        }
    }

    /**
     * Once both pick counts are zero, the held local move is written out. Otherwise the pick
     * dialog opens with the black count first, then the white one.
     */
    override fun pickFinishedCheck() {
        if (black_captures_pick_count == 0 && white_captures_pick_count == 0) {
            // 上次应该落子，但实际没落子，需要处理
            if (lastDroppedCell != null) {
                newDrop(lastDroppedCell!!.x, lastDroppedCell!!.y)
                lastDroppedCell = null;
            }
        }else if (black_captures_pick_count != 0) {
            startPickStoneDelayDialog(black_captures_pick_count);
        }else if (white_captures_pick_count != 0) {
            startPickStoneDelayDialog(white_captures_pick_count);
        }
    }

    /**
     * Writes one move to the outgoing file. FileWriter opens without append, so the file always
     * holds only the latest move. Nothing is written when the file does not exist, and write
     * errors are only printed.
     */
    fun newDrop(x: Int, y: Int)
    {
        val o = FakeFileUtils.getFile(FakeFileUtils.OUT_FILE)
        val f = File(o)
        var fw: FileWriter? = null
        var bw: BufferedWriter? = null
        if (f.exists()) {
            try {
                fw = FileWriter(o)
                bw = BufferedWriter(fw)
                val dx = drops.setDrop(x, y)
                bw.write(dx)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (bw != null)
                    bw.close()
                if (fw != null)
                    fw.close()
            }
        }
    }

    // implements GoPlayGameExtrasFragment.PlayActionsCallBack
    override fun getCount() {
        getGameScoreRequest()
    }

    override fun catchStoneGame(enable: Boolean) {

    }

    /**
     * Outcome codes passed to uploadData are 0 for a white win, 1 for a black win and 2 for a
     * draw, each with its situation text.
     */
    override fun whiteWin() {
        uploadData("0", "中盘")
    }

    override fun blackWin() {
        uploadData("1", "中盘")
    }

    override fun peace() {
        uploadData("2", "0子")
    }

    /**
     * Undoes the last move, then clears any pending stone pickups.
     */
    override fun goback() {
        game.undo()
        clearPendingPickup()
    }

    /**
     * Saves the current game as SGF into file and posts it along with the stored user id, name and
     * level. is_start 0 marks a final save: a progress dialog is shown, and on a successful status
     * the game is replaced by a fresh 19x19 one, cleared and the activity finished. Periodic
     * uploads (1 first, 2 later) only store the returned sgfpath in sgfUrl.
     */
    private fun uploadData(outcome: String, situation: String, is_start: Int = 0) {
        val file = file
        game.metaData.name = "本地 | 其他App对弈训练"
        SGFWriter.saveSGF(gameProvider.get(), file!!)
        val b_dan = SPUtils.get(this, "userLevel", "3级") as String
        val bname = SPUtils.get(this, "userName", "") as String
        OkGo.post<String>("https://weiqi.example/api/index.php?m=medal&a=saveNotation")
            .tag("saveNotation")
            .params("uid", SPUtils.get(this, "userId", "") as String)
            .params("title", "其他App对弈训练")
            .params("location", "")
            .params("bname", bname)
            .params("is_start", is_start)
            .params("wname", "本地")
            .params("b_dan", b_dan)
            .params("w_dan", "暂无")
            .params("starttime", game.metaData.date)
            .params("totalno", game.actMove.movePos)
            .params("endtime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()))
            .params("ctype", "4")
            .params("chessboard", "0")
            .params("outcome", outcome)
            .params("situation", situation)
            .params("sgfpath", file)
            .execute(object : StringCallback() {
                override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                    LogUtils.e("PCGoGame onStart")
                    if (is_start == 0)
                        showProgressDialog("正在保存，请耐心等待...")
                }

                override fun onSuccess(response: Response<String>) {
                    LogUtils.e("PCGoGame onSuccess response = " + response.body())
                    if (is_start == 0) {
                        val baseBean = Gson().fromJson(response.body(), BaseBean::class.java)
                        if (baseBean.isStatus) {
                            ToastUtils.getInstance().showToast(this@FakeGameActivity, "保存成功")
                            // 通知UI Reset
                            gameProvider.set(GoGame(19))
                            bus.post(GameChangedEvent)
                            //清理资源,为下一局做准备
                            Clear()
                            ClearBoard()
                            this@FakeGameActivity.finish()
                        } else {
                            ToastUtils.getInstance().showToast(this@FakeGameActivity, baseBean.message)
                            dismissDialog()
                        }
                    } else {
                        val loopBean = Gson().fromJson(response.body(), LoopBean::class.java)
                        LogUtils.e("loopBean = $loopBean")
                        sgfUrl = loopBean.sgfpath
                    }
                }

                // Any failure just closes the progress dialog; nothing is retried here, and only
                // the 30-second timer sends again.
                override fun onError(response: Response<String>?) {
                    LogUtils.e("PCGoGame onError = ${response!!.body()}")
                    dismissDialog()
                }
            })
    }
}
