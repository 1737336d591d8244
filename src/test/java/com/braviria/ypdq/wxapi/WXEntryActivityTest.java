/*
 * Follows a first WeChat login through to a new account. The login button starts a WeChat request,
 * the WeChat helper turns it into a reply for WXEntryActivity, and that reply opens
 * BindPhoneActivity with the open id and name. On the bind screen the test gets an SMS code from
 * the StubServer, sets a password and submits. It then checks that the server's user carries the
 * open id and nickname, that SPUtils holds its id and that MainActivity comes next.
 */
package com.braviria.ypdq.wxapi;

import com.braviria.ypdq.ui.activity.LoginActivity;
import com.braviria.ypdq.ui.activity.BindPhoneActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.braviria.stub.server.StubServer;
import com.braviria.stub.wechat.WeChat;
import com.braviria.ypdq.R;
import com.braviria.ypdq.testing.StandIns;
import com.braviria.ypdq.testing.Waits;
import com.braviria.ypdq.util.helper.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void weChatLoginLeadsToBindingAPhone() throws Exception {
        StubServer server = StandIns.fresh();
        WeChat weChat = new WeChat(server, "wx-openid-1", "微信棋友", "杭州", "浙江");
        Application app = RuntimeEnvironment.getApplication();

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_wx).performClick();
        // The intent the login click started is turned into the reply WXEntryActivity is built
        // with.
        Intent answer = weChat.answer(shadowOf(app).getNextStartedActivity());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        // A one-slot array lets the lambda store the intent it finds, since a Java lambda can only
        // capture effectively final locals.
        Intent[] bind = new Intent[1];
        // getNextStartedActivity pops the intent, so it is read only here and kept in bind[0].
        Waits.until(() -> (bind[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("com.braviria.ypdq.ui.activity.BindPhoneActivity", bind[0].getComponent().getClassName());
        assertEquals("wx-openid-1", bind[0].getStringExtra("open_id"));
        assertEquals("微信棋友", bind[0].getStringExtra("name"));

        Activity b = Robolectric.buildActivity(BindPhoneActivity.class, bind[0]).setup().get();
        ((EditText) b.findViewById(R.id.edit_phone)).setText("13900000002");
        b.findViewById(R.id.get_code).performClick();
        // The code is read from the server's sent codes once the request has arrived.
        Waits.until(() -> server.smsCodes.containsKey("13900000002"));
        ((EditText) b.findViewById(R.id.edit_code)).setText(server.smsCodes.get("13900000002"));
        ((EditText) b.findViewById(R.id.edit_pwd)).setText("abcdef");
        b.findViewById(R.id.confirm_config).performClick();

        // The bind screen finishing marks the submit as done before the server state is checked.
        Waits.until(b::isFinishing);
        StubServer.User user = server.userByMobile("13900000002");
        assertEquals("wx-openid-1", user.openid);
        assertFalse(server.cleartext.contains("user/sendmsg") || server.cleartext.contains("user/wxRegister"));
        assertEquals("微信棋友", user.nickname);
        assertEquals(user.id, SPUtils.get(app, "userId", ""));
        assertEquals("com.braviria.ypdq.ui.activity.MainActivity", shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }
}
