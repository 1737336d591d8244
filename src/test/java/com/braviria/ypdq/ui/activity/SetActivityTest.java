/*
 * Checks SetActivity's logout path with and without a stored user. Logging out goes through a
 * confirm dialog fragment. In the first test, logout must clear the PushService alias and
 * "userId", then start LoadingActivity. After 1.1 seconds of main-looper time, LoadingActivity
 * must start LoginActivity. The second test starts with no stored user and no PushService and
 * expects the same toast and intent.
 */
package com.braviria.ypdq.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.braviria.stub.push.PushService;
import com.braviria.stub.server.StubServer;
import com.braviria.ypdq.R;
import com.braviria.ypdq.testing.StandIns;
import com.braviria.ypdq.testing.Waits;
import com.braviria.ypdq.util.helper.SPUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    @Test
    public void logOutGoesBackToLogin() throws Exception {
        StubServer.User u = StandIns.fresh().addUser("13800000000", "123456");
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "userId", u.id);
        SPUtils.put(app, "phone", u.mobile);
        // The alias is set to the mobile number so the wait below can see logout clear it.
        PushService push = new PushService(app);
        push.alias = u.mobile;

        FragmentActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
        a.findViewById(R.id.btn_exit).performClick();
        // Idling runs the pending fragment transaction, so the dialog appears in getFragments().
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog is the only fragment at this point, so it sits at index 0.
        Fragment dialog = a.getSupportFragmentManager().getFragments().get(0);
        dialog.getView().findViewById(R.id.confirm).performClick();
        Waits.until(() -> push.alias == null);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        // After logout, "userId" reads back as "", the default passed to get.
        assertEquals("", SPUtils.get(app, "userId", ""));
        // The intent is read from the application's shadow rather than the activity's.
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals("com.braviria.ypdq.ui.activity.LoadingActivity", splash.getComponent().getClassName());

        Activity loading = Robolectric.buildActivity(LoadingActivity.class, splash).setup().get();
        // Runs main-looper tasks due within 1,100 ms, so LoadingActivity has started its next
        // screen before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("com.braviria.ypdq.ui.activity.LoginActivity", shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutWithNoStoredUserStillGoesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
        a.findViewById(R.id.btn_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.confirm).performClick();
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals("com.braviria.ypdq.ui.activity.LoadingActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
