/*
 * Runs a game against a server-side AI on a Bluetooth-connected physical board. A one-second
 * polling loop fetches the server's last move, places it on the local game and lights that point
 * on the board. The player's own moves are posted with a move number. Turn order rests on two
 * counters: index, the local move number, and readIndex, the last number the server reported; a
 * move is refused while they are equal. When a move captures stones, the move is held until the
 * stones are lifted and then sent from pickFinishedCheck or clearPendingPickup. A 30-second timer
 * uploads an SGF snapshot, and a win, draw or accepted AI resignation uploads the final record.
 */
package com.prirevo.goban.ui.activity

import android.app.AlertDialog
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
import com.prirevo.goban.api.models.Game.SimpleResponse
import com.prirevo.goban.api.models.Move.LastMoveResult
import com.prirevo.goban.api.models.Move.NewMoveResult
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
import com.prirevo.goban.ui.dialog.GameAdjustDialogFragment
import com.prirevo.goban.ui.fragment.GoPlayGameExtrasFragment
import com.prirevo.goban.ui.view.GoBoardView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AiGoGameActivity : GoWithBleActivity(), GoPlayGameExtrasFragment.PlayActionsCallBack {
    /**
     * Tag for the Log calls around the network callbacks.
     */
    val TAG = this.javaClass.canonicalName
    /**
     * Stays -1 until a move number is known. It is set to readIndex + 1 just before a local move
     * is sent, so after sending, index equals the server's number once the server has recorded
     * that move.
     */
    var index = -1 // 当前落子手数(本地)
    var readIndex = -1 // 读取的落子手数
    /**
     * The polling runnable re-posts itself only while this is true; onDestroy and the pass dialog
     * clear it.
     */
    var loopStart = true
    var aiName: String? = ""
    override val gameExtraFragment: GoPlayGameExtrasFragment by lazy { GoPlayGameExtrasFragment() }

    /**
     * Shown after each applied AI move and dismissed once the player places that stone or
     * continues after a pass.
     */
    var dropDelayDialogFragment = DropDelayDialogFragment()

    /**
     * Number of captures that wins in capture-game mode; see catchStoneGameCheck.
     */
    private var catchStoneMax = 5
    /**
     * Set only when aiLevel is 0, and cleared once catchStoneGameCheck has given the win.
     */
    var catchStoneGame = false
    var startCatchStoneGame = false
    var aiLevel = 0
    /**
     * Makes the first timer upload send is_start 1 and every later one send 2.
     */
    private var isFirst = true
    /**
     * While true, both local placement and server polling are ignored.
     */
    var inAdjust = false

    /**
     * Copies the player names, ranks and avatars from the intent into the game metadata, then
     * resets both move counters and starts polling. The Timer is created last; onResume schedules
     * uploads only when it exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        game.metaData.blackName = intent.getStringExtra("blackName")
        game.metaData.whiteName = intent.getStringExtra("whiteName")
        game.metaData.blackRank = intent.getStringExtra("blackLevel")
        game.metaData.whiteRank = intent.getStringExtra("whiteLevel")
        game.metaData.blackHeadUrl = intent.getStringExtra("blackHeadUrl")
        game.metaData.whiteHeadUrl = intent.getStringExtra("whiteHeadUrl")
        aiName = intent.getStringExtra("aiName")
        // A level of 0 selects the capture game, where the first side to reach catchStoneMax
        // captures wins.
        aiLevel = intent.getIntExtra("aiLevel", 0)
        if (aiLevel == 0) {
            catchStoneGame = true;
        }
        // Without a game id or a stone colour the activity calls finish().
        if (intent.hasExtra("gameid")) {
            gameid = intent.getStringExtra("gameid");
        } else {
            finish();
        }
        if (intent.hasExtra("stone")) {
            stone = intent.getByteExtra("stone", 0);
            when (stone) {
                GoStones.STONE_BLACK -> {
                }
                GoStones.STONE_WHITE -> {
                }
            }
        } else {
            finish();
        }
        interactionScope.mode = InteractionScope.Mode.NETGAME
        game.metaData.name = "AI | 常规对弈赛"
        readIndex = -1;
        index = -1;
        loopStart = true;
        // The first poll runs one second from now.
        startLoop();
        timer = Timer();
    }

    /**
     * Runs the polling runnable on the main thread.
     */
    private val getMoveHandler: Handler = Handler();
    /**
     * Each run starts an asynchronous request and schedules the next run without waiting for the
     * reply, giving about one request per second.
     */
    private var runnable = Runnable {
        getLastMove();
        if (loopStart) {
            startLoop();
        }
    }

    private fun startLoop() {
        getMoveHandler.postDelayed(runnable, 1000 * 1);
    }

    /**
     * Read by every server call; onCreate sets it before polling starts.
     */
    lateinit var gameid: String; // 本局游戏ID
    /**
     * The turn checks treat 2 as the side that moves first. Uploads send "1" for stone 1 and "0"
     * for stone 2 as the colour field.
     */
    var stone: Byte = 0; // 执黑还是执白
    private var timer: Timer? = null
    private var task: TimerTask? = null
    /**
     * The TimerTask runs on the Timer's own thread and only sends a message, so the upload starts
     * from this handler's thread. Every message uploads an in-progress snapshot with outcome "3".
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            LogUtils.e("上传文件")
            var color = ""
            when (stone) {
                GoStones.STONE_WHITE -> {
                    color = "1";
                }
                GoStones.STONE_BLACK -> {
                    color = "0";
                }
            }
            if (isFirst) {
                uploadData(color, "3", "激战中", 1)
                isFirst = false
            } else {
                uploadData(color, "3", "激战中", 2)
            }
        }
    }

    /**
     * Without a parsed board connection the activity shows a toast and closes.
     */
    override fun onResume() {
        super.onResume()
        if (gobanParse == null) {
            ToastUtils.getInstance()
                    .showLongToast(this, "蓝牙连接失败，请确保蓝牙设备在连接范围内");
            finish();
        }
        if (null != timer) {
            // A cancelled TimerTask cannot be scheduled again, so each resume builds a new task.
            // It first fires after 30 s and then every 30 s.
            if (task != null) {
                task!!.cancel()
            }
            task = object : TimerTask() {
                override fun run() {
                    val message = Message()
                    message.what = 1
                    handler!!.sendMessage(message)
                }
            }
            timer!!.schedule(task, 1000 * 30.toLong(), 1000 * 30.toLong())
        }
        // Only a new or stopped game is cleared and started. Marking it started keeps later
        // resumes from restarting it.
        if (gameStatus == GameStatus.GAME_NEW || gameStatus == GameStatus.GAME_STOPPED) {
            ClearBoard();
            startGame();
            gameStatus = GameStatus.GAME_STARTED;
        }
    }

    private var gameStart: Handler = Handler()

    /**
     * Waits 100 ms, or 4 s after a disconnect, before the base start. It then re-lights the
     * current last move on the board so the physical board shows it.
     */
    override fun startGame() {
        var delay = 100
        if (disconnected) {
            delay = 4000
        }
        gameStart.postDelayed(object : Runnable {
            override fun run() {
                super@AiGoGameActivity.startGame()
                if (game!!.actMove.cell != null) {
                    Thread.sleep(100)
                    SwitchBoardPoint(game!!.actMove.cell, game!!.actMove.player, 1)
                }
            }
        }, delay.toLong())
    }

    /**
     * Stops periodic uploads while paused; onResume schedules a fresh task.
     */
    override fun onPause() {
        super.onPause()
        task!!.cancel()
    }

    /**
     * Stops polling and removes any queued run first, so no poll follows. It then asks the server
     * to quit the AI game (none when onCreate finished for want of a game id), clears the board
     * and drops gobanParse's back-reference to this activity.
     */
    override fun onDestroy() {
        loopStart = false;
        getMoveHandler.removeCallbacks(runnable);
        if (::gameid.isInitialized) {
            val call = mWebGameService.quitAiGame(gameid);
            call.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>?, response: Response<ResponseBody?>?) {
                    Log.i(TAG, response.toString());
                }

                override fun onFailure(call: Call<ResponseBody?>?, t: Throwable?) {
                    Log.i(TAG, "failed");
                }
            })
        }
        Thread.sleep(100);
        ClearBoard();
        gobanParse?.setGoWithBleActivity(null)
        // No task exists when onCreate finished the activity before any resume.
        task?.cancel()
        super.onDestroy()
    }

    /**
     * Reports the connection state together with the game id to the extras fragment.
     */
    override fun uiDeviceConnected(gatt: BluetoothGatt?, device: BluetoothDevice?) {
        gameExtraFragment.updateDeviceInfoWithGameId(true, gameid);
    }

    override fun uiDeviceDisconnected(gatt: BluetoothGatt?, device: BluetoothDevice?) {
        gameExtraFragment.updateDeviceInfoWithGameId(false, gameid);
    }

    private fun game2ui() {
        findViewById<GoBoardView>(R.id.go_board).postInvalidate();
    }

    /**
     * Enters move-stone mode only if it is not already active.
     */
    override fun initializeStoneMove() {
        if (findViewById<GoBoardView>(R.id.go_board).moveStoneMode) return;
        findViewById<GoBoardView>(R.id.go_board).moveStoneMode = true;
    }

    /**
     * DOWN and MOVE track the touched cell. On UP in move-stone mode, the last move is moved to
     * the touched cell if that cell is free, and the mode is left. On UP elsewhere, a different
     * cell is played after the turn checks, and tapping the last move itself enters move-stone
     * mode. A change event is posted for every action.
     */
    override fun doTouch(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_DOWN -> {
                interactionScope.touchCell =
                        findViewById<GoBoardView>(R.id.go_board).pixel2cell(event.x, event.y);
            }
            MotionEvent.ACTION_OUTSIDE -> {
                interactionScope.touchCell = null
            }
            MotionEvent.ACTION_UP -> {
                if (findViewById<GoBoardView>(R.id.go_board).moveStoneMode) {
                    if (interactionScope.touchCell != null) {
                        val visualBoard = game!!.visualBoard
                        if (visualBoard!!.isCellFree(interactionScope.touchCell!!)) {
                            game!!.repositionActMove(interactionScope.touchCell!!)
                        }
                    }
                    findViewById<GoBoardView>(R.id.go_board).moveStoneMode = false
                } else if (!game!!.actMove.isOnCell(interactionScope.touchCell)) {
                    // Same turn gate as in doMoveWithUIFeedback: the first-moving side (stone 2)
                    // starts at 0, and index equal to readIndex means the server has not yet sent
                    // the opponent's reply.
                    if (index == -1) {
                        if (stone != GoStones.STONE_BLACK) {
                            Toast.makeText(this, "请等待黑棋落子", Toast.LENGTH_LONG)
                                    .show()
                        } else {
                            index = 0
                        }
                    }
                    if (index == readIndex) {
                        Toast.makeText(this, "不是您的回合，请等待对方落子", Toast.LENGTH_LONG)
                                .show()
                        return
                    }
                    val status = doMoveWithUIFeedback(interactionScope.touchCell)
                } else {
                    initializeStoneMove()
                }
                interactionScope.touchCell = null
            }
        }
        bus.post(GameChangedEvent)
    }

    /**
     * Once no captured stones remain to lift, the held move is sent with number readIndex + 1 and
     * cleared, so it is sent only once. Otherwise the pickup dialog shows the black count first,
     * then the white count.
     */
    override fun pickFinishedCheck() {
        if (black_captures_pick_count == 0
                && white_captures_pick_count == 0) {
            if (lastDroppedCell != null) {
                index = readIndex + 1
                doAiMove(lastDroppedCell!!.x, lastDroppedCell!!.y)
                lastDroppedCell = null
            }
        } else if (black_captures_pick_count != 0) {
            startPickStoneDelayDialog(black_captures_pick_count)
        } else if (white_captures_pick_count != 0) {
            startPickStoneDelayDialog(white_captures_pick_count)
        }
    }

    /**
     * The base method always gets false. When the caller passes true and nothing remains to lift,
     * the held move is sent as in pickFinishedCheck.
     */
    override fun clearPendingPickup(aiGo: Boolean) {
        super.clearPendingPickup(false)
        if (aiGo
                && black_captures_pick_count == 0
                && white_captures_pick_count == 0) {
            if (lastDroppedCell != null) {
                index = readIndex + 1
                doAiMove(lastDroppedCell!!.x, lastDroppedCell!!.y)
                lastDroppedCell = null
            }
        }
    }

    /**
     * True after a local move in AI-verify mode and cleared when the next server move is applied.
     * goback refuses adjustments while it is set.
     */
    var currentSetAsAI = false

    /**
     * Gates run in order: adjust mode, AI stone verification, turn order, local placement. In
     * verify mode with an AI move pending, placing the physical stone on that cell confirms it.
     * For example, the AI plays (3,4) and the player sets a stone on (3,4). A non-VALID status is
     * then returned so nothing is sent to the server, while any other cell is rejected. Without
     * verify mode, a stone on the pending AI cell is simply consumed.
     */
    override fun doMoveWithUIFeedback(cell: Cell?): MoveStatus {
        if (inAdjust) return MoveStatus.INVALID_CELL_NOT_FREE
        if (aiDropVerifyEnable) {
            if (!aiDropVerifyPassed) {
                if (lastReceivedCell != null) {
                    if (cell!!.x == lastReceivedCell!!.x && cell.y == lastReceivedCell!!.y) {
                        aiDropVerifyPassed = true
                        if (dropDelayDialogFragment.isVisible) {
                            dropDelayDialogFragment.dismissAllowingStateLoss()
                        }
                        lastReceivedCell = null;
                        ToastUtils.getInstance().showToast(this, "请玩家继续落子");
                        sound_man!!.playSound(GoSoundManager.Sound.PLACE_CONFIRM)
                        return MoveStatus.INVALID_CELL_NOT_FREE
                    }
                    LogUtils.e("Why comes to here? Need to check the logic data");
                    ToastUtils.getInstance().showToast(this, "请先摆放AI落子");
                    return MoveStatus.INVALID_NOT_ON_BOARD;
                } else {
                    ToastUtils.getInstance().showToast(this, "请先等待AI落子")
                }
            }
        } else if (lastReceivedCell != null) {
            if (cell!!.x == lastReceivedCell!!.x && cell.y == lastReceivedCell!!.y) {
                lastReceivedCell = null
                return MoveStatus.INVALID_CELL_NOT_FREE
            }
        }

        // Example: the player moves first, index -1 becomes 0 and readIndex is -1, so the move
        // proceeds and is sent as move 0.
        if (index == -1) {
            if (stone != GoStones.STONE_BLACK) {
                Toast.makeText(this, "请等待黑棋落子", Toast.LENGTH_LONG)
                        .show()
            } else {
                index = 0
            }
        }
        if (index == readIndex) {
            Toast.makeText(this, "不是您的回合，请等待对方落子", Toast.LENGTH_LONG)
                    .show()
            return MoveStatus.INVALID_NOT_ON_BOARD
        }

        // Every failure from the base placement is reported as INVALID_NOT_ON_BOARD, so callers
        // see a single failure code.
        val status = super.doMoveWithUIFeedback(cell)
        if (status != MoveStatus.VALID) return MoveStatus.INVALID_NOT_ON_BOARD

        // After a local move, the next AI move has to be verified on the board again.
        if (aiDropVerifyEnable) {
            aiDropVerifyPassed = false
            currentSetAsAI = true
        }
        turnOffLastStone();
        // The move is sent only when no captures or undo pickups are waiting. Otherwise it is held
        // in lastDroppedCell until the stones are lifted.
        if (black_captures_pick_count == 0 && white_captures_pick_count == 0 && undoPickups.size == 0) {
            index = readIndex + 1;
            Log.i(TAG, "本机落子： x:" + cell!!.x.toString() + " y:" + cell.y.toString())
            doAiMove(cell!!.x, cell.y)
        } else {
            lastDroppedCell = cell
            Toast.makeText(this, "需要先提子哦!", Toast.LENGTH_SHORT).show()
        }
        catchStoneGameCheck()
        bus.post(GameChangedEvent)
        return status
    }

    /**
     * AI move that was applied locally and is waiting to be placed on the physical board.
     */
    var lastReceivedCell: Cell? = null
    /**
     * Local move held back because captured stones must be lifted first.
     */
    var lastDroppedCell: Cell? = null

    /**
     * Keeps the pass dialog from reopening while the server keeps reporting the same pass; a later
     * normal move resets it.
     */
    var lastIsPass = false
    /** 在本地棋盘落下收到的棋子并更新界面  */
    fun doMoveWithLocalUpdateUI(cell: Cell?): MoveStatus {
        // Applies a move received from the server to the local game. A move received while
        // adjusting is dropped without changing the game.
        if (inAdjust) return MoveStatus.INVALID_NOT_ON_BOARD
        if (cell == null) return MoveStatus.INVALID_NOT_ON_BOARD
        val status = game!!.do_move(cell)
        // Ko and no-liberty results show a toast. Other non-VALID results return without UI
        // changes.
        if (status != MoveStatus.INVALID_IS_KO &&
                status != MoveStatus.INVALID_CELL_NOT_LIBERTIES) {
            if (status == MoveStatus.VALID) {
                last_cell = cell
                currentSetAsAI = false
                // The indicator shows the side to move next: after a white move, the black light
                // turns on.
                if (game!!.actMove.player == GoPlayers.PLAYER_WHITE) {
                    boardBlackIndicateOn();
                } else {
                    boardWhiteIndicateOn();
                }
                turnOffLastStone()
                runOnUiThread {
                    findViewById<TextView>(R.id.white_pick_stones).text = "提" + game!!.capturesWhite + "子"
                    findViewById<TextView>(R.id.black_pick_stones).text = "提" + game!!.capturesBlack + "子"
                    findViewById<TextView>(R.id.go_stones).text = "第" + game!!.actMove.movePos + "手"
                }
                // Capture totals are compared with the last recorded ones. For example, if black's
                // total goes from 3 to 5, black_captures_pick_count becomes 2 and both pickup sets
                // receive this move's captured cells.
                if (last_black_captures == game!!.capturesBlack
                        && last_white_captures == game!!.capturesWhite) {
                    tempPickups.clear();
                } else {
                    sound_man!!.playSound(GoSoundManager.Sound.PICKUP1)
                    black_captures_pick_count = game!!.capturesBlack - last_black_captures
                    last_black_captures = game!!.capturesBlack
                    blackPickups = if (black_captures_pick_count != 0) game!!.actMove.captures.toMutableSet() else mutableSetOf()
                    white_captures_pick_count = game!!.capturesWhite - last_white_captures
                    last_white_captures = game!!.capturesWhite
                    whitePickups = game!!.actMove.captures.toMutableSet()
                    checkTempPickups()
                }
            }
        } else {
            Toast.makeText(this, "Invalid cell", Toast.LENGTH_LONG).show()
        }
        catchStoneGameCheck();
        bus.post(GameChangedEvent)
        return status
    }

    /**
     * The move number sent is whatever index holds at call time. Resetting the counter restarts
     * the five-poll resend wait; the reply is only logged.
     */
    private fun doAiMove(x: Int, y: Int) {
        val call: Call<NewMoveResult> = mWebGameService.newAiMove(gameid, x, y, index);
        lostUploadLocalMoveCount = 0;
        call.enqueue(object : Callback<NewMoveResult?> {
            override fun onResponse(call: Call<NewMoveResult?>?, response: Response<NewMoveResult?>?) {
                Log.i(TAG, response.toString());
            }

            override fun onFailure(call: Call<NewMoveResult?>?, t: Throwable?) {
                Log.i(TAG, "failed");
            }
        })
    }

    /**
     * Counts consecutive polls in which the server is still one move behind the local index.
     */
    var lostUploadLocalMoveCount = 0
    /**
     * Compares the server's last move number with index. For example, with index 2: a reported 3
     * is a new AI move, 2 acknowledges our move, and 1 means our move was not recorded. After five
     * such polls, about five seconds, the last local move is resent.
     */
    private fun getLastMove() {
        if (inAdjust) return
        mWebGameService.getLastMove(gameid)
                .enqueue(object : Callback<LastMoveResult?> {
                    override fun onResponse(call: Call<LastMoveResult?>?, response: Response<LastMoveResult?>?) {
                        Log.i(TAG, response.toString());
                        if (response!!.body()?.success == true) {
                            val last = response.body()!!.last;
                            val x = last!!.x;
                            val y = last.y;
                            val index = last.index;
                            readIndex = index;
                            Log.i(TAG, "Read Index: " + readIndex.toString() + "   / Local Index: " + this@AiGoGameActivity.index.toString())
                            if (index == this@AiGoGameActivity.index + 1) {
                                // A move at x 99, y 99 is treated as a pass.
                                if (x == 99 && y == 99) {
                                    if (!lastIsPass) {
                                        lastIsPass = true;
                                        showPassSelectionDialog()
                                    }
                                } else {
                                    lastIsPass = false;
                                    val cell: Cell = CellImpl(x, y)
                                    // Only a valid move is lit on the board, remembered for
                                    // verification and followed by the waiting dialog.
                                    if (doMoveWithLocalUpdateUI(cell) === MoveStatus.VALID) {
                                        Thread.sleep(300)
                                        SwitchBoardPoint(cell, game!!.actMove.player, 1)
                                        lastReceivedCell = cell;
                                        startAiDropDelay()
                                    }
                                    LogUtils.i("Got a new move");
                                }
                                lostUploadLocalMoveCount = 0
                            } else if (index == this@AiGoGameActivity.index) {
                                LogUtils.i("MY MOVE");
                                lostUploadLocalMoveCount = 0
                            } else if (index == this@AiGoGameActivity.index - 1) {
                                // The resend happens only when no pickups are pending; otherwise
                                // the held move is sent after the pickup finishes.
                                if (black_captures_pick_count == 0 && white_captures_pick_count == 0 && undoPickups.size == 0) {
                                    lostUploadLocalMoveCount++
                                    if (lostUploadLocalMoveCount >= 5) {
                                        doAiMove(game!!.actMove.cell!!.x, game!!.actMove.cell!!.y)
                                        lostUploadLocalMoveCount = 0
                                    }
                                }
                            } else {
                                LogUtils.d("Lost Something in the HTTP data");
                            }
                        } else {
                            // An unsuccessful reply, or an HTTP error without a body, is logged as
                            // possibly meaning no move exists yet.
                            LogUtils.i("Maybe you are the first one")
                        }
                    }

                    override fun onFailure(call: Call<LastMoveResult?>?, t: Throwable?) {
                        Log.i(TAG, "failed");
                    }
                })
    }

    /**
     * Asks the server to undo; the reply only produces a toast. An HTTP error or a refused undo
     * gets the failure toast.
     */
    private fun aiUndo() {
        mWebGameService.undo(gameid)
                .enqueue(object : Callback<SimpleResponse?> {
                    override fun onResponse(call: Call<SimpleResponse?>?,
                                            response: Response<SimpleResponse?>?) {
                        if (response?.body()?.success != true) return onFailure(call, null)
                        ToastUtils.getInstance().showToast(this@AiGoGameActivity, "修正成功")
                    }

                    override fun onFailure(call: Call<SimpleResponse?>?, t: Throwable?) {
                        LogUtils.i("修正失败");
                        ToastUtils.getInstance().showToast(this@AiGoGameActivity, "服务器连接错误")
                    }
                })
    }

    /**
     * The outcome field is "1" when the player's stone matches the winner: white wins with stone 1
     * gives "1", and with stone 2 it gives "0".
     */
    override fun whiteWin() {
        sound_man!!.playSound(GoSoundManager.Sound.WIN_WHITE)
        var color = ""
        var outcome = ""
        when (stone) {
            GoStones.STONE_WHITE -> {
                color = "1"
                outcome = "1"
            }
            GoStones.STONE_BLACK -> {
                color = "0"
                outcome = "0"
            }
        }
        uploadData(color, outcome, "中盘胜")
    }

    override fun getCount() {
        getGameScoreRequest();
    }

    /**
     * With stone 2 a black win uploads outcome "1", and with stone 1 it uploads "0", the same
     * mapping as whiteWin.
     */
    override fun blackWin() {
        sound_man!!.playSound(GoSoundManager.Sound.WIN_BLACK)
        var color = ""
        var outcome = ""
        when (stone) {
            GoStones.STONE_WHITE -> {
                color = "1"
                outcome = "0"
            }
            GoStones.STONE_BLACK -> {
                color = "0"
                outcome = "1"
            }
        }
        uploadData(color, outcome, "中盘胜")
    }

    /**
     * A draw uploads outcome "2" with the player's colour code.
     */
    override fun peace() {
        var color = ""
        when (stone) {
            GoStones.STONE_WHITE -> {
                color = "1"
            }
            GoStones.STONE_BLACK -> {
                color = "0"
            }
        }
        uploadData(color, "2", "0子")
    }

    override fun catchStoneGame(startCatchStoneGame: Boolean) {
        this.startCatchStoneGame = startCatchStoneGame
    }

    /**
     * If an AI stone is still unverified, verification is marked passed and that board light
     * turned off. Adjustment is refused while the last local move is waiting for the AI; otherwise
     * the adjust dialog opens.
     */
    override fun goback() {
        if (!aiDropVerifyPassed) {
            aiDropVerifyPassed = true
            SetBoardPointOff(game!!.actMove.cell!!)
        }
        if (currentSetAsAI) {
            ToastUtils.getInstance().showToast(this, "当前状态不可以做调整哦")
            return
        }
        GameAdjustDialogFragment().show(fragmentManager, "GameAdjust")
    }

    /**
     * Writes the current game as SGF to the file, then posts the record. isStart 0 is the final
     * save: it shows progress and, on success, resets to a new 19×19 game and closes. Nonzero
     * values are periodic snapshots and store the returned sgfpath in sgfUrl.
     */
    private fun uploadData(color: String, outcome: String, situation: String, isStart: Int = 0) {
        val sgfPath = file!!
        SGFWriter.saveSGF(gameProvider.get(), sgfPath)
        val postRequest = OkGo.post<String>("https://goban-notation.example/api/index.php?m=medal&a=saveNotation")
                .params("uid", SPUtils.get(this, "userId", "") as String)
                .params("title", game!!.metaData.name)
                .params("location", "")
                .params("childName", aiName)
                .params("bname", game!!.metaData.blackName)
                .params("is_start", isStart)
                .params("b_dan", game!!.metaData.blackRank)
                .params("wname", game!!.metaData.whiteName)
                .params("w_dan", game!!.metaData.whiteRank)
                .params("starttime", game!!.metaData.date)
                .params("totalno", game!!.actMove.movePos)
                .params("endtime",
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                .format(Date()))
                .params("ctype", "3")
                .params("chessboard", color)
                .params("outcome", outcome)
                .params("situation", situation)
                .params("sgfpath", sgfPath)
        postRequest.tag("saveNotation").execute(object : StringCallback() {
            override fun onStart(request: Request<String?, out Request<Any, Request<*, *>>?>?) {
                if (isStart == 0) {
                    showProgressDialog("正在保存，请耐心等待...")
                }
            }

            override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {
                if (isStart == 0) {
                    val baseBean = Gson().fromJson(response.body(), BaseBean::class.java)
                    // A rejected save shows the server message and keeps the activity open.
                    if (!baseBean.isStatus()) {
                        ToastUtils.getInstance().showToast(this@AiGoGameActivity, baseBean.message)
                        dismissDialog()
                        return
                    }
                    ToastUtils.getInstance().showToast(this@AiGoGameActivity, "保存成功")
                    gameProvider.set(GoGame(19))
                    bus.post(GameChangedEvent)
                    Clear()
                    ClearBoard()
                    finish()
                } else {
                    var loopBean = Gson().fromJson(response.body(), LoopBean::class.java)
                    LogUtils.e("loopBean = " + loopBean)
                    sgfUrl = loopBean.sgfpath;
                }
            }

            // An error only dismisses the progress dialog, so the activity stays open after a
            // failed final save.
            override fun onError(response: com.lzy.okgo.model.Response<String>?) {
                dismissDialog()
            }
        })
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // 消费所有触摸事件
        return true
    }

    /**
     * The dialog waits for one stone, the AI move just received.
     */
    private fun startAiDropDelay() {
        dropDelayDialogFragment.dropStoneCount = 1
        dropDelayDialogFragment.show(fragmentManager, "等待AI补子")
    }

    /**
     * Uploads the same in-progress snapshot as the timer with is_start 2, so it never resets
     * isFirst.
     */
    override fun uploadLatest() {
        var color = "0"
        when (stone) {
            GoStones.STONE_WHITE -> {
                color = "1"
            }
            GoStones.STONE_BLACK -> {
                color = "0"
            }
        }
        uploadData(color, "3", "激战中", 2)
    }

    override fun showWinRate(winRate: String) {
        gameExtraFragment.updateGameComment("您当前的胜率是: " + winRate)
    }

    override fun showGameScore(score: String) {
        gameExtraFragment.updateGameComment("当前对局结果为: " + score)
    }

    /**
     * Runs after every local or received move. Example: black has 5 captures and white has 2, so
     * blackWin uploads the result at that move, once: the capture game then ends.
     */
    fun catchStoneGameCheck() {
        if (catchStoneGame) {
            if (game!!.capturesBlack >= catchStoneMax && game!!.capturesWhite < catchStoneMax) {
                catchStoneGame = false
                gameExtraFragment.updateGameComment("恭喜，黑棋赢啦")
                blackWin()
            } else if (game!!.capturesWhite >= catchStoneMax && game!!.capturesBlack < catchStoneMax) {
                catchStoneGame = false
                gameExtraFragment.updateGameComment("恭喜，白棋赢啦")
                whiteWin()
            } else if (game!!.capturesWhite < catchStoneMax
                    || game!!.capturesWhite < catchStoneMax) {
            }
        }
    }

    /**
     * Clearing loopStart stops the next reschedule, and the queued run is removed if the AI
     * resigns. Resigning awards the game to the side not to move. Continuing records the pass,
     * clears any pending AI verification and restarts polling.
     */
    private fun showPassSelectionDialog() {
        loopStart = false
        val builder = AlertDialog.Builder(this)
        builder.setTitle("")
        builder.setMessage("AI Pass一个回合，请判断是否结束对局")
        builder.setPositiveButton("AI认输") { dialogInterface, i ->
            ToastUtils.getInstance().showLongToast(this@AiGoGameActivity, "恭喜你，AI认输了")
            gameExtraFragment.updateGameComment("恭喜你，AI认输了");
            getMoveHandler.removeCallbacks(runnable)
            if (game!!.isBlackToMove) whiteWin() else blackWin()
            dialogInterface.dismiss()
        }
        builder.setNegativeButton("继续对局") { dialogInterface, i ->
            game!!.pass()
            aiDropVerifyPassed = true
            if (dropDelayDialogFragment.isVisible) {
                dropDelayDialogFragment.dismissAllowingStateLoss()
            }
            lastReceivedCell = null;
            ToastUtils.getInstance().showToast(this@AiGoGameActivity, "请玩家继续落子");
            loopStart = true
            startLoop()
            dialogInterface.dismiss()
        }
        builder.show()
    }
}
