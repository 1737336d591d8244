/*
 * Covers the challenge list on the stub server: listing, searching by player name, opening the
 * search result through SGFLoadActivity into the tsumego game screen, and paging. Each test resets
 * the server, adds a user and stores its id under userId before the screen starts. Every screen
 * change is done by hand: the test takes the Intent Robolectric recorded from one activity and
 * builds the next activity from it. Waits.until covers each point where a network answer has to
 * arrive first.
 */
package com.braviria.ypdq.ui.activity

import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.braviria.stub.server.StubServer
import com.braviria.ypdq.R
import com.braviria.ypdq.testing.StandIns
import com.braviria.ypdq.testing.Waits
import com.braviria.ypdq.util.helper.SPUtils
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.prirevo.goban.App
import com.prirevo.goban.InteractionScope
import com.prirevo.goban.provider.GameProvider
import com.prirevo.goban.ui.activity.SGFLoadActivity
import com.prirevo.goban.ui.activity.TsumegoGameActivity
import com.github.salomonbrys.kodein.instance
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChallengeActivityTest {

    @Test
    fun aChallengeIsFoundBySearchAndOpened() {
        val server: StubServer = StandIns.fresh()
        val user = server.addUser("13800000000", "123456")
        // Two challenges with different players. Each SGF is uploaded and the returned path stored
        // as sgfpath, so the loader later fetches real game data. Only 名人战 has 吴清源 as black.
        for ((title, players) in listOf("当湖十局" to ("范西屏" to "施襄夏"), "名人战" to ("吴清源" to "本因坊秀哉"))) {
            server.challenges.add(StubServer.map("title", title, "bname", players.first, "wname", players.second,
                    "sgfpath", server.upload("challenge", "$title.sgf", "(;GM[1]SZ[19]PB[${players.first}]PW[${players.second}];B[pd];W[dp])".toByteArray())))
        }
        SPUtils.put(RuntimeEnvironment.getApplication(), "userId", user.id)

        val challenges = Robolectric.buildActivity(ChallengeActivity::class.java).setup().get()
        // Two rows mean the first page request has been answered.
        Waits.until { challenges.findViewById<RecyclerView>(R.id.swipe_target).adapter?.itemCount == 2 }
        challenges.findViewById<View>(R.id.search_img).performClick()
        // Idles so the posted fragment transaction commits and the search dialog can be found by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle()
        val search = challenges.supportFragmentManager.findFragmentByTag("SearchFragment") as DialogFragment
        search.dialog!!.findViewById<EditText>(R.id.search_edit).setText("吴清源")
        search.dialog!!.findViewById<View>(R.id.search_btn).performClick()
        // The search hands the typed text to the next screen as the search_result extra.
        val found = shadowOf(challenges).nextStartedActivity
        assertEquals("吴清源", found.getStringExtra("search_result"))

        val results = Robolectric.buildActivity(SearchResultActivity::class.java, found).setup().get()
        val list = results.findViewById<RecyclerView>(R.id.swipe_target)
        Waits.until { list.findViewHolderForAdapterPosition(0) != null }
        // Only the 名人战 record matches the query, so exactly one row is expected.
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val load = shadowOf(results).nextStartedActivity
        assertEquals(SGFLoadActivity::class.java.name, load.component!!.className)
        // The CHALLENGE mode travels as an extra and must reappear in InteractionScope after
        // loading, as checked at the end.
        assertEquals("CHALLENGE", load.getStringExtra("MODE"))

        val loader = Robolectric.buildActivity(SGFLoadActivity::class.java, load).setup().get()
        var board: Intent? = null
        // The loader fetches the SGF before starting the board, so the next started activity is
        // polled. also{} keeps the Intent because reading nextStartedActivity takes it off the
        // queue.
        Waits.until { shadowOf(loader).nextStartedActivity.also { board = it } != null }
        assertEquals(TsumegoGameActivity::class.java.name, board!!.component!!.className)
        // The loaded game is read back through Kodein's GameProvider; its name carries the 打谱
        // prefix before the challenge title.
        val game = App.kodein.instance<GameProvider>().get()
        assertEquals("打谱 | 名人战", game.metaData.name)
        assertEquals("吴清源", game.metaData.blackName)
        assertEquals(InteractionScope.Mode.CHALLENGE, App.kodein.instance<InteractionScope>().mode)
    }

    @Test
    fun aRefreshStartsThePagingAgain() {
        val server: StubServer = StandIns.fresh()
        val user = server.addUser("13800000000", "123456")
        // 25 records give a first page of 20 and a second of 5, as the counts below show.
        for (i in 1..25) server.challenges.add(StubServer.map("title", "第${i}局", "bname", "黑", "wname", "白", "sgfpath", "c$i.sgf"))
        SPUtils.put(RuntimeEnvironment.getApplication(), "userId", user.id)

        val challenges = Robolectric.buildActivity(ChallengeActivity::class.java).setup().get()
        val swipe = challenges.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)
        fun shown() = challenges.findViewById<RecyclerView>(R.id.swipe_target).adapter?.itemCount
        Waits.until { shown() == 20 }
        // Setting isLoadingMore starts the load-more path as a user pull would; the wait ends when
        // the screen clears the flag after the answer.
        swipe.isLoadingMore = true
        Waits.until { !swipe.isLoadingMore }
        assertEquals(25, shown())
        // A refresh must replace the list with the first page again, 20 items, rather than append
        // to it.
        swipe.isRefreshing = true
        Waits.until { !swipe.isRefreshing }
        assertEquals(20, shown())
        // Loading more after the refresh gives 25 again, which shows the page position went back
        // to the start.
        swipe.isLoadingMore = true
        Waits.until { !swipe.isLoadingMore }
        assertEquals(25, shown())
    }
}
