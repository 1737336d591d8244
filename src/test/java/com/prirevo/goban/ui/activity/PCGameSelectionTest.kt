/*
 * Exercises the screen that creates and joins games with a PC player, against a fresh StubServer
 * in each test. A creator opens the create dialog, which submits a user name; the server puts that
 * player into a new game. A joiner then names that user to join the game. The creator learns of
 * the join only by polling, so the tests advance the main looper while waiting for its next
 * activity. Each side opens the game with the game id and its own stone value in the intent
 * extras.
 */
package com.prirevo.goban.ui.activity

import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.braviria.stub.server.StubServer
import com.braviria.ypdq.testing.StandIns
import com.braviria.ypdq.testing.Waits
import com.prirevo.goban.App
import com.prirevo.goban.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
        // The dialog's username field arrives already filled, and the server keys the player by
        // that name.
        val create = dialog(creator)
        val name = create.findViewById<EditText>(R.id.username).text.toString()
        create.findViewById<View>(R.id.create_pc_game).performClick()
        // The server places the creator's player in a game asynchronously, so the test polls for
        // the game id.
        Waits.until { server.players[name]?.inGameId != null }
        val id = server.players[name]!!.inGameId

        val joiner = Robolectric.buildActivity(PCGameSelection::class.java).setup().get()
        joiner.findViewById<View>(R.id.join_game).performClick()
        val join = dialog(joiner)
        join.findViewById<EditText>(R.id.game_id).setText(name)
        join.findViewById<View>(R.id.join_pc_game).performClick()

        var joined: Intent? = null
        // The joiner's request is answered off the main thread, so the test polls for the started
        // activity.
        Waits.until { joined = shadowOf(joiner).nextStartedActivity; joined != null }
        var created: Intent? = null
        Waits.until {
            // Each pass runs half a second of the main looper, so the creator's polling timer
            // fires and its answer is delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            created = shadowOf(creator).nextStartedActivity; created != null
        }
        // On the server the creator holds black and the joiner, named test_User, holds white. The
        // creator's intent still carries stone 2 and the joiner's carries stone 1.
        assertEquals(name, server.games[id]!!.playerBlack)
        assertEquals("test_User", server.games[id]!!.playerWhite)
        assertEquals(id, joined!!.getStringExtra("gameid"))
        assertEquals(1.toByte(), joined!!.getByteExtra("stone", 0))
        assertEquals(id, created!!.getStringExtra("gameid"))
        assertEquals(2.toByte(), created!!.getByteExtra("stone", 0))
    }

    @Test
    fun opensTheGameOnceWhenTheCreatorCameBackBeforeThePcPlayerJoined() {
        val controller = Robolectric.buildActivity(PCGameSelection::class.java).setup()
        val creator = controller.get()
        creator.findViewById<View>(R.id.create_game).performClick()
        val create = dialog(creator)
        val name = create.findViewById<EditText>(R.id.username).text.toString()
        create.findViewById<View>(R.id.create_pc_game).performClick()
        // The button text is empty once the dialog is waiting for an opponent.
        Waits.until { create.findViewById<TextView>(R.id.create_pc_game).text.isEmpty() }
        // Pausing and resuming lets the screen start polling again while its first poll is still
        // running.
        controller.pause().resume()
        // The PC player joins as white through the API directly, not through the screen.
        App.api.get().joinPCGameAsWhite(server.players[name]!!.inGameId, "pc").execute()
        // two polls go out before either answer is back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        var created: Intent? = null
        Waits.until { created = shadowOf(creator).nextStartedActivity; created != null }
        // The sleep lets a late second poll answer arrive off the main thread before the looper is
        // idled, so a second launch would show up in the next check.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2.toByte(), created!!.getByteExtra("stone", 0))
        assertNull("the game opens once", shadowOf(creator).nextStartedActivity)
    }

    @Test
    fun joiningAUserInNoGameShowsTheFailure() {
        val pc = App.api.get()
        // Creating and then quitting a game for this user name leaves a user who exists but is in
        // no game.
        pc.quitAiGame(pc.createNewAiGame("13579", 2).execute().body()!!.data).execute()
        val joiner = Robolectric.buildActivity(PCGameSelection::class.java).setup().get()
        joiner.findViewById<View>(R.id.join_game).performClick()
        val join = dialog(joiner)
        join.findViewById<EditText>(R.id.game_id).setText("13579")
        join.findViewById<View>(R.id.join_pc_game).performClick()
        Waits.until { join.findViewById<TextView>(R.id.comment).text.toString() == "对局创建失败，请确认用户名是否存在" }
    }

    private fun dialog(activity: PCGameSelection): View {
        // Idling the main looper commits the dialog fragment before it is looked up by its tag;
        // view!! throws if the fragment has no view yet.
        shadowOf(Looper.getMainLooper()).idle()
        return (activity.supportFragmentManager.findFragmentByTag("test") as DialogFragment).view!!
    }
}
