package com.prirevo.goban.ui.activity

import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.EditText
import com.braviria.stub.server.StubServer
import com.braviria.ypdq.testing.StandIns
import com.braviria.ypdq.testing.Waits
import com.prirevo.goban.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PCGameSelectionTest {
    private lateinit var server: StubServer

    @Before
    fun seed() {
        server = StandIns.fresh()
    }

    @Test
    fun createsAGameThatASecondUserJoins() {
        val creator = Robolectric.buildActivity(PCGameSelection::class.java).setup().get()
        creator.findViewById<View>(R.id.create_game).performClick()
        val create = dialog(creator)
        val name = create.findViewById<EditText>(R.id.username).text.toString()
        create.findViewById<View>(R.id.create_pc_game).performClick()
        Waits.until { server.players[name]?.inGameId != null }
        val id = server.players[name]!!.inGameId

        val joiner = Robolectric.buildActivity(PCGameSelection::class.java).setup().get()
        joiner.findViewById<View>(R.id.join_game).performClick()
        val join = dialog(joiner)
        join.findViewById<EditText>(R.id.game_id).setText(name)
        join.findViewById<View>(R.id.join_pc_game).performClick()

        var joined: Intent? = null
        Waits.until { joined = shadowOf(joiner).nextStartedActivity; joined != null }
        var created: Intent? = null
        Waits.until {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            created = shadowOf(creator).nextStartedActivity; created != null
        }
        assertEquals(name, server.games[id]!!.playerBlack)
        assertEquals("test_User", server.games[id]!!.playerWhite)
        assertEquals(id, joined!!.getStringExtra("gameid"))
        assertEquals(1.toByte(), joined!!.getByteExtra("stone", 0))
        assertEquals(id, created!!.getStringExtra("gameid"))
        assertEquals(2.toByte(), created!!.getByteExtra("stone", 0))
    }

    private fun dialog(activity: PCGameSelection): View {
        shadowOf(Looper.getMainLooper()).idle()
        return (activity.supportFragmentManager.findFragmentByTag("test") as DialogFragment).view!!
    }
}
