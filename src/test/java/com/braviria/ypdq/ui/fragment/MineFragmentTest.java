/*
 * Drives the profile tab end to end against a fresh StubServer. A user with a dan, money and one
 * chess record is signed in through SPUtils, then MainActivity is built and its fourth tab opened,
 * and the shown name, level, money and play count are checked. The test then walks the edit flow
 * through EditUserInfoActivity and UtilChangeTextActivity and hands the changed text back as an
 * activity result by hand. It confirms both screens and waits for the still-open tab to show the
 * new nickname and for the server to store it.
 */
package com.braviria.ypdq.ui.fragment;

import com.braviria.ypdq.ui.activity.MainActivity;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braviria.stub.server.StubServer;
import com.braviria.ypdq.R;
import com.braviria.ypdq.testing.StandIns;
import com.braviria.ypdq.testing.Waits;
import com.braviria.ypdq.ui.activity.EditUserInfoActivity;
import com.braviria.ypdq.ui.activity.UtilChangeTextActivity;
import com.braviria.ypdq.util.helper.SPUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Clicks the first view under root whose text matches, then drains the main looper so work
     * posted by the click, such as a dialog, runs; if nothing matches, get(0) throws, so the text
     * must already be on screen.
     */
    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMineTabShowsTheProfileAndReloadsItAfterAnEdit() throws Exception {
        StubServer.User u = StandIns.fresh().addUser("13800000000", "123456");
        u.dan = "业余三段";
        u.money = "88";
        u.add("chess", "minutes", 30, "won", true);
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "userId", u.id);

        // setup() runs the activity up to resumed; the next line clicks the tab bar's child 3, the
        // tab this test expects to hold user_name_tv.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(3).performClick();
        // The profile arrives asynchronously, so the test polls; with no nickname set, the name
        // view is expected to show the mobile number.
        Waits.until(() -> main.findViewById(R.id.user_name_tv) != null
                && "13800000000".equals(((TextView) main.findViewById(R.id.user_name_tv)).getText().toString()));
        assertEquals("业余三段", ((TextView) main.findViewById(R.id.wq_level_tv)).getText().toString());
        assertEquals("88", ((TextView) main.findViewById(R.id.wq_money_tv)).getText().toString());
        // One chess record was added, so the play count reads 1.
        assertEquals("1", ((TextView) main.findViewById(R.id.play_count_tv)).getText().toString());

        main.findViewById(R.id.edit_user_info).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EditUserInfoActivity.class.getName(), started.getComponent().getClassName());
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, started).setup().get();
        edit.findViewById(R.id.user_name_rl).performClick();
        // The editor is started for a result, so its intent is taken from the queue and the editor
        // is built from it as a separate activity.
        Intent changeIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        UtilChangeTextActivity change = Robolectric.buildActivity(UtilChangeTextActivity.class, changeIntent).setup().get();
        ((EditText) change.findViewById(R.id.change_tv)).setText("小棋手");
        click(change.getWindow().getDecorView(), "确定");
        // Each 确定 raises a dialog whose confirm view must be clicked before the screen goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The result is passed back by hand: the change screen's result code and intent are fed to
        // edit as if they were returned for changeIntent.
        shadowOf(edit).receiveResult(changeIntent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        click(edit.getWindow().getDecorView(), "确定");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();

        // main was never rebuilt, so this wait shows that the live tab reloads the profile after
        // the edit; the next line checks that the server kept the same name.
        Waits.until(() -> "小棋手".equals(((TextView) main.findViewById(R.id.user_name_tv)).getText().toString()));
        assertEquals("小棋手", u.nickname);
    }
}
