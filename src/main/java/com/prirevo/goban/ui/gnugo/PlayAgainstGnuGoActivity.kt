/*
 * 屏幕上与服务器 AI 对弈（不用蓝牙棋盘）：按 RobotChessActivity 给的 AI_NAME 建一局 AI 对局，用户执黑，
 * 在棋盘视图上点击落子并发给服务器；AI 的应手每秒取一次，落到盘上。附加面板 GoPlayWithUIGameExtrasFragment
 * 提供停一手、数子（上传棋谱后由分析服务器数子）、悔棋（连同 AI 的应手一起退回）和保存棋谱。
 */
package com.prirevo.goban.ui.gnugo

import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.android.library.util.ToastUtils
import com.braviria.common.util.SPUtils
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.prirevo.goban.App
import com.prirevo.goban.InteractionScope
import com.prirevo.goban.R
import com.prirevo.goban.api.GobanAnalyzeApi
import com.prirevo.goban.bean.CellImpl
import com.prirevo.goban.bean.GoGame
import com.prirevo.goban.bean.LoopBean
import com.prirevo.goban.events.GameChangedEvent
import com.prirevo.goban.sgf.SGFWriter
import com.prirevo.goban.ui.activity.GobanActivity
import com.prirevo.goban.ui.fragment.GoPlayWithUIGameExtrasFragment
import com.prirevo.goban.ui.view.GoBoardView
import com.prirevo.gobantest.api.WebGameApi
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Serves as its own board touch listener and as the callback for the extras fragment's pass,
 * count, undo and save actions. Each Retrofit call goes through the then helper at the bottom.
 */
class PlayAgainstGnuGoActivity : GobanActivity(), GoPlayWithUIGameExtrasFragment.PlayActionsCallBack, View.OnTouchListener {
    val webGameApi: WebGameApi by App.kodein.lazy.instance()
    val gobanAnalyzeApi: GobanAnalyzeApi by App.kodein.lazy.instance()
    val gameExtraFragment = GoPlayWithUIGameExtrasFragment()
    /**
     * Null until the server creates the game; taps, pass and undo are all refused while it is
     * null.
     */
    var gameid: String? = null
    /**
     * The address returned by the last successful upload; getCount reads it after upload has set
     * it.
     */
    private var sgfUrl: String? = null
    private val getMoveHandler = Handler()
    /**
     * Polls the server once a second. It reposts itself, so it keeps running until onDestroy
     * removes it.
     */
    private val runnable = object : Runnable {
        override fun run() {
            getLastMove()
            getMoveHandler.postDelayed(this, 1000)
        }
    }

    override fun onSettingUpData() {
        // Installs a new game in the shared provider before the metadata below is filled in.
        gameProvider.set(GoGame(19, 0, 2, null))
        interactionScope.mode = InteractionScope.Mode.NETGAME
        val aiName = intent.getStringExtra("AI_NAME")
        game.metaData.name = intent.getStringExtra("title") ?: "AI | 常规对弈赛"
        game.metaData.blackName = SPUtils.get(this, "userName", "") as String
        game.metaData.blackRank = SPUtils.get(this, "userLevel", "") as String
        game.metaData.whiteName = aiName ?: ""
        game.metaData.whiteRank = intent.getStringExtra("AI_LEVEL") ?: ""
        game.metaData.whiteHeadUrl = intent.getStringExtra("AI_HEAD") ?: ""
        game.metaData.date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        findViewById<TextView>(R.id.title).text = game.metaData.name
        findViewById<TextView>(R.id.player_black_name).text = game.metaData.blackName
        findViewById<TextView>(R.id.player_white_name).text = game.metaData.whiteName
        findViewById<TextView>(R.id.player_white_rank).text = game.metaData.whiteRank
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        findViewById<GoBoardView>(R.id.go_board).setOnTouchListener(this)
        supportFragmentManager.beginTransaction().add(R.id.game_extra_container, gameExtraFragment).commit()
        // 用户执黑，AI 执白
        webGameApi.get().createNewAiGame(SPUtils.get(this, "userId", "") as String, 1000).then { created ->
            gameid = created.data
            // The second call runs only after the first returns a body, and polling starts only
            // after both have. A failure at either step only shows a toast.
            webGameApi.get().startWithAiWhite(gameid, aiName).then {
                gameExtraFragment.updateGameComment("对局开始，请执黑落子")
                getMoveHandler.postDelayed(runnable, 1000)
            }
        }
    }

    /** 用户点击棋盘：轮到黑棋时落子并发给服务器 */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Only the finger lifting counts as a tap. Returning true for the other actions keeps this
        // listener receiving the rest of the gesture.
        if (event.action != MotionEvent.ACTION_UP) return true
        // Touches outside the grid map to null and are ignored.
        val cell = (v as GoBoardView).pixel2cell(event.x, event.y) ?: return true
        // Until the AI has answered, white is to move and the tap is refused.
        if (gameid == null || !game.isBlackToMove) {
            ToastUtils.getInstance().showToast(this, "请等待AI落子")
            return true
        }
        // The move is made locally first and sent only when valid. Results other than the two
        // named here show no message.
        when (game.do_move(cell)) {
            GoGame.MoveStatus.VALID -> sendMove(cell.x, cell.y)
            GoGame.MoveStatus.INVALID_IS_KO -> ToastUtils.getInstance().showToast(this, "打劫，请先在别处落子")
            GoGame.MoveStatus.INVALID_CELL_NOT_LIBERTIES -> ToastUtils.getInstance().showToast(this, "此处不能落子")
            else -> {
            }
        }
        return true
    }

    private fun sendMove(x: Int, y: Int) {
        // Makes every subscribed view redraw, such as GoBoardView and the game-aware panels.
        EventBus.getDefault().post(GameChangedEvent)
        findViewById<TextView>(R.id.go_stones).text = "第" + game.actMove.movePos + "手"
        // The index sent is one less than the move number shown; for example, the user's first
        // stone, move 1, is sent as 0.
        webGameApi.get().newAiMove(gameid, x, y, game.actMove.movePos - 1).then { }
    }

    /** 服务器多出的下一手是 AI 的应手：落到盘上；(99, 99) 是停一手 */
    private fun getLastMove() {
        webGameApi.get().getLastMove(gameid).then { result ->
            val last = result.last
            // A reply is applied only when its index equals the current move number and white is
            // to move. For example, after the user's first stone movePos is 1, so only a reply
            // with index 1 is played. Once it is played, black is to move again, so the same
            // reply, polled again, is skipped.
            if (!result.success || last == null || last.index != game.actMove.movePos || game.isBlackToMove) return@then
            if (last.x == 99 && last.y == 99) {
                game.pass()
                gameExtraFragment.updateGameComment("AI停一手，请继续落子或数子")
            } else {
                // A normal reply is played through the same local move logic as the user's taps.
                game.do_move(CellImpl(last.x, last.y))
            }
            findViewById<TextView>(R.id.go_stones).text = "第" + game.actMove.movePos + "手"
            EventBus.getDefault().post(GameChangedEvent)
        }
    }

    override fun goPass() {
        if (gameid == null || !game.isBlackToMove) return
        game.pass()
        sendMove(99, 99)
    }

    /** 先上传当前棋谱，再请分析服务器数子，结果如"白胜6.5目" */
    override fun getCount() {
        // Three steps run in order: the upload fills sgfUrl, the analysis is started on that
        // address, then the score is fetched by the text after the address's last "=". With no
        // "=", the whole address is used.
        upload {
            gobanAnalyzeApi.get().StartGameScoreAnalyze(sgfUrl).then {
                // A score such as W+6.5 loses the plus and its letter becomes the side, giving
                // 白胜6.5, which is shown with 目 appended.
                gobanAnalyzeApi.get().GetGameScore(sgfUrl!!.substring(sgfUrl!!.lastIndexOf("=") + 1)).then { score ->
                    val text = score.data!!.replace("+", "").replace("W", "白胜").replace("B", "黑胜")
                    gameExtraFragment.updateGameComment("当前对局结果为: " + text + "目")
                }
            }
        }
    }

    /** 悔棋：退回到上一次轮到用户时，服务器也退到同一手 */
    override fun goBack() {
        // Undo is allowed only on black's turn and with a move to take back.
        if (gameid == null || !game.isBlackToMove || !game.canUndo()) return
        // The do-while undoes at least one move, then keeps going until black is to move again.
        // For example, after black's move 3 and white's move 4, it undoes 4 and then 3, leaving
        // the position after move 2.
        do game.undo() while (!game.isBlackToMove && game.canUndo())
        // The server is rolled back to the move number the local game now shows, without waiting
        // for its reply.
        webGameApi.get().undoto(gameid, game.actMove.movePos).then { }
        EventBus.getDefault().post(GameChangedEvent)
    }

    override fun saveGame() {
        upload { ToastUtils.getInstance().showToast(this, "保存成功") }
    }

    private fun upload(done: () -> Unit) {
        // The file name joins a timestamp to both player names, so each save writes a new file
        // unless two saves fall in the same second.
        val file = File(env.SGFSavePath, SimpleDateFormat("yy.MM.dd_HH_mm_ss", Locale.getDefault()).format(Date()) +
                game.metaData.blackName + "vs" + game.metaData.whiteName + ".sgf")
        // The file is written locally before the post, which sends it as the sgfpath parameter.
        SGFWriter.saveSGF(game, file)
        OkGo.post<String>("https://goban.example/api/index.php?m=medal&a=saveNotation")
                .params("uid", SPUtils.get(this, "userId", "") as String)
                .params("title", game.metaData.name)
                .params("location", "")
                .params("childName", game.metaData.whiteName)
                .params("bname", game.metaData.blackName)
                .params("is_start", 2)
                .params("b_dan", game.metaData.blackRank)
                .params("wname", game.metaData.whiteName)
                .params("w_dan", game.metaData.whiteRank)
                .params("starttime", game.metaData.date)
                .params("totalno", game.actMove.movePos)
                .params("endtime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()))
                .params("ctype", "3")
                .params("chessboard", "0")
                .params("outcome", "3")
                .params("situation", "激战中")
                .params("sgfpath", file)
                .tag("saveNotation")
                .execute(object : StringCallback() {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {
                        // The reply is parsed as a LoopBean, and its sgfpath becomes the address
                        // getCount needs. done runs only here, so a post that fails never calls
                        // it.
                        sgfUrl = Gson().fromJson(response.body(), LoopBean::class.java).sgfpath
                        done()
                    }
                })
    }

    override fun onDestroy() {
        // Stops the polling before the server game is quit.
        getMoveHandler.removeCallbacks(runnable)
        // The quit request is sent without waiting, and its reply is ignored.
        if (gameid != null) webGameApi.get().quitAiGame(gameid).then { }
        super.onDestroy()
    }

    /** 请求成功且有回复体时执行 ok，失败时提示 */
    private fun <T> Call<T>.then(ok: (T) -> Unit) = enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // A reply without a body, as Retrofit gives for an HTTP error status, is ignored
            // without a message. Only a transport failure shows the toast.
            response.body()?.let(ok)
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            ToastUtils.getInstance().showToast(this@PlayAgainstGnuGoActivity, "服务器连接失败")
        }
    })
}
