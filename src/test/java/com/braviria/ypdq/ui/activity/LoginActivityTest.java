/*
 * Drives the login screen against the stub server, which holds one user with mobile 13800000000
 * and password 123456 after setUp. typeAndLogin builds a new screen, fills both fields and taps
 * login. One test checks a good login: the toast, the MainActivity start, the saved user id and
 * the push alias set to the mobile. The other checks both empty-field refusals and a wrong
 * password.
 */
package com.braviria.ypdq.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.braviria.stub.push.PushService;
import com.braviria.stub.server.StubServer;
import com.braviria.ypdq.R;
import com.braviria.ypdq.testing.StandIns;
import com.braviria.ypdq.testing.Waits;
import com.braviria.ypdq.util.helper.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StubServer server;
    private StubServer.User user;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandIns.fresh();
        user = server.addUser("13800000000", "123456");
        app = RuntimeEnvironment.getApplication();
    }

    private Activity typeAndLogin(String account, String password) {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edt_username)).setText(account);
        ((EditText) a.findViewById(R.id.edt_password)).setText(password);
        a.findViewById(R.id.login).performClick();
        return a;
    }

    @Test
    public void logInSavesTheUserSetsTheAliasAndOpensMain() throws Exception {
        // The push stub is created before login so it exists to record the alias the app sets.
        PushService push = new PushService(app);
        Activity a = typeAndLogin("13800000000", "123456");
        // The login answer arrives asynchronously; the screen finishing marks that it has been
        // handled.
        Waits.until(a::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("com.braviria.ypdq.ui.activity.MainActivity", next.getComponent().getClassName());
        assertEquals(user.id, SPUtils.get(app, "userId", ""));
        // The alias is polled on its own rather than taken as set when the screen finishes.
        Waits.until(() -> "13800000000".equals(push.alias));
    }

    @Test
    public void emptyFieldAndWrongPasswordRefused() throws Exception {
        // Empty fields are refused with a toast that is checked at once, without waiting for the
        // network.
        typeAndLogin("", "123456");
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        typeAndLogin("13800000000", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        Activity a = typeAndLogin("13800000000", "654321");
        Waits.until(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        // A refused login must leave userId at its default.
        assertEquals("", SPUtils.get(app, "userId", ""));
    }
}
