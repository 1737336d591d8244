/*
 * Checks that MonthlyActivity reports the current month's practice first, then reports another
 * month chosen in its picker dialog. Two exercise records are seeded: one with no date and one
 * dated last month. The account creation date is set three years back. The test reads the default
 * month, opens the dialog and sets the year and month pickers, confirms, and waits for the totals
 * to change.
 */
package com.braviria.ypdq.ui.activity

import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.braviria.stub.server.StubServer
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
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MonthlyActivityTest {

    @Test
    fun showsThisMonthsReportThenThePickedMonth() {
        // Sets the date to the 2nd of the previous month, which always falls inside that month.
        // For example, on 31 March, add(-1) gives the last day of February and set() then gives 2
        // February.
        val lastMonth = Calendar.getInstance(Locale.CHINA).apply { add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, 2) }
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val user: StubServer.User = StandIns.fresh().addUser("13800000000", "123456")
        user.createtime = fmt.format(Calendar.getInstance(Locale.CHINA).apply { add(Calendar.YEAR, -3) }.time)   // recent months stay pickable
        // This record has no "at", and the test expects it in the current month: 8 correct of 10
        // gives the 80% below.
        user.add("exercise", "minutes", 20, "questions", 10, "correct", 8)
        // Dated last month: 15 correct of 30 gives the 50% checked after the pick.
        user.add("exercise", "minutes", 60, "questions", 30, "correct", 15, "at", fmt.format(lastMonth.time))
        SPUtils.put(RuntimeEnvironment.getApplication(), "userId", user.id)

        val activity = Robolectric.buildActivity(MonthlyActivity::class.java).setup().get()
        val month = activity.findViewById<TextView>(R.id.month)
        val drills = activity.findViewById<TextView>(R.id.all_drill_tv)
        // The month label fills in after setup returns, so the test polls until it is non-empty
        // before reading any text.
        Waits.until { month.text.isNotEmpty() }
        assertEquals(SimpleDateFormat("yyyy-MM", Locale.CHINA).format(System.currentTimeMillis()), month.text.toString())
        assertEquals("总做题数\n10题", drills.text.toString())
        assertEquals("80%\n胜率", activity.findViewById<TextView>(R.id.drill_two_tv).text.toString())

        month.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The pickers are collected in view-tree order. The code treats index 0 as the year and
        // index 1 as the month.
        val pickers = pickers(dialog.window!!.decorView)
        pickers[0].value = lastMonth.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0 while the picker shows 1 to 12; for example, January is 0
        // and is set as 1.
        pickers[1].value = lastMonth.get(Calendar.MONTH) + 1
        // android.R.id.button1 is the dialog's positive button.
        dialog.findViewById<View>(android.R.id.button1).performClick()

        Waits.until { drills.text.toString() == "总做题数\n30题" }
        assertEquals(SimpleDateFormat("yyyy-MM", Locale.CHINA).format(lastMonth.time), month.text.toString())
        assertEquals("50%\n胜率", activity.findViewById<TextView>(R.id.drill_two_tv).text.toString())
    }

    /**
     * A depth-first walk that keeps child order and returns an empty list for any leaf that is not
     * a NumberPicker.
     */
    private fun pickers(v: View): List<NumberPicker> = when (v) {
        is NumberPicker -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { pickers(v.getChildAt(it)) }
        else -> emptyList()
    }
}
