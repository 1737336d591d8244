/*
 * Checks that MainActivity's tab bar drives its ViewPager and that the advert reply is saved in
 * SPUtils. The test adds a user to the StubServer, stores that user's id and grants storage
 * permissions, then builds the activity. It clicks each tab and checks the page and the selected
 * state. It then waits for the advert JSON and timeout to be saved. Last, it checks the toast
 * shown on the first back press.
 */
package com.braviria.ypdq.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.braviria.stub.server.StubServer;
import com.braviria.ypdq.R;
import com.braviria.ypdq.testing.StandIns;
import com.braviria.ypdq.testing.Waits;
import com.braviria.ypdq.util.helper.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void fourTabsSwitchAndTheAdvertIsCached() throws Exception {
        StubServer server = StandIns.fresh();
        // 45 is not the default of 0 passed to SPUtils.get below, so the final assert can only
        // pass if this value travels from the server reply into "ad_time_out".
        server.adNextReq = 45;
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the activity is built, so setup runs with them
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SPUtils.put(app, "userId", server.addUser("13800000000", "123456").id);

        // setup() runs create, start and resume, so the views below exist and are attached.
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = a.findViewById(R.id.tab_bar);
        ViewPager pager = a.findViewById(R.id.view_pager);
        assertEquals(4, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0).isSelected());
        // The order 3, 1, 2, 0 reaches every tab, jumps between tabs that are not next to each
        // other and ends back on tab 0. If a tab index and a page index ever differ, the pager or
        // selection check fails.
        for (int i : new int[]{3, 1, 2, 0}) {
            tabs.getChildAt(i).performClick();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(tabs.getChildAt(i).isSelected());
        }
        // The advert is saved after setup returns, so the test polls until "ad_json" no longer
        // returns the "" default.
        Waits.until(() -> !"".equals(SPUtils.get(app, "ad_json", "")));
        assertTrue(((String) SPUtils.get(app, "ad_json", "")).contains("http://weiqi.example/news"));
        assertEquals(45, SPUtils.get(app, "ad_time_out", 0));

        // A single back press is expected to show the toast rather than finish the activity.
        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }
}
