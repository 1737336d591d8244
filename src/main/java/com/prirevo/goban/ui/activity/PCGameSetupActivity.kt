/*
 * Lets the user create a networked game under a username, then polls the server once a second
 * until that user has joined as black or white, and then hands off to PCGoGameActivity with the
 * game id. The click handler on the create button drives everything. While gameStatus is 0 it asks
 * the server to create a game. On success it stores gameId and switches on the polling loop
 * (loopStart plus the Handler runnable). Each poll reads the player names back and starts the game
 * screen when one matches the username field.
 */
package com.prirevo.goban.ui.activity

import android.Manifest
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.prirevo.goban.App
import com.prirevo.goban.R
import com.prirevo.goban.api.IWebGameApi
import com.prirevo.goban.api.models.Game
import com.prirevo.goban.bean.GoGame
import com.prirevo.goban.bean.GoStones
import com.prirevo.goban.provider.GameProvider
import com.prirevo.gobantest.api.WebGameApi

import java.util.Random

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PCGameSetupActivity : AppCompatActivity() {
    val TAG = javaClass.canonicalName
    val gameProvider: GameProvider by App.kodein.lazy.instance()
    val webGameApi: WebGameApi by App.kodein.lazy.instance()
    val mWebGameService: IWebGameApi
        get() = webGameApi.get()
    /**
     * Stays null until a create call succeeds; polling and the hand-off both read it.
     */
    var gameId:String? = null
    /**
     * 0 means no game has been created yet, 1 means a game was created and polling is running, and
     * 2 means the game screen was opened; only the create callback moves it from 0 to 1, and only
     * startGame from 1 to 2.
     */
    var gameStatus :Int = 0
    /**
     * The polling runnable checks this before each tick, so clearing it stops the loop at the next
     * scheduled run.
     */
    var loopStart = false
    private val getPCStatusHandler = Handler()
    /**
     * Each run polls once and then re-posts itself, so polls come about a second apart until
     * loopStart goes false.
     */
    private val runnable = object : Runnable {
        override fun run() {
            if (loopStart) {
                getPCStatus()
                startLoop()
            }
        }
    }
    internal fun startLoop() {
        getPCStatusHandler.postDelayed(runnable, 1000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pc_game_setup)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.INTERNET)!=PackageManager.PERMISSION_GRANTED){
                requestPermissions(arrayOf(Manifest.permission.INTERNET), 1)
            }
        }
        val userName: EditText = findViewById(R.id.username)
        // A random five-digit name, 10000 to 99999.
        userName.setText((Random().nextInt(99999)%90000+10000).toString())
    }

    override fun onResume() {
        super.onResume()
        // A created game that still waits polls again; the queued run is dropped first so only one
        // loop polls.
        if (gameStatus == 1) {
            getPCStatusHandler.removeCallbacks(runnable)
            loopStart = true
            startLoop()
        }

        findViewById<Button>(R.id.create_pc_game).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View) {
                // The button creates the game while gameStatus is 0.
                if(gameStatus == 0) {//未开局
                    val call: Call<Game.NewGameResponse> =
                        mWebGameService.createNewGame(findViewById<EditText>(R.id.username).text.toString())
                    call.enqueue(object : Callback<Game.NewGameResponse> {
                        override fun onFailure(call: Call<Game.NewGameResponse>?, t: Throwable?) {
                            Log.i(TAG, "failed")
                        }

                        override fun onResponse(
                            call: Call<Game.NewGameResponse>?,
                            r: Response<Game.NewGameResponse>?
                        ) {
                            // An error response with no body shows the failure text.
                            if (r!!.body()?.success == true) {
                                findViewById<Button>(R.id.create_pc_game).setText("等待开局")
                                findViewById<TextView>(R.id.comment).setText("对局已创建, PC端查找用户名:\"${findViewById<EditText>(R.id.username).text.toString()}\"进入游戏")
                                gameId = r.body()!!.data!!
                                Log.i(TAG, gameId)
                                // Polling starts only after gameId is set, because getPCStatus
                                // sends gameId with each request. A reply after the screen paused
                                // or closed leaves polling to onResume.
                                gameStatus = 1
                                loopStart = lifecycle.currentState == Lifecycle.State.RESUMED
                                startLoop()
                            } else {
                                findViewById<TextView>(R.id.comment).setText("对局创建失败，请确认用户名是否存在")
                            }
                        }
                    })
                }
                // Once created, the poll opens the game when the seats say which stone is ours.
            }
        })
    }

    /**
     * Resets the shared GameProvider to a new 19-line GoGame before opening the game screen, and
     * passes the stone value on as an extra.
     */
    private fun startGame(gameid:String,stone:Byte){
        // Polling ends here, so replies still in flight and a later resume do not open the game
        // again.
        loopStart = false
        gameStatus = 2
        gameProvider.set(GoGame(19))
        val intent: Intent =
            Intent(this@PCGameSetupActivity, PCGoGameActivity::class.java)
        intent.putExtra("gameid",gameId)
        intent.putExtra("stone",stone)
        startActivity(intent)
    }

    /**
     * Stopping the loop here ends polling when the activity leaves the foreground; onResume starts
     * it again while the created game waits.
     */
    override fun onPause() {
        super.onPause()
        loopStart = false
    }
    private fun getPCStatus(){
        mWebGameService.getGamePCStatus(gameId).enqueue(object:Callback<Game.GameResponse>{
            override fun onResponse(
                call: Call<Game.GameResponse>?,
                response: Response<Game.GameResponse>?
            ) {
                // Replies after the game was started or the screen paused are dropped.
                if(loopStart && response!!.body()?.success == true){
                    Log.i(TAG, response.body()!!.data!!.playerBlack.toString())
                    // Matching the username to playerBlack passes stone 2, and matching it to
                    // playerWhite passes 1; with no match the poll just logs and the loop asks
                    // again.
                    if(response.body()!!.data!!.playerBlack!=null){
                        if(response.body()!!.data!!.playerBlack
                            == findViewById<EditText>(R.id.username).text.toString()){
                           startGame(gameId!!,GoStones.STONE_BLACK)
                        }else if(response.body()!!.data!!.playerWhite==
                            findViewById<EditText>(R.id.username).text.toString()){
                            startGame(gameId!!,GoStones.STONE_WHITE)
                        }else{
                            Log.i(TAG, "等待PC连接")
                        }
                    }
                }
            }

            override fun onFailure(call: Call<Game.GameResponse>?, t: Throwable?) {
                Log.i(TAG,"get pc status failed")
            }

        })
    }
}
