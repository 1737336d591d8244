/*
 * Drives the advert splash screen under Robolectric against the server from StandIns. The first
 * test covers the whole path. With nothing cached, the first launch must request an advert and ask
 * for an image download, which the test runs by hand because Robolectric only records started
 * services. Once the image is on external storage, the next launch must show it, and a tap must
 * open the advert's link in WebViewActivity and then MainActivity. The second test empties the
 * server's advert list and checks that a cached empty list still leads to MainActivity. Both tests
 * grant the storage permissions first.
 */
package com.braviria.ypdq.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.braviria.ypdq.R;
import com.braviria.ypdq.bean.Action;
import com.braviria.ypdq.testing.StandIns;
import com.braviria.ypdq.testing.Waits;
import com.braviria.ypdq.util.helper.SPUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingActivityTest {

    @Test
    public void theCachedAdvertIsShownAndATapOpensItsLink() throws Exception {
        // fresh() empties the server's state; the link asserted later is the one the server's
        // advert list holds after that reset.
        StandIns.fresh();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // no advert cached yet: the splash asks the server, has the image downloaded and counts down to main
        Activity first = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
        Intent[] download = new Intent[1];
        // Robolectric records started services instead of running them, so the Intent is polled
        // for and kept in a one-element array, because a lambda cannot assign to a local variable.
        Waits.until(() -> (download[0] = shadowOf(app).getNextStartedService()) != null);
        // By the time the download is requested, the splash has already stored 30 under
        // ad_time_out.
        assertEquals(30, SPUtils.get(app, "ad_time_out", 0));
        // The recorded Intent is handed to a service built from it. Completion is judged by the
        // cache folder below, not by a return value.
        IntentService service = Robolectric.buildService(com.braviria.ypdq.service.DownLoadImgService.class, download[0]).create().get();
        service.onStartCommand(download[0], 0, 1);
        File cache = new File(Environment.getExternalStorageDirectory(), "cacheName");
        // File.list() returns null while cacheName does not exist yet, hence the null check before
        // counting exactly one file.
        Waits.until(() -> cache.list() != null && cache.list().length == 1);
        // Advances the main looper's clock by 2.6 s so that delayed posts from the countdown
        // within that span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals("com.braviria.ypdq.ui.activity.MainActivity", shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // the next start shows the cached image; a tap opens main and the advert's link
        Activity second = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
        // On the second launch the cached file must already be displayed. In this test the web
        // page start is read before the start of main, and the Action travels under the extra
        // "URL".
        ImageView image = second.findViewById(R.id.ad_image);
        assertNotNull(image.getDrawable());
        image.performClick();
        Intent web = shadowOf(second).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://weiqi.example/news", ((Action) web.getSerializableExtra("URL")).getLink_url());
        assertEquals("com.braviria.ypdq.ui.activity.MainActivity", shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCachedEmptyAdvertListStillCountsDownToMain() throws Exception {
        // Clearing the list after the reset makes the server answer the advert request with no
        // adverts.
        StandIns.fresh().adverts.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Robolectric.buildActivity(AdvertisingActivity.class).setup();
        // The first launch only fetches the answer and stores it under ad_json; the wait ends once
        // that key holds something other than its empty default.
        Waits.until(() -> !"".equals(SPUtils.get(app, "ad_json", "")));
        // The second launch reads the cached empty list; with no image to show it must still start
        // MainActivity within 2.6 s of looper time.
        Activity next = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals("com.braviria.ypdq.ui.activity.MainActivity", shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
