/*
 * Checks where the start-up splash leads: with no saved user it must open LoginActivity, and with
 * a userId and a cached advert JSON it must open AdvertisingActivity. splashOpens builds a new
 * splash, advances the main looper 1.1 s so its delayed start runs, and returns the class of the
 * started activity.
 */
package com.braviria.ypdq.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.braviria.ypdq.util.helper.SPUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    private String splashOpens() {
        Activity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashRoutesToLoginOrTheAdvertSplash() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.braviria.ypdq.ui.activity.LoginActivity", splashOpens());
        SPUtils.put(app, "userId", "100001");
        // A single advert with one image path, a link and next_req 30, stored under ad_json.
        SPUtils.put(app, "ad_json", "{\"ads\":[{\"res_url\":[\"ads/1_a.jpg\"],\"action_params\":{\"link_url\":\"http://weiqi.example/\"}}],\"next_req\":30}");
        assertEquals("com.braviria.ypdq.ui.activity.AdvertisingActivity", splashOpens());
    }
}
