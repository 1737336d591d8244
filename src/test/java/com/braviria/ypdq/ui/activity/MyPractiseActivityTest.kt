/*
 * Checks that MyPractiseActivity's totals and list switch from all practice to this week's
 * practice. One exercise record is dated 40 days ago and one has no date. The test waits for the
 * first totals, clicks the week tab and waits for the smaller totals.
 */
package com.braviria.ypdq.ui.activity

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.braviria.ypdq.R
import com.braviria.ypdq.testing.StandIns
import com.braviria.ypdq.testing.Waits
import com.braviria.ypdq.util.helper.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MyPractiseActivityTest {

    @Test
    fun theWeekTabShowsOnlyThisWeeksPractice() {
        val user = StandIns.fresh().addUser("13800000000", "123456")
        // 40L keeps the product a Long: 40 × 86,400,000 ms is 3,456,000,000, which exceeds
        // Int.MAX_VALUE.
        val longAgo = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis() - 40L * 86_400_000)
        user.add("exercise", "minutes", 30, "questions", 20, "correct", 10, "at", longAgo)
        user.add("exercise", "minutes", 10, "questions", 8, "correct", 6)
        SPUtils.put(RuntimeEnvironment.getApplication(), "userId", user.id)

        val activity = Robolectric.buildActivity(MyPractiseActivity::class.java).setup().get()
        val total = activity.findViewById<TextView>(R.id.all_practise_num)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The first view counts both records: 20 + 8 questions gives 28, with 2 sessions and 2
        // list rows.
        Waits.until { total.text.toString() == "28" }
        assertEquals("2次练习", activity.findViewById<TextView>(R.id.week_practise).text.toString())
        assertEquals(2, list.adapter!!.itemCount)

        activity.findViewById<android.view.View>(R.id.already_challenge_ll).performClick()
        // After the tab click, only the undated 8-question record remains.
        Waits.until { total.text.toString() == "8" }
        assertEquals("1次练习", activity.findViewById<TextView>(R.id.week_practise).text.toString())
        assertEquals(1, list.adapter!!.itemCount)
    }
}
