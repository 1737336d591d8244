/*
 * Checks that MedalActivity shows the medal values held by the server for the signed-in user. The
 * @Before step adds a user and stores its id. The test sets two medal values before launch, waits
 * for the earned count, then lays out the grid so its rows exist and checks the name, image and
 * progress in the first three cells.
 */
package com.braviria.ypdq.ui.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.braviria.stub.server.StubServer
import com.braviria.ypdq.R
import com.braviria.ypdq.testing.StandIns
import com.braviria.ypdq.testing.Waits
import com.braviria.ypdq.util.helper.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MedalActivityTest {
    /**
     * Set in seed() and read by the test, so every test starts with a user already added to the
     * server.
     */
    private lateinit var user: StubServer.User

    @Before
    fun seed() {
        user = StandIns.fresh().addUser("13800000000", "123456")
        SPUtils.put(RuntimeEnvironment.getApplication(), "userId", user.id)
    }

    @Test
    fun showsTheMedalsTheServerHolds() {
        // Key 1 at 100 is expected to count as earned and key 3 at 40 is not, which gives the
        // one-medal total awaited below. Key 1 appears at grid position 0 with the selected image,
        // and key 3 appears at position 2 with 40%.
        user.medals[1] = 100
        user.medals[3] = 40
        val activity = Robolectric.buildActivity(MedalActivity::class.java).setup().get()
        val total = activity.findViewById<TextView>(R.id.medal_all)
        Waits.until { total.text.toString() == "已获得1枚" }

        val grid = laidOut(activity.findViewById(R.id.recycler_view))
        // The grid has 23 items however many medals are earned.
        assertEquals(23, grid.adapter!!.itemCount)
        val first = grid.getChildAt(0)
        assertEquals("初出茅庐", first.findViewById<TextView>(R.id.medal_name).text.toString())
        assertEquals(R.drawable.medal_one_sel, shadowOf(first.findViewById<ImageView>(R.id.medal_img).drawable).createdFromResId)
        assertEquals(R.drawable.medal_two, shadowOf(grid.getChildAt(1).findViewById<ImageView>(R.id.medal_img).drawable).createdFromResId)
        assertEquals("已完成40%", grid.getChildAt(2).findViewById<TextView>(R.id.medal_progress).text.toString())
        assertFalse("medal" in StandIns.start().cleartext)   // the app server's requests go over TLS
    }

    /**
     * A RecyclerView has no child views until it is measured and laid out. Without this step,
     * getChildAt would return null.
     */
    private fun laidOut(list: RecyclerView): RecyclerView {
        // EXACTLY specs of 1080 by 1920 give the list a fixed size, so enough rows are bound for
        // positions 0 to 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }
}
