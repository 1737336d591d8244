package com.braviria.ypdq.ui.fragment

import android.bluetooth.BluetoothAdapter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.MotionEvent
import android.view.View
import com.braviria.stub.server.StubServer
import com.braviria.ypdq.testing.StandIns
import com.braviria.ypdq.util.helper.SPUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCanvas
import java.time.Duration
import java.util.Date

/**
 * The main screen's tabs as a user meets them: signed in, hosted in a plain activity as MainActivity's pager
 * hosts them, their charts read from what they draw.
 */
object Tabs {
    /** A fresh stand-in with one signed-in user, whose id the app keeps as after login. */
    fun signIn(): StubServer.User {
        val user = StandIns.fresh().addUser("13800000000", "123456")
        SPUtils.put(RuntimeEnvironment.getApplication(), "userId", user.id)
        return user
    }

    /** "at" of a record made the given number of days ago. */
    fun daysAgo(days: Int): String =
        StubServer.format(Date(System.currentTimeMillis() - days * 86_400_000L), "yyyy-MM-dd HH:mm:ss")

    /** Bluetooth on and a board bound, as the device list leaves them. */
    fun boardBound() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        SPUtils.put(RuntimeEnvironment.getApplication(), "DEVICE_NAME", "Goban-0001")
        SPUtils.put(RuntimeEnvironment.getApplication(), "DEVICE_ADDRESS", "00:11:22:33:44:55")
    }

    /** Shows the tab in a plain activity, as MainActivity's pager would. */
    fun open(name: String): FragmentActivity {
        val tab = "com.braviria.ypdq.ui.fragment.$name"
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, Fragment.instantiate(activity, tab)).commitNow()
        return activity
    }

    /** What the view draws once its animations have run. */
    fun drawn(view: View): ShadowCanvas {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val canvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        view.draw(canvas)
        return shadowOf(canvas)
    }

    fun texts(canvas: ShadowCanvas) = (0 until canvas.textHistoryCount).map { canvas.getDrawnTextEvent(it).text }

    fun tap(view: View, x: Float, y: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The screen the activity started last, by its simple name. */
    fun started(activity: FragmentActivity): String? =
        shadowOf(activity).nextStartedActivity?.component?.className?.substringAfterLast('.')
}
