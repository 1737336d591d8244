/*
 * Shows a no-title dialog where the player types a user name and joins, as white, the game that
 * user is currently in. Pressing confirm runs two network calls in sequence: getUserGames finds
 * the user's inGameId, and GameStartRequest joins that game. The game id found by the first call
 * is kept in mGameId for the second call and for launching the board. Only after the join succeeds
 * does startGame reset the shared board in gameProvider, open PCGoGameActivity and close the
 * dialog.
 */
package com.prirevo.goban.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.android.library.util.ToastUtils
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.braviria.common.util.helper.ScreenUtils
import com.prirevo.goban.App
import com.prirevo.goban.R
import com.prirevo.goban.api.IWebGameApi
import com.prirevo.goban.api.models.Game
import com.prirevo.goban.api.models.User
import com.prirevo.goban.bean.GoGame
import com.prirevo.goban.bean.GoStones
import com.prirevo.goban.provider.GameProvider
import com.prirevo.goban.ui.activity.PCGoGameActivity
import com.prirevo.gobantest.api.WebGameApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PCJoinGameDialogFragment : DialogFragment() {
  /**
   * Both services are resolved lazily from the app container on first access, so nothing is looked
   * up until confirm is pressed or a game starts.
   */
  val gameProvider: GameProvider by App.kodein.lazy.instance()
  val webGameApi: WebGameApi by App.kodein.lazy.instance()
  val mWebGameService: IWebGameApi
    get() = webGameApi.get()
  var mUserId: String? = null
  var mGameStatus: Int = 0
  var mGameId: String? = null
  var comment: TextView? = null
  private val mWidth: Int = 0
  private val mHeight: Int = 0
  var mIsShowBottom: Boolean = false
  private val mMargin = 30
  val TAG = javaClass.canonicalName

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // 设置Dialog的style.
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle)
  }

  /**
   * Window sizing happens here rather than in onCreate because the dialog's window exists only
   * once the dialog has been built.
   */
  override fun onStart() {
    super.onStart()

    initParams()
  }

  private fun initParams() {
    // Example: a 1080 px wide screen at density 3 turns mMargin 30 into 90 px, so the width
    // becomes 1080 - 180 = 900 px.
    val window = dialog.window
    if (window != null) {
      val params = window.attributes
      params.dimAmount = 0.7f // 阴影程度
      if (mIsShowBottom)
      //设置dialog显示在界面底部
        params.gravity = Gravity.BOTTOM
      ///设置Dialog宽高
      if (mWidth == 0)
        // With no fixed width, the dialog spans the screen minus mMargin dp on each side.
        params.width = ScreenUtils.getScreenWidth(context) - 2 * ScreenUtils.dipToPx(context, mMargin)
      else {
        params.width = ScreenUtils.dipToPx(context, mWidth)
      }

      if (mHeight == 0)
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
      else {
        params.height = ScreenUtils.dipToPx(context, mHeight)
      }
      // The edited params are assigned back so that the window applies the new size, gravity and
      // dim.
      window.attributes = params
    }
    // Back presses and outside touches do nothing, so the cancel button and a successful start are
    // the only ways to close.
    this.isCancelable = false
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    val root = inflater.inflate(R.layout.dialog_join_pc_game, container)
    comment = root.findViewById<TextView>(R.id.comment)
    val cancelButton = root.findViewById<TextView>(R.id.cancel)
    cancelButton.setOnClickListener { dismiss() }
    val game_id = root.findViewById<EditText>(R.id.game_id)
    val startGame = root.findViewById<TextView>(R.id.join_pc_game)
    // 点击确认按钮. 
    startGame.setOnClickListener {
      // The field's text is sent as a user id, not a game id; the game id comes from the server's
      // reply.
      mUserId = game_id.text.toString()
      val call = mWebGameService.getUserGames(mUserId)
      call.enqueue(object : Callback<User.UserResponse> {
        override fun onResponse(call: Call<User.UserResponse>?, response: Response<User.UserResponse>?) {
          if (response!!.body()?.success == true && response.body()!!._user?.inGameId != null) {
            // The server reply's inGameId is what gets joined; an error reply or a user in no
            // game shows the failure text below.
            mGameId = response.body()!!._user!!.inGameId
            GameStartRequest(mGameId!!)
          } else {
            comment?.text = "对局创建失败，请确认用户名是否存在"
          }
        }

        override fun onFailure(call: Call<User.UserResponse>?, t: Throwable?) {
          Log.i(TAG, "failed")
          // On a network failure the dialog stays open, so the user can press confirm again.
          ToastUtils.getInstance().showToast(activity, "服务器连接失败，请重试")
        }
      })
    }
    return root
  }

  fun GameStartRequest(gameid: String) {
    //发起游戏       
    val call = mWebGameService.joinPCGameAsWhite(mGameId, "test_User")
    call.enqueue(object : Callback<Game.InfoResponse> {
      override fun onResponse(call: Call<Game.InfoResponse>?,
                              response: Response<Game.InfoResponse>?) {
        // A reply after the dialog was cancelled opens nothing.
        if (response!!.body()?.success == true && isAdded) {
          startGame(mGameId!!, GoStones.STONE_WHITE)
        } else {
          // A failed join and a reply that arrives after the dialog has been removed both reach
          // this branch.
          comment?.text = "对局创建失败，请确认用户名是否存在"
        }
      }

      //发起游戏失败
      override fun onFailure(call: Call<Game.InfoResponse>?, t: Throwable?) {
        //连接服务器失败
        Log.i(TAG, "failed")
        ToastUtils.getInstance().showToast(activity, "服务器连接失败，请重试")
      }
    })
  }

  private fun startGame(gameid: String, stone: Byte) {
    // 创建一盘新的空棋盘.   
    gameProvider.set(GoGame(19, 0, 2, null))
    // 页面跳转.   
    val startGameIntent = Intent(activity, PCGoGameActivity::class.java)
    startGameIntent.putExtra("gameid", gameid)
    startGameIntent.putExtra("stone", stone)
    startActivity(startGameIntent)
    // Dismissing after startActivity closes the dialog once the board screen has been requested.
    dismiss()
  }


}
