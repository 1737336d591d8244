/*
 * Runs a Go game played on a physical board linked over Bluetooth LE, keeping the on-screen game,
 * the board's lights and the stones the player must lift in step. onResume connects through the
 * shared BleWrapper, or reuses its existing parser. The characteristic callbacks give
 * GobanBoardBleParse its send and receive channels, and every incoming value goes to that parser,
 * which holds a reference back to this activity. doMoveWithUIFeedback applies a move, switches the
 * turn lights and turns each capture into pending lifts. doPick and checkTempPickups then consume
 * those lifts, and the pickup dialog or a timed drop handles any that remain. Win rate and score
 * come from the analysis service in two steps: start an analysis, then poll for its result.
 */
package com.prirevo.goban.ui.activity

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.android.library.util.LogUtils
import com.android.library.util.ToastUtils
import com.bumptech.glide.Glide
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.braviria.common.ui.widget.CircleImageView
import com.braviria.common.util.SPUtils
import com.braviria.common.util.StringUtils
import com.braviria.common.util.helper.WxShareAndLoginUtils
import com.prirevo.goban.App
import com.prirevo.goban.InteractionScope
import com.prirevo.goban.R
import com.prirevo.goban.api.GobanAnalyzeApi
import com.prirevo.goban.api.IGobanAnalyzeApi
import com.prirevo.goban.api.IWebGameApi
import com.prirevo.goban.api.models.Game
import com.prirevo.goban.api.models.GameAnalyze
import com.prirevo.goban.bean.Cell
import com.prirevo.goban.bean.GameStatus
import com.prirevo.goban.bean.GoGame
import com.prirevo.goban.bean.GoPlayers
import com.prirevo.goban.ble.BleDefinedUUIDs
import com.prirevo.goban.ble.BleWrapper
import com.prirevo.goban.ble.BleWrapperUiCallbacks
import com.prirevo.goban.ble.GobanBoardBleParse
import com.prirevo.goban.events.GameChangedEvent
import com.prirevo.goban.events.OptionsItemClickedEvent
import com.prirevo.goban.service.GoSoundManager
import com.prirevo.goban.ui.dialog.DelayDialogFragment
import com.prirevo.goban.ui.dialog.PickUpDelayDialogFragment
import com.prirevo.goban.ui.fragment.DefaultGameExtrasFragment
import com.prirevo.goban.ui.fragment.WaitDialogFragment
import com.prirevo.goban.ui.view.GoBoardView
import com.prirevo.gobantest.api.WebGameApi

import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class GoWithBleActivity : GobanActivity(), BleWrapperUiCallbacks, View.OnTouchListener {

    /**
     * Move position seen by the previous onGameChanged. A stone sound plays only when the position
     * grows past it, so stepping back with undo is silent.
     */
    private var last_processed_move_change_num: Int = 0
    private val TAG = javaClass.canonicalName
    val bus: EventBus = EventBus.getDefault()
    var mBleWrapper: BleWrapper? = null
    /**
     * Filled by the discovery callbacks and only ever appended to here, so a second discovery adds
     * the same services again.
     */
    var mAvailableServices: ArrayList<BluetoothGattService> = ArrayList<BluetoothGattService>()
    /**
     * Every characteristic reported for any service, in arrival order; only the send and receive
     * ones are passed on to the parser.
     */
    var mAvailableCharacteristic: ArrayList<BluetoothGattCharacteristic> = ArrayList<BluetoothGattCharacteristic>()


    /**
     * Capture totals as of the last move that changed them. Each new total minus this baseline
     * gives how many stones the player must lift.
     */
    var last_black_captures: Int = 0
    var last_white_captures: Int = 0
    /**
     * Cell of the last valid move. doPick compares a lifted cell against it to decide whether the
     * lift means undo.
     */
    var last_cell: Cell? = null
    /**
     * Stones still to be lifted after a capture. While either counter is nonzero,
     * doMoveWithUIFeedback refuses every move.
     */
    var black_captures_pick_count: Int = 0
    var white_captures_pick_count: Int = 0
    val webGameApi: WebGameApi by App.kodein.lazy.instance<WebGameApi>()

    val mWebGameService: IWebGameApi
        get() = webGameApi.get()

    /**
     * Gate for the undo-by-lifting branch of doPick; it starts false and the shown code never sets
     * it.
     */
    private var undoEnabled: Boolean = false

    /**
     * Read from preferences in onResume and reused by reconnectRunnable for every retry.
     */
    var mDeviceAddress: String? = null

    /**
     * Null until a connection is made or reused. Every board command goes through ?. on it, so
     * commands sent while it is null do nothing.
     */
    var gobanParse: GobanBoardBleParse? = null

    /**
     * Cells the player is expected to lift after a black capture. Cells match by x and y, so a
     * lift is found whatever Cell instance carries it.
     */
    var blackPickups: MutableSet<Cell> = mutableSetOf()
    var whitePickups: MutableSet<Cell> = mutableSetOf()
    /**
     * Lifts that matched nothing pending when they arrived. checkTempPickups matches them against
     * the captures of the next move.
     */
    var tempPickups: MutableSet<Cell> = mutableSetOf()
    /**
     * Cleared only by Clear; nothing else here reads it.
     */
    var handicaps: MutableSet<Cell> = mutableSetOf()
    /**
     * While non-empty, this set blocks moves just as the pickup counters do, and doPick removes
     * matching lifts from it.
     */
    var undoPickups: MutableSet<Cell> = mutableSetOf()

    /**
     * Added to the layout in onSettingUpData; open so a subclass can supply a different fragment.
     */
    open val gameExtraFragment: Fragment = DefaultGameExtrasFragment()
    var sound_man: GoSoundManager? = null
    /**
     * When this is GAME_STARTED, onResume returns at once, skipping reconnection, state reset and
     * view setup.
     */
    var gameStatus = GameStatus.GAME_NEW

    /**
     * Taken from the IS_SELECT_WHITE intent extra; it decides on which side the user's avatar is
     * drawn.
     */
    var isWhite : Boolean? = false
    var aiDropVerifyEnable = true
    var aiDropVerifyPassed = true
    /**
     * One dialog instance reused for every capture; doPick checks isVisible on it to avoid showing
     * it twice.
     */
    var pickUpDelayDialogFragment = PickUpDelayDialogFragment()
    /**
     * Decides whether startPickStoneDelayDialog shows the dialog or schedules a timed drop
     * instead.
     */
    var activityIsPause: Boolean = false
    /**
     * Null until set outside the shown code. Sharing, win rate and score requests are all refused
     * while it is null.
     */
    var sgfUrl: String? = null
    /**
     * Attempt counter shared by win-rate and score polling. It is reset to 0 when a poll sequence
     * starts and again when it gives up.
     */
    var maxRequestCount: Int = 0
    val gobanAnalyzeApi: GobanAnalyzeApi by App.kodein.lazy.instance<GobanAnalyzeApi>()
    val mGobanAnalyze: IGobanAnalyzeApi get() = gobanAnalyzeApi.get()
    /**
     * Shown while the win rate is being computed; getWinRateScore closes it once the value
     * arrives.
     */
    var delayFragment: DelayDialogFragment = DelayDialogFragment()
    /**
     * Runs dropPendingPickup, which wipes every pending pickup. onDestroy removes it so it cannot
     * fire on a destroyed activity.
     */
    private val pickUpDelayHandler = Handler()
    private val dropPendingPickup = Runnable { clearPendingPickup(true) }


    /**
     * Resets capture baselines, last_cell, the pickup sets and counters, and handicaps. Unlike
     * clearPendingPickup, it leaves undoPickups untouched.
     */
    fun Clear()
    {
        black_captures_pick_count = 0
        white_captures_pick_count = 0
        last_black_captures = 0
        last_white_captures = 0
        last_cell = null;
        blackPickups.clear()
        whitePickups.clear()
        tempPickups.clear()
        handicaps.clear()
    }

    /**
     * When whiteAsGhost is set, the black-capture branch of doMoveWithUIFeedback skips pickup
     * tracking and switches the captured cells off on the board directly. blackAsGhost does the
     * same for the white branch.
     */
    var whiteAsGhost = false
    var blackAsGhost = false

    override fun onSettingUpContentViewResourceID(): Int {
        return R.layout.activity_go_with_ble
    }

    /**
     * Stamps the game with the current local time, keeps the screen on and attaches the extras
     * fragment. It then wires the board touch listener and redraws.
     */
    override fun onSettingUpData() {
        game.metaData.date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        LogUtils.e("game.metaData.date = " + game.metaData.date)
        // Keep screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Add Game info fragment
        supportFragmentManager.beginTransaction().add(R.id.game_extra_container, gameExtraFragment).commit()
        // Attaches the fragment right away instead of on a later main-loop pass, so it exists
        // before setupBoard and game2ui run.
        supportFragmentManager.executePendingTransactions()
        //Sound
        if (sound_man == null) {
            // Created only once; later calls keep the existing manager.
            sound_man = GoSoundManager(this, env)
        }

        setupBoard()
        game2ui()
    }

    /**
     * Holds the activity weakly, so a delayed message cannot keep a finished activity alive. A
     * message with what == 1 dismisses the progress dialog, and onResume uses it as a 10-second
     * connect timeout.
     */
    private class MyHandler(activity: GoWithBleActivity) : Handler() {
        private val mActivity: WeakReference<GoWithBleActivity>

        init {
            mActivity = WeakReference(activity)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            // The activity may already be collected when the delayed message arrives; the message
            // is then ignored.
            if (mActivity.get() == null) {
                return
            }

            val activity = mActivity.get()

            when(msg.what){
                1 -> {
                    activity!!.dismissDialog()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_gogame, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Every selected item is posted on the bus first, so subscribers see it even when this method
     * handles the item itself.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        bus.post(OptionsItemClickedEvent(item.itemId))
        val id = item.itemId
        when (id) {
            R.id.menu_gogame_info -> {
                val intent = Intent(this, GoGameSetupActivity::class.java)
                startActivity(intent)
                return true
            }
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs on every return to the foreground until the game starts. It connects or reuses the
     * board, resets pickup state, registers for events and fills in the header, the buttons and
     * the player views.
     */
    override fun onResume() {
        super.onResume()
        activityIsPause = false

        // Once a game is running, resuming must not reconnect or wipe the pickup state.
        if (gameStatus == GameStatus.GAME_STARTED) return
        if (mBleWrapper == null) {
            // The wrapper is a shared singleton. init passes this activity, which implements
            // BleWrapperUiCallbacks, as the receiver of Bluetooth events.
            mBleWrapper = BleWrapper.Holder.instance
            mBleWrapper?.init(application, this)
        }
        // Not connected: the device address is read from preferences, and a failed connect call
        // closes the activity. The progress dialog is closed after 10000 ms whether or not the
        // connection completes.
        if (!mBleWrapper!!.isConnected()) {
            mBleWrapper?.initialize()
            LogUtils.e("未连接")
            showProgressDialog("正在连接设备，请耐心等待")
            val mHandle = MyHandler(this)
            //设置超时自动关闭
            mHandle.sendEmptyMessageDelayed(1, 10000)

            mDeviceAddress = SPUtils.get(this,"DEVICE_ADDRESS","") as String
            if (mBleWrapper!!.connect(mDeviceAddress)) {

                // The new parser has no characteristics yet; uiCharacteristicForService fills them
                // in once discovery finishes.
                gobanParse = GobanBoardBleParse(mBleWrapper)
            } else {
                ToastUtils.getInstance().showLongToast(this, "蓝牙连接失败，请确保蓝牙设备在连接范围内")
                finish()
            }
        } else {
            // Already connected: reuse the parser stored on the wrapper by
            // uiCharacteristicForService, which still has its send and receive characteristics.
            gobanParse = mBleWrapper!!.getGobanParse()
            disconnected = false
        }
        try {
            if (gobanParse != null) {
                // Points the parser at this activity so parsed board events come back here; any
                // exception is treated as a failed connection.
                gobanParse!!.setGoWithBleActivity(this)
            }
        } catch (e: Exception) {
            ToastUtils.getInstance().showLongToast(this, "蓝牙连接失败，请确保蓝牙设备在连接范围内")
            finish()
        }

        // Each resume starts with no pending lifts and zero capture baselines, while handicaps and
        // undoPickups are kept.
        last_black_captures = 0
        last_white_captures = 0
        black_captures_pick_count = 0
        white_captures_pick_count = 0
        last_cell = null
        blackPickups = mutableSetOf()
        whitePickups = mutableSetOf()
        tempPickups = mutableSetOf()
        try {
            // EventBus throws if this subscriber is already registered, which happens on a second
            // resume. The exception is only logged.
            bus.register(this)
        }
        catch (e: Exception){
            LogUtils.e(e.message)
        }

        // A default title is picked by mode only when the game has no name yet. TSUMEGO also fills
        // in both players from the stored user name and level, but only when the black name is
        // empty.
        if (TextUtils.isEmpty(game.metaData.name)) {
            when (interactionScope.mode) {
                InteractionScope.Mode.NETGAME -> game.metaData.name = "AI | 常规练习赛"
                InteractionScope.Mode.GNUGO -> game.metaData.name = "对弈 | 网络对弈"
                InteractionScope.Mode.REVIEW -> game.metaData.name = "复盘 | 常规对弈赛"
                InteractionScope.Mode.CHALLENGE -> game.metaData.name = "打谱 | 常规对弈赛"
                InteractionScope.Mode.TSUMEGO -> {
                    val userLevel: String = SPUtils.get(this, "userLevel", "3级") as String
                    val userName: String = SPUtils.get(this, "userName", "") as String
                    if (TextUtils.isEmpty(game.metaData.blackName)){
                        game.metaData.blackName = userName
                        game.metaData.blackRank = userLevel
                        game.metaData.whiteName = "练习"
                        game.metaData.whiteRank = userLevel
                    }
                    game.metaData.name = "练习 | 常规练习赛"
                }
                else -> {}
            }
        }
        val gameTitle = findViewById<TextView>(R.id.title)
        gameTitle.text = game.metaData.name

        val backBtn = findViewById<ImageView>(R.id.back)
        backBtn.setOnClickListener {
            quit(false)
        }

        val lightBtn = findViewById<ImageView>(R.id.light)
        lightBtn.visibility = View.VISIBLE
        lightBtn.setOnClickListener {
            val wait = WaitDialogFragment()
            wait.show(supportFragmentManager, "wait")
        }

        val calcBtn = findViewById<ImageView>(R.id.calc)
        calcBtn.visibility = View.VISIBLE
        // uploadLatest is a hook that does nothing here. getWinRate runs 3500 ms after it returns
        // and reads sgfUrl at that point.
        calcBtn.setOnClickListener {
            delayFragment.show(fragmentManager, "delay")
            uploadLatest()
            Handler().postDelayed({
                getWinRate()
            }, 3500)
        }

        val shareBtn = findViewById<ImageView>(R.id.share)
        shareBtn.visibility = View.VISIBLE
        // Sharing needs an uploaded record; the description joins both names, their colour tags
        // and the game date.
        shareBtn.setOnClickListener {
            if (sgfUrl == null){
                ToastUtils.getInstance().showToast(this@GoWithBleActivity, "请耐心多走几步哦")
            }
            else{
                shareWeChat(game.metaData.name,
                        sgfUrl!!,
                        StringUtils.buffer(game.metaData.blackName,
                                "【执黑】", " VS ",
                                game.metaData.whiteName,
                                "【执白】",
                                game.metaData.date))
            }
        }

        val player_black_name = findViewById<TextView>(R.id.player_black_name)
        player_black_name.text = game.metaData.blackName
        val player_black_rank = findViewById<TextView>(R.id.player_black_rank)
        player_black_rank.text = game.metaData.blackRank

        val player_white_name = findViewById<TextView>(R.id.player_white_name)
        player_white_name.text = game.metaData.whiteName
        val player_white_rank = findViewById<TextView>(R.id.player_white_rank)
        player_white_rank.text = game.metaData.whiteRank

        val headUrl: String = SPUtils.get(this,"userHead","") as String
        LogUtils.e("headUrl = $headUrl")

        // The user's avatar goes on the chosen colour and the opponent's avatar on the other. Each
        // falls back to the launcher icon when its URL is empty.
        isWhite = intent.getBooleanExtra("IS_SELECT_WHITE", false)
        LogUtils.e("isWhite = $isWhite")
        if (isWhite == true){
            Glide.with(this).load(if(TextUtils.isEmpty(headUrl)) R.mipmap.ic_launcher_round else headUrl).into(
                    findViewById<CircleImageView>(R.id.player_white_image))
            Glide.with(this).load(if(TextUtils.isEmpty(game.metaData.blackHeadUrl)) R.mipmap.ic_launcher_round else game.metaData.blackHeadUrl).into(
                    findViewById<CircleImageView>(R.id.player_black_image))
        }
        else{
            Glide.with(this).load(if(TextUtils.isEmpty(headUrl)) R.mipmap.ic_launcher_round else headUrl).into(
                    findViewById<CircleImageView>(R.id.player_black_image))
            Glide.with(this).load(if(TextUtils.isEmpty(game.metaData.whiteHeadUrl)) R.mipmap.ic_launcher_round else game.metaData.whiteHeadUrl).into(
                    findViewById<CircleImageView>(R.id.player_white_image))
        }
    }

    override fun onPause() {
        super.onPause()
        activityIsPause = true
    }

    /**
     * Stops the reconnect loop and the timed pickup drop before the activity goes away.
     */
    override fun onDestroy() {
        bus.unregister(this)
        disconnected = true
        gameStatus = GameStatus.GAME_STOPPED
        reconnectHandler.removeCallbacks(reconnectRunnable)
        pickUpDelayHandler.removeCallbacks(dropPendingPickup)
        super.onDestroy()
    }

    /**
     * Consumes every touch on the board view without acting on it.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return true
    }

    /**
     * Registers this activity as the board's touch listener and starts outside stone-move mode.
     */
    private fun setupBoard() {
        findViewById<GoBoardView>(R.id.go_board).setOnTouchListener(this)
        findViewById<GoBoardView>(R.id.go_board).setMoveStoneMode(false)
    }

    /**
     * Plays the opening sound for the current mode, closes the progress dialog and switches every
     * board light off.
     */
    open fun startGame() {
        when (interactionScope.mode) {
            InteractionScope.Mode.REVIEW ->
                sound_man!!.playSound(GoSoundManager.Sound.REVIEW)
            InteractionScope.Mode.CHALLENGE ->
                sound_man!!.playSound(GoSoundManager.Sound.CHALLENGE)
            InteractionScope.Mode.TSUMEGO ->
                sound_man!!.playSound(GoSoundManager.Sound.TSUMEGO)
            InteractionScope.Mode.NETGAME ->
                sound_man!!.playSound(GoSoundManager.Sound.START_GAME2)
            InteractionScope.Mode.GNUGO ->
                sound_man!!.playSound(GoSoundManager.Sound.START_GAME2)
            else ->
                sound_man!!.playSound(GoSoundManager.Sound.START_GAME2)
        }
        dismissDialog()
        ClearBoard()
    }

    /**
     * postInvalidate may be called from any thread; the redraw happens on the next UI frame.
     */
    private fun game2ui() {
            //update canvas
            findViewById<GoBoardView>(R.id.go_board).postInvalidate()
    }

    /**
     * Does nothing if already in move mode; otherwise the next ACTION_UP in doTouch repositions
     * the last stone.
     */
    open fun initializeStoneMove() {
        if(findViewById<GoBoardView>(R.id.go_board).getMoveStoneMode()){return;}
        findViewById<GoBoardView>(R.id.go_board).setMoveStoneMode(true)
    }

    // EventBus subscribers

    @Subscribe
    open fun onGameChanged(gameChangedEvent: GameChangedEvent) {
        // Play a stone sound when a new move was made
        if (game.actMove.getMovePos() > last_processed_move_change_num)
        {
            // The sound depends on who moves next: PLACE1 when black is to move, which is after a
            // white move, and PLACE2 otherwise.
            if(game.isBlackToMove()) sound_man!!.playSound(GoSoundManager.Sound.PLACE1)
            else sound_man!!.playSound(GoSoundManager.Sound.PLACE2)
        }
        // Stored even when the position went down, so after an undo the next forward move is again
        // compared against the lower value.
        last_processed_move_change_num = game.actMove.getMovePos()
        game2ui()
    }

    /**
     * Quit current game
     */
    open fun quit(toHome: Boolean) {
        // isAsk4QuitEnabled is always true, so quitting always goes through the confirmation
        // dialog, and only Yes finishes.
        if (!isAsk4QuitEnabled) {
            finish()
        } else
            AlertDialog.Builder(this)
                    .setTitle(R.string.end_game_quesstion_title)
                    .setMessage(R.string.quit_confirm)
                    .setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            finish()
                        }
                    })
                    .setCancelable(true)
                    .setNegativeButton(R.string.no, null)
                    .show()
    }

    /**
     * Back is routed through quit so it asks for confirmation like the title back button.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                quit(false)
                return true
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * DOWN and MOVE track the cell under the finger. UP acts on it: in move mode it repositions
     * the last stone if the cell is free and leaves move mode. Otherwise, tapping the last move's
     * cell enters move mode and any other cell tries a move. The tracked cell is cleared after
     * every UP.
     */
    open fun doTouch(event: MotionEvent) {
        when (event.getAction()) {
            MotionEvent.ACTION_OUTSIDE -> interactionScope.touchCell = null
            MotionEvent.ACTION_DOWN -> interactionScope.touchCell = findViewById<GoBoardView>(R.id.go_board).pixel2cell(event.getX(), event.getY())
            MotionEvent.ACTION_MOVE -> interactionScope.touchCell = findViewById<GoBoardView>(R.id.go_board).pixel2cell(event.getX(), event.getY())
            MotionEvent.ACTION_UP -> {
                if(findViewById<GoBoardView>(R.id.go_board).getMoveStoneMode()){
                if (interactionScope.touchCell != null) {
                    if (game.visualBoard.isCellFree(interactionScope.touchCell!!)) {
                        game.repositionActMove(interactionScope.touchCell!!)
                    }
                }
                findViewById<GoBoardView>(R.id.go_board).setMoveStoneMode(false)
            }

                else if (game.actMove.isOnCell(interactionScope.touchCell)) {
                    initializeStoneMove()
                } else {
                    doMoveWithUIFeedback(interactionScope.touchCell)
                }
                interactionScope.touchCell = null
            }
        }
    }

    /**
     * Black takes priority. The dialog counts only one colour's remaining stones, even when both
     * counters are nonzero.
     */
    open fun pickFinishedCheck(){
        if (black_captures_pick_count != 0){
            startPickStoneDelayDialog(black_captures_pick_count)
        }
        else if (white_captures_pick_count != 0){
            startPickStoneDelayDialog(white_captures_pick_count)
        }
    }

    /**
     * Drops every pending lift and both counters, but keeps the capture baselines, so the next
     * capture delta is measured from the current totals.
     */
    open fun clearPendingPickup(aiGo: Boolean = false) {
        blackPickups.clear()
        whitePickups.clear()
        tempPickups.clear()
        undoPickups.clear()
        black_captures_pick_count = 0
        white_captures_pick_count = 0
    }

    /**
     * Handle pickups
     */
    fun doPick(cell: Cell?){
        //check black first
        if (black_captures_pick_count != 0) {
            // Only the black set is searched while black lifts are pending; lifts at any other
            // cell fall through without effect.
            val mutableIter = blackPickups.iterator();
            while (mutableIter.hasNext()) {
                val emp = mutableIter.next();
                // Cells are compared by x and y, not by identity.
                if (emp.x == cell!!.x && emp.y == cell.y) {
                    Log.i(TAG, "Pick X:${cell.x}Y:${cell.y}")
                    mutableIter.remove()
                    //sync with board
                    SetBoardPointOff(emp)
                    black_captures_pick_count --
                }
            }
        }
        else if(white_captures_pick_count != 0){
            val mutableIter = whitePickups.iterator();
            while (mutableIter.hasNext()) {
                val emp = mutableIter.next();
                if (emp.x == cell!!.x && emp.y == cell.y) {
                    Log.i(TAG, "Pick X:${cell.x}Y:${cell.y}")
                    mutableIter.remove()
                    //sync with board
                    SetBoardPointOff(emp)
                    white_captures_pick_count --
                }
            }
        }
        else if (game.canUndo() && undoEnabled){
            // With undo enabled and nothing pending, lifting the stone of the last move undoes it.
            if (cell!!.x == last_cell!!.x && cell.y == last_cell!!.y) {
                game.undo()
            }
        }
        else if (undoPickups.size != 0){
            val mutableIter = undoPickups.iterator();
            while (mutableIter.hasNext()) {
                val emp = mutableIter.next();
                if (emp.x == cell!!.x && emp.y == cell.y) {
                    Log.i(TAG, "Pick X:${cell.x}Y:${cell.y}")
                    mutableIter.remove()
                    // A match in undoPickups only removes the cell; the board is not updated.
                    Thread.sleep(100)
                }
            }
        }
        else{
            // Nothing was pending, so the lift is kept for checkTempPickups to match against the
            // next capture.
            tempPickups.add(cell!!)
        }
        // The dialog closes as soon as no lift is pending. Otherwise it is reopened for the
        // remaining count if it is not showing.
        if (black_captures_pick_count == 0 && white_captures_pick_count == 0 && undoPickups.size == 0) {
            if (pickUpDelayDialogFragment.isVisible){
                pickUpDelayDialogFragment.dismissAllowingStateLoss()
            }
        }
        else if (!pickUpDelayDialogFragment.isVisible){
            pickFinishedCheck()
        }

    }

    /**
     * Matches early lifts against the captures just recorded. Each match removes the cell from
     * both sets, switches its light off and lowers the count. For example, black captures (3,4)
     * and (3,5) after (3,4) was already lifted, so the count goes from 2 to 1 and the dialog asks
     * for one stone.
     */
    fun checkTempPickups(){
            // Check if user had picked
            if (tempPickups.size != 0) {
                val mutableIter1 = tempPickups.iterator();
                // Picks
                while (mutableIter1.hasNext()) {
                    val emp1 = mutableIter1.next();
                    //Black
                    if (blackPickups.size != 0) {
                        val mutableIter2 = blackPickups.iterator();
                        while (mutableIter2.hasNext()) {
                            val emp2 = mutableIter2.next();
                            if (emp1.x == emp2.x && emp1.y == emp2.y) {
                                mutableIter1.remove()
                                mutableIter2.remove()
                                SetBoardPointOff(emp1)
                                black_captures_pick_count --
                            }
                        }
                    }
                }
                //White
                val mutableIter3 = tempPickups.iterator();
                // A second pass over what remains of tempPickups, this time against the white set.
                while (mutableIter3.hasNext()) {
                    val emp1 = mutableIter3.next();
                    if (whitePickups.size != 0) {
                        val mutableIter2 = whitePickups.iterator();
                        while (mutableIter2.hasNext()) {
                            val emp2 = mutableIter2.next();
                            if (emp1.x == emp2.x && emp1.y == emp2.y) {
                                mutableIter3.remove()
                                mutableIter2.remove()
                                SetBoardPointOff(emp1)
                                white_captures_pick_count --
                            }
                        }
                    }
                }
            }
        // Prompts for whatever the early lifts did not cover; nothing is shown when both counters
        // reached zero.
        pickFinishedCheck()
    }

    /**
     * @return the status of the attempted move
     */
    open fun doMoveWithUIFeedback(cell: Cell?): GoGame.MoveStatus {
        // A null cell, or any pending lift, returns INVALID_NOT_ON_BOARD without calling
        // game.do_move, so the game cannot advance until the board is cleared.
        if (cell == null) {
            return GoGame.MoveStatus.INVALID_NOT_ON_BOARD
        }
        var state: GoGame.MoveStatus = GoGame.MoveStatus.INVALID_NOT_ON_BOARD
        //Check if need pick
        if ((black_captures_pick_count != 0 || white_captures_pick_count != 0) ||
                (undoPickups.size != 0)) {
            //Do nothing
            return state
        }
        else{
            //do move
            state = game.do_move(cell)
            // Ko and no-liberty moves only show a toast; the caller still gets the status back.
            if (state == GoGame.MoveStatus.INVALID_IS_KO || state == GoGame.MoveStatus.INVALID_CELL_NOT_LIBERTIES) {
                Toast.makeText(this, "Invalid cell", Toast.LENGTH_LONG).show()
            } else if (state == GoGame.MoveStatus.VALID) {
                // Update captures
                last_cell = cell

                // The light for the next player goes on: after a white move, black's indicator is
                // lit and white's is switched off.
                if (game.actMove.player == GoPlayers.PLAYER_WHITE) {
                    boardBlackIndicateOn()
                } else {
                    boardWhiteIndicateOn()
                }

                // Capture totals and the move number are shown from the game's current state after
                // the move.
                var white_stone = findViewById<TextView>(R.id.white_pick_stones)
                white_stone.text = "提${game.capturesWhite}子"
                var black_stone = findViewById<TextView>(R.id.black_pick_stones)
                black_stone.text = "提${game.capturesBlack}子"
                var go_stones = findViewById<TextView>(R.id.go_stones)
                go_stones.text = "第${game.actMove.getMovePos()}手"
                // No total changed, so this move captured nothing and early lifts have nothing to
                // match; they are discarded.
                if(last_black_captures == game.capturesBlack && last_white_captures == game.capturesWhite){
                    tempPickups.clear()
                }
                else {
                    sound_man!!.playSound(GoSoundManager.Sound.PICKUP1)
                    if (!whiteAsGhost) {
                        // The pick count is the capture delta. The black pickup set gets the cells
                        // captured by this move only when black captured, so a stone lifted early
                        // after a white capture is matched against the white set instead.
                        black_captures_pick_count = game.capturesBlack - last_black_captures
                        last_black_captures = game.capturesBlack
                        blackPickups = if (black_captures_pick_count != 0) game.actMove.captures.toMutableSet() else mutableSetOf()
                    } else {
                        last_black_captures = game.capturesBlack
                        game.actMove.captures.toMutableList().forEach {
                            SetBoardPointOff(it)
                        }
                    }
                    if (!blackAsGhost) {
                        // Unlike the black branch, whitePickups takes the move's captures even
                        // when the white delta is zero.
                        white_captures_pick_count = game.capturesWhite - last_white_captures
                        last_white_captures = game.capturesWhite
                        whitePickups = game.actMove.captures.toMutableSet()
                    } else {
                        last_white_captures = game.capturesWhite
                        game.actMove.captures.toMutableList().forEach {
                            SetBoardPointOff(it)
                        }
                    }
                    //Check if user put
                    checkTempPickups()
                }
            }

            // In TSUMEGO mode no GameChangedEvent is posted, so onGameChanged plays no sound and
            // does not redraw for these moves.
            if (interactionScope.mode != InteractionScope.Mode.TSUMEGO) {
                bus.post(GameChangedEvent)
            }
            return state
        }
    }

    /**
     * Starts true and stays true until a connection or a working parser is confirmed;
     * reconnectRunnable keeps retrying while it is set.
     */
    var disconnected: Boolean = true
    private val reconnectHandler = Handler()
    /**
     * While disconnected, it re-initialises the wrapper and reconnects to the stored address. Each
     * run schedules the next one 1500 ms later, until uiDeviceConnected clears the flag.
     */
    private val reconnectRunnable = object : java.lang.Runnable {
        override fun run() {
            if (disconnected) {
                mBleWrapper?.initialize()
                mBleWrapper?.connect(mDeviceAddress)
                reconnect()
            }
        }
    }

    // UI callbacks
    override fun uiDeviceConnected(gatt: BluetoothGatt?, device: BluetoothDevice?) {
        disconnected = false
    }

    /**
     * Only schedules the next attempt; the attempt itself runs in reconnectRunnable.
     */
    private fun reconnect() {
        log("Device Lost, try reconnect")
        reconnectHandler.postDelayed(reconnectRunnable, 1500)
    }

    /**
     * A lost link sets the flag first, so the scheduled runnable sees it and keeps retrying.
     */
    override fun uiDeviceDisconnected(gatt: BluetoothGatt?, device: BluetoothDevice?) {
        disconnected = true
        reconnect()
    }

    override fun uiDeviceFound(device: BluetoothDevice?, rssi: Int, record: ScanRecord?) {
    }

    /**
     * GATT callbacks arrive off the main thread, so the work is moved to the UI thread. The
     * services argument is ignored, and the wrapper's cached list is read instead. Each service
     * triggers a characteristic request that is answered in uiCharacteristicForService.
     */
    override fun uiAvailableServices(gatt: BluetoothGatt?, device: BluetoothDevice?, services: List<BluetoothGattService>?) {
        runOnUiThread(object : java.lang.Runnable {
            override fun run() {
                for (service in mBleWrapper!!.getCachedServices()) {
                    mAvailableServices.add(service)
                    mBleWrapper!!.getCharacteristicsForService(service)
                }
            }
        })
    }

    /**
     * Finds the board's send and receive characteristics by UUID and hands them to the parser.
     */
    override fun uiCharacteristicForService(gatt: BluetoothGatt?, device: BluetoothDevice?, service: BluetoothGattService?, chars: List<BluetoothGattCharacteristic>?) {
        runOnUiThread(object : java.lang.Runnable {
            override fun run() {
                if (chars != null) {
                    for (characteristic in chars) {
                        mAvailableCharacteristic.add(characteristic)
                        if (characteristic.getUuid() == BleDefinedUUIDs.Characteristic.GOBAN_SEND) {
                            gobanParse?.setCharacteristicSend(characteristic)
                            LogUtils.i("Found TX")
                        } else if (characteristic.getUuid() == BleDefinedUUIDs.Characteristic.GOBAN_RECEIVE) {
                            gobanParse?.setCharacteristicRead(characteristic)
                            LogUtils.i("Found RX")
                        }

                        // Once both are known, the parser is stored on the wrapper so a later
                        // onResume can reuse it. The loop then stops, so later characteristics in
                        // the list are neither added nor inspected.
                        if (gobanParse?.getmCharacteristicRead() != null && gobanParse?.getmCharacteristicSend() != null) {
                            mBleWrapper!!.setGobanParse(gobanParse)
                            disconnected = false
                            return
                        }
                    }
                }
            }
        })
    }

    override fun uiCharacteristicsDetails(gatt: BluetoothGatt?, device: BluetoothDevice?, service: BluetoothGattService?, characteristic: BluetoothGattCharacteristic?) {
    }

    /**
     * Every value the board sends is forwarded on the UI thread to the parser, which turns it into
     * board events.
     */
    override fun uiNewValueForCharacteristic(gatt: BluetoothGatt?, device: BluetoothDevice?, service: BluetoothGattService?, ch: BluetoothGattCharacteristic?, strValue: String?, intValue: Int, rawValue: ByteArray?, timestamp: String?) {
        runOnUiThread(object : java.lang.Runnable {
            override fun run() {
                if (ch != null) {
                    Log.i(TAG, ch.getUuid().toString())
                }

                gobanParse?.newValueForCharacteristic(ch, strValue, intValue, rawValue, timestamp)
            }
        })
    }

    override fun uiGotNotification(gatt: BluetoothGatt?, device: BluetoothDevice?, service: BluetoothGattService?, characteristic: BluetoothGattCharacteristic?) {
    }

    override fun uiSuccessfulWrite(gatt: BluetoothGatt?, device: BluetoothDevice?, service: BluetoothGattService?, ch: BluetoothGattCharacteristic?, description: String?) {
        Log.i(TAG, "Write Done")
    }

    override fun uiFailedWrite(gatt: BluetoothGatt?, device: BluetoothDevice?, service: BluetoothGattService?, ch: BluetoothGattCharacteristic?, description: String?) {
        Log.i(TAG, "Write Failed")
    }

    override fun uiNewRssiAvailable(gatt: BluetoothGatt?, device: BluetoothDevice?, rssi: Int) {
    }

    /**
     * Lets subclasses trigger the same redraw and sound handling that a move posts.
     */
    protected fun notifyGoGameChange() {
        bus.post(GameChangedEvent)
    }

    /**
     * Get sgf path
     */
    private fun getSgfPath(): File {
        val path: String
        if (intent.data != null) {
            path = intent.data!!.path
        } else {
            return env.SGFBasePath
        }
        return File(path)
    }

    /**
     * For a non-final move whose parent has a cell, it waits 250 ms, clears every light, then
     * lights only the current move's cell for its player.
     */
    fun turnOffLastStone(){
        if (!game.actMove.isFinalMove) {
            if (game.actMove.parent!!.cell != null) {
                val lastCell = game.actMove.parent!!.cell

                if (game.actMove.player == GoPlayers.PLAYER_WHITE) {
                    val lastPlayer = GoPlayers.PLAYER_BLACK
                } else {
                    val lastPlayer = GoPlayers.PLAYER_WHITE
                }
                Thread.sleep(250)
                ClearBoard()
                SwitchBoardPoint(game.actMove.cell, game.actMove.player, 1)
            }
        }
    }

    /**
     * Pick up counting down
     */

    fun startPickStoneDelayDialog(stones: Int) {
        //Start dialog to show count down
        pickUpDelayDialogFragment.pickUpStoneCount = stones
        // A DialogFragment cannot be shown after state is saved without throwing, so a paused
        // activity falls back to the timed drop below.
        if (!activityIsPause) {
            pickUpDelayDialogFragment.show(fragmentManager, "PICKUP DELAY")
        }
        else{
            // When paused, the dialog cannot be shown, so every pending pick is dropped after one
            // second per stone, with a minimum of one second, without blocking the calling thread.
            // For example, 3 stones are dropped after 3000 ms.
            val pickUpDelay = stones * 1000
            ToastUtils.getInstance().showLongToast(this, "请在 ${stones} 秒内完成提子")
            // Removing the earlier callback first means repeated calls restart the timer instead
            // of stacking drops.
            pickUpDelayHandler.removeCallbacks(dropPendingPickup)
            pickUpDelayHandler.postDelayed(dropPendingPickup, if(pickUpDelay <= 0) 1000L else pickUpDelay.toLong())
        }
    }

    val sgfFullUrl: String?
        get() = sgfUrl

    /**
     * Text after the last '=' in sgfUrl: "a?name=x.sgf" gives "x.sgf". With no '=', lastIndexOf
     * returns -1, so the whole URL is returned; a null sgfUrl gives null.
     */
    val sgfName: String?
        get() {
            val start_index = sgfUrl?.lastIndexOf("=")
            val end_index = sgfUrl?.length
            return sgfUrl?.substring(start_index!! + 1, end_index!!)
        }

    /**
     * An absolute path starts with '/', so offset is 0 and goOn_path is the whole save directory.
     * The name is a yy.MM.dd_HH_mm_ss timestamp, the black name, "vs", the white name and ".sgf",
     * and no file is created here.
     */
    val file: File?
        get() {

            val temp_path = getSgfPath().absolutePath
            val config_path = env.SGFSavePath.absolutePath
            val offset = temp_path.indexOf('/')
            val goOn_path = config_path.substring(offset)
            // Create new file
            val file_name = goOn_path + File.separator + SimpleDateFormat("yy.MM.dd_HH_mm_ss").format(Date()) + game.metaData.blackName +
                    "vs" +
                    game.metaData.whiteName + ".sgf"
            Log.i(TAG, file_name)

            return File(file_name)
        }

    /**
     * Polls for the result of a started analysis. A null body is routed to onFailure. An
     * unsuccessful reply waits 500 ms and asks again, up to 20 attempts, before showing a failure
     * toast.
     */
    fun getWinRateScore() {
        val call = mGobanAnalyze.GetGameWinRate(sgfName)
        call.enqueue(object : Callback<GameAnalyze.ResultResponse> {
            override fun onResponse(call: Call<GameAnalyze.ResultResponse>, response: Response<GameAnalyze.ResultResponse>) {
                if (response.body() == null) return onFailure(call, Throwable(response.message()))
                if (response.body()!!.success!!) {
                    val winRateScore = java.lang.Float.valueOf(response.body()!!.data!!)
                    // The fraction becomes a percentage with one decimal: 0.5678 becomes 567.8,
                    // which rounds to 568 and divides to 56.8.
                    val tempScore = Math.round(winRateScore * 1000).toFloat()
                    val realTimeScore = tempScore / 10
                    if (delayFragment.isVisible) {
                        delayFragment.quit()
                    }
                    showWinRate("胜率为：$realTimeScore%")
                } else {
                    Thread.sleep(500)
                    maxRequestCount++
                    if (maxRequestCount < 20) {
                        getWinRateScore()
                    } else {
                        maxRequestCount = 0
                        ToastUtils.getInstance().showToast(this@GoWithBleActivity, "胜率获取失败")
                    }
                }
            }

            override fun onFailure(call: Call<GameAnalyze.ResultResponse>, t: Throwable) {
                Log.i(TAG, "failed")
                ToastUtils.getInstance().showToast(this@GoWithBleActivity, "服务器连接失败")
            }
        })
    }

    /**
     * Step one of the win rate: asks the server to analyse the uploaded record. On success it
     * resets the attempt counter and starts polling through getWinRateScore.
     */
    public fun getWinRate() {
        if (sgfUrl == null){
            ToastUtils.getInstance().showToast(this, "请多走几步哦")
        }
        else{
            val call = mGobanAnalyze.StartGameWinRateAnalyze(sgfFullUrl)
            call.enqueue(object : Callback<Game.SimpleResponse> {
                override fun onResponse(call: Call<Game.SimpleResponse>, response: Response<Game.SimpleResponse>) {
                    if (response.body() == null) return onFailure(call, Throwable(response.message()))
                    if (response.body()!!.success!!){
                        Thread.sleep(300)
                        maxRequestCount = 0
                        getWinRateScore()
                    }else{
                        ToastUtils.getInstance().showToast(this@GoWithBleActivity, "服务器处理失败")
                    }
                }

                override fun onFailure(call: Call<Game.SimpleResponse>, t: Throwable) {
                    Log.i(TAG, "failed")
                    ToastUtils.getInstance().showToast(this@GoWithBleActivity, "服务器连接失败")
                }
            })
        }
    }

    /**
     * Same polling scheme as getWinRateScore, but for the final score.
     */
    fun getGameScore() {
        val call = mGobanAnalyze.GetGameScore(sgfName)
        call.enqueue(object : Callback<GameAnalyze.ResultResponse> {
            override fun onResponse(call: Call<GameAnalyze.ResultResponse>, response: Response<GameAnalyze.ResultResponse>) {
                if (response.body() == null) return onFailure(call, Throwable(response.message()))
                if (response.body()!!.success!!) {
                    // "W+3.5" loses its '+', and W becomes the white-wins label before 3.5 and the
                    // unit. A second line names which side should resign to save the game; a
                    // result with neither letter is shown as returned.
                    var score = response.body()!!.data!!.replace("+", "")
                    if (score.contains("W")) {
                        score = score.replace("W", "白胜") + "目\r\n"
                        score += "如果接受本局结果，请点击“黑认负”保存对局"
                    } else if (score.contains("B")) {
                        score = score.replace("B", "黑胜") + "目\r\n"
                        score += "如果接受本局结果，请点击“白认负”保存对局"
                    }
                    showGameScore(score)
                } else {
                    Thread.sleep(500)
                    maxRequestCount++
                    if (maxRequestCount < 20) {
                        getGameScore()
                    } else {
                        maxRequestCount = 0
                        ToastUtils.getInstance().showToast(this@GoWithBleActivity, "数子获取失败")
                    }
                }
            }

            override fun onFailure(call: Call<GameAnalyze.ResultResponse>, t: Throwable) {
                Log.i(TAG, "failed")
                ToastUtils.getInstance().showToast(this@GoWithBleActivity, "服务器连接失败")
            }
        })
    }

    /**
     * Step one of scoring: starts the analysis, waits 500 ms on success and begins polling with a
     * fresh attempt counter.
     */
    fun getGameScoreRequest() {
        if (sgfUrl == null){
            ToastUtils.getInstance().showToast(this, "请多走几步哦")
        }
        else{
            val call = mGobanAnalyze.StartGameScoreAnalyze(sgfFullUrl)
            call.enqueue(object : Callback<Game.SimpleResponse> {
                override fun onResponse(call: Call<Game.SimpleResponse>, response: Response<Game.SimpleResponse>) {
                    if (response.body() == null) return onFailure(call, Throwable(response.message()))
                    if (response.body()!!.success!!){
                        Thread.sleep(500)
                        maxRequestCount = 0
                        getGameScore()
                    }else{
                        ToastUtils.getInstance().showToast(this@GoWithBleActivity, "服务器处理失败")
                    }
                }

                override fun onFailure(call: Call<Game.SimpleResponse>, t: Throwable) {
                    Log.i(TAG, "failed")
                    ToastUtils.getInstance().showToast(this@GoWithBleActivity, "服务器连接失败")
                }
            })
        }
    }

    /**
     * Empty here; subclasses override it to upload the current record before the win rate is
     * requested.
     */
    open fun uploadLatest(){
    }

    /**
     * Lights black's turn indicator and switches white's off, waiting 100 ms after each write so
     * the two commands reach the board one at a time.
     */
    fun boardBlackIndicateOn() {
        gobanParse?.boardBlackIndicateOn()
        Thread.sleep(100)
        gobanParse?.boardWhiteIndicateOff()
        Thread.sleep(100)
    }

    fun boardWhiteIndicateOn() {
        gobanParse?.boardWhiteIndicateOn()
        Thread.sleep(100)
        gobanParse?.boardBlackIndicateOff()
        Thread.sleep(100)
    }

    /**
     * Hook that receives the formatted score text; it does nothing here.
     */
    open fun showGameScore(score: String) {

    }

    /**
     * Hook that receives the formatted win-rate text; it does nothing here.
     */
    open fun showWinRate(winRate: String) {

    }

    /**
     * Shares a link carrying sgfUrl as a query parameter, with the launcher icon as the thumbnail,
     * to a single friend chat.
     */
    private fun shareWeChat(title: String?, url: String, description: String?) {
        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        WxShareAndLoginUtils.WxUrlShare("https://goban-share.example/singleplayer-online?sgfpath=$url",
                StringUtils.buffer("棋谱分享 - ", title), description, bitmap, WxShareAndLoginUtils.WECHAT_FRIEND)
    }

    /**
     * Sets one point for a player and waits 150 ms so the next board command does not overlap it.
     */
    fun SwitchBoardPoint(cell: Cell?, player: Byte, status: Byte){
        gobanParse?.switchBoardPoint(cell, player, status)
        Thread.sleep(150)
    }

    /**
     * Switches every point off, then pauses 150 ms before the next command.
     */
    fun ClearBoard(){
        gobanParse?.ClearAll()
        Thread.sleep(150)
    }

    /**
     * Switches a single point off and pauses 100 ms; capture removal calls it once for each lifted
     * or captured stone.
     */
    fun SetBoardPointOff(cell: Cell){
        gobanParse?.setBoardPointOff(cell)
        Thread.sleep(100)
    }

    private fun log(text: String) {
        Log.i(TAG, text)
    }

    /**
     * Return true to enable question when quit game.
     *
     * @return
     */
    private val isAsk4QuitEnabled: Boolean
        get() = true
}
