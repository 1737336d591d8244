/*
 * Collects the settings for a new game (player names and ranks, date, handicap, catch-stone flag)
 * and then opens GoGameActivity. The date field is filled from the game the shared gameProvider
 * holds, so opening this screen from a running game keeps that game. Moving the handicap seek bar updates
 * act_handicap and calls refresh_ui, which keeps the label and seek bar in step and replaces the
 * provider's game whenever its size or handicap differs. The start button writes the form fields
 * and handicap onto the provider's current game before launching the next activity, which reads
 * the same provider, and hands it the catch-stone flag as CATCH_STONE_GAME.
 */
package com.prirevo.goban.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView

import com.android.library.util.LogUtils
import com.prirevo.goban.R
import com.prirevo.goban.bean.GoGame

class GoGameSetupActivity : GobanActivity(), SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only the handicap seek bar is handled; its progress passes through a byte, so values up
        // to 127 come through unchanged.
        if (seekBar == findViewById<SeekBar>(R.id.game_handicap_seek)) act_handicap = progress.toByte().toInt()
        refresh_ui()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }

    /**
     * Mirrors the handicap seek bar; it is copied onto the game when the start button is pressed.
     */
    var act_handicap: Int = 0
    var catchStoneGame: Boolean = false

    /**
     * Board size used by refresh_ui. Nothing shown here changes it from 19, so the handicap seek
     * bar stays enabled.
     */
    var act_size: Int = 19
    val wanted_size: Int = 19

    private fun isAnimating(): Boolean {
        return act_size != wanted_size
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_game_info)

        val date = findViewById<TextView>(R.id.game_date)
        date.text = game.metaData.date

        // 座子
        val handicap_seek = findViewById<SeekBar>(R.id.game_handicap_seek)
        handicap_seek.setOnSeekBarChangeListener(this)

        val game_start = findViewById<Button>(R.id.go_start)
        game_start.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val info = game.metaData
                info.blackRank = findViewById<TextView>(R.id.black_player_rank).text.toString()
                info.blackName = findViewById<EditText>(R.id.black_player_name).text.toString()
                info.whiteRank = findViewById<TextView>(R.id.white_player_rank).text.toString()
                info.whiteName = findViewById<EditText>(R.id.white_player_name).text.toString()
                info.date = findViewById<TextView>(R.id.game_date).text.toString()
                game.handicap = act_handicap
                LogUtils.e(" ----- go_start -----")

                val intent = Intent(this@GoGameSetupActivity, GoGameActivity::class.java)
                intent.putExtra("CATCH_STONE_GAME", catchStoneGame)
                startActivity(intent)
            }
        })

        val check = findViewById<CheckBox>(R.id.catch_stone_game)
        // Only records the checkbox state in catchStoneGame; the start button passes it on.
        check.setOnCheckedChangeListener { button, isChecked -> catchStoneGame = isChecked }
    }

    fun refresh_ui() {
        // 座子
        val handicap_seek = findViewById<SeekBar>(R.id.game_handicap_seek)
        // A handicap is allowed only on 9, 13 or 19 boards.
        handicap_seek.isEnabled = act_size == 9 || act_size == 13 || act_size == 19
        findViewById<TextView>(R.id.game_handicap).text = if (findViewById<SeekBar>(R.id.game_handicap_seek)!!.isEnabled) (act_handicap).toString() else getString(R.string.handicap_only_for)
        // Setting progress fires onProgressChanged again, so it is set only when it differs; this
        // stops the update from looping.
        if (act_handicap != findViewById<SeekBar>(R.id.game_handicap_seek)!!.progress) findViewById<SeekBar>(R.id.game_handicap_seek)!!.progress = act_handicap
        // For example, moving the bar to 2 on a 19 board gives a provider game with handicap 0, so
        // GoGame(19, 2) replaces it.
        if (gameProvider.get().size != act_size || gameProvider.get().handicap != act_handicap) {
            gameProvider.set(GoGame(act_size, act_handicap))
        }
    }


}
