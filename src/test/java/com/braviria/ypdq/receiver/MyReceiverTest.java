package com.braviria.ypdq.receiver;

import com.braviria.ypdq.ui.activity.LoginActivity;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.braviria.stub.push.PushService;
import com.braviria.ypdq.R;
import com.braviria.ypdq.testing.StandIns;
import com.braviria.ypdq.testing.Waits;
import com.braviria.ypdq.ui.activity.MedalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    @Test
    public void pushedMedalMessageOpensTheMedalScreen() throws Exception {
        StandIns.fresh().addUser("13800000000", "123456");
        Application app = RuntimeEnvironment.getApplication();
        PushService push = new PushService(app);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_username)).setText("13800000000");
        ((EditText) login.findViewById(R.id.edt_password)).setText("123456");
        login.findViewById(R.id.login).performClick();
        // Login finishes asynchronously, so the test waits for the alias before pushing. The drain
        // that follows keeps activities started by login out of the later search.
        Waits.until(() -> "13800000000".equals(push.alias));
        while (shadowOf(app).getNextStartedActivity() != null) ;

        String msgId = push.push("13800000000", PushService.MEDAL, "恭喜你获得新勋章");
        push.open(msgId);
        Intent[] medal = new Intent[1];
        Waits.until(() -> {
            // Each round consumes every started intent and keeps only one aimed at MedalActivity.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (MedalActivity.class.getName().equals(i.getComponent().getClassName())) medal[0] = i;
            }
            return medal[0] != null;
        });
        assertTrue(medal[0].getBooleanExtra("is_notification", false));
    }
}
