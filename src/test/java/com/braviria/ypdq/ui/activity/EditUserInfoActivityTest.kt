/*
 * Tests the profile editor end to end against the stub server. setUp adds a user, stores its id
 * and opens EditUserInfoActivity with nickname, mobile and level extras. Screens the editor starts
 * for a result are built from the recorded Intent, and their results are fed back by hand through
 * returnResult. Dialogs are reached through ShadowDialog, and views are found by their visible
 * text. save() confirms, waits for the editor to finish and checks the success toast before each
 * test reads the server's copy of the user.
 */
package com.braviria.ypdq.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.braviria.stub.server.StubServer
import com.braviria.ypdq.R
import com.braviria.ypdq.testing.StandIns
import com.braviria.ypdq.testing.Waits
import com.braviria.ypdq.util.helper.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EditUserInfoActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var user: StubServer.User
    private lateinit var edit: EditUserInfoActivity

    @Before
    fun setUp() {
        user = StandIns.fresh().addUser("13800000000", "123456")
        SPUtils.put(app, "userId", user.id)
        val intent = Intent(app, EditUserInfoActivity::class.java).putExtra("nick_name", user.nickname)
            .putExtra("mobile", user.mobile).putExtra("level", "3级").putExtra("level_status", 2)
        edit = Robolectric.buildActivity(EditUserInfoActivity::class.java, intent).setup().get()
    }

    @Test
    fun nicknameAndBirthdayAreSavedAndReadBack() {
        edit.findViewById<View>(R.id.user_name_rl).performClick()
        val change = open(UtilChangeTextActivity::class.java)
        // An empty entry must be refused with a toast and leave the screen open, so only the
        // second confirm goes through.
        change.findViewById<EditText>(R.id.change_tv).setText("")
        click(change.window.decorView, "确定")
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast())
        change.findViewById<EditText>(R.id.change_tv).setText("小棋手")
        click(change.window.decorView, "确定")
        // The change screen asks for confirmation in a dialog; its result is then passed back and
        // the editor shows the new name.
        confirm()
        returnResult(change)
        assertEquals("小棋手", edit.findViewById<TextView>(R.id.user_name_tv).text.toString())

        edit.findViewById<View>(R.id.user_birthday_rl).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // pickers() returns the dialog's pickers in layout order, taken here as year, month, day.
        val (year, month, day) = pickers(picker.window!!.decorView)
        // Month 5 shows as 05 in the text, so the month picker's value is used as written, not
        // zero-based.
        year.value = 2012; month.value = 5; day.value = 20
        picker.findViewById<View>(android.R.id.button1).performClick()
        assertEquals("2012-05-20", edit.findViewById<TextView>(R.id.user_birthday_tv).text.toString())

        save()
        assertEquals("小棋手", user.nickname)
        assertEquals("2012-05-20", user.birthday)
        // The path user/modification must not appear in the server's cleartext collection.
        assertFalse("user/modification" in StandIns.start().cleartext)
    }

    @Test
    fun levelChangeIsSentWithItsProofAndAwaitsReview() {
        edit.findViewById<View>(R.id.wq_level_rl).performClick()
        val level = open(ChangeLevelActivity::class.java)
        click(level.window.decorView, "确定")
        // With neither proof nor level chosen, the toast asks for the proof, so the proof is
        // checked before the level.
        assertEquals("请上传棋力证明", ShadowToast.getTextOfLatestToast())

        // The storage permissions are granted before the image tap. The gallery request is then
        // answered with a file Uri of a 40×30 JPEG in the cache folder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        level.findViewById<View>(R.id.img).performClick()
        click(ShadowDialog.getLatestDialog().window!!.decorView, "从手机相册选择")
        val photo = File(app.cacheDir, "proof.jpg")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val pick = shadowOf(level).nextStartedActivityForResult.intent
        shadowOf(level).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        (find(level.window.decorView, "选择棋力").parent as View).performClick()
        // The tappable row is the parent of the 选择棋力 label. Picker value 12 shows as 3级 and is
        // saved as levelPosition 13, one more than the picker value.
        val options = ShadowDialog.getLatestDialog()
        pickers(options.window!!.decorView)[0].value = 12
        options.findViewById<View>(android.R.id.button1).performClick()
        assertEquals("3级", level.findViewById<TextView>(R.id.select_level).text.toString())
        click(level.window.decorView, "确定")
        confirm()
        returnResult(level)
        // The changed level shows as 待审核 in the editor, and after the save the server holds
        // levelStatus 1.
        assertEquals("待审核", edit.findViewById<TextView>(R.id.wq_level_tv).text.toString())

        save()
        assertEquals(1, user.levelStatus)
        assertEquals(13, user.levelPosition)
        assertNotNull(user.levelProof)
    }

    @Test
    fun cameraPhotosAreKeptThroughACancelAndARecreation() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        fun camera(): Intent {
            edit.findViewById<View>(R.id.user_head_rl).performClick()
            click(ShadowDialog.getLatestDialog().window!!.decorView, "拍照")
            return shadowOf(edit).nextStartedActivityForResult.intent
        }
        // The first camera request is cancelled with no data; the second request must still be
        // usable.
        shadowOf(edit).receiveResult(camera(), Activity.RESULT_CANCELED, null)
        SystemClock.sleep(10)                                               // the next photo gets a file of its own
        val shot = camera()
        takePhoto(shot)
        shadowOf(edit).receiveResult(shot, Activity.RESULT_OK, Intent())   // some camera apps return an Intent

        // the level proof is taken while the level screen is recreated
        edit.findViewById<View>(R.id.wq_level_rl).performClick()
        // The controller is kept, not just the activity, so the level screen can be recreated
        // below.
        val level = Robolectric.buildActivity(ChangeLevelActivity::class.java, shadowOf(edit).nextStartedActivityForResult.intent).setup()
        level.get().findViewById<View>(R.id.img).performClick()
        click(ShadowDialog.getLatestDialog().window!!.decorView, "拍照")
        val proof = shadowOf(level.get()).nextStartedActivityForResult.intent
        takePhoto(proof)
        // The screen is recreated between the camera request and its result. The toast then asks
        // for a level, not a proof, which shows the proof photo was kept across the new instance.
        level.recreate()
        shadowOf(level.get()).receiveResult(proof, Activity.RESULT_OK, null)
        click(level.get().window.decorView, "确定")
        assertEquals("请选择棋力", ShadowToast.getTextOfLatestToast())

        save()
        // The uploaded head picture is found by the user's picpath and must decode to the
        // 40-pixel-wide image taken after the cancel.
        val head = StandIns.start().uploads[user.picpath]!!
        assertEquals(40, BitmapFactory.decodeByteArray(head, 0, head.size)?.width)
    }

    /** Writes a picture where the camera request asked for it. */
    private fun takePhoto(request: Intent) {
        // The request's output Uri path is resolved under the external storage folder, and the
        // picture is written there as a camera app would write it.
        val out = File(Environment.getExternalStorageDirectory(), request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)
        out.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** Opens the screen the profile screen started for a result. */
    private fun <T : Activity> open(cls: Class<T>): T {
        // peek leaves the Intent queued, so returnResult can still take it with
        // nextStartedActivityForResult.
        val started = shadowOf(edit).peekNextStartedActivityForResult().intent
        assertEquals(cls.name, started.component!!.className)
        return Robolectric.buildActivity(cls, started).setup().get()
    }

    /**
     * Asserts the sub-screen finished, then delivers its result code and Intent to the editor
     * against the request it came from.
     */
    private fun returnResult(screen: Activity) {
        assertTrue(screen.isFinishing)
        shadowOf(edit).receiveResult(shadowOf(edit).nextStartedActivityForResult.intent,
            shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private fun save() {
        click(edit.window.decorView, "确定")
        confirm()
        Waits.until { edit.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
    }

    /** Taps 确定 in the confirm dialog just shown. */
    private fun confirm() {
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun click(root: View, text: String) = find(root, text).performClick()

    /**
     * first() throws if no view shows the text, which fails the test at the lookup.
     */
    private fun find(root: View, text: String): View {
        val found = ArrayList<View>()
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.first()
    }

    /**
     * Collects every NumberPicker under v depth-first, in child order.
     */
    private fun pickers(v: View): List<NumberPicker> = when (v) {
        is NumberPicker -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { pickers(v.getChildAt(it)) }
        else -> emptyList()
    }
}
