/*
 * Menu screen with three image buttons. Create shows PCGameSetupDialogFragment, join shows
 * PCJoinGameDialogFragment, and the third starts FakeGameActivity. The layout and its listeners
 * are set in onStart rather than onCreate, so they are rebuilt each time the activity becomes
 * visible again. The game provider is resolved lazily from App.kodein, and `game` reads its
 * current game on every access.
 */
package com.prirevo.goban.ui.activity

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView

import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.prirevo.goban.App
import com.prirevo.goban.R
import com.prirevo.goban.bean.GoGame
import com.prirevo.goban.provider.GameProvider
import com.prirevo.goban.ui.fragment.PCGameSetupDialogFragment
import com.prirevo.goban.ui.fragment.PCJoinGameDialogFragment

class PCGameSelection : AppCompatActivity() {
    val TAG = javaClass.canonicalName

    val gameProvider: GameProvider by App.kodein.lazy.instance()

    val game: GoGame
        get() = gameProvider.get()

    override fun onStart() {
        super.onStart()
        // Runs on every start, for example when returning from FakeGameActivity, so the view tree
        // and click listeners are created again each time.
        setContentView(R.layout.activity_pc_game_selection)
        val create_game = findViewById<ImageView>(R.id.create_game)
        create_game.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val dialog = PCGameSetupDialogFragment()
                // Both dialogs are added to the support fragment manager under the same tag,
                // "test".
                dialog.show(supportFragmentManager, "test")
            }
        })

        val join_game = findViewById<ImageView>(R.id.join_game)
        join_game.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val dialog = PCJoinGameDialogFragment()
                dialog.show(supportFragmentManager, "test")
            }
        })

        val extra_game = findViewById<ImageView>(R.id.extra_game)
        extra_game.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@PCGameSelection, FakeGameActivity::class.java)
                startActivity(intent)
            }
        })

    }
}
