/*
 * Checks the path from the robot list to an AI game where the user plays black, and the game
 * record the server keeps for it. @Before adds a user and stores its id and name. The test waits
 * for twelve robots, lays out the list and clicks the second robot. It follows the intent into
 * AiGameSetupActivity, waits for a game id and starts as black, then reads server.games under that
 * id.
 */
package com.braviria.ypdq.ui.activity

import android.Manifest
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.braviria.stub.server.StubServer
import com.braviria.ypdq.R
import com.braviria.ypdq.testing.StandIns
import com.braviria.ypdq.testing.Waits
import com.braviria.ypdq.util.helper.SPUtils
import com.prirevo.goban.bean.GoStones
import com.prirevo.goban.ui.activity.AiGameSetupActivity
import com.prirevo.goban.ui.activity.AiGoGameActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RobotChessActivityTest {
    /**
     * Assigned in seed() so the test can read server.games later.
     */
    private lateinit var server: StubServer

    @Before
    fun seed() {
        server = StandIns.fresh()
        SPUtils.put(RuntimeEnvironment.getApplication(), "userId", server.addUser("13800000000", "123456").id)
        SPUtils.put(RuntimeEnvironment.getApplication(), "userName", "小明")
        // a normal permission: granted on install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
    }

    @Test
    fun picksARobotAndSetsUpAGameAsBlack() {
        val robots = Robolectric.buildActivity(RobotChessActivity::class.java).setup().get()
        val list = robots.findViewById<RecyclerView>(R.id.recycler_view)
        Waits.until { list.adapter?.itemCount == 12 }
        // Without measure and layout the list has no child views to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Position 1 is the second robot. The asserts below expect the server game to name it as
        // white with 2 playouts.
        list.getChildAt(1).performClick()

        val setupIntent = shadowOf(robots).nextStartedActivity
        assertEquals(AiGameSetupActivity::class.java.name, setupIntent.component!!.className)
        val setup = Robolectric.buildActivity(AiGameSetupActivity::class.java, setupIntent).setup().get()
        // gameid is set after setup returns, and it keys the server.games lookup below.
        Waits.until { setup.gameid != null }
        setup.findViewById<View>(R.id.black_start).performClick()
        var game: Intent? = null
        // The intent is captured inside the lambda because nextStartedActivity removes it from the
        // queue.
        Waits.until { game = shadowOf(setup).nextStartedActivity; game != null }

        assertEquals(AiGoGameActivity::class.java.name, game!!.component!!.className)
        // The default of 0 differs from STONE_BLACK, so a missing extra fails the check.
        assertEquals(GoStones.STONE_BLACK, game!!.getByteExtra("stone", 0))
        val held = server.games[setup.gameid]!!
        assertEquals("一级机器人", held.playerWhite)
        // Starting as black leaves white to the AI.
        assertEquals("white", held.aiColor)
        assertEquals(2, held.playouts)
        // The game is created with no moves played.
        assertEquals(0, held.moves.size)
    }
}
