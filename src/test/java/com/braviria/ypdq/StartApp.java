/*
 * Drives the app's start-up in Robolectric one screen at a time. For each screen it advances the
 * main looper in 100 ms steps, creates and starts every service queued so far, and then checks for
 * a newly started activity. A new activity is built and the rounds begin again; 5 s with none ends
 * the loop. The last screen's decor view is then drawn into a bitmap and written as a PNG.
 */
package com.braviria.ypdq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.braviria.ypdq.testing.StandIns;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the stand-ins, lets Robolectric create App and launch the manifest's
 * launcher activity, then does the host's part: runs the services the app starts and, while the screen hops
 * (the splash after its delay), starts the next activity; saves the screen reached as target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (next != null) {
            // setup runs the activity through create, start, resume and visible, so the screen is
            // laid out before it is drawn at the end.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("start: " + screen.getClass().getSimpleName());
            next = null;
            // Up to 50 rounds of 100 ms of looper time each. The 20 ms sleep between rounds gives
            // work on other threads time to post back to the looper.
            for (long waited = 0; next == null && waited < 5000; waited += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                    Service service = Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s).create().get();
                    // The service is only created and handed its start intent; it is not destroyed
                    // here.
                    service.onStartCommand(s, 0, 1);
                }
                next = shadowOf(app).getNextStartedActivity();
                if (next == null) Thread.sleep(20);
            }
        }
        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows from the Config
        // qualifiers.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: the screen reached, " + screen.getClass().getSimpleName() + ", is in " + png);
    }
}
