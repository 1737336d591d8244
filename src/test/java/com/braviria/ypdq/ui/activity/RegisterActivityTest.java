/*
 * Checks RegisterActivity's input checks, the SMS code request, registration on the server and the
 * hand-off to a prefilled LoginActivity. Each rule is shown by clicking with bad input and reading
 * the latest toast, then correcting the input. The SMS code is read back from server.smsCodes.
 * After the confirm dialog, the test waits for the new user and for the activity to finish, then
 * builds LoginActivity from the intent it started.
 */
package com.braviria.ypdq.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.braviria.stub.server.StubServer;
import com.braviria.ypdq.R;
import com.braviria.ypdq.testing.StandIns;
import com.braviria.ypdq.testing.Waits;
import com.braviria.ypdq.util.helper.Md5Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private static final String PHONE = "13800000001";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server from StandIns.fresh() is assigned before each test.
        server = StandIns.fresh();
    }

    @Test
    public void signUpWithSmsCodeAndBackToLoginPrefilled() throws Exception {
        Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText phone = a.findViewById(R.id.edit_phone), code = a.findViewById(R.id.edit_code), pwd = a.findViewById(R.id.edit_pwd);
        TextView getCode = a.findViewById(R.id.get_code);

        getCode.performClick();
        // The phone checks run in order: an empty field first, then a 7-digit number that fails
        // the format check.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("1380000");
        getCode.performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        phone.setText(PHONE);
        getCode.performClick();
        // The test waits for two things: the server must hold a code for the number, and the
        // button must show a countdown, which contains the character 秒.
        Waits.until(() -> server.smsCodes.containsKey(PHONE) && getCode.getText().toString().contains("秒"));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // The button stays unclickable while the countdown runs.
        assertTrue(!getCode.isClickable());

        a.findViewById(R.id.config_register).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Taking the code from the server makes it match the one that was sent.
        code.setText(server.smsCodes.get(PHONE));
        pwd.setText("12345");
        a.findViewById(R.id.config_register).performClick();
        // Five characters are rejected and six are accepted, so the minimum length is 6.
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        pwd.setText("123456");
        a.findViewById(R.id.config_register).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定注册吗?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Waits.until(() -> server.userByMobile(PHONE) != null && a.isFinishing());
        // The server holds Md5Helper.MD5 of the typed password, not the password itself.
        assertEquals(Md5Helper.MD5("123456"), server.userByMobile(PHONE).password);
        // Neither endpoint path may appear in the server's cleartext record.
        assertFalse(server.cleartext.contains("user/sendmsg") || server.cleartext.contains("user/savePost"));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("com.braviria.ypdq.ui.activity.LoginActivity", next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // LoginActivity fills in the phone and password from the intent that RegisterActivity
        // started.
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.edt_username)).getText().toString());
        assertEquals("123456", ((EditText) login.findViewById(R.id.edt_password)).getText().toString());
    }
}
