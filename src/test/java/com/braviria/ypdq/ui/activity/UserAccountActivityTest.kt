/*
 * Checks UserAccountActivity's two buttons: the recharge history list and a payment that comes
 * back unpaid. open() builds the account screen with a balance extra, checks the balance is shown,
 * clicks a button and returns the intent it started. That intent is then used to build the next
 * activity. The tests seed charge records, or read the order record the server made, through the
 * user set up in @Before.
 */
package com.braviria.ypdq.ui.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.braviria.stub.server.StubServer
import com.braviria.ypdq.R
import com.braviria.ypdq.testing.StandIns
import com.braviria.ypdq.testing.Waits
import com.braviria.ypdq.util.helper.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserAccountActivityTest {
    private lateinit var user: StubServer.User

    @Before
    fun seed() {
        user = StandIns.fresh().addUser("13800000000", "123456")
        SPUtils.put(RuntimeEnvironment.getApplication(), "userId", user.id)
    }

    /**
     * Passes "25.00" as "mine_money" and expects it back unchanged in balance_tv, so no number
     * formatting is applied.
     */
    private fun open(button: Int): Intent {
        val intent = Intent(RuntimeEnvironment.getApplication(), UserAccountActivity::class.java).putExtra("mine_money", "25.00")
        val account = Robolectric.buildActivity(UserAccountActivity::class.java, intent).setup().get()
        assertEquals("25.00", account.findViewById<TextView>(R.id.balance_tv).text.toString())
        account.findViewById<View>(button).performClick()
        return shadowOf(account).nextStartedActivity
    }

    @Test
    fun listsTheRechargeRecords() {
        // Payment 1 is older and payment 2 is newer. The list shows newest first, so payment 2
        // (100.00, 2019-11-12) is at row 0 and payment 1 is at row 1.
        user.add("charge", "payment", 1, "price", "10.00", "orderno", "1507021130107", "at", "2019-07-02 11:30:12")
        user.add("charge", "payment", 2, "price", "100.00", "orderno", "1511121042204", "at", "2019-11-12 10:42:04")
        val activity = Robolectric.buildActivity(ChargeListActivity::class.java, open(R.id.charge_list)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The adapter is set once the records arrive. Measuring before then would lay out nothing.
        Waits.until { list.adapter != null }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Both records produce rows at this size.
        assertEquals(2, list.childCount)
        val newest = list.getChildAt(0)
        assertEquals("微信充值", newest.findViewById<TextView>(R.id.charge_way).text.toString())
        assertEquals("+100.00元", newest.findViewById<TextView>(R.id.charge_price).text.toString())
        assertEquals("2019-11-12 10:42:04", newest.findViewById<TextView>(R.id.charge_time).text.toString())
        assertEquals("支付宝充值", list.getChildAt(1).findViewById<TextView>(R.id.charge_way).text.toString())
    }

    @Test
    fun aPaymentComesBackUnpaid() {
        val activity = Robolectric.buildActivity(ChargeSelectMoneyActivity::class.java, open(R.id.charge)).setup().get()
        // The balance shows here too, so it is carried in the intent that open() returns.
        assertEquals("25.00", activity.findViewById<TextView>(R.id.balance_tv).text.toString())
        activity.findViewById<View>(R.id.money_50).performClick()
        activity.findViewById<View>(R.id.wx_pay).performClick()
        activity.findViewById<View>(R.id.charge_btn).performClick()

        // `== true` also covers a null toast, which keeps polling instead of failing.
        Waits.until { ShadowToast.getTextOfLatestToast()?.startsWith("支付未完成") == true }
        val order = user.records("order").single()
        // The toast names the order number saved on the server for the single order record.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(order["orderno"].toString() + "未支付"))
        // Choosing wx_pay gives payment 2. Choosing money_50 gives "50.00".
        assertEquals(2, order["payment"])
        assertEquals("50.00", order["price"])
        // An unpaid order adds no charge record, and the screen stays open.
        assertTrue(user.records("charge").isEmpty())
        assertFalse(activity.isFinishing)
    }
}
